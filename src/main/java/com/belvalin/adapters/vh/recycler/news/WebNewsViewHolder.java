/*
 * Shows a web page for a news item inside the FrameLayout row, hidden until the page's script
 * reports that it is ready. bind loads item.summary as the URL and exposes a JavaScript bridge
 * named "AndroidImgHandler", whose callback shows or hides the view, opens tabs, quizzes,
 * promotions, deep links, browser pages or activities, and supplies request parameters. Each
 * holder registers with EventBus in its constructor, so release must be called to unregister it
 * and detach the web view.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.belvalin.analytics.model.BundleBox;
import com.belvalin.analytics.model.StringHolder;
import com.belvalin.analytics.model.ValueBox;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainNavigator;
import com.belvalin.mvp.ui.main.newslist.utils.WebViewListJsHandler;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.mvp.ui.quiz.QuizConfig;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;
import com.belvalin.widgets.web.NewsWebView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WebNewsViewHolder extends NewsViewHolder {
  private NewsWebView webView;
  /**
   * Bound to the main looper because the bridge callbacks arrive off the UI thread, and view
   * changes must be posted here.
   */
  private Handler handler;
  private VolleyRequestHelper paramsProvider = new VolleyRequestHelper();

  /**
   * Set from the "slide" flag in the JSON that the page passes to onShow; false when that JSON
   * cannot be parsed.
   */
  private boolean slideEnabled;
  /**
   * Becomes true once the page calls onShow and stays true, so later binds reload only when the
   * URL differs.
   */
  private boolean pageLoaded;

  public WebNewsViewHolder(View itemView) {
    super(itemView);
    this.handler = new Handler(Looper.getMainLooper());

    // Created with the application context rather than the row's context and drawn in a software
    // layer.
    webView = new NewsWebView(BelvaLinApp.getInstance());
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    ((FrameLayout) itemView).addView(webView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    webView.setVisibility(View.GONE);
    webView.setFocusable(false);
    webView.setOnTouchListener(new View.OnTouchListener() {
      public int downX;
      public int downY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every event first lets the parent intercept again, so vertical list scrolling keeps
        // working.
        v.getParent().requestDisallowInterceptTouchEvent(false);

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            downX = rawX;
            downY = rawY;
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            int moveY = rawY - downY;
            int moveX = rawX - downX;
            // A down at (100,200) and a move to (160,220) give dx 60 > dy 20, so when slide is on
            // the parent stops intercepting and the page keeps the horizontal swipe.
            if (slideEnabled && Math.abs(moveX) > Math.abs(moveY)) {
              v.getParent().requestDisallowInterceptTouchEvent(true);
              return false;
            }
            break;
          }
          default:
            break;
        }
        // Returning false leaves the web view to handle the touch itself.
        return false;
      }
    });

    EventBus.getDefault().register(this);
  }

  /**
   * Undoes the constructor: detaches the touch listener, unregisters from EventBus and removes the
   * web view from the row.
   */
  public void release() {
    this.webView.setOnTouchListener(null);
    EventBus.getDefault().unregister(this);
    ((FrameLayout) itemView).removeAllViews();
  }

  public NewsWebView getWebView() {
    return this.webView;
  }

  private WebViewListJsHandler jsHandler = new WebViewListJsHandler();
  private WebViewListJsHandler.Callback jsCallback = new WebViewListJsHandler.Callback() {
    @Override
    public void onHide() {
      hideWebView();
      DebugLog.logError("", "### call onHide in mCallback ");
    }

    @Override
    public void onShow(String status) {
      try {
        showWebView();
        DebugLog.logError("", "### call onShow in mCallback ");
        // A status such as {"slide":true} lets the page take horizontal swipes.
        JSONObject js = new JSONObject(status);
        slideEnabled = js.optBoolean("slide");
      } catch (JSONException e1) {
        e1.printStackTrace();
        slideEnabled = false;
      }

    }

    @Override
    public String getParams() {
      return paramsProvider.buildCommonParams().toString();
    }

    @Override
    public boolean isQuizEnabled() {
      return QuizConfig.getInstance().isEnabled();
    }

    @Override
    public void openTab(int tab) {
      // Posts a BundleBox event with the tab index for the tab to be opened.
      BundleBox box = new BundleBox(1);
      box.extras.putInt("tab_index", tab);
      EventBus.getDefault().post(box);
    }

    @Override
    public int getTabNum() {
      return MainNavigator.lastTabIndex;
    }

    @Override
    public void openQuiz() {
      if (getContext() == null) {
        return;
      }
      QuizActivity.start(getContext());
    }

    @Override
    public void openPromotion() {
      String url = "http://promo.example/p/partnership.html";
      openPromotion(url);
    }

    @Override
    public void openPromotion(String url) {
      if (!TextUtils.isEmpty(url)) {
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
          sb.append("?");
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
          sb.append("&");
        }
        sb.append("_=").append(System.currentTimeMillis());
        sb.append("&lang=");
        sb.append(LanguageManager.getInstance().getLanguage(getContext()));
        url = sb.toString();
      }

      PromotionPresenter.enterCheckInPage(url);
      DebugLog.logError("", "### openPromotion ");

      PromotionAnalytics.logEvent("click_banner");
    }

    @Override
    public void openADeepLink(String url) {
      // The deep link is posted on EventBus wrapped in a StringHolder.
      StringHolder holder = new StringHolder();
      holder.text = url;
      EventBus.getDefault().post(holder);
    }

    @Override
    public void openAWebView(String url) {
      BrowserActivity.start(getContext(), url);
    }

    @Override
    public void openActivity(String clazz) {
      if (getContext() == null) {
        return;
      }
      try {
        // The activity is found by class name; any failure, such as an unknown class, is printed
        // and ignored.
        Class<?> act = Class.forName(clazz);
        getContext().startActivity(new Intent(getContext(), act));
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  };

  private void hideWebView() {
    // Plays the pack-up animation and sets the view to GONE only when the animation ends.
    handler.post(new Runnable() {
      @Override
      public void run() {
        Animation anim = AnimationUtils.loadAnimation(getContext(),
            R.anim.pack_up_anim);
        webView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            webView.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
      }
    });
  }

  private void showWebView() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        pageLoaded = true;
        webView.setVisibility(View.VISIBLE);
      }
    });
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void loadWebContent(final NewsItem item) {
    // Reloads when the page has not yet reported ready or when the loaded URL differs from
    // item.summary, ignoring case; a reload hides the view until onShow, and item.summary must be
    // non-null.
    if (!pageLoaded || !item.summary.equalsIgnoreCase(webView.getUrl())) {
      webView.loadUrl(item.summary);
      webView.setVisibility(View.GONE);
    }
    jsHandler.setCallback(jsCallback);
    // Re-attaches the bridge on each bind so the page always reaches this holder's callback.
    webView.addJavascriptInterface(jsHandler, "AndroidImgHandler");
  }

  @Override
  public void bind(int position, final NewsItem item) {
    super.bind(position, item);
    loadWebContent(item);
  }

  /**
   * The EventBus subscriber method that register in the constructor relies on; no ValueBox value
   * is handled yet.
   */
  public void onEventMainThread(ValueBox box) {
    switch (box.value) {
      default:
        break;
    }
  }

}
