package ch.melvelia.document_scanner.factory;

import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;

/**
 * Follows a document through its life. When a scan ends, SMDocumentScannerFactory calls
 * onFinishScanningDocument only if the document has pages, otherwise onCancelScanningDocument, so
 * one of the two fires per result sent. A cancel also passes the document, never null.
 */
public interface ISMScanProcessListener {

    /**
     * Is called when a new Document was created.
     * @param document the new document.
     */
    public void onNewDocument(SMDocumentModel document);

    /**
     * Is called when a new Page was added to a document.
     * @param page the new created page
     */
    public void onPageCreated(SMPageModel page);

    /**
     *
     * Is called when ALL processing task create on the page by the ImageProcessingManager finished.
     * @param page Page maybe used to read the status or properties or read the files
     */
    public void onPageFinished(SMPageModel page);

    /**
     *
     * Is called when a processing task was created by the ImageProcessingManager on this page.
     * @param page Page maybe used to read the status or properties or read the files
     */
    public void onStartProcessingPage(SMPageModel page);

    /**
     * Is called when the user creates the finalized document and leaves the scan context.
     * @param document the result document with all finished pages
     */
    public void onFinishScanningDocument(SMDocumentModel document);

    /**
     *
     * Is called when the user cancels the scan context.
     * @param document The document
     */
    public void onCancelScanningDocument(SMDocumentModel document);
}
