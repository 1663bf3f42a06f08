package com.pspdfkit.internal.views.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTextFilterTest {

    @Test
    public void typedTextThatWouldNotFitAtTheMinimumSizeIsDropped() {
        FormTextView field = new FormTextView(RuntimeEnvironment.getApplication(), 10f);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
        field.setMaxLines(1);
        field.setPadding(0, 0, 0, 0);
        field.layout(0, 0, 200, 40);

        field.setText("Hello");
        assertEquals("Hello", field.getText().toString());

        field.getText().append(" 0123456789 0123456789 0123456789 0123456789 0123456789");
        String kept = field.getText().toString();
        assertTrue(kept, kept.startsWith("Hello 0123") && kept.length() < 60);
        Paint paint = new Paint(field.getPaint());
        paint.setTextSize(10f);
        assertTrue(paint.measureText(kept) < 200);
        assertTrue(paint.measureText(kept + "0") >= 198);
    }
}
