// Stand-in of the PSPDFKit SDK's listener of a document's scrolling.
package com.pspdfkit.listeners.scrolling;

import com.pspdfkit.ui.PdfFragment;

public interface DocumentScrollListener {
    void onDocumentScrolled(PdfFragment pdfFragment, int xStart, int yStart, int xEnd, int yEnd, int diffX, int diffY);

    void onScrollStateChanged(PdfFragment pdfFragment, ScrollState scrollState);
}
