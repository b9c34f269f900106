/*
 * Lets a FrameLayout sit under the system bars and paint a drawable over the area those bars
 * cover. A window-insets listener stores the system window insets, calls the onInsetsChanged hook,
 * turns drawing on only when there are insets and a drawable, and consumes the insets. draw() then
 * paints the drawable in four strips along the edges after the children have drawn. The attach and
 * detach methods keep the drawable's callback pointed at this view only while it is attached.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.R;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    
    /**
     * Read from insetForeground, falling back to the design library's ScrimInsetsFrameLayout
     * style.
     */
    Drawable insetForeground;
    /**
     * Stays null until the first insets are delivered. draw() skips the scrim while it is null.
     */
    Rect insets;
    
    private Rect tempRect = new Rect();

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }
    
    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
                defStyle, R.style.Widget_Design_ScrimInsetsFrameLayout);
        insetForeground = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();
        
        // Drawing starts turned off and is only turned on by the insets listener, once insets and
        // a drawable are both present.
        setWillNotDraw(true);
        
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            	if (ScrimInsetsFrameLayout.this.insets == null) {
                    ScrimInsetsFrameLayout.this.insets = new Rect();
                }
                ScrimInsetsFrameLayout.this.insets.set(
                        insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                ScrimInsetsFrameLayout.this.onInsetsChanged(insets);
                setWillNotDraw(!insets.hasSystemWindowInsets() || insetForeground == null);
                ViewCompat.postInvalidateOnAnimation(ScrimInsetsFrameLayout.this);
                // Consuming the insets stops them from reaching the children, so child views are
                // not padded a second time.
                return insets.consumeSystemWindowInsets();
            }
        });
    }
    
    /**
     * An empty hook for subclasses. It runs after the new insets are stored and before the view is
     * redrawn.
     */
    protected void onInsetsChanged(WindowInsetsCompat insets) {
    	
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            int sc = canvas.save();
            // The canvas is shifted by the scroll offset so that the strips stay on the visible
            // edges while the content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            
            // Top
            tempRect.set(0, 0, width, insets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            
            // Bottom
            tempRect.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            
            // Left
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            
            // Right
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            
            canvas.restoreToCount(sc);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            // Setting the callback lets the drawable's invalidations and animations redraw this
            // view. Clearing it on detach removes the reference back to the view.
            insetForeground.setCallback(this);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(null);
        }
    }
    
}
