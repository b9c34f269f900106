package com.belvalin.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that remembers whether text was pasted into it, so a comment can say it was pasted.
 */
public class PasteEditText extends EditText {

    private boolean pasted;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean paste = id == android.R.id.paste || id == android.R.id.pasteAsPlainText;
        boolean handled = super.onTextContextMenuItem(id);
        if (paste && handled) {
            pasted = true;
        }
        return handled;
    }

    /**
     * @return whether text was pasted since the last call; the flag is cleared
     */
    public boolean consumePasteFlag() {
        boolean result = pasted;
        pasted = false;
        return result;
    }

    /**
     * Starts a fresh paste flag, as when the comment box opens again.
     */
    public void enablePaste() {
        pasted = false;
    }
}
