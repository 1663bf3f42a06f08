/*
 * Holds the four border corners as one lazily created, process-wide instance shared by every
 * rectangle and side. Corners start at (0,0) and are read and replaced by index 0..3. Readers of
 * the whole list get copies, but single reads and writes pass the PointF objects themselves.
 */
package ch.melvelia.document_scanner.scanBorderEdit;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class SMEdgePointsHolder {
    private static SMEdgePointsHolder instance = null;
    private List<PointF> edgePoints = null;

    private SMEdgePointsHolder() {
        this.edgePoints = new ArrayList<>();
        edgePoints.add(new PointF());
        edgePoints.add(new PointF());
        edgePoints.add(new PointF());
        edgePoints.add(new PointF());
    }

    public static synchronized SMEdgePointsHolder getInstance() {
        if (instance == null) {
            instance = new SMEdgePointsHolder();
        }
        return instance;
    }

    /**
     * Returns new PointF objects, so callers can change them freely.
     */
    public synchronized ArrayList<PointF> getAllEdgePoints() {
        ArrayList<PointF> returnList = new ArrayList<>();
        for (PointF point : edgePoints) {
            PointF py = new PointF(point.x, point.y);
            returnList.add(py);
        }
        return returnList;
    }

    /**
     * Compares squared distances, which gives the same order as real distances. When two corners
     * are equally near, the first is kept.
     */
    public int getIndexOfNearestPoint(PointF point) {
        float err = Float.MAX_VALUE;
        PointF nearest = new PointF();
        for (PointF p : edgePoints) {
            float errEdgePointsHolder = (point.x - p.x) * (point.x - p.x)
                    + (point.y - p.y) * (point.y - p.y);
            if (errEdgePointsHolder < err) {
                err = errEdgePointsHolder;
                nearest = p;
            }
        }
        // indexOf matches by value, so the lowest index holding those coordinates is returned.
        return edgePoints.indexOf(nearest);
    }

    public synchronized int getIndexOfPoint(PointF point) {
        return edgePoints.indexOf(point);
    }

    public  synchronized void setPointAtIndex(PointF point, int index) throws Exception {
        if (index > 3 || index < 0) {
            throw new Exception("Invalid index");
        }
        // Stores the caller's object itself; later changes to that PointF also move the corner.
        edgePoints.set(index, point);
    }

    public  synchronized PointF getPointAtIndex(int index) {
        return edgePoints.get(index);
    }

}
