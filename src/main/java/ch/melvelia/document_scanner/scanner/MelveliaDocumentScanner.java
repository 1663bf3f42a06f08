package ch.melvelia.document_scanner.scanner;

import android.graphics.PointF;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMPageModel;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Java side of the native library MelveliaDocumentScanner (src/main/cpp), which ImageProcessingManager loads.
 * Finds the document in an image, and crops, rotates and colours the pages. Mats are handed over by their native address.
 */
public class MelveliaDocumentScanner {

    private static MelveliaDocumentScanner _instance;

    private MelveliaDocumentScanner() {
    }

    /**
     * Made lazily; synchronized so that threads racing on the first call share one instance.
     */
    public static synchronized MelveliaDocumentScanner getInstance() {
        if (_instance == null) {
            _instance = new MelveliaDocumentScanner();
        }
        return _instance;
    }

    /**
     * Looks for the largest four-cornered outline in the image (RGBA, BGR or grey)
     * @return the result with the corners as fractions of the image's size, where four were found
     */
    public SMScanResult processImage(Mat image) {
        double[] corners = new double[8];
        // The native side writes up to four x,y pairs into corners. The factory's threshold is the
        // share of the image a sheet must cover.
        int found = findDocument(image.getNativeObjAddr(), SMDocumentScannerFactory.getSharedInstance().getTrashHold(), corners);
        // The native return value is used as an ordinal, so ImageTestResult's order must match the
        // native codes; an unknown code throws ArrayIndexOutOfBoundsException.
        SMScanResult.ImageTestResult type = SMScanResult.ImageTestResult.values()[found];
        List<Point> points = new ArrayList<>();
        // Corners are read only for these types; for any other type the result has no points.
        if (type == SMScanResult.ImageTestResult.SUCCESS || type == SMScanResult.ImageTestResult.AREA_TO_SMALL
                || type == SMScanResult.ImageTestResult.LINES_NOT_STRAIGHT) {
            for (int i = 0; i < 4; i++) {
                points.add(new Point(corners[i * 2], corners[i * 2 + 1]));
            }
        }
        return new SMScanResult(type, points);
    }

    /**
     * Corners of the convex hull of the points, in order around it
     */
    public List<PointF> convexHullForRectangle(ArrayList<PointF> points) {
        // Flattened to x,y pairs for the native call; the hull comes back in the same layout.
        float[] coordinates = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            coordinates[i * 2] = points.get(i).x;
            coordinates[i * 2 + 1] = points.get(i).y;
        }
        float[] hull = convexHull(coordinates);
        List<PointF> result = new ArrayList<>();
        for (int i = 0; i < hull.length / 2; i++) {
            result.add(new PointF(hull[i * 2], hull[i * 2 + 1]));
        }
        return result;
    }

    /**
     * Straightens the part of the image inside the result's corners, brought in to the factory's line inset
     */
    public Mat cropImage(Mat image, SMScanResult result) {
        // The order top-left, bottom-left, top-right, bottom-right is what the native crop reads.
        double[] corners = new double[] {
                result.getTopLeft().x, result.getTopLeft().y,
                result.getBottomLeft().x, result.getBottomLeft().y,
                result.getTopRight().x, result.getTopRight().y,
                result.getBottomRight().x, result.getBottomRight().y};
        // The native call fills this empty Mat; the caller owns it and must release it.
        Mat cropped = new Mat();
        crop(image.getNativeObjAddr(), cropped.getNativeObjAddr(), corners, SMDocumentScannerFactory.getSharedInstance().getLineInset());
        return cropped;
    }

    /** Rotates the image clockwise by the rotation's quarter turns */
    public Mat rotateImage(Mat image, SMPageModel.Rotation rotation) {
        Mat rotated = new Mat();
        rotate(image.getNativeObjAddr(), rotated.getNativeObjAddr(), rotation.getRotationFlagJNIVal());
        return rotated;
    }

    /** Applies the colour filter to the (BGR) image */
    public Mat adjustColor(Mat image, SMPageModel.ColorAdjust colorAdjust) {
        Mat adjusted = new Mat();
        // The ordinal is passed as is, so the ColorAdjust order must match the native filters.
        adjustColor(image.getNativeObjAddr(), adjusted.getNativeObjAddr(), colorAdjust.ordinal());
        return adjusted;
    }

    private native int findDocument(long image, double areaThreshold, double[] corners);

    private native float[] convexHull(float[] points);

    private native void crop(long image, long cropped, double[] corners, double inset);

    private native void rotate(long image, long rotated, int quarterTurns);

    private native void adjustColor(long image, long adjusted, int colorAdjust);
}
