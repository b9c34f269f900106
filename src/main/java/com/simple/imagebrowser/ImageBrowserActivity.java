/*
 * Shows a swipeable pager of zoomable images as a full-screen activity, with an "n/total" page
 * indicator and a save button. onCreate inflates the layout, wires the pager and the save view,
 * creates an ImageSaver and reads the start index from the "pos" extra. A caller must then pass a
 * PhotoPagerAdapter to setAdapter, which jumps to that index and fills the indicator. Each page
 * selection updates currentPosition, which both save paths read to pick the image name. A tap on a
 * photo closes the activity unless setFinishOnTap(false) was called.
 */
package com.simple.imagebrowser;

import com.belvalin.res.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.simple.imagebrowser.adapter.PhotoPagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends Activity implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener{

    ViewPager.OnPageChangeListener pageListener;
    protected ViewPager viewPager = null;
    protected PhotoPagerAdapter pagerAdapter;
    protected TextView indicatorView;
    private TextView saveView;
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
        onPageChanged(i);
    }

    /**
     * The page at index i is shown: the indicator follows it. Subclasses with extra pages override
     * this and pass the image index on.
     */
    public void onPageChanged(int i) {
        currentPosition = i;
        // imageCount comes from setAdapter, so with five images and i = 2 the indicator reads
        // "3/5".
        indicatorView.setText((i + 1) + "/" + imageCount);
        if (pageListener != null) {
            // The listener gets a one-based index, while currentPosition stays zero-based.
            pageListener.onPageSelected(i+1);
        }
    }

    protected int currentPosition = 0;
    private int imageCount = 0;
    protected ImageSaver imageSaver;
    private boolean finishOnTap = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        imageSaver = new ImageSaver(this);
        // Read after initViews but before any setAdapter call, so setAdapter's setCurrentItem uses
        // it; it defaults to 0 without the extra.
        currentPosition = getIntent().getIntExtra("pos",0);
    }

    private void initViews(){
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        viewPager.setOnPageChangeListener(this);
        indicatorView = (TextView) findViewById(R.id.indicator_tv);
        initSaveButton();
    }

    protected int getLayoutId(){
        return R.layout.imagebrowser_layout;
    }


    public void setAdapter(PhotoPagerAdapter adapter){
        this.pagerAdapter = adapter;
        pagerAdapter.setTapListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        imageCount = pagerAdapter.getCount();
        // An empty adapter shows "0/0" instead of "1/0".
        if(imageCount <=0){
            indicatorView.setText("0/0");
        }else{
            indicatorView.setText((currentPosition + 1) + "/" + imageCount);
        }
    }

    public void setFinishOnTap(boolean finishOnTap) {
        this.finishOnTap = finishOnTap;
    }

    protected void initSaveButton(){
        saveView = (TextView) findViewById(R.id.save_tv);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });
    }

    /**
     * Nothing is saved if the adapter has no name for the current page or no bitmap; the name is
     * passed on to ImageSaver, which hashes it into the file name.
     */
    protected void saveCurrentImage(){
        String url = pagerAdapter.getImageName(currentPosition);
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(pagerAdapter.getBitmap(currentPosition) != null){
            imageSaver.save(url,pagerAdapter.getBitmap(currentPosition));
        }
    }

    /**
     * Uses the current page's name but a bitmap from the caller, so it works when the adapter does
     * not keep the bitmap.
     */
    protected void saveBitmap(Bitmap bitmap){
        String url = pagerAdapter.getImageName(currentPosition);
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(bitmap != null){
            imageSaver.save(url,bitmap);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if(finishOnTap){
            finish();
        }
    }
}
