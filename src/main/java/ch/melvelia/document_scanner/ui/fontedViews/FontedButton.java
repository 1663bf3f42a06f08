/*
 * Button that applies the shared typeface from FontCreator in every constructor, so it uses the
 * configured font whether it is built in code or inflated from a layout, with or without a default
 * style.
 */
package ch.melvelia.document_scanner.ui.fontedViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FontedButton extends AppCompatButton {

    public FontedButton(Context context){
        super(context);
        makeCustomisation();
    }

    public FontedButton(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        makeCustomisation();
    }

    public FontedButton(Context context, AttributeSet attributeSet, int defaultStyle){
        super(context, attributeSet, defaultStyle);
        makeCustomisation();
    }

    public void makeCustomisation(){
        this.setTypeface(FontCreator.getInstance().getCustomFont());
    }
}
