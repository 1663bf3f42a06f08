// Stand-in of the PSPDFKit SDK's thumbnail bar type.
package com.pspdfkit.ui.thumbnail;

public interface PdfThumbnailBarController {
}
