// Stand-in of the PSPDFKit SDK's property inspector view (an empty view here).
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.widget.FrameLayout;

public class PropertyInspector extends FrameLayout {
    public PropertyInspector(Context context) {
        super(context);
    }
}
