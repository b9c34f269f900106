/*
 * Reads the celebration image URLs from dynamic config and warms the image loader's cache for each
 * one. Later it hands the same list to the view to animate, but only if the list is not empty.
 */
package com.belvalin.mvp.ui.comments.presenter;

import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CelebrationPresenter extends BasePresenter<CelebrationView> {

	private List<String> imageUrls = new ArrayList<>();

	/**
	 * Call this before shouldStartCelebrateAnim. Until then the list stays empty and no animation
	 * starts.
	 */
	public void preloadCelebrationImages() {
		imageUrls = DynamicConfig.getInstance().getCelebrate();
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageLoader.getInstance().loadImage(imageUrls.get(i), null);
		}
	}

	public void shouldStartCelebrateAnim() {
		if (getView() != null && imageUrls.size() > 0) {
			getView().startCelebrateAnim(imageUrls);
		}
	}
}
