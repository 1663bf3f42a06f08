package ch.melvelia.document_scanner.model;

import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * This class holds and handles the data of a Page.
 * A Page always belongs to a Document
 * The constructors call ISMScanProcessListener.onPageCreated() if a scan process listener is set
 */
public class SMPageModel extends ModelBase implements Serializable {

    /**
     * Enum for the different supported color adjust modes.
     */
    public enum ColorAdjust {
        ORIG,
        GREY,
        BLACK_WHITE,
        MAGIC_COLOR,
        PARCHMENT_COLOR
    }

    /**
     * This Enum is used to communicate rotation constants between the C++ and Java part. To get the corresponding JNI
     * value which is used to call the C++ method you can use Rotation.getRotationFlagJNIVal()
     *
     * All images are rotated clockwise
     */
    public enum Rotation {

        /**
         * Each number is the value passed to the native side and the basis for the
         * rotateRight/rotateLeft arithmetic, so it must stay equal to its count of clockwise
         * quarter turns, 0 to 3.
         */
        ORIG(0),
        RIGHT(1),
        TOP_DOWN(2),
        LEFT(3);

        private int mRotationFlag;

        Rotation(int rotationFlag) {
            mRotationFlag = rotationFlag;
        }

        public int getRotationFlagJNIVal() {
            return mRotationFlag;
        }

        public static Rotation rotationFor(int rotInt) {
            // Adding 4 brings one step below zero back into range: -1 gives 3 (LEFT) and 4 gives 0
            // (ORIG). Below -4 the remainder stays negative, so the default branch returns ORIG.
            int submittedRot = (rotInt + 4) % 4;
            switch (submittedRot) {
                case 0:
                default:
                    return ORIG;
                case 1:
                    return RIGHT;
                case 2:
                    return TOP_DOWN;
                case 3:
                    return LEFT;
            }
        }
    }

    /** Unique id of the document this page belongs to */
    private String mDocumentId;
    /** Unique id of this page */
    private String mPageId;
    /** Path to the thumbnail */
    private File mThumbNail;
    /** Path to the cropped image */
    private File mCroppedImage;
    /** Path to the raw image */
    private File mRawImage;
    /** Path to the raw thumbnail */
    private File mRawThumbNail;
    /** Tells about the Processing state of this page */
    private ProcessState mProcessingState = ProcessState.PROCESSING;
    /** Holds the result of the scan as SMScanResult object */
    private SMScanResult mScanResult;
    /** The rotation of the images used */
    private Rotation mRotation = Rotation.ORIG;
    /** The color adjustment used */
    private ColorAdjust mColorAdjust = ColorAdjust.ORIG;

    /** Is true if the colorAdjust was changed and the images have to regenerated */
    private boolean mColorDirty = true;
    /** Is true if the rotation was changed and the images have to regenerated */
    private boolean mRotationDirty = true;
    /** Is true if the border has changed and the images have to regenerated */
    private boolean mBorderDirty = true;


    /**
     * Constructor for a newly created PageModel
     * @param documentId the id of the document this page belongs to
     */
    public SMPageModel(String documentId){

        // generate a new unique id
        mPageId = UUID.randomUUID().toString();
        // A new page starts as PROCESSING with all three dirty flags set, so every derived image
        // has to be generated once.
        mDocumentId = documentId;
        // Called last so the listener sees the ids already assigned; it receives this object while
        // the constructor is still running.
        this.notifyNewPage();
    }

    /**
     * This can be used to restore the properties of a PageModel
     * @param pageId The id of this page
     * @param thumbNailPath The path to the thumbnail jpeg
     * @param croppedImagePath The path to the cropped jpeg
     * @param rawImagePath The path to the raw image
     * @param rawThumbnailPath The path to the raw thumbnail image
     * @param scanResult The scan result
     * @param rotation The last set rotation
     * @param colorAdjust The last set color adjustment
     * @param documentId The id of the parent document
     */
    public SMPageModel(String pageId,
                       File thumbNailPath,
                       File croppedImagePath,
                       File rawImagePath,
                       File rawThumbnailPath,
                       SMScanResult scanResult,
                       Rotation rotation,
                       ColorAdjust colorAdjust,
                       String documentId) {

        mPageId = pageId;
        mThumbNail = thumbNailPath;
        mCroppedImage = croppedImagePath;
        mRawImage = rawImagePath;
        mRawThumbNail = rawThumbnailPath;
        mScanResult = scanResult;

        // A restored page counts as fully generated: FINISHED and not dirty, so nothing is
        // regenerated until a setter marks a flag.
        mProcessingState = ProcessState.FINISHED;

        mRotation = rotation;
        mColorAdjust = colorAdjust;

        mDocumentId = documentId;

        mColorDirty = false;
        mRotationDirty = false;
        mBorderDirty = false;

        // Called after every restored field is set, because the listener gets this object before
        // the constructor returns.
        this.notifyNewPage();
    }

    /**
     * Informs the scan process listener, if one is set, that this page was created
     */
    private void notifyNewPage() {
        // The listener is looked up on every creation, so setting or clearing it affects only
        // pages created afterwards.
        ISMScanProcessListener listenerCallback = SMDocumentScannerFactory.getSharedInstance().getScanProcessListener();
        if (listenerCallback != null) {
            listenerCallback.onPageCreated(this);
        }
    }

    public String getPageId() {
        return mPageId;
    }

    public String getDocumentId() {
        return mDocumentId;
    }

    /**
     * Sets the raw image
     * @param rawImage Path to the raw image
     */
    public void setRawImage(File rawImage) {
        mRawImage = rawImage;
        // Page change events carry the document id, not the page id.
        SMNotificationCenter.notify(new PageChange(PageChange.Change.RAW_FILE_SAVED, mDocumentId));
    }

    /**
     * Get the path to the raw image
     */
    public File getRawImage(){
        return mRawImage;
    }

    /**
     * Sets the raw thumbnail image to this object
     * @param rawThumbNail Path to the thumbnail image
     */
    public void setRawThumbNail(File rawThumbNail) {
        mRawThumbNail = rawThumbNail;

        SMNotificationCenter.notify(new PageChange(PageChange.Change.RAW_THUMBNAIL_SAVED, mDocumentId));
    }

    /** Get the path to the raw thumbnail image */
    public File getRawThumbNail() {
        return mRawThumbNail;
    }


    /**
     * Sets the path to the cropped image
     * @param croppedImage Path to cropped image
     */
    public void setCroppedImage(File croppedImage) {
        mCroppedImage = croppedImage;
        // The cropped image clears only the border flag. Color and rotation stay dirty until
        // setThumbNail is called.
        mBorderDirty = false;

        SMNotificationCenter.notify(new PageChange(PageChange.Change.CROPPED_GENERATED, mDocumentId));
    }

    /**
     * Get the path to the cropped image
     * @return the path to the cropped image
     */
    public File getCroppedImage() {
        return mCroppedImage;
    }

    /** Sets the path to the thumbnail image */
    public void setThumbNail(File thumbNail) {
        mThumbNail = thumbNail;
        // Setting the thumbnail is what clears the color and rotation flags. The border flag is
        // left to setCroppedImage.
        mColorDirty = false;
        mRotationDirty = false;

        SMNotificationCenter.notify(new PageChange(PageChange.Change.THUMBNAIL_GENERATED, mDocumentId));
    }

    /** Returns the path to the thumbnail image */
    public File getThumbNail() {
        return mThumbNail;
    }


    /**
     * Tells whether the processing of this page is finished
     * @return true if this PageModel is ready to be shown
     */
    public boolean isFinished() {
        return (mProcessingState == ProcessState.FINISHED);
    }

    /**
     * Returns the scan result
     * @return the scan result
     */
    public SMScanResult getScanResult() {
        return mScanResult;
    }

    /**
     * Sets the scan result
     * @param result the scan result
     */
    public void setScanResult(SMScanResult result) {
        // Unlike setCroppingRectangle, this does not mark the border dirty and sends no
        // notification.
        mScanResult = result;
    }


    public ColorAdjust getColorAdjust() {
        return mColorAdjust;
    }
    public void setColorAdjust(ColorAdjust colorAdjust) {
        // Setting the same mode again leaves the dirty flag untouched.
        if (mColorAdjust != colorAdjust) {
            mColorAdjust = colorAdjust;
            mColorDirty = true;
        }
    }


    /**
     * Returns the rotation used for the cropped and thumbnail images
     * @return the rotation used for the cropped and thumbnail images
     */
    public Rotation getRotation() {
        return mRotation;
    }

    /** Rotates the image 90° to the right */
    public void rotateRight() {
        // Example: RIGHT (1) + 1 gives 2, which is TOP_DOWN, and LEFT (3) + 1 wraps to 0, which is
        // ORIG.
        this.setRotation(Rotation.rotationFor(mRotation.getRotationFlagJNIVal() + 1));
    }

    /** Rotates the image 90° to the left */
    public void rotateLeft() {
        // Example: from ORIG, 0 - 1 gives -1, which rotationFor maps to LEFT.
        this.setRotation(Rotation.rotationFor(mRotation.getRotationFlagJNIVal() - 1));
    }

    /**
     * Sets the rotation and sets the mRotationDirty to true so that the images get regenerated
     * @param rotation the new rotation
     */
    public void setRotation(Rotation rotation) {
        mRotation = rotation;
        // Unlike setColorAdjust, this marks the rotation dirty even when the rotation is
        // unchanged.
        mRotationDirty = true;
    }

    /** Sets a points list used for the crop */
    public void setCroppingRectangle(List points) {
        // Without an earlier scan result, the points become a new MANUAL_DEFINED result. Otherwise
        // only the points of the existing result are replaced.
        if (mScanResult == null) {
            mScanResult = new SMScanResult(SMScanResult.ImageTestResult.MANUAL_DEFINED, points);
        }
        else {
            mScanResult.setPoints(points);
        }
        mBorderDirty = true;
    }


    /** Cleanup all files this object references */
    public void cleanupFiles() {
        // Deletion results are ignored, and the fields keep referencing the deleted files.
        if (mRawImage != null) { mRawImage.delete(); }

        if (mCroppedImage != null) { mCroppedImage.delete(); }
        if (mThumbNail != null) { mThumbNail.delete(); }

        if (mRawThumbNail != null) { mRawThumbNail.delete(); }
    }

    /**
     * Returns whether at least one of the three dirty flags is set to true (col,rot,border)
     * @return whether at least one of the three dirty flags is set to true (col,rot,border)
     */
    public boolean isDirty() {
        return (mBorderDirty || mRotationDirty || mColorDirty);
    }
    /**
     * Returns whether the scan frame dirty attribute is set
     * @return whether the scan frame dirty attribute is set
     */
    public boolean isBorderDirty() {
        return mBorderDirty;
    }
    /**
     * Returns whether the color adjustment dirty attribute is set
     * @return whether the color adjustment dirty attribute is set
     */
    public boolean isColorDirty() {
        return mColorDirty;
    }
    /**
     * Returns whether the rotation dirty attribute is set
     * @return whether the rotation dirty attribute is set
     */
    public boolean isRotationDirty() {
        return mRotationDirty;
    }


    /** Returns the processing state */
    public ProcessState getProcessingState() {
        return mProcessingState;
    }

    /** Sets the processing state for this page */
    public void setProcessingState(ProcessState processingState) {
        mProcessingState = processingState;
    }
}
