/*
 * Touches go to the movement method only when it is a TouchConsumeMovementMethod and the text is
 * Spannable; that method consumes just DOWN and UP that land on a clickable span, selecting the
 * span on DOWN and clicking it on UP. Every other touch falls through to TextView's own handling.
 */
package com.belvalin.widgets.text;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links take only the touches that land on them: a tap on a link runs the link and
 * nothing else, a tap elsewhere is an ordinary click on the view.
 */
public class TouchConsumeTextView extends TextView {

    private boolean clearStatusWhenDetach;

    public TouchConsumeTextView(Context context) {
        super(context);
    }

    public TouchConsumeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchConsumeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param clear drop the highlighted link when the view leaves the window
     */
    public void setClearStatusWhenDetach(boolean clear) {
        clearStatusWhenDetach = clear;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod method = getMovementMethod();
        if (method instanceof TouchConsumeMovementMethod && getText() instanceof Spannable
                && method.onTouchEvent(this, (Spannable) getText(), event)) {
            // Consuming here keeps super from seeing the DOWN and UP, so a link tap does not also
            // count as a click on the view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears a highlight left when a DOWN on a link is followed by a cancel, which the
        // movement method passes on without removing the selection.
        if (clearStatusWhenDetach && getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) getText());
        }
    }

    /**
     * Link movement that reports a touch as handled only when it is on a clickable span.
     */
    public static class TouchConsumeMovementMethod extends LinkMovementMethod {

        /**
         * One instance serves every view; it holds no per-view state, as the highlight lives in
         * each view's text.
         */
        private static TouchConsumeMovementMethod instance;

        public static TouchConsumeMovementMethod getInstance() {
            if (instance == null) {
                instance = new TouchConsumeMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            // MOVE and CANCEL are not consumed, so they go on to TextView's handling.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return false;
            }
            ClickableSpan span = findSpan(widget, buffer, event);
            if (span == null) {
                Selection.removeSelection(buffer);
                return false;
            }
            // An UP on any span clicks it, whether or not the DOWN was on the same span.
            if (action == MotionEvent.ACTION_UP) {
                span.onClick(widget);
                Selection.removeSelection(buffer);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
            }
            return true;
        }

        private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            // Touch to layout coordinates: minus padding, plus scroll. Touch x 50 with 16 px left
            // padding and no scroll gives 34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            // Blank space beside a short line would otherwise snap to its nearest character and
            // could hit a link there.
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                return null;
            }
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
