package com.pspdfkit.internal.views.forms

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.Spanned
import android.text.TextPaint

/** [InputFilter] for a [FormTextView] that drops input text which would not fit into the view at its fitting text size. */
internal class AutoFitTextFilter(private val textView: FormTextView) : InputFilter {
    private val bounds = Rect()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val original = source.subSequence(start, end)
        var newVal = original

        // Works on a copy so that setting textSize below never changes the size the view itself
        // draws with.
        val paint = TextPaint()
        paint.set(textView.paint)

        if (textView.maxLines == 1) {
            val textWidth = textView.width - textView.paddingLeft - textView.paddingRight

            // Drops one trailing character per pass until the text fits. If nothing fits, the
            // empty result rejects the whole input.
            while (newVal.isNotEmpty()) {
                val text = dest.replaceRange(dstart, dend, newVal).toString()

                // The fitting size depends on the whole resulting text, so it is recomputed for
                // each candidate.
                paint.textSize = textView.getFittingTextSize(text)
                paint.getTextBounds(text, 0, text.length, bounds)

                if (bounds.width() < textWidth) {
                    break
                }

                newVal = newVal.dropLast(1)
            }
        } else {
            val textHeight = textView.height - textView.paddingBottom - textView.paddingTop

            val layout = textView.layout

            // Before the view has a layout, input is accepted unchanged.
            if (layout != null) {
                while (newVal.isNotEmpty()) {
                    // a layout of the text as it stands in this pass, at this pass's fitting size
                    val current = dest.replaceRange(dstart, dend, newVal).toString()
                    paint.textSize = textView.getFittingTextSize(current)
                    val dynamicLayout = DynamicLayout(current, paint, layout.width, layout.alignment, layout.spacingMultiplier, layout.spacingAdd, false)

                    // A single line is always accepted, even if it is taller than the view.
                    if (dynamicLayout.lineCount == 1 || dynamicLayout.height < textHeight) {
                        break
                    }

                    newVal = newVal.dropLast(1)
                }
            }
        }

        // Returning null keeps the original input unchanged.
        return if (newVal == original) null else newVal
    }
}
