package ch.melvelia.document_scanner.scanner;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.List;

import org.opencv.core.Point;

/**
 * Result of a document detection: its type and the four corners of the document
 * as fractions of the image's width and height.
 * The corners are kept as plain numbers so that the result serializes with its page.
 */
public class SMScanResult implements Serializable {

    public enum ImageTestResult {
        SUCCESS,
        AREA_TO_SMALL,
        NOT_4_EDGES,
        LINES_NOT_STRAIGHT,
        FAILED,
        MANUAL_DEFINED
    }

    public ImageTestResult resultType;

    /** x and y of the corners in the order top-left, bottom-left, top-right, bottom-right */
    private double[] mCorners = new double[0];

    /**
     * @param resultType the type of the result
     * @param points the corners (PointF or org.opencv.core.Point) in the order top-left, bottom-left, top-right,
     *               bottom-right, or an empty list or null where no document was found
     */
    public SMScanResult(ImageTestResult resultType, List points) {
        this.resultType = resultType;
        setPoints(points);
    }

    /** Sets the corners, in the order top-left, bottom-left, top-right, bottom-right */
    public void setPoints(List points) {
        int count = points == null ? 0 : points.size();
        double[] corners = new double[count * 2];
        for (int i = 0; i < count; i++) {
            Object point = points.get(i);
            if (point instanceof PointF) {
                corners[i * 2] = ((PointF) point).x;
                corners[i * 2 + 1] = ((PointF) point).y;
            } else {
                corners[i * 2] = ((Point) point).x;
                corners[i * 2 + 1] = ((Point) point).y;
            }
        }
        mCorners = corners;
    }

    private Point corner(int index) {
        return isEmpty() ? null : new Point(mCorners[index * 2], mCorners[index * 2 + 1]);
    }

    public Point getTopLeft() {
        return corner(0);
    }

    public Point getBottomLeft() {
        return corner(1);
    }

    public Point getTopRight() {
        return corner(2);
    }

    public Point getBottomRight() {
        return corner(3);
    }

    public boolean isSuccess() {
        return resultType == ImageTestResult.SUCCESS;
    }

    /** True where the result holds no four corners */
    public boolean isEmpty() {
        return mCorners.length < 8;
    }
}
