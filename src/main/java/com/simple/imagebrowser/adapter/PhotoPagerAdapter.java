/*
 * Base pager adapter that keeps its own copy of the items and builds each page from the image_item
 * layout, which holds a PhotoView and a ProgressBar. instantiateItem creates a ViewHolder,
 * attaches the tap listener, lets the subclass bind the item through bindViewHolder, adds the view
 * to the container and returns that view as the page key. isViewFromObject and destroyItem rely on
 * that key being the view itself. Subclasses must supply getImageName. They may override
 * isSavable, isItemLoading and setItemState, which here return false, return false and do nothing.
 */
package com.simple.imagebrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class PhotoPagerAdapter<T> extends PagerAdapter {
    protected Context context = null;
    protected LayoutInflater inflater;
    protected final List<T> items = new ArrayList<>();
    private PhotoViewAttacher.OnViewTapListener tapListener;
    protected ViewGroup container;
    /**
     * One bitmap is shared by all positions: getBitmap ignores its argument and returns the last
     * value passed to setBitmap, or null before any call.
     */
    private Bitmap bitmap;
    public Bitmap getBitmap(int position){
        return bitmap;
    }
    public PhotoPagerAdapter(Context context, List<T> list) {
        this.context = context;
        // A null or empty list leaves items empty, so getCount is 0; later changes to the caller's
        // list are not seen.
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        inflater = LayoutInflater.from(this.context);

    }
    public void setItemState (int position, int state) {

    }

    protected View inflateItemView(ViewGroup container, int layout) {
        return inflater.inflate(layout, container, false);
    }

    public static class ViewHolder {
        public View itemView;
        public PhotoView photoView;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            View imageView = itemView.findViewById(R.id.imageView);
            // photoView and progressBar stay null when the layout lacks R.id.imageView, but
            // buildItemView dereferences photoView, so any layout used by createViewHolder must
            // contain it.
            if (imageView != null) {
                photoView = (PhotoView) imageView;
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }

    // whether the item at the position is still loading; false by default
    public boolean isItemLoading(int position) {
        return false;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    protected abstract void bindViewHolder(ViewHolder viewHolder, final int position, T item);

    protected  ViewHolder createViewHolder(ViewGroup parent, final int position) {
        View itemView = inflateItemView(parent, R.layout.image_item);
        return new ViewHolder(itemView);
    }

    protected ViewHolder buildItemView(ViewGroup container, final int position) {
        ViewHolder viewHolder = createViewHolder(container, position);
        // Both browsers call setTapListener before giving the adapter to the pager, so pages built
        // here already forward taps.
        viewHolder.photoView.setOnViewTapListener(tapListener);
        bindViewHolder(viewHolder, position, getItem(position));
        container.addView(viewHolder.itemView);
        return viewHolder;
    }

    /**
     * Out-of-range positions yield null, so bindViewHolder can receive a null item.
     */
    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public boolean isSavable(int position) {
        return false;
    }

    public void setTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        this.tapListener = listener;
    }

    public abstract String getImageName(int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keeps the container from the most recent instantiateItem call.
        this.container = container;
        return buildItemView(container, position).itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Plain equality works because instantiateItem returns the item view itself as the key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
