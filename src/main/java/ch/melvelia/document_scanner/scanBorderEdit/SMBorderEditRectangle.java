/*
 * Lets the user reshape a four-cornered document border by dragging either a single corner or a
 * whole side. The corners live in the process-wide SMEdgePointsHolder, and each SMBorderEditSide
 * only names two corner indices, so any corner change is seen by every side at once. A drag runs
 * as touchBeganWithPoint, then any number of touchPointMovedTo calls, then touchEnded. After each
 * change, checkForIntersection looks for crossing sides and, if it finds one, reorders the corners
 * by their convex hull. setBounds limits or rescales the corners to the drawing area.
 */
package ch.melvelia.document_scanner.scanBorderEdit;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.Nullable;

import ch.melvelia.document_scanner.scanner.MelveliaDocumentScanner;

import java.util.ArrayList;
import java.util.List;

public class SMBorderEditRectangle {
    /**
     * Holds the sides 0-1, 1-2, 2-3 and 3-0 in that order, so each corner belongs to exactly two
     * sides.
     */
    public List<SMBorderEditSide> rectangleSides; //todo maybe we don`t neet that list

    private SMEdgePointsHolder sharedHolder;
    private static final String TAG = BorderEditSurfaceView.class.getSimpleName();

    /**
     * The corner being dragged (0..3), or -1 while a side is dragged or after touchEnded; it and
     * mActiveSide are never both set by the touch methods.
     */
    private int mActiveIndex;
    private SMBorderEditSide mActiveSide;
    /**
     * Null until setBounds is first called; while null, drags are not limited to any area.
     */
    private Rect bounds;

    public SMBorderEditRectangle(PointF pt1, PointF pt2, PointF pt3, PointF pt4) {
        this.rectangleSides = new ArrayList<>();
        this.sharedHolder = SMEdgePointsHolder.getInstance();

        // The holder throws for indices outside 0..3; such an error is only printed here.
        try {
            //Assign the points based on the points holder.
            sharedHolder.setPointAtIndex(pt1, 0);
            sharedHolder.setPointAtIndex(pt2, 1);
            sharedHolder.setPointAtIndex(pt3, 2);
            sharedHolder.setPointAtIndex(pt4, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Setup our Sides
        rectangleSides.add(new SMBorderEditSide(0, 1));
        rectangleSides.add(new SMBorderEditSide(1, 2));
        rectangleSides.add(new SMBorderEditSide(2, 3));
        rectangleSides.add(new SMBorderEditSide(3, 0));

        // Corners given in crossing order (for example a bow-tie shape) are reordered before first
        // use.
        checkForIntersection();
    }

    /**
     * Returns the neighbour side of the point. The neighbour side does not contain the other point of the excluded side.
     * @param intersectionPoint of both sides.
     * @param excludedSide the side which contains the intersectionPoint
     * @return the neighbour side
     */
    @Nullable
    private SMBorderEditSide getNeighbour(PointF intersectionPoint, SMBorderEditSide excludedSide) {
        // Finds the far end of the excluded side. For side (0,1) and intersection corner 0, the
        // other end is corner 1, so the loop below returns side (3,0).
        PointF otherPointFromExcluded = excludedSide.getEdge1();
        if (intersectionPoint.equals(otherPointFromExcluded)){
            otherPointFromExcluded = excludedSide.getEdge2();
        }

        for (SMBorderEditSide side : rectangleSides) {
            if (side.containsPoint(intersectionPoint) && !side.containsPoint(otherPointFromExcluded)) {
                return side;
            }
        }
        return null;
    }


    public PointF getNearestEdgeToPoint(PointF point) {
        // Returns a copy, so changing the result does not move the stored corner.
        PointF p = new PointF();
        int i = sharedHolder.getIndexOfNearestPoint(point);
        p.x = sharedHolder.getPointAtIndex(i).x;
        p.y = sharedHolder.getPointAtIndex(i).y;
        return p;
    }

    public void touchBeganWithPoint(PointF point) {
        Log.d(TAG, "touchBeganWithPoint: " + point.toString());
        int nearestidx = sharedHolder.getIndexOfNearestPoint(point);
        SMBorderEditSide nearestSide = getNearestSide(point);

        double pointErr = distanceBetweenPoints(point, sharedHolder.getPointAtIndex(nearestidx));
        double sideErr = distanceBetweenPoints(point, nearestSide.getMidPoint());

        // A corner wins unless the side midpoint is clearly closer. For a corner 10 px away and a
        // midpoint 9 px away, 10 < 11.25, so the corner is grabbed.
        if (pointErr < sideErr * 1.25) {
            mActiveIndex = nearestidx;
            mActiveSide = null;
        } else {
            mActiveSide = nearestSide;
            mActiveIndex = -1;
        }
    }

    public void touchPointMovedTo(PointF point) {
        if (mActiveIndex >= 0 && mActiveIndex < 4) {
            try {
                //check bounds
                if (bounds == null) {
                    sharedHolder.setPointAtIndex(point, mActiveIndex);
                    checkForIntersection();
                } else if (bounds.contains((int) point.x, (int) point.y)) {
                    sharedHolder.setPointAtIndex(point, mActiveIndex);
                    checkForIntersection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mActiveSide != null) {
            try {
                // The new corners are computed before anything is stored, so an exception from
                // parallel lines leaves the rectangle unchanged.
                draggSide(mActiveSide, point); //This will change the rectangle.
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkForIntersection();
        }
    }

    public void touchEnded() {
        mActiveIndex = -1;
        mActiveSide = null;
        Log.d(TAG, "touchEnded: With Bounds: " + this.bounds);
    }

    private void checkForIntersection() {
        // Tests each of the six pairs of sides once and stops at the first crossing, since the
        // hull reorder fixes all four corners together.
        for (int outerLoop = 0; outerLoop < rectangleSides.size(); outerLoop++) {
            for (int innerLoop = outerLoop + 1; innerLoop < rectangleSides.size(); innerLoop++) {
                if (doLineSegmentsIntersect(rectangleSides.get(outerLoop), rectangleSides.get(innerLoop))) {
                    fixIntersection();
                    return;
                }
            }
        }
    }

    private void fixIntersection() {
        // The four corners are replaced by their convex hull, which puts them back into
        // non-crossing order.
        List<PointF> convexHull = MelveliaDocumentScanner.getInstance().convexHullForRectangle(sharedHolder.getAllEdgePoints());

        // If one corner lies inside the triangle of the other three, the hull has three points and
        // the corners are left as they are.
        if (convexHull.size() == 4) {
            try {
                //Save current states
                PointF coordinateOfActivePoint = new PointF();
                // Here nearestID serves only as a flag for whether a corner index was active; the
                // corner's coordinates are saved because its index can change after the reorder.
                int nearestID = 0;
                if (mActiveIndex != -1) {
                    coordinateOfActivePoint = new PointF(sharedHolder.getPointAtIndex(mActiveIndex).x, sharedHolder.getPointAtIndex(mActiveIndex).y);
                } else nearestID = -1;
                PointF nearestSideMidPoint = new PointF();
                // Sides refer to indices, so after the reorder the same side object may name other
                // corners; its old midpoint is used to find the matching side again.
                if (mActiveSide != null) nearestSideMidPoint = mActiveSide.getMidPoint();
                //Set the new edgePoints
                sharedHolder.setPointAtIndex(convexHull.get(0), 0);
                sharedHolder.setPointAtIndex(convexHull.get(1), 1);
                sharedHolder.setPointAtIndex(convexHull.get(2), 2);
                sharedHolder.setPointAtIndex(convexHull.get(3), 3);
                //setting state back
                if (nearestID != -1) {
                    mActiveIndex = sharedHolder.getIndexOfNearestPoint(coordinateOfActivePoint);
                }
                if (mActiveSide != null) {
                    mActiveSide = getNearestSide(nearestSideMidPoint);
                }
                if (nearestID == -1 && mActiveSide == null) {
                    Log.d(TAG, "fixIntersection: nothing is active");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SMBorderEditSide getNearestSide(PointF pt) {
        // Linear search over the four midpoints. With equal distances, the earlier side in
        // rectangleSides is kept.
        float err = Float.MAX_VALUE;
        SMBorderEditSide smallestPathSide = null;
        for (SMBorderEditSide side : rectangleSides) {
            double tempErr = distanceBetweenPoints(pt, side.getMidPoint());
            if (tempErr < err) {
                err = (float) tempErr;
                smallestPathSide = side;
            }
        }
        return smallestPathSide;
    }

    private double distanceBetweenPoints(PointF pt1, PointF pt2) {
        float x_err = pt1.x - pt2.x;
        float y_err = pt1.y - pt2.y;
        return Math.sqrt(x_err * x_err + y_err * y_err);
    }

    /**
     * Moves the side parallel to itself so that it passes through the touch point, keeping each
     * end on its neighbouring side's line. For corners (0,0),(100,0),(100,100),(0,100), dragging
     * side (0,1) to (50,20) sets corner 0 to (0,20) and corner 1 to (100,20).
     */
    public void draggSide(SMBorderEditSide sideToDrag, PointF point) throws Exception {

        SMBorderEditSide neg1 = getNeighbour(sideToDrag.getEdge1(), sideToDrag);
        SMBorderEditSide neg2 = getNeighbour(sideToDrag.getEdge2(), sideToDrag);

        // These vectors run from the midpoint to each end, i.e. half the side each, with opposite
        // signs.
        PointF sideDrag1 = directionVector(sideToDrag.getMidPoint(),sideToDrag.getEdge1());
        PointF sideDrag2 = directionVector(sideToDrag.getMidPoint(),sideToDrag.getEdge2());

        //calculate two points on the dragged line through the touch point
        PointF edge1 = pointOnLine(point,sideDrag1, 0.5f);
        PointF edge2 = pointOnLine(point,sideDrag2, 0.5f);

        //calculate new Point on the neg lines
        PointF newPointOnNeg1 = intersectionFromLinesDebug(neg1.getEdge1(),neg1.getEdge2(),edge1,edge2);
        PointF newPointOnNeg2 = intersectionFromLinesDebug(neg2.getEdge1(),neg2.getEdge2(),edge1,edge2);

        //set the new points
        if (bounds == null){
            sideToDrag.setEdge1(newPointOnNeg1);
            sideToDrag.setEdge2(newPointOnNeg2);
            return;
        }
        // Each end is checked and set on its own, so one corner can move while the other stays at
        // its old position.
        if (bounds.contains((int) newPointOnNeg1.x, (int) newPointOnNeg1.y)){
            sideToDrag.setEdge1(newPointOnNeg1);
        }

        if (bounds.contains((int) newPointOnNeg2.x, (int) newPointOnNeg2.y)){
            sideToDrag.setEdge2(newPointOnNeg2);
        }
    }

    /**
     * On the first call, each corner is only capped at the width and height of rect. On later
     * calls, corners keep their relative position. With old bounds 1000x500 and new bounds
     * 800x400, corner (500,250) becomes (400,200).
     */
    public void setBounds(Rect rect) {
        if (this.bounds == null) { //First time or the boundaries are shared.
            this.bounds = rect;
            /**
             * If the bounds are only set on the first time we have to update the positions if the
             * bounds changed.
             */
            for (int i = 0; i < sharedHolder.getAllEdgePoints().size(); i++) {
                PointF currentCorner = sharedHolder.getPointAtIndex(i);
                float x = Math.min(currentCorner.x, rect.width());
                float y = Math.min(currentCorner.y, rect.height());
                PointF res = new PointF(x, y);
                try {
                    sharedHolder.setPointAtIndex(res, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else { // drawing area changed dimensions, we need to update values
            for (int i = 0; i < sharedHolder.getAllEdgePoints().size(); i++) {
                PointF currentCorner = sharedHolder.getPointAtIndex(i);
                float x = currentCorner.x / this.bounds.width();
                float y = currentCorner.y / this.bounds.height();
                PointF res = new PointF(x * rect.width(), y * rect.height());
                try {
                    sharedHolder.setPointAtIndex(res, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The old bounds are replaced only after the scaling, because the loop needs the old
            // width and height.
            this.bounds = rect;
        }
    }

    /**
     * Returns p + r * dirPoint.
     */
    private PointF pointOnLine(PointF p, PointF dirPoint, float r){
        //scale
        float x = dirPoint.x * r;
        float y = dirPoint.y * r;

        //transpose
        x += p.x;
        y += p.y;

        return new PointF(x,y);
    }

    private PointF directionVector(PointF pt1, PointF pt2){
        //calculate directionVector with pt1 as origin
        return new PointF(pt2.x - pt1.x,pt2.y - pt1.y);
    }

    /**
     * Intersection of the two infinite lines through (p1s1,p2s1) and (p1s2,p2s2), using the
     * determinant formula; den is the cross product of the two direction vectors.
     */
    private PointF intersectionFromLinesDebug(PointF p1s1, PointF p2s1, PointF p1s2, PointF p2s2) throws Exception {

        float x1 = p1s1.x;
        float x2 = p2s1.x;
        float x3 = p1s2.x;
        float x4 = p2s2.x;

        float y1 = p1s1.y;
        float y2 = p2s1.y;
        float y3 = p1s2.y;
        float y4 = p2s2.y;

        float x_enum = (x1 * y2 - y1 *x2) * (x3 - x4) - (x1 - x2)*(x3 * y4 - y3 * x4);
        float y_enum = (x1 * y2 - x2 * y1) * (y3 - y4) - (y1 - y2)*(x3 * y4 - y3 * x4);
        float den = (x1 - x2) * (y3 -y4) - (y1 - y2) * (x3 - x4);

        // Only a denominator below the smallest normal float counts as parallel, so nearly
        // parallel lines still return a point, possibly very far away.
        if (Math.abs(den) < Float.MIN_NORMAL) {
            throw new Exception("Parallel lines to not have an intersection." + TAG + "Stack Trace: " + Thread.currentThread().getStackTrace());
        }

        return new PointF(x_enum/den, y_enum/den);
    }
    
    private PointF intersectionFromLines(PointF p1s1, PointF p2s1, PointF p1s2, PointF p2s2) throws Exception {
        throw new Exception("Dont call this function it doesn`t work properly.");
    }

    /**
     * Solves p1 + ua*(p2-p1) = p3 + ub*(p4-p3); ua and ub are the fractions along each segment
     * where their lines meet. Parallel and collinear sides count as not intersecting.
     */
    private boolean doLineSegmentsIntersect(SMBorderEditSide s1, SMBorderEditSide s2) {
        PointF p1 = s1.getEdge1();
        PointF p2 = s1.getEdge2();
        PointF p3 = s2.getEdge1();
        PointF p4 = s2.getEdge2();

        float den = (p2.x - p1.x) * (p4.y - p3.y) - (p2.y - p1.y) * (p4.x - p3.x);

        if (Math.abs(den) < Float.MIN_NORMAL) {
            return false;
        }

        float ua = ((p3.x - p1.x) * (p4.y - p3.y) - (p3.y - p1.y) * (p4.x - p3.x)) / den;
        float ub = ((p3.x - p1.x) * (p2.y - p1.y) - (p3.y - p1.y) * (p2.x - p1.x)) / den;

        //Added 0.01 and 0.99 to avoid false intersection estimation in case the Lines share a edgePoint only.
        if ((ua < 0.01  || ua > 0.99) || (ub < 0.01  || ub > 0.99)) {
            return false;
        }
        return true;
    }

    /**
     * The holder returns copies, so changing this list does not move the corners.
     */
    public ArrayList<PointF> getEdgePoints(){
        return sharedHolder.getAllEdgePoints();
    }

}
