/*
 * Turns a news display type into a view holder in two steps: getLayoutId picks the layout to
 * inflate, and createViewHolder picks the holder class that wraps it. The two switches are kept
 * separately, so a new type's layout and holder must be added in both. Some types share a layout
 * or a holder, such as 41 and 42, which NewsListAdapter's new list style substitutes for 3, 21 and
 * 1. Every call inflates a fresh view, and any caching, as for the web card, is left to the
 * caller.
 */
package com.belvalin.adapters.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.AlternatingNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.WebNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.AppInstallMediaAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.ContentMediaAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.FbMediaAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleAppInstallAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleContentAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.NewsAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsGalleryViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsShareViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsJokeViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsMultiImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsSingleImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.special.SpecialLabelViewHolder;
import com.belvalin.adapters.vh.recycler.news.tips.ChooseCateHolder;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsHolder;
import com.belvalin.adapters.vh.recycler.news.tips.TapRefreshHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder.NewsVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder2.DetailVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder2.ListVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeItemHolder;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeVideoHolder;
import com.belvalin.res.R;

public class NewsViewHolderFactory {

    /**
     * Returns a layout resource for the type. Types with no case, 17 among them, fall back to the
     * single big image layout.
     */
    private int getLayoutId(int type) {
        switch (type) {
            case 0:
                return R.layout.news_no_img_item_with_whatsapp;
            case 1:
            case 42:
                return R.layout.news_one_big_img_item;
            case 2:
                return R.layout.news_item_galary;
            case 3:
            case 21:
            case 41:
                return R.layout.news_multi_img_item_whatsapp;
            case 4:
                return R.layout.news_item_last_time_read_layout;
            case 6:
                return R.layout.news_item_joke;
            case 7:
            case 28:
                return R.layout.news_fb_ad_item_layout;
            case 8:
                return R.layout.news_choose_cate_layout;
            case 9:
                return R.layout.news_item_gif;
            case 11:
            case 20:
                return R.layout.news_item_big_img_item_with_whatsapp;
            case 15:
            case 39:
                return R.layout.news_item_video_youtube;
            case 16:
                return R.layout.news_ad_media_item_layout;
            case 22:
            case 40:
                return R.layout.news_item_video_for_you;
            case 23:
                return R.layout.news_item_placeholder;
            case 24:
            // The two Google ad layouts each serve two types. createViewHolder then splits them,
            // sending 24 and 25 to the Google holders and 26 and 27 to the media ad holders.
            case 26:
                return R.layout.news_google_appinstall_ad_item_layout;
            case 25:
            case 27:
                return R.layout.news_google_content_ad_item_layout;
            case 29:
                return R.layout.news_inmob_media_ad_item_layout;
            case 30:
                return R.layout.news_item_special;
            case 32:
                return R.layout.news_fb_ad_list_item_layout;
            case 33:
                return R.layout.news_item_gif_for_you;
            case 35:
                return R.layout.news_item_webview_vh;
            case 36:
                return R.layout.for_u_local_tip_layout;
            case 38:
                return R.layout.news_item_girl;

            default:
                return R.layout.news_one_big_img_item;
        }
    }

    /**
     * Inflates against the parent to get its layout params without attaching, since RecyclerView
     * attaches item views itself.
     */
    private static View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    public NewsViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {


        NewsViewHolder vh;
        // The layout is chosen and inflated before the holder switch, so even a type with no
        // holder case costs an inflation.
        int layoutId = getLayoutId(viewType);
        View container = inflateView(viewGroup, layoutId);

        switch (viewType) {

            case 0:
                vh = new OfflineNewsViewHolder(container);
                break;

            case 1:
            case 17:
            case 42:
                vh = new NewsImageViewHolder(container);
                break;

            case 2:
                vh = new NewsGalleryViewHolder(container);
                break;

            case 3:
            case 21:
            case 41:
                vh = new NewsMultiImageViewHolder(container);
                break;

            case 4:
                vh = new TapRefreshHolder(container);
                break;

            case 6:
                vh = new NewsJokeViewHolder(container);
                break;

            case 7:
            // Types 7 and 32 inflate different ad layouts but share one holder class, so that
            // holder binds both views.
            case 32:
                vh = new NewsAdViewHolder(container);
                break;

            case 8:
                vh = new ChooseCateHolder(container);
                break;

            case 9:
            // Types 9 and 33 inflate different layouts but share the video holder.
            case 33: {
                vh = new NewsVideoViewHolder(container);
                break;
            }

            case 11:
            case 20:
                vh = new NewsSingleImageViewHolder(container);
                break;

            // Types 15 and 39 share one layout but not one holder: 15 gets the YouTube holder and
            // 39 the list video holder. Types 22 and 40 likewise split one layout between two
            // holders.
            case 15:
                vh = new YoutubeVideoHolder(container);
                break;

            case 16:
                vh = new FbMediaAdViewHolder(container);
                break;

            case 22:
                vh = new YoutubeItemHolder(container);
                break;

            // Type 23 inflates the placeholder layout. NewsListAdapter checks for this type at the
            // second position.
            case 23:
                vh = new AlternatingNewsViewHolder(container);
                break;

            case 24:
                vh = new GoogleAppInstallAdViewHolder(container);
                break;
            case 25: {
                vh = new GoogleContentAdViewHolder(container);
                break;
            }
            case 26: {
                vh = new AppInstallMediaAdViewHolder(container);
                break;
            }
            case 27: {
                vh = new ContentMediaAdViewHolder(container);
                break;
            }

            case 30:
                vh = new SpecialLabelViewHolder(container);
                break;

            // NewsListAdapter keeps the web holder made here and returns it for later type 35
            // requests.
            case 35:
                vh = new WebNewsViewHolder(container);
                break;

            case 36:
                vh = new LocalNewsHolder(container);
                break;

            case 38:
                vh = new NewsShareViewHolder(container);
                break;

            case 39:
                vh = new ListVideoViewHolder(container);
                break;
            case 40: {
                vh = new DetailVideoViewHolder(container);
                break;
            }

            // Any other type, including 28 and 29, which getLayoutId still maps, returns null
            // after its view has been inflated.
            default:
                vh = null;
        }
        return vh;
    }
}
