// Stand-in of the PSPDFKit SDK's document (page) editor type.
package com.pspdfkit.document.editor;

public interface PdfDocumentEditor {
}
