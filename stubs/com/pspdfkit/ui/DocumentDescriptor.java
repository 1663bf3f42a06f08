// Stand-in of the PSPDFKit SDK's descriptor of a document to load: its source and the saved state to load it with.
package com.pspdfkit.ui;

import android.net.Uri;
import android.os.Bundle;

import com.pspdfkit.document.DocumentSource;

public class DocumentDescriptor {
    private final DocumentSource documentSource;
    private Bundle state;

    private DocumentDescriptor(DocumentSource documentSource) {
        this.documentSource = documentSource;
    }

    public static DocumentDescriptor fromUri(Uri uri, String password) {
        return new DocumentDescriptor(new DocumentSource(uri, password));
    }

    public static DocumentDescriptor fromDocumentSource(DocumentSource documentSource) {
        return new DocumentDescriptor(documentSource);
    }

    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    public Bundle getState() {
        return state;
    }

    public void setState(Bundle state) {
        this.state = state;
    }
}
