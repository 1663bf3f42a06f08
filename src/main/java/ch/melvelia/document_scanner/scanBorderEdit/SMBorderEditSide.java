/*
 * Represents one border side as a pair of corner indices into the shared SMEdgePointsHolder, never
 * as its own coordinates. Reads and writes therefore go straight to the shared corners, and two
 * sides that share an index see the same point.
 */
package ch.melvelia.document_scanner.scanBorderEdit;

import android.graphics.PointF;

public class SMBorderEditSide {
    private SMEdgePointsHolder mSharedInstance;

    private  int indexEdge1;
    private  int indexEdge2;

    public SMBorderEditSide(int indexEdge1, int indexEdge2) {
        mSharedInstance = SMEdgePointsHolder.getInstance();

        this.indexEdge1 = indexEdge1;
        this.indexEdge2 = indexEdge2;
    }

    /**
     * Returns the holder's stored PointF itself, not a copy; an out-of-range index is caught and
     * yields null.
     */
    public PointF getEdge1() {
        try {
            return mSharedInstance.getPointAtIndex(indexEdge1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public PointF getEdge2() {
        try {
            return mSharedInstance.getPointAtIndex(indexEdge2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Replaces the corner at this side's index; returns false if the holder rejects the index.
     */
    public boolean setEdge1(PointF point1) {
        try {
            mSharedInstance.setPointAtIndex(point1, indexEdge1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean setEdge2(PointF point2) {
        try {
            mSharedInstance.setPointAtIndex(point2, indexEdge2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public void setIndexEdge1(int indexEdge1) {
        this.indexEdge1 = indexEdge1;
    }

    public void setIndexEdge2(int indexEdge2) {
        this.indexEdge2 = indexEdge2;
    }

    public PointF getMidPoint() {
        float x = (getEdge1().x + getEdge2().x) / 2.0F;
        float y = (getEdge1().y + getEdge2().y) / 2.0F;
        return new PointF(x, y);
    }

    /**
     * Angle in degrees of the vector from edge 2 to edge 1, in the range -180 to 180 as given by
     * atan2.
     */
    public double getAngle() {
        return Math.toDegrees(Math.atan2((getEdge1().y - getEdge2().y), (getEdge1().x - getEdge2().x)));
    }

    /**
     * Matches by equal coordinates through indexOf. If two corners coincide, only the first of
     * them is found.
     */
    public boolean containsPoint(PointF point){
        return (indexEdge1 == mSharedInstance.getIndexOfPoint(point) || indexEdge2 == mSharedInstance.getIndexOfPoint(point));
    }
}
