/*
 * Keeps one process-wide scanner state: the current document plus the auto-snap and multi-scan
 * switches. getInstance lazily creates the single instance under a class lock. startNewDocument
 * replaces the document, optionally cleaning up the old one, and then broadcasts a CREATE change
 * through the notification center so listeners can refresh.
 */
package ch.melvelia.document_scanner.model;

import ch.melvelia.document_scanner.notification.SMNotificationCenter;

public class ScanManager
{
    private static ScanManager _instance = null;
    private SMDocumentModel document;

    // snap
    private Boolean autoSnapEnabled = true;
    private Boolean multiScanEnabled = false;
    private long lastMultiScanTime;
    private static long blockingTime = 3000;

    private ScanManager() {
        lastMultiScanTime = 0;
    }

    public static synchronized ScanManager getInstance() {
        if (_instance == null) {
            _instance = new ScanManager();
        }
        return _instance;
    }

    public SMDocumentModel getDocument() { return document; }

    public void setDocument(SMDocumentModel document) { this.document = document; }

    public void startNewDocument(boolean cleanup) {

        // The old document is cleaned up only when the caller asks for it and one exists;
        // otherwise it is simply dropped from this manager.
        if(cleanup && this.document != null) {
            this.document.cleanup();
        }

        this.document = new SMDocumentModel();

        SMNotificationCenter.notify(ModelBase.CRUDChange.CREATE);
    }

    //region snap
    public Boolean getAutoSnapEnabled () {
        return this.autoSnapEnabled;
    }

    public void setAutoSnapEnabled(Boolean autoSnapEnabled) {
        this.autoSnapEnabled = autoSnapEnabled;
    }

    public void toggleAutoSnapEnabled() {
        this.setAutoSnapEnabled(!this.getAutoSnapEnabled());
    }

    public Boolean isMultiScanReady () {
        boolean isReady = true;
        long currentTime = System.currentTimeMillis();
        // Moves lastMultiScanTime forward only once blockingTime (3000 ms) has passed since it was
        // last set; for example, if it was last set at 10000, a call at 12999 leaves it alone and
        // a call at 13000 updates it.
        if(this.lastMultiScanTime + ScanManager.blockingTime <= currentTime) {
            this.lastMultiScanTime = System.currentTimeMillis();
            isReady = true;
        }

        return isReady;
    }

    public void toggleMultiScanEnabled() {
        this.setMultiScanEnabled(!this.getMultiScanEnabled());
    }

    public Boolean getMultiScanEnabled() {
        return multiScanEnabled;
    }

    public void setMultiScanEnabled(Boolean multiScanEnabled) {
        this.multiScanEnabled = multiScanEnabled;
    }
    //endregion
}
