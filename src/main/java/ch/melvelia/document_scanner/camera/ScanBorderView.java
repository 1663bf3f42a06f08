/*
 * Draws the outline of a detected document as a closed four-sided stroke on a transparent surface
 * stacked above the window. Scan results arrive through the notification center while the surface
 * exists. Each result moves the previous corner set into oldPoints and stores the new corners in
 * newPoints. onDraw repaints every 50 ms and pulls each drawn corner halfway toward its target, so
 * the outline glides instead of jumping. It stops drawing once 2000 ms pass without a result.
 * Corner coordinates are used as fractions of the view's width and height.
 */
package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import org.opencv.core.Point;

/**
 * ScanBorderView is a custom SurfaceView that is used for drawing edges of documents detected by Scanner.
 * The goal is to reduce edge jittering by transforming consistent drawings of edges.
 */

public class ScanBorderView extends SurfaceView implements SurfaceHolder.Callback, SMNotificationListener {
    /**
     * Corners currently drawn, in the order top-left, top-right, bottom-right, bottom-left; onDraw
     * overwrites its elements each frame as they approach newPoints.
     */
    private Point[] oldPoints;
    /**
     * Latest corners from a scan result, the target that oldPoints converge toward.
     */
    private Point[] newPoints;
    private Paint myPaint;
    /**
     * Wall-clock time in milliseconds of the last accepted result; drawing stops 2000 ms after it.
     */
    private long timeOfLastNewPoints;


    public ScanBorderView(Context context) {
        super(context);
        init();
    }

    public ScanBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With this start value, currentTimeMillis minus it is far above 2000, so nothing is drawn
        // before the first result.
        timeOfLastNewPoints = 2501;
        // In the layout editor the holder setup and z-order changes are skipped and only the paint
        // is built.
        if (!isInEditMode()) {
            this.setBackgroundColor(Color.TRANSPARENT);
            getHolder().addCallback(this);
            // Puts the surface above the window, and the transparent pixel format leaves only the
            // stroke visible over what lies beneath.
            setZOrderOnTop(true);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        myPaint = new Paint();
        int color = Color.GREEN;
        // Falls back to green when the shared factory has no context to resolve the themed color
        // from.
        if(SMDocumentScannerFactory.getSharedInstance().getContext() != null){
            color = ContextCompat.getColor(SMDocumentScannerFactory.getSharedInstance().getContext(), R.color.SMEditBorderLineColor);
        }
        myPaint.setColor(color);
        myPaint.setStrokeWidth(5f);
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Canvas c = getHolder().lockCanvas();
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Both point sets are needed, so a single result draws nothing; the time check hides the
        // outline once 2000 ms pass without a new result.
        if (oldPoints !=null && newPoints != null && ((System.currentTimeMillis() - this.timeOfLastNewPoints) < 2000)) {
            for (int i = 0; i < oldPoints.length; i++) {
                // Each frame halves the gap to the target: an old x of 0.2 heading to 0.6 becomes
                // 0.4, then 0.5, then 0.55, so a corner settles within a few 50 ms frames.
                oldPoints[i] = transFormDrawingPoint(oldPoints[i], newPoints[i]);
            }
            c.drawPath(generatePathFromPoints(oldPoints, getHeight(), getWidth()), myPaint);
        }
        // Keeps the 50 ms loop going even when nothing is drawn, so the clear still runs and the
        // outline vanishes after the timeout.
        postInvalidateDelayed(50);
        getHolder().unlockCanvasAndPost(c);
    }

    /**
     * Null and empty results are dropped, so the current outline stays until the 2000 ms timeout
     * hides it.
     */
    private synchronized void newScannResult(SMScanResult result) {
        if (result != null && !result.isEmpty()) {
            newEdgesFromResult(result);
        }
    }

    public void newEdgesFromResult(SMScanResult result) {
        // The previous target becomes the drawn set; on the very first result this leaves
        // oldPoints null.
        oldPoints = newPoints;
        // The order follows the perimeter, so consecutive points form the sides of the
        // quadrilateral.
        newPoints = new Point[]{
                result.getTopLeft(),
                result.getTopRight(),
                result.getBottomRight(),
                result.getBottomLeft()
        };
        this.timeOfLastNewPoints = System.currentTimeMillis();
    }

    /**
     * Scales each fractional corner by the view size and truncates to whole pixels; for example, x
     * 0.25 on a 1080 px wide view gives 270. Needs at least four points, and the final lineTo back
     * to points[0] closes the outline.
     */
    public Path generatePathFromPoints(Point[] points, int height, int width) {
        Path path = new Path();

        path.moveTo((int) (width * points[0].x), (int) (height * points[0].y));
        path.lineTo((int) (width * points[1].x), (int) (height * points[1].y));
        path.lineTo((int) (width * points[2].x), (int) (height * points[2].y));
        path.lineTo((int) (width * points[3].x), (int) (height * points[3].y));
        path.lineTo((int) (width * points[0].x), (int) (height * points[0].y));

        return path;
    }

    /**
     * helper function which takes the old and new points and moves the old point
     * halfway towards the new one.
     * In this function we can change the distribution we use.
     * @param oldPoint OldPoint of the scanResult
     * @param newPoint NewPoint of the scanResult
     * @return A combination of oldPoint and newPoint
     */
    public Point transFormDrawingPoint(Point oldPoint, Point newPoint) {
        // If either point is null, the default OpenCV Point at the origin is returned.
        Point result = new Point();
        if (oldPoint != null && newPoint != null) {
            result.x = oldPoint.x * 0.5 + newPoint.x * 0.5;
            result.y = oldPoint.y * 0.5 + newPoint.y * 0.5;
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Listening is tied to the surface's lifetime, so results only arrive while the surface
        // exists.
        SMNotificationCenter.getInstance().addListener(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SMNotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void dataChanged(Object object) {
        if (object instanceof SMScanResult) { // new document found
            newScannResult((SMScanResult) object);
        } else if (object == PictureManager.CameraEvents.PICTURE_TAKEN){
            // newScannResult filters out null, so a taken picture leaves the points unchanged.
            newScannResult(null);
        }
    }
}
