// Stand-in of the PSPDFKit SDK's views of a PdfActivity: which one is shown.
package com.pspdfkit.ui;

public interface PSPDFKitViews {
    enum Type {
        VIEW_NONE,
        VIEW_SEARCH,
        VIEW_THUMBNAIL_GRID
    }

    Type getActiveViewType();

    /** Shows the view of the given type, or hides it if it is the one shown (VIEW_NONE hides the one shown). */
    void toggleView(Type type);
}
