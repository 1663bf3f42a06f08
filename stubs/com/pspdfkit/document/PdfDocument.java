// Stand-in of the PSPDFKit SDK's document: its source and page count (no PDF is parsed or rendered).
package com.pspdfkit.document;

public class PdfDocument {
    private final DocumentSource documentSource;
    private final int pageCount;

    public PdfDocument(DocumentSource documentSource, int pageCount) {
        this.documentSource = documentSource;
        this.pageCount = pageCount;
    }

    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    public int getPageCount() {
        return pageCount;
    }
}
