/*
 * Pages a news item's pictures, taking its thumbnails when there are any and its full images
 * otherwise, and builds each page itself in instantiateItem instead of through the base class's
 * binding hook. A still page loads its URL into a zoomable photo view. A GIF page is sized to fit
 * the screen, shows a bitmap from the original's URL through the image loader, and in parallel
 * fetches the item's file on a background task whose bytes are fed to the GIF view. Image loader
 * callbacks mark positions as loaded, which is what isSavable reports. A save request through
 * setItemState either downloads at once or, while that URL's GIF task is still running, is parked
 * in pendingScopes and started from the task's completion handler.
 */
package com.belvalin.adapters.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvalin.adapters.scale.ImageScaleUtils;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.decoder.GifImageView;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.imagebrowser.adapter.PhotoPagerAdapter;
import com.dalriro.download.VideoDownloadTask;
import com.dalriro.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowserAdapter extends PhotoPagerAdapter {

    private PhotoViewAttacher.OnViewTapListener photoTapListener;
    /**
     * The adapter's own copy of the pages; the base class is given null, so counts, lookups and
     * positions all go through this list.
     */
    private List<ImageItem> items2;
    /**
     * GIF file tasks started by bindImage that have not reached onPostExecute; findLoadingTask
     * searches it to defer a save.
     */
    private List<VideoDownloadTask> loadTasks = new ArrayList<>();
    /**
     * Save scope asked for while a GIF task for the same URL was running, keyed by that task and
     * consumed in its onFileReady.
     */
    private Map<VideoDownloadTask, Integer> pendingScopes = new HashMap<>();
    private LayoutInflater inflater2;
    /**
     * Static, so each constructor overwrites the bounds that every instance's scaleView uses.
     */
    private static int screenWidth, maxImageHeight;
    /**
     * Positions whose image loader request completed; any position never set here reads as false.
     */
    private SparseBooleanArray loadedFlags = new SparseBooleanArray();

    public PhotoBrowserAdapter(Context context, NewsItem newsItem) {
        super(context, null);
        setNewsItem(newsItem);
        // GIF pages fit within the screen width less 30dp and at most 300dp of height.
        screenWidth = DeviceInfo.getScreenSize(context).x - DeviceInfo.dpToPx(context, 30.0F);
        maxImageHeight = DeviceInfo.dpToPx(context, 300.0F);
        inflater2 = LayoutInflater.from(context);
    }

    private void bindImage(final ImageViewHolder holder, int position) {
        boolean inGif = isItemLoading(position);
        if (isOutOfRange(position))
            return;
        ImageItem item = items2.get(position);

        if (inGif) {
            // The GIF view is sized from the item's width and height against the screen bounds
            // before any content arrives.
            scaleView(item, holder.gifView);
            // While the file downloads, the image loader shows a bitmap from the original's URL in
            // the GIF view; an item without an original passes an empty URL.
            loadImage(holder, item.original != null ? item.original.url : "", inGif, position);

            VideoDownloadTask bitmapTask = new VideoDownloadTask(context.getApplicationContext(), item.url, 2) {
                @Override
                protected File loadVideo(Void... params) {
                    // A file already in the image loader's disk cache under this URL is reused
                    // without fetching it again.
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file != null && file.exists())
                        return file;
                    return super.loadVideo(params);
                }

                protected void onFileReady(File file) {
                    holder.progressBar2.setVisibility(View.GONE);
                    // A save requested during the download starts now that the file exists;
                    // removing the entry keeps finished tasks out of the map.
                    Integer pendingScope = pendingScopes.remove(this);
                    if (pendingScope != null && !TextUtils.isEmpty(getUrl()))
                        downloadImage(getUrl(), pendingScope);
                    if (file != null && file.exists()) {
                        // When no bytes come back, the GIF view keeps the bitmap loaded earlier
                        // and no animation starts.
                        byte[] buf = FileUtils.readBytes(file);
                        if (buf != null && buf.length > 0) {
                            holder.gifView.setBytes(buf);
                            holder.gifView.start();
                        }
                    }
                }

                // Route the AsyncTask callbacks to the typed handlers above.
                @Override
                protected Object doInBackground(Object[] params) {
                    return loadVideo((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Dropping the task before onFileReady stops findLoadingTask from deferring
                    // new saves to a task that is already completing.
                    loadTasks.remove(this);
                    onFileReady((File) result);
                }
            };
            // Called on the main thread, as pager callbacks are, onPostExecute cannot run before
            // the add below returns, so registration always precedes removal.
            bitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            loadTasks.add(bitmapTask);
            // The GIF view is no PhotoView, so a tap on the page is forwarded to the same listener
            // with zero coordinates.
            holder.itemView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoTapListener != null)
                        photoTapListener.onViewTap(holder.itemView2, 0f, 0.0f);
                }
            });
        } else {
            loadImage(holder, items2.get(position).url, inGif, position);
            holder.photoView2.setOnViewTapListener(photoTapListener);
        }
    }

    private void loadImage(final ImageViewHolder holder, String url, boolean forGif, int position) {
        ImageView imageView = forGif ? holder.gifView : holder.photoView2;
        DisplayImageOptions options = forGif ? ImageOptions.getRotatingColorOptions() : ImageOptions.getRotatingColorOptions();
        ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadListener(holder, forGif, position));
    }

    private void scaleView(ImageItem item, ImageView imageView) {
        // The result is read as width at index 0 and height at index 1; the cast requires the
        // view's parent to be a RelativeLayout, or it throws ClassCastException.
        int[] values = ImageScaleUtils.scaleToFit(item.width, item.height, screenWidth, maxImageHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = values[0];
        params.height = values[1];
        imageView.setLayoutParams(params);
    }

    private void showSavedMessage(File file) {
        String text = context.getResources().getString(R.string.save_image_to) + file.getAbsolutePath();
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    private void downloadImage(String url, final int scope) {
        // Save tasks are not added to loadTasks, so a second save for the same URL starts another
        // download instead of waiting on this one.
        new VideoDownloadTask(context.getApplicationContext(), url, scope) {
            protected void onFileReady(File file) {
                if (file != null && file.exists())
                    showSavedMessage(file);
            }

            @Override
            protected void onPostExecute(Object result) {
                onFileReady((File) result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private boolean isOutOfRange(int position) {
        // Only a missing or empty list or a position at or past the end counts as out of range.
        return items2 == null || items2.size() <= 0 || position >= items2.size();
    }

    /**
     * The matching unfinished task; setItemState defers the save to it instead of starting a
     * second download.
     */
    private VideoDownloadTask findLoadingTask(int position) {
        if (isOutOfRange(position))
            return null;
        for (int i = 0; i < loadTasks.size(); i++) {
            if (loadTasks.get(i).getUrl().equals(items2.get(position).url)
                    && loadTasks.get(i).getStatus() != AsyncTask.Status.FINISHED) {
                return loadTasks.get(i);
            }
        }
        return null;
    }

    @Override
    public Bitmap getBitmap(int position) {
        if (isOutOfRange(position))
            return null;
        // loadImageSync blocks the calling thread until the image loader returns what it decodes
        // from item.url.
        return ImageLoader.getInstance().loadImageSync(items2.get(position).url);
    }

    @Override
    public View inflateItemView(ViewGroup container, int position) {
        // The layout is chosen per position: GIF items get gif_item, all others images_item.
        int id = isItemLoading(position) ? R.layout.gif_item : R.layout.images_item;
        return inflater2.inflate(id, container, false);
    }

    public void clear() {
        items2.clear();
        notifyDataSetChanged();
        // Clearing the flags makes isSavable report false for every position once the list is
        // emptied.
        loadedFlags.clear();
    }

    @Override
    public void setItemState(int position, int scope) {
        VideoDownloadTask loading = findLoadingTask(position);
        // A repeated request while the same task runs overwrites the stored scope, so one save
        // follows the download, with the latest scope.
        if (loading != null)
            pendingScopes.put(loading, scope);
        // With no running task, a position past the end is ignored; otherwise item.url is
        // downloaded directly with the given scope.
        if (loading == null && items2 != null && items2.size() > 0) {
            if (position >= items2.size())
                return;
            String url = items2.get(position).url;
            downloadImage(url, scope);
        }
    }

    public void setNewsItem(NewsItem newsItem) {
        // The lists are copied, so clear() empties only this adapter's list and not the news
        // item's; a null thumbnails list throws here.
        items2 = newsItem.thumbnails.size() > 0 ? new ArrayList<>(newsItem.thumbnails) : new ArrayList<>(newsItem.images);
    }

    /**
     * Pages are bound in createAndAttachHolder through bindImage, so this hook is left empty.
     */
    @Override
    protected void bindViewHolder(ViewHolder holder, int position, Object item) {
    }

    @Override
    public void setTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public PhotoPagerAdapter.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The value passed as viewType reaches inflateItemView, which reads it as a position to
        // pick the layout.
        return createImageHolder(parent, viewType);
    }

    public ImageViewHolder createImageHolder(ViewGroup container, int position) {
        View itemView = inflateItemView(container, position);
        return new ImageViewHolder(itemView);
    }

    @Override
    public String getImageName(int position) {
        if (isOutOfRange(position))
            return "";
        return items2.get(position).url;
    }

    @Override
    public int getCount() {
        // Non-null after construction, since the constructor runs setNewsItem.
        return items2.size();
    }

    public ImageViewHolder createAndAttachHolder(ViewGroup container, int position) {
        ImageViewHolder holder = createImageHolder(container, position);
        container.addView(holder.itemView2);
        bindImage(holder, position);
        return holder;
    }

    @Override
    public boolean isItemLoading(int position) {
        if (isOutOfRange(position))
            return false;
        ImageItem item = items2.get(position);
        return item.isGif();
    }

    @Override
    public PhotoPagerAdapter.ViewHolder buildItemView(ViewGroup container, int position) {
        return createAndAttachHolder(container, position);
    }

    @Override
    public boolean isSavable(int position) {
        // SparseBooleanArray returns false for keys never put, so unloaded or unknown positions
        // are not savable.
        return loadedFlags.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = -1;
        if (items2 != null && items2.size() > 0) {
            // Pager objects here are page views, and a View never equals an ImageItem, so indexOf
            // gives -1 and the pager gets POSITION_NONE, rebuilding each page after
            // notifyDataSetChanged.
            index = items2.indexOf(object);
        }
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The holder's root view is both the page added to the container and the key the pager
        // compares in isViewFromObject.
        return createAndAttachHolder(container, position).itemView2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    class ImageLoadListener implements ImageLoadingListener {
        /**
         * Held weakly so the listener does not keep the holder reachable; each callback checks for
         * it having been cleared.
         */
        WeakReference<ImageViewHolder> holderRef;
        boolean isGif;
        int position;

        public ImageLoadListener(ImageViewHolder holder, boolean gif, int position) {
            holderRef = new WeakReference<>(holder);
            isGif = gif;
            this.position = position;
        }

        private void hideProgress(boolean isGif, ImageViewHolder holder) {
            // GIF pages leave the bar showing here; their file task's onFileReady hides it.
            if (isGif || holderRef.get() == null || holder.progressBar2 == null)
                return;
            holder.progressBar2.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            hideProgress(isGif, holderRef.get());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (holderRef.get() == null)
                return;
            if (isGif) {
                if (holderRef.get().gifView != null)
                    holderRef.get().gifView.setImageBitmap(loadedImage);
            } else {
                if (holderRef.get().photoView2 != null)
                    holderRef.get().photoView2.setImageBitmap(loadedImage);
                try {
                    if (holderRef.get().progressBar2 != null)
                        holderRef.get().progressBar2.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A GIF position counts as loaded once the bitmap from the original's URL arrives,
            // before its file task finishes.
            loadedFlags.put(position, true);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (holderRef.get() == null)
                return;
            hideProgress(isGif, holderRef.get());
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (holderRef.get() != null && holderRef.get().progressBar2 != null)
                holderRef.get().progressBar2.setVisibility(View.VISIBLE);
        }
    }

    public static class ImageViewHolder extends PhotoPagerAdapter.ViewHolder {
        public GifImageView gifView;
        public ProgressBar progressBar2;
        public View itemView2;
        public PhotoView photoView2;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView2 = itemView;
            // findViewById gives null for views the inflated layout lacks; bindImage needs
            // detail_gif_player in gif_item and image_iv in images_item.
            View photoView = itemView.findViewById(R.id.image_iv);
            gifView = (GifImageView) itemView.findViewById(R.id.detail_gif_player);
            photoView2 = (PhotoView) photoView;
            progressBar2 = (ProgressBar) itemView.findViewById(R.id.image_progressBar);
        }
    }

}
