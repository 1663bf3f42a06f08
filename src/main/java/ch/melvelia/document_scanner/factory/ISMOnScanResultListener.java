package ch.melvelia.document_scanner.factory;

import ch.melvelia.document_scanner.model.SMDocumentModel;

/**
 * Receives results from SMDocumentScannerFactory. finishedScanningDocument gets null when the scan
 * was cancelled or ended with no pages.
 */
public interface ISMOnScanResultListener {
    /**
     * Is called when the scanning of the document has finished
      * @param document the scanned document
     */
    public void finishedScanningDocument(SMDocumentModel document);

    /**
     * Is called when the scanning of the qr code has finished
     * @param qrCode the scanned text from the qr code
     */
    public void finishedScanningQRCode(String qrCode);

    /**
     * Is called if the secondary button of the qr code scanner is activated
     */
    void secondaryQRButtonPressed();
}
