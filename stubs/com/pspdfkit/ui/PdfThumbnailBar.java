// Stand-in of the PSPDFKit SDK's thumbnail bar: tells its listener of the page the user moves to; no thumbnails drawn.
package com.pspdfkit.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

public class PdfThumbnailBar extends FrameLayout implements PdfThumbnailBarController {
    public interface OnPageChangedListener {
        void onPageChanged(PdfThumbnailBarController pdfThumbnailBarController, int pageIndex);
    }

    private OnPageChangedListener onPageChangedListener;

    public PdfThumbnailBar(Context context) {
        super(context);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    /** The user moves the bar to the page. */
    public void changePage(int pageIndex) {
        onPageChangedListener.onPageChanged(this, pageIndex);
    }
}
