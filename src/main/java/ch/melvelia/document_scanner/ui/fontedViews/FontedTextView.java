/*
 * Text view that takes the shared typeface from FontCreator; it offers only the constructor used
 * when inflating from layout XML.
 */
package ch.melvelia.document_scanner.ui.fontedViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontedTextView extends AppCompatTextView {

    public FontedTextView(Context context, AttributeSet attributes){
        super(context, attributes);
        this.setTypeface(FontCreator.getInstance().getCustomFont());
    }

}
