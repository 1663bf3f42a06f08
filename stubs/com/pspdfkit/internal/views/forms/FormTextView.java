// Stand-in of the PSPDFKit SDK's form text field: text shrinks to fit its width down to a minimum size; AutoFitTextFilter drops what would not fit.
package com.pspdfkit.internal.views.forms;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class FormTextView extends EditText {
    private final float minTextSize;

    public FormTextView(Context context, float minTextSize) {
        super(context);
        this.minTextSize = minTextSize;
        setFilters(new InputFilter[] {new AutoFitTextFilter(this)});
    }

    /** The largest size up to the view's text size at which the text fits on one line of the view, but at least the minimum. */
    public float getFittingTextSize(String text) {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float width = getPaint().measureText(text);
        float size = width > available ? getTextSize() * available / width : getTextSize();
        return Math.max(minTextSize, size);
    }
}
