/*
 * Callback for a view that plays the celebration animation from a list of image URLs.
 */
package com.belvalin.mvp.ui.comments.view;

import com.simple.mvp.BaseView;

import java.util.List;

public interface CelebrationView extends BaseView {
	void startCelebrateAnim(List<String> urlList);
}
