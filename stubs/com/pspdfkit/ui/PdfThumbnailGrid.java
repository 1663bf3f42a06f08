// Stand-in of the PSPDFKit SDK's thumbnail grid: page clicks, its editor's page selection and its saved or exported document reach its listeners; nothing drawn or written.
package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.pspdfkit.document.editor.PdfDocumentEditor;
import com.pspdfkit.internal.PageSelectionEditor;

public class PdfThumbnailGrid extends FrameLayout {
    public interface OnPageClickListener {
        void onPageClick(PdfThumbnailGrid pdfThumbnailGrid, int pageIndex);
    }

    public interface OnDocumentSavedListener {
        void onDocumentSaved();

        void onDocumentExported(Uri fileUri);
    }

    private final PageSelectionEditor documentEditor = new PageSelectionEditor();
    private OnPageClickListener onPageClickListener;
    private OnDocumentSavedListener onDocumentSavedListener;

    public PdfThumbnailGrid(Context context) {
        super(context);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    public void setOnDocumentSavedListener(OnDocumentSavedListener listener) {
        onDocumentSavedListener = listener;
    }

    public PdfDocumentEditor getDocumentEditor() {
        return documentEditor;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The user clicks the page's thumbnail. */
    public void clickPage(int pageIndex) {
        onPageClickListener.onPageClick(this, pageIndex);
    }

    /** The page editor has saved its changes into the document. */
    public void documentSaved() {
        onDocumentSavedListener.onDocumentSaved();
    }

    /** The page editor has exported the document to the file. */
    public void documentExported(Uri fileUri) {
        onDocumentSavedListener.onDocumentExported(fileUri);
    }
}
