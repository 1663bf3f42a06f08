package ch.melvelia.document_scanner.factory;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.model.ScanSettings;
import ch.melvelia.document_scanner.model.UISettings;
import ch.melvelia.document_scanner.ui.SMDocumentScannerActivity;
import ch.melvelia.document_scanner.ui.SMQRCodeScannerActivity;
import ch.melvelia.document_scanner.ui.fragments.EditDocumentNameFragment;

import java.io.File;

/**
 * Main entry and controller point of the scanner module. Getting settings, start activities and deliver the scanning results to the listeners.
 *
 * @see ISMOnScanResultListener
 */

public class SMDocumentScannerFactory {
    /**
    * Debug switch of the scanner module.*/
    public static boolean debugMode = false;

    /**
     * The singleton keeps a Context in a static field, so whatever context was last set stays
     * referenced for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static SMDocumentScannerFactory mInstance = null;
    private Context mContext;
    private String mSavePath;
    private String documentName;
    private boolean resumeDocument = false;
    private ScanQuality mQuality = ScanQuality.BEST;
    private double lineInset = .99;
    private double trashHold = .1;
    private boolean showSecondaryQRButton = false;
    /**
     * Passed to ScanManager by startNewDocument, so it must be set before that call to take
     * effect.
     */
    private boolean deleteOldDocumentAtStartup = true;

    public void setDeleteOldDocumentAtStartup(boolean deleteOldDocumentAtStartup) {
        this.deleteOldDocumentAtStartup = deleteOldDocumentAtStartup;
    }

    public UISettings uiSettings = new UISettings();
    public ScanSettings scanSettings = new ScanSettings();
    /**
     * One fragment instance is shared by every scan unless replaced with
     * setCustomScanDialogFragment.
     */
    public DialogFragment customScanDialogFragment = new EditDocumentNameFragment();
    private ISMOnScanResultListener mListener;
    private ISMScanProcessListener scanProcessListener;

    private SMDocumentScannerFactory() {}

    /**
     * Gets thread-safe the Shared instance.
     */

    synchronized public static SMDocumentScannerFactory getSharedInstance() {
        if (mInstance == null) {
            mInstance = new SMDocumentScannerFactory();
        }
        return mInstance;
    }
    /**
     * Returns an Intent that will start the
     * {@link SMDocumentScannerActivity scanner activity}.
     *
     * @return the intent
     */
    public Intent getDocumentScannerIntent(){
        // setContext must have been called first; the intent is built from mContext.
        return new Intent(mContext, SMDocumentScannerActivity.class);
    }

    /**
     * Returns an Intent that will start the
     * {@link SMQRCodeScannerActivity scanner activity}.
     *
     * @return the intent
     */
    public Intent getQRCodeScannerIntent(){
        return new Intent(mContext, SMQRCodeScannerActivity.class);
    }

    // default directory to save pictures
    private void setDefaultDir() {
        // A path already set with setSavePath wins. Calling setSavePath after setContext replaces
        // this default.
        if (null != mSavePath) {
            return;
        }
        File root = new File(getContext().getCacheDir(), "docscan");
        // mkdirs also returns false when the folder already exists, so this log appears on later
        // starts and the path is still used.
        if (!root.mkdirs()) {
            Log.d(this.getClass().getSimpleName(), "Could not create default folder for images");
        }
        mSavePath = root.getAbsolutePath();
    }


    /**
     * Internal Method that should only be called by a controller class of the package.
     * Calls the listener with the scanned {@link SMDocumentModel document}.
     */
    public void sendCurrentResult(){
        if (mListener != null) {
            // A document without pages goes to the result listener as null but to the process
            // listener as a cancel carrying the empty document.
            if(ScanManager.getInstance().getDocument().getPages().size() > 0){
                mListener.finishedScanningDocument(ScanManager.getInstance().getDocument());
            }
            else {
                mListener.finishedScanningDocument(null);
            }
        }
        if (scanProcessListener != null){
            if(ScanManager.getInstance().getDocument().getPages().size() > 0){
                scanProcessListener.onFinishScanningDocument(ScanManager.getInstance().getDocument());
            }
            else {
                scanProcessListener.onCancelScanningDocument(ScanManager.getInstance().getDocument());
            }
        }
    }

    /**
     * Internal Method that should only be called by a controller class of the package.
     * Calls the listener with the scanned qr code string.
     *
     * @param qrCode the scanned text from the code
     */
    public void sendQRCodeResult(String qrCode) {
        if (mListener != null) {
            mListener.finishedScanningQRCode(qrCode);
        }
    }

    /**
     * Internal Method that should only be called by a controller class of the package.
     * Is called if the secondary button of the qr code scanner is activated
     */
    public void sendSecondaryButtonClicked() {
        if (mListener != null) {
            mListener.secondaryQRButtonPressed();
        }
    }

    /**
     * Internal Method that should only be called by a controller class of the package.
     * Calls the result listener with null and reports the cancellation to the process listener.
     */
    public void sendCanceledAction(){
        if (mListener != null) {
            // Unlike sendCurrentResult, this reports null even if the document has pages.
            mListener.finishedScanningDocument(null);
        }
        if (scanProcessListener != null){
            scanProcessListener.onCancelScanningDocument(ScanManager.getInstance().getDocument());
        }
    }

    /**
     * Internal Method that should only be called by a controller class of the package.
     * Starts a new document and delete all files according to {@link #deleteOldDocumentAtStartup deleteOldDocumentAtStartup}.
     */
    public void startNewDocument(){
        ScanManager.getInstance().startNewDocument(deleteOldDocumentAtStartup);
    }

    /**
     * Method to resume work on a already scanned document.
     *
     * @param document: model of the document that get resumed
     */
    public void resumeDocument(SMDocumentModel document){
        ScanManager.getInstance().setDocument(document);
        // The flag stays true until setResumeDocument(false) is called; nothing in this class
        // clears it.
        resumeDocument = true;
    }

    /**
     * checks if the scan has to be resumed
     * @return true if resume is set to true
     */
    public boolean isResumeDocument() {
        return resumeDocument;
    }

    /**
     * Method to tell if a current document has to be resumed
     *
     * @param resumeDocument the bool if the current document has to be resumed
     */
    public void setResumeDocument(boolean resumeDocument) {
        this.resumeDocument = resumeDocument;
    }

    /**
     * Get the document name
     */
    public String getDocumentName() {
        return documentName;
    }

    /**
     * Set the document name
     * @param documentName is the new document name
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * Set the context to work in
     *
     * @param context is the new context
     */
    public void setContext(Context context) {
        mContext = context;
        // Setting the context also fixes the default save path unless one was set before.
        setDefaultDir();
    }

    /**
     * Get the context that is used
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get the image quality for the scan
     */
    public ScanQuality getQuality() {
        return mQuality;
    }

    /**
     * Get the inset percentage from the edge of the scan
     */
    public double getLineInset() {
        return lineInset;
    }

    /**
     * Set the inset percentage from the edge of the scan
     * @param lineInset the new inset percentage
     */
    public void setLineInset(double lineInset) {
        this.lineInset = lineInset;
    }

    /**
     * Get the threshold percentage to identify a scan
     */
    public double getTrashHold() {
        return trashHold;
    }

    /**
     * Set the threshold percentage to identify a scan
     * @param trashHold the new threshold percentage
     */
    public void setTrashHold(double trashHold) {
        this.trashHold = trashHold;
    }

    /**
     * Set the image quality for the scan
     * @param quality the new quality
     */
    public void setQuality(ScanQuality quality) {
        mQuality = quality;
    }

    /**
     * Set the second button visibility on the scan screen
     *
     * @param showSecondaryQRButton should the button get his visibility?
     */
    public void setShowSecondaryQRButton(boolean showSecondaryQRButton){
        this.showSecondaryQRButton = showSecondaryQRButton;
    }

    /**
     * Get the second button visibility on the scan screen
     */
    public boolean getShowSecondaryQRButton(){
        return showSecondaryQRButton;
    }

    /**
     * Get the listener that is listen to the scan screen results
     */
    public ISMOnScanResultListener getOnScanResultListener() {
        return mListener;
    }

    /**
     * Set the listener that is listen to the scan screen results
     */
    public void setOnScanResultListener(ISMOnScanResultListener listener) {
        mListener = listener;
    }

    /**
     * Get the listener that is listen to the scan process
     */
    public ISMScanProcessListener getScanProcessListener() {
        return scanProcessListener;
    }

    /**
     * Set the listener that is listen to the scan process
     * @param scanProcessListener the listener
     */
    public void setScanProcessListener(ISMScanProcessListener scanProcessListener) {
        this.scanProcessListener = scanProcessListener;
    }

    /**
     * Get the directory that is used for the images
     */
    public String getSavePath() {
        return mSavePath;
    }

    /**
     * Set the directory that gets used for the images
     * @param savePath the new directory
     */
    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    /**
     * Get the settings for the UI of the scan screen
     */
    public UISettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Set the settings for the UI of the scan screen
     * @param uiSettings the new settings
     */
    public void setUiSettings(UISettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /**
     * Get the settings for the scan screen
     */
    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    /**
     * Set the settings for the scan screen
     * @param scanSettings the new scan settings
     */
    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    /**
     * Get the custom fragment for the scan screen
     */
    public DialogFragment getCustomScanDialogFragment() {
        return customScanDialogFragment;
    }

    /**
     * Set the custom fragment for the scan screen
     * @param customScanDialogFragment the new fragment
     */
    public void setCustomScanDialogFragment(DialogFragment customScanDialogFragment) {
        this.customScanDialogFragment = customScanDialogFragment;
    }

    /**
     * Method to delete the images on the device
     */
    public void deleteAllPhotos(){
        // Needs a save path, so setContext or setSavePath must have run. Only the contents are
        // deleted; the folder itself is kept.
        deleteWithoutRoot(new File(getSavePath()));
    }

    /**
     * Method to delete the old images on the device
     * @param file the file that is getting get deleted
     */
    public void deleteWithoutRoot(File file){
        // listFiles returns null for a missing path or a non-directory. The loop then throws, and
        // the catch only logs it, so nothing is deleted and no error reaches the caller.
        File[] files = file.listFiles();
        try {
            for (File f : files) {
                deleteRecursive(f);
            }
        }catch (Exception e){
            Log.d("Delete", e.getMessage());
        }

    }

    /**
     * Method to delete the image on the device recursively
     * @param file the file that gets get deleted
     */
    public void deleteRecursive(File file){
        Log.d("Delete", "deleteRecursive: with File" + file.toString());
        // Children go first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteRecursive(f);
            }
        }
        // A failed delete is only logged; the caller is not told.
        boolean deleteWorked = file.delete();
        if (deleteWorked != true){
            Log.w("Delete", "Could not delete " + file.getName());
        }
    }

    /**
     * Options for the picture quality in a range from small/low to good/best
     */
    public enum ScanQuality {
        /**
         * Ordered from lowest to best quality; BEST is the default.
         */
        LOW, MEDIUM, HIGH, BEST
    }
}
