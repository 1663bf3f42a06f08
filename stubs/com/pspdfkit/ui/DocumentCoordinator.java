// Stand-in of the PSPDFKit SDK's coordinator of a PdfActivity's open documents and the visible one.
package com.pspdfkit.ui;

import java.util.ArrayList;
import java.util.List;

public class DocumentCoordinator {
    private final List<DocumentDescriptor> documents = new ArrayList<>();
    private DocumentDescriptor visibleDocument;

    public DocumentCoordinator(DocumentDescriptor document) {
        setDocument(document);
    }

    public List<DocumentDescriptor> getDocuments() {
        return documents;
    }

    public DocumentDescriptor getVisibleDocument() {
        return visibleDocument;
    }

    public void addDocument(DocumentDescriptor document) {
        documents.add(document);
    }

    public void setVisibleDocument(DocumentDescriptor document) {
        visibleDocument = document;
    }

    /** Replaces the open documents with the given one. */
    public void setDocument(DocumentDescriptor document) {
        documents.clear();
        documents.add(document);
        visibleDocument = document;
    }
}
