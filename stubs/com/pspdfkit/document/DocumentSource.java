// Stand-in of the PSPDFKit SDK's document source: a file's URI and its password.
package com.pspdfkit.document;

import android.net.Uri;

public class DocumentSource {
    private final Uri fileUri;
    private final String password;

    public DocumentSource(Uri fileUri, String password) {
        this.fileUri = fileUri;
        this.password = password;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public String getPassword() {
        return password;
    }
}
