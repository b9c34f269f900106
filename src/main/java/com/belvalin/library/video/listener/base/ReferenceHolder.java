package com.belvalin.library.video.listener.base;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly, so a listener does not keep a released player or holder alive.
 */
public class ReferenceHolder<T> {

    private final WeakReference<T> reference;

    public ReferenceHolder(T target) {
        reference = new WeakReference<>(target);
    }

    public boolean hasReference() {
        return reference.get() != null;
    }

    public T getReference() {
        return reference.get();
    }
}
