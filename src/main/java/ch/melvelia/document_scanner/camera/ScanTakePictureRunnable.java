/*
 * Turns a captured photo into a new page of the current document. The caller passes the scan
 * result to the constructor and the picture bytes to setData before the runnable runs. run decodes
 * the bytes into a Mat and corrects its orientation for the camera. It then writes the Mat to a
 * file named after the page id and attaches that file to the page. Finally it starts processing of
 * the whole document and notifies the optional listener.
 */
package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.util.Log;
import android.util.TimingLogger;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import java.io.File;

import org.opencv.core.Mat;

public class ScanTakePictureRunnable implements Runnable {

    private final Context mContext;
    /**
     * Stays null until setData is called, and in that case run does nothing.
     */
    private byte[] mData;
    private SMScanResult mScanResult;
    private RunnableListener runnableListener;

    /**
     * Runnable that takes a picture and stores it.
     *
     * @param result  Scanresult, could be invalid
     * @param context Context to use
     */
    public ScanTakePictureRunnable(SMScanResult result, final Context context) {
        mContext = context;
        mScanResult = result;
    }

    /**
     * Set byte-array make ready for takePicture
     *
     * @param data byte-array Picture
     */
    public void setData(byte[] data) {
        mData = data;
    }

    /**
     * Stores the picture as a new page and starts processing the document
     */
    public void run() {
        if (mData != null) {
            Log.d("Runnable", "  TakePictureRunnable.run()");
            TimingLogger timer = new TimingLogger("Runnable", "takePicture");

            // The page is created first because its id names the stored image file.
            SMPageModel page = ScanManager.getInstance().getDocument().newPage();
            page.setScanResult(mScanResult);
            timer.addSplit("Result set to Page");

            Mat mat = ImageUtil.matFromByte(mData);
            timer.addSplit("matFromByte()");
            // The orientation is corrected before storing, so the saved file holds the corrected
            // image.
            ImageUtil.correctImageOrientation(mat, SMDocumentScannerFactory.getSharedInstance().getContext(), CameraManager.getInstance().getCameraOrientation());
            timer.addSplit("correctImageOrientation()");

            File file = ImageUtil.storeMat(mat, "orig-" + page.getPageId());
            // Released as soon as the file is written; only the file is used afterward.
            mat.release();
            timer.addSplit("storeMat()");

            page.setRawImage(file);
            timer.dumpToLog();

            ImageProcessingManager.getInstance().processDocument(ScanManager.getInstance().getDocument());

            // Called on whichever thread runs this runnable, after processDocument returns.
            if (runnableListener != null) {
                runnableListener.runnableDidFinish();
            }
        }
    }

    public RunnableListener getRunnableListener() {
        return runnableListener;
    }

    public void setRunnableListener(RunnableListener runnableListener) {
        this.runnableListener = runnableListener;
    }
}
