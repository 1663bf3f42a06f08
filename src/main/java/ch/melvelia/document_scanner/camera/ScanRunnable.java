/*
 * Runs one detection pass over the latest camera preview frame. The frame bytes held by
 * PictureManager are converted from NV21 into an OpenCV Mat using the preview size and camera
 * orientation. The Mat is handed to the document scanner, and the result goes back to
 * PictureManager. In debug mode the processed Mat is also published as a bitmap through the
 * notification center.
 */
package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TimingLogger;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.scanner.SMScanResult;
import ch.melvelia.document_scanner.scanner.MelveliaDocumentScanner;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class ScanRunnable implements Runnable {
    /**
     * Only stored and returned here; processPreview does not read it.
     */
    Long timeSinceLastDocument;
    private final Context mContext;

    public ScanRunnable(final Context context) {
        mContext = context;
    }

    public void run() {
        this.processPreview();
    }

    /**
     * Scales & CV Operations on the internal Buffer, which were previously set
     */
    private void processPreview() {
        Log.v("Runnable", "ScanRunnable.run()");
        // Splits reach the log only when verbose logging is enabled for the Runnable tag.
        TimingLogger timer = new TimingLogger("Runnable", "ScanRunnable");

        PictureManager pictureManager = PictureManager.getInstance();
        byte[] buffer = pictureManager.getBuffer();
        timer.addSplit("pictureManager.getBuffer()");
        Mat mat = ImageUtil.byteNV21ToMat(CameraManager.getInstance().getPreviewSize(), buffer, mContext, CameraManager.getInstance().getCameraOrientation());
        timer.addSplit("byteNV21ToMat()");

        MelveliaDocumentScanner documentScanner = MelveliaDocumentScanner.getInstance();
        SMScanResult result = documentScanner.processImage(mat);
        timer.addSplit("processImage()");
        timer.dumpToLog();

        // Relies on processImage returning a non-null result.
        Log.v("Runnable", "ScanResult: " + (result.isSuccess() ? "Document Found" : "No Document"));
        pictureManager.onScannResult(result, mContext);

        // in debug mode, publish the processed mat as a bitmap
        if (SMDocumentScannerFactory.debugMode) {
            Bitmap processedImage = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, processedImage);
            SMNotificationCenter.notify(processedImage);
        }
        // Freed last, because the debug bitmap above is copied from it.
        mat.release();
    }

    public void setTimeSinceLastDocument(Long timeSinceLastDocument) {
        this.timeSinceLastDocument = timeSinceLastDocument;
    }

    public Long getTimeSinceLastDocument() {
        return timeSinceLastDocument;
    }
}
