/*
 * Shows the same image pager as a dialog, with save and share buttons whose labels and icons come
 * from the ButtonProvider passed to the constructor. setAdapter must be called before a button is
 * tapped, because both click handlers and updateSaveIcon read pagerAdapter. A save click goes to
 * the ActionListener when one is set and otherwise to the local ImageSaver; a share click is only
 * forwarded to the listener. Each page selection updates the indicator and swaps the save icon
 * between its saved and unsaved drawables according to the provider.
 */
package com.simple.imagebrowser;

import com.belvalin.res.R;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.simple.imagebrowser.adapter.PhotoPagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserDialog extends Dialog implements ViewPager.OnPageChangeListener , PhotoViewAttacher.OnViewTapListener{

    private ViewPager.OnPageChangeListener pageListener;
    protected ViewPager viewPager = null;
    protected PhotoPagerAdapter pagerAdapter;
    protected TextView indicatorView;
    private TextView saveView;
    private TextView shareView;
    private ActionListener listener;
    @Override
    public void onPageScrollStateChanged(int i) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(i);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        if (pageListener != null) {
            pageListener.onPageScrolled(i, v, i1);
        }
    }

    @Override
    public void onPageSelected(int i) {
        currentPosition = i;
        indicatorView.setText((i + 1) + "/" + imageCount);
        if (pageListener != null) {
            pageListener.onPageSelected(i+1);
        }
        // Refreshed on every page change because saved state is looked up per image name.
        updateSaveIcon(i);
    }

    protected int currentPosition = 0;
    private int imageCount = 0;
    protected ImageSaver imageSaver;
    private boolean finishOnTap = true;
    /**
     * isSaved receives the adapter's getImageName value and picks which of the two save icon
     * resources is shown.
     */
    public interface ButtonProvider {
        String getSaveText();
        String getShareText();
        int getSaveIconRes();
        int getSavedIconRes();
        int getShareIconRes();
        boolean isSaved(String url);

    }
    private final ButtonProvider buttonProvider;
    public ImageBrowserDialog(Context context, int position, final ButtonProvider buttonProvider) {
        super(context, R.style.imagebrowser_dialog_style);
        setContentView(getLayoutId());
        imageSaver = new ImageSaver(context);
        currentPosition = position;
        // Must be assigned before initViews, which reads the provider's text and icon ids.
        this.buttonProvider = buttonProvider;
        initViews();

    }



    private void initViews(){
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        viewPager.setOnPageChangeListener(this);
        indicatorView = (TextView) findViewById(R.id.indicator_tv);
        saveView = (TextView) findViewById(R.id.save_tv);
        saveView.setText(buttonProvider.getSaveText());
        saveView.setCompoundDrawablesWithIntrinsicBounds(null,getContext().getResources().getDrawable(buttonProvider.getSaveIconRes()),null,null);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // onSave fires only while the provider reports the image as unsaved, so
                    // repeated taps do not report it again; the icon turns to the saved drawable
                    // either way, without asking the provider again.
                    if (!buttonProvider.isSaved(pagerAdapter.getImageName(currentPosition))) {
                        listener.onSave(pagerAdapter.getImageName(currentPosition));
                    }
                    saveView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(buttonProvider.getSavedIconRes()), null, null);
                } else {
                    // With no listener, the dialog saves the current bitmap itself through
                    // ImageSaver.
                    saveCurrentImage();
                }
            }
        });
        saveView.setBackground(null);
        shareView = (TextView) findViewById(R.id.share_to_wa_tv);
        shareView.setText(buttonProvider.getShareText());
        shareView.setCompoundDrawablesWithIntrinsicBounds(null,getContext().getResources().getDrawable(buttonProvider.getShareIconRes()),null,null);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Without a listener, a share tap does nothing.
                    listener.onShare(pagerAdapter.getImageName(currentPosition));
                }
            }
        });
    }

    private void updateSaveIcon(int position) {
        // For example, if isSaved returns true for the current name, getSavedIconRes is shown;
        // otherwise getSaveIconRes.
        int res = buttonProvider.isSaved(pagerAdapter.getImageName(position)) ? buttonProvider.getSavedIconRes() : buttonProvider.getSaveIconRes();
        saveView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(res), null, null);
    }

    protected int getLayoutId(){
        return R.layout.imagebrowser_layout;
    }


    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PhotoPagerAdapter adapter){
        this.pagerAdapter = adapter;
        pagerAdapter.setTapListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        imageCount = pagerAdapter.getCount();
        // With no images, the save icon keeps the unsaved drawable set in initViews.
        if (imageCount <= 0) {
            indicatorView.setText("0/0");
        } else {
            indicatorView.setText((currentPosition + 1) + "/" + imageCount);
            updateSaveIcon(currentPosition);
        }
    }

    public void setFinishOnTap(boolean finishOnTap) {
        this.finishOnTap = finishOnTap;
    }


    protected void saveCurrentImage() {
        // The base adapter returns false here, so local saving only proceeds for adapters that
        // override isSavable.
        if (!pagerAdapter.isSavable(currentPosition)) {
            return;
        }
        if (pagerAdapter.isItemLoading(currentPosition)) {
            // still loading: the adapter gets the save request as item state 2
            pagerAdapter.setItemState(currentPosition, 2);
            return;
        }
        String url = pagerAdapter.getImageName(currentPosition);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (pagerAdapter.getBitmap(currentPosition) != null) {
            imageSaver.save(url, pagerAdapter.getBitmap(currentPosition));
        }
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        if(finishOnTap){
            // The dialog dismisses itself rather than finishing the host activity.
            dismiss();
        }
    }

    /**
     * Both callbacks get the current page's getImageName value.
     */
    public interface ActionListener {
        void onSave(String url);
        void onShare (String url);
    }

}
