// Stand-in of the PSPDFKit SDK's listener of annotation selection, with empty methods to override.
package com.pspdfkit.ui.special_mode.manager;

import com.pspdfkit.annotations.Annotation;

public class OnAnnotationSelectedListenerAdapter {
    public void onAnnotationSelected(Annotation annotation, boolean longPress) {
    }
}
