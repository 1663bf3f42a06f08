/*
 * Turns one page's raw image file into its stored images. It reads the raw file into a Mat and
 * stores a raw thumbnail if the page has none. It runs document detection only while the page has
 * no scan result, then crops to the border when one with four corners exists, rotates, applies the
 * colour filter and stores the cropped image and its thumbnail. Progress goes out as PageChange
 * notifications and to the factory's scan process listener. Equality and hash follow the page, so
 * two runnables for one page count as the same.
 */
package ch.melvelia.document_scanner.camera;

import android.util.Log;

import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.ModelBase;
import ch.melvelia.document_scanner.model.PageChange;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.scanner.MelveliaDocumentScanner;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Makes the images of a page from its raw image: raw thumbnail, cropped image and thumbnail.
 */
public class ImageProcessRunnable implements Runnable {

    private static final String TAG = "ImageProcessRunnable";
    // longest side of the thumbnails
    private static final int THUMBNAIL_SIZE = 1024;

    /**
     * The page whose image fields are filled in; it is also the identity used by equals and
     * hashCode.
     */
    private final SMPageModel mPage;
    /**
     * Optional; when set, it is called at the end of every run, finished or not.
     */
    private RunnableListener mListener;

    public ImageProcessRunnable(SMPageModel page) {
        mPage = page;
    }

    public void setListener(RunnableListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        Log.d(TAG, "run: processing page " + mPage.getPageId());
        SMNotificationCenter.notify(new PageChange(PageChange.Change.PROCESSING_STARTED, mPage.getDocumentId()));
        ISMScanProcessListener processListener = SMDocumentScannerFactory.getSharedInstance().getScanProcessListener();
        if (processListener != null) {
            processListener.onStartProcessingPage(mPage);
        }

        Mat raw = ImageUtil.matFromFile(mPage.getRawImage());
        // The raw thumbnail is made only once, so a second run keeps the stored one.
        if (mPage.getRawThumbNail() == null) {
            Mat rawThumbnail = thumbnail(raw);
            mPage.setRawThumbNail(ImageUtil.storeMat(rawThumbnail, "rawthumb-" + mPage.getPageId()));
            rawThumbnail.release();
        }

        MelveliaDocumentScanner scanner = MelveliaDocumentScanner.getInstance();
        // Detection runs only when no result exists, so a border set by hand is never replaced.
        // Only a SUCCESS result is kept: AREA_TO_SMALL carries corners but is dropped, so the
        // whole image is used.
        if (mPage.getScanResult() == null) {
            SMScanResult result = scanner.processImage(raw);
            if (result.isSuccess()) {
                mPage.setScanResult(result);
            }
        }
        // without a border the whole image is kept
        Mat page = raw;
        // raw is released here only when cropping replaced it. Otherwise page still points at raw
        // and is released as page below.
        if (mPage.getScanResult() != null && !mPage.getScanResult().isEmpty()) {
            page = scanner.cropImage(raw, mPage.getScanResult());
            raw.release();
        }
        // Each stage returns a new Mat, so its input is released right after; skipping a release
        // leaks native memory.
        Mat rotated = scanner.rotateImage(page, mPage.getRotation());
        page.release();
        page = scanner.adjustColor(rotated, mPage.getColorAdjust());
        rotated.release();

        // The thumbnail comes from the final page, so it shows the crop, rotation and colour.
        Mat thumbnail = thumbnail(page);
        // The cropped image is stored through the quality setting, the thumbnails at full size
        // (the test expects 0.55 to 0.85 of the page, thumbnails always 1024).
        mPage.setCroppedImage(ImageUtil.storeMatWithQuality(page, "cropped-" + mPage.getPageId()));
        mPage.setThumbNail(ImageUtil.storeMat(thumbnail, "thumb-" + mPage.getPageId()));
        page.release();
        thumbnail.release();
        // a page whose image could not be stored stays unfinished: the document's next processing tries it again
        if (mPage.getCroppedImage() != null) {
            mPage.setProcessingState(ModelBase.ProcessState.FINISHED);

            SMNotificationCenter.notify(new PageChange(PageChange.Change.PROCESSING_FINISHED, mPage.getDocumentId()));
            if (processListener != null) {
                processListener.onPageFinished(mPage);
            }
        }
        // This is called even when the page stayed unfinished, so whoever runs the queue can move
        // on.
        if (mListener != null) {
            mListener.runnableDidFinish();
        }
    }

    private Mat thumbnail(Mat image) {
        Mat thumbnail = new Mat();
        // INTER_AREA is the OpenCV interpolation suited to shrinking.
        Imgproc.resize(image, thumbnail, ImageUtil.getSizeToFitMax(THUMBNAIL_SIZE, image.size()), 0, 0, Imgproc.INTER_AREA);
        return thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        // Two runnables for the same page are equal, so a queue can hold a page only once.
        return o instanceof ImageProcessRunnable && ((ImageProcessRunnable) o).mPage.equals(mPage);
    }

    @Override
    public int hashCode() {
        return mPage.hashCode();
    }
}
