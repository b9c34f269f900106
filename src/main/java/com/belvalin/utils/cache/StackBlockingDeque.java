/*
 * A bounded blocking deque whose offer and remove both work on the head, so items added through
 * offer come out newest first through remove.
 */
package com.belvalin.utils.cache;

import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;

public class StackBlockingDeque<T> extends LinkedBlockingDeque<T> {
    public StackBlockingDeque(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(T t) {
        return super.offerFirst(t);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
