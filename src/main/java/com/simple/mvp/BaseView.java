package com.simple.mvp;

/**
 * Marker for the views that presenters attach to.
 */
public interface BaseView {
}
