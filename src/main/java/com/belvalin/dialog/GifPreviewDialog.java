/*
 * Shows one GIF image in a dialog that closes when its layout is tapped. setItem must supply the
 * ImageItem before the dialog is shown. On attach, the GIF view is sized from the item's width and
 * height and GifLoader is asked for its bytes. A progress bar shows until the response arrives.
 */
package com.belvalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.belvalin.beans.ImageItem;
import com.belvalin.decoder.GifImageView;
import com.belvalin.imageloader.GifLoader;
import com.belvalin.res.R;

public class GifPreviewDialog extends Dialog{

	ImageItem item;
	GifImageView gifView;
	ProgressBar progressBar;

	public GifPreviewDialog(Context context) {
		super(context, R.style.imagebrowser_dialog_style);
		setContentView(R.layout.gif_show_layout);
		gifView = (GifImageView) findViewById(R.id.imageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.gif_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void updateLayoutSize() {
		// Without an item the view keeps its layout size.
		if(item!=null){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
			params.width = item.width;
			params.height = item.height;
			gifView.setLayoutParams(params);
		}
	}

	public void setItem(ImageItem item) {
		this.item=item;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateLayoutSize();
		Response.Listener<byte[]> listener=new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] bytes) {
				progressBar.setVisibility(View.GONE);
				gifView.setVisibility(View.VISIBLE);
				// The visibility swap happens for any response, but playback starts only for
				// non-empty bytes when the view's tag equals the item's url.
				if (bytes != null&&bytes.length > 0&& gifView.getTag().equals(item.url)) {
					gifView.setBytes(bytes);
					gifView.start();
				}
			}
		};
		// item.url is read without a null check, so setItem must have been called first.
		GifLoader.load(gifView,item.url,listener);
		progressBar.setVisibility(View.VISIBLE);
		gifView.setVisibility(View.INVISIBLE);
	}



}
