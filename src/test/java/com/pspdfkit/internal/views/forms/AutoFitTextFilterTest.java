/*
 * Checks the automatic text fitting of a form field. Text typed into a one-line field is cut where
 * it would no longer fit at the 10 px minimum size, while text that fits a three-line field at a
 * smaller size is kept whole.
 */
package com.pspdfkit.internal.views.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTextFilterTest {

    /** A laid out 200 x 40 px field of 20 px text, 10 px at the least */
    private static FormTextView field(int maxLines) {
        FormTextView field = new FormTextView(RuntimeEnvironment.getApplication(), 10f);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
        field.setMaxLines(maxLines);
        // Without padding the whole 200 px width holds text, so the widths measured below compare
        // against it directly.
        field.setPadding(0, 0, 0, 0);
        field.setLayoutParams(new ViewGroup.LayoutParams(200, 40));
        // Measured with exact specs and laid out, so the field already has its size when the first
        // text goes in.
        field.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 200, 40);
        return field;
    }

    @Test
    public void typedTextThatWouldNotFitAtTheMinimumSizeIsDropped() {
        FormTextView field = field(1);

        field.setText("Hello");
        assertEquals("Hello", field.getText().toString());

        // Appending to the Editable runs its input filters as typing does; the full text would be
        // 60 characters.
        field.getText().append(" 0123456789 0123456789 0123456789 0123456789 0123456789");
        String kept = field.getText().toString();
        assertTrue(kept, kept.startsWith("Hello 0123") && kept.length() < 60);
        // A copy, so measuring at the 10 px minimum leaves the field's own paint unchanged.
        Paint paint = new Paint(field.getPaint());
        paint.setTextSize(10f);
        assertTrue(paint.measureText(kept) < 200);
        // One more digit would take the line to at least 198 px, so the kept text is cut close to
        // the field's width.
        assertTrue(paint.measureText(kept + "0") >= 198);
    }

    @Test
    public void typedTextThatFitsAtItsFittingSizeIsKeptInAFieldOfSeveralLines() {
        FormTextView field = field(3);

        // at the field's 20 px these take three lines, taller than the field; at their fitting size two
        String text = "0123456789 0123456789 0123456789 012345";
        // Appended to the empty field as typing would be, so the filter decides, and the text
        // stays whole.
        field.getText().append(text);
        assertEquals(text, field.getText().toString());
    }
}
