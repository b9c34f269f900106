package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An EditText that lets go of the input method when it leaves the window: the input method
 * manager keeps a reference to the focused view, which would keep the whole activity alive.
 */
public class NoLeakEditText extends AppCompatEditText {

    public NoLeakEditText(Context context) {
        super(context);
    }

    public NoLeakEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoLeakEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearFocus();
        super.onDetachedFromWindow();
    }
}
