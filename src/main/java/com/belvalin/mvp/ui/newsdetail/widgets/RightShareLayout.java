/*
 * Shows a right-side share panel with Facebook and WhatsApp icons, an optional promo bubble and a
 * WhatsApp guide tip. The constructor inflates the layout, binds the views and sets the click
 * handlers; a platform tap reports "facebook" or "whatsapp" to the PlatformClickListener, flags
 * the news item as shared and collected, and logs a share event. showWithAnimation slides the
 * icons up while the panel is hidden and, for a promoted item, brings in the bubble after 800 ms;
 * tapping the bubble opens a share dialog and hides the bubble. setNews must be called before
 * showWithAnimation or any platform tap, since both read the news item.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.config.TipsShareConfig;
import com.belvalin.dialog.settings.ShareEventDialog;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;

public class RightShareLayout extends RelativeLayout {
    private View shareBubble;
    private ImageView facebookIcon;
    private ImageView whatsappIcon;
    private PlatformClickListener platformListener;
    private View guideView;
    private NewsItem news;

    public RightShareLayout(Context context) {
        this(context, null);
    }

    public RightShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.detail_right_share_widgets, this);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        shareBubble = findView(R.id.share_bubble);
        facebookIcon = findView(R.id.iv_event_share_fb);
        whatsappIcon = findView(R.id.iv_event_share_wa);
        // Runs during construction, so the icon reflects the config as it stood when the layout
        // was created.
        loadWhatsappAvatar();
    }

    private void loadWhatsappAvatar(){
        if(whatsappIcon == null){
            return;
        }
        String url = DynamicConfig.getInstance().getWhatsappIcon();
        // An empty configured URL falls back to the bundled drawable; otherwise the image is
        // loaded from the URL with the default options.
        if(TextUtils.isEmpty(url)){
            whatsappIcon.setImageResource(R.drawable.girl_whatsapp);
        }else{
            ImageDisplayer.getInstance().showWithOptions(url, whatsappIcon, ImageOptions.getDefaultOptions());
        }
    }

    private void bindListeners() {
        shareBubble.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                new ShareEventDialog(getContext()).show();
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.share_bubble_out);
                shareBubble.startAnimation(animation);
                shareBubble.setVisibility(GONE);
            }
        });

        facebookIcon.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                onPlatformShare(view);
            }
        });

        whatsappIcon.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                onPlatformShare(view);
            }
        });
    }

    private void onPlatformShare(View view) {
        // Any view other than the Facebook icon counts as WhatsApp, which covers the two icons
        // wired in bindListeners.
        String action = view.getId() == R.id.iv_event_share_fb ? "facebook" : "whatsapp";
        if (platformListener != null) {
            platformListener.onClick(action);
        }

        // news must already be set here, or these lines throw after the listener has been told.
        EventFactory.putBundleBoolean(news, "is_share", true);
        news.collected = true;
        Event event = EventFactory.shareEvent(news.newsId, "articleRight", action);
        LogManager.getInstance().logNow(event);
    }

    private void showBubbleDelayed() {
        postDelayed(new Runnable() {
            @Override public void run() {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.share_bubble_in);
                shareBubble.startAnimation(animation);
                shareBubble.setVisibility(VISIBLE);
            }
        }, 800);
    }

    // Generic lookup that spares the caller a cast.
    public <T extends View> T findView(int id) {
        return super.findViewById(id);
    }

    public void showWithAnimation() {
        // Only a hidden panel animates, so calls made while it is visible do not restart the
        // slide.
        if (getVisibility() == VISIBLE) {
            return;
        }

        if (facebookIcon == null) {
            return;
        }

        // The Facebook icon starts 300 px lower and rises over 400 ms, while WhatsApp starts 150
        // px lower and rises over 240 ms, so the WhatsApp icon settles first.
        ObjectAnimator fbAnimator = ObjectAnimator.ofFloat(facebookIcon, View.TRANSLATION_Y, 300.0F, 0.0F);
        fbAnimator.setDuration(400);
        fbAnimator.start();

        ObjectAnimator waAnimator = ObjectAnimator.ofFloat(whatsappIcon, View.TRANSLATION_Y, 150.0F, 0.0F);
        waAnimator.setDuration(240);
        waAnimator.start();
        setVisibility(VISIBLE);

        if(news.promoted){
            showBubbleDelayed();
        }
    }

    /**
     * Alpha animates from its current value. The view becomes VISIBLE before the fade starts.
     */
    public void fadeIn(final AnimatorListenerAdapter listener) {
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                setVisibility(VISIBLE);
            }
        }).start();
    }

    public void showWhatsappGuide(){
        if(guideView != null){
            return;
        }
        // The stub inflates only once; guideView being non-null afterwards makes later calls
        // return early.
        guideView = ((ViewStub)findViewById(R.id.vs_wa_guide)).inflate();
        guideView.setVisibility(GONE);
        // The guide appears at 2000 ms with a 1000 ms fade-in and is hidden at 5500 ms, so it
        // stays fully visible for about 2500 ms.
        postDelayed(new Runnable() {
            @Override public void run() {
                if(guideView != null){
                    guideView.setVisibility(VISIBLE);
                    TextView tvContent = (TextView) guideView.findViewById(R.id.tv_whatsapp_guide);
                    tvContent.setText(TipsShareConfig.getInstance().getWhatsappShareGuide());
                    // The guide is marked as shown only when it actually appears, not when
                    // showWhatsappGuide is called.
                    TipsConfig.getInstance().markWhatsappGuide();

                    guideView.setAlpha(0f);
                    guideView.animate().alpha(1).setDuration(1000).start();
                }
            }
        },2000);

        postDelayed(new Runnable() {
            @Override public void run() {
                if(guideView != null){
                    guideView.setVisibility(GONE);
                }
            }
        },5500);
    }

    public void fadeOut(final AnimatorListenerAdapter listener) {
        // Unlike fadeIn, ends at GONE, so the hidden panel takes no layout space and a later
        // showWithAnimation will run again.
        animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                setVisibility(GONE);
            }
        }).start();
    }

    /**
     * Also clears any view animation set on the two icons, which the panel's own clearAnimation
     * does not reach.
     */
    @Override public void clearAnimation() {
        super.clearAnimation();
        if (facebookIcon != null) {
            facebookIcon.clearAnimation();
        }

        if (whatsappIcon != null) {
            whatsappIcon.clearAnimation();
        }
    }

    public void setNews(NewsItem item) {
        news = item;
    }

    public void setOnClickPlatformListener(PlatformClickListener listener) {
        platformListener = listener;
    }

    public interface PlatformClickListener {
        void onClick(String type);
    }
}
