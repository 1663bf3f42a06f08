package ch.melvelia.document_scanner.scanBorderEdit;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class SMEdgePointsHolder {
    private static SMEdgePointsHolder instance = null;
    private List edgePoints = null;

    private SMEdgePointsHolder() {
        this.edgePoints = new ArrayList();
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

    public synchronized ArrayList getAllEdgePoints() {
        ArrayList returnList = new ArrayList();
        for (Object point : edgePoints) {
            PointF py = new PointF(((PointF) point).x, ((PointF) point).y);
            returnList.add(py);
        }
        return returnList;
    }

    public int getIndexOfNearestPoint(PointF point) {
        float err = Float.MAX_VALUE;
        PointF nearest = new PointF();
        for (Object p : edgePoints) {
            float errEdgePointsHolder = (point.x - ((PointF) p).x) * (point.x - ((PointF) p).x)
                    + (point.y - ((PointF) p).y) * (point.y - ((PointF) p).y);
            if (errEdgePointsHolder < err) {
                err = errEdgePointsHolder;
                nearest = (PointF) p;
            }
        }
        return edgePoints.indexOf(nearest);
    }

    public synchronized int getIndexOfPoint(PointF point) {
        return edgePoints.indexOf(point);
    }

    public  synchronized void setPointAtIndex(PointF point, int index) {
        if (index > 3 || index < 0) {
            throw sneakyThrow(new Exception("Invalid index"));
        }
        edgePoints.set(index, point);
    }

    public  synchronized PointF getPointAtIndex(int index) {
        return (PointF) edgePoints.get(index);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
