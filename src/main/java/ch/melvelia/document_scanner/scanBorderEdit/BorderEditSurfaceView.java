package ch.melvelia.document_scanner.scanBorderEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.melvelia.document_scanner.R;

import java.util.ArrayList;

import org.opencv.core.Point;

/**
 * This class takes care of the visual representation of {@link SMBorderEditRectangle}
 * and the listener methods to manipulate the rectangle.
 */

public class BorderEditSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    private static final String TAG = BorderEditSurfaceView.class.getSimpleName();

    /**
     * Pop-up magnifying glass to have a more precise judgement of where the user is actually placing the que to manipulate the points.
     * We need to set the content of the magn. glass manually since it's necessary to also render the drawings done here.
     */
    public MagnifyingGlassSurfaceView magnGlass;

    /**
     * Reference to model
     */
    private SMBorderEditRectangle rectangleModel;

    /**
     * Image to draw at points
     */
    private Bitmap edgeImage, sideImage;

    /**
     * Sizes of points
     */
    private int sizeEdgeImage = 50, sizeSideImage = 150;

    /**
     * The edit line color
     */
    private int editBorderColor;

    /**
     * Edges of points if the user decides to reset the points to default
     */
    private ArrayList<PointF> resetToPoints;

    public BorderEditSurfaceView(Context context) {
        super(context);
        initialize(context);
    }

    public BorderEditSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BorderEditSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context){
        // register our interest in hearing about touch events
        setOnTouchListener(this);

        setDrawingCacheEnabled(true);

        getHolder().addCallback(this);

        resetToPoints = new ArrayList<>();
        resetToPoints.add(new PointF(100, 100));
        resetToPoints.add(new PointF(400, 100));
        resetToPoints.add(new PointF(400, 450));
        resetToPoints.add(new PointF(100, 450));

        rectangleModel = new SMBorderEditRectangle(resetToPoints.get(0), resetToPoints.get(1), resetToPoints.get(2), resetToPoints.get(3));
        edgeImage = BitmapFactory.decodeResource(getResources(), R.drawable.handler_corner);
        sideImage = BitmapFactory.decodeResource(getResources(), R.drawable.handler_side_vertical);
        editBorderColor = getResources().getColor(R.color.SMEditBorderLineColor);

        // Placing the view on top with a translucent format lets the border overlay show above
        // whatever lies beneath it.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Reset the bounds to default
     */
    public void resetBorderToDefault(int width, int height){
        // A new model carries no bounds, so setBounds must follow every makeNewRectangleModel
        // call.
        makeNewRectangleModel(resetToPoints.get(0), resetToPoints.get(1), resetToPoints.get(2), resetToPoints.get(3));
        setBounds(width, height);
    }

    /**
     * Helper method to create a new rectangle model
     */
    private void makeNewRectangleModel(PointF edge1, PointF edge2, PointF edge3, PointF edge4){
        rectangleModel = new SMBorderEditRectangle(edge1, edge2, edge3, edge4);
        updateUIRectangle();
    }

    /**
     * This is used to view the detected rectangle
     */
    public void setBorderWithPoints(Point edge1, Point edge2, Point edge3, Point edge4, int width, int height){
        // The incoming points are fractions of the view size. For example, x 0.25 with width 800
        // gives 200 px.
        PointF p1 = new PointF((float)(edge1.x * width), (float)(edge1.y * height));
        PointF p2 = new PointF((float)(edge2.x * width), (float)(edge2.y * height));
        PointF p3 = new PointF((float)(edge3.x * width), (float)(edge3.y * height));
        PointF p4 = new PointF((float)(edge4.x * width), (float)(edge4.y * height));
        // The third and fourth inputs are passed in swapped, so edge3 becomes the model's fourth
        // point and edge4 its third. The defaults in initialize run around the rectangle from
        // top-left. Changing this order changes which points the model receives as neighbours.
        makeNewRectangleModel(p1, p2, p4, p3);
        setBounds(width, height);
    }

    /**
     * Removes the point closest to the given point from the list and returns it
     */
    public PointF popNearestPoint(ArrayList<PointF> points, PointF point){
        // Only a strictly smaller distance replaces the candidate, so on a tie the earliest point
        // wins. An empty list returns null, and removing null leaves the list unchanged.
        double distance = Double.MAX_VALUE;
        PointF nearest = null;
        for(int i = 0; i < points.size(); i++){
            PointF candidate = points.get(i);
            double newDistance = Math.sqrt((point.x - candidate.x) * (point.x - candidate.x) + (point.y - candidate.y) * (point.y - candidate.y));

            if(newDistance < distance){
                distance = newDistance;
                nearest = candidate;
            }

        }

        points.remove(nearest);
        return nearest;
    }

    /**
     * Get the recatangle points normalized over the current widht&height
     */
    public ArrayList<PointF> getEdgePoints(){
        // Each pop removes a vertex from this list, so no vertex is used for two corners. Corners
        // that pop earlier get first pick, so the pop order decides ties on odd shapes. The result
        // is always ordered top-left, bottom-left, top-right, bottom-right.
        ArrayList<PointF> vertices = rectangleModel.getEdgePoints();

        PointF topLeft = popNearestPoint(vertices, new PointF(0, 0));
        PointF bottomLeft = popNearestPoint(vertices, new PointF(0, getHeight()));
        PointF topRight = popNearestPoint(vertices, new PointF(getWidth(), 0));
        PointF bottomRight = popNearestPoint(vertices, new PointF(getWidth(), getHeight()));

        // This turns pixels back into fractions, e.g. 200 px over width 800 gives 0.25. With a
        // zero-sized view the division gives infinity or NaN.
        PointF topLeftNormalized = new PointF(topLeft.x / (float)(getWidth()), topLeft.y / (float)(getHeight()));
        PointF bottomLeftNormalized = new PointF(bottomLeft.x / (float)(getWidth()), bottomLeft.y / (float)(getHeight()));
        PointF topRightNormalized = new PointF(topRight.x / (float)(getWidth()), topRight.y / (float)(getHeight()));
        PointF bottomRightNormalized = new PointF(bottomRight.x / (float)(getWidth()), bottomRight.y / (float)(getHeight()));


        ArrayList<PointF> points = new ArrayList<>();
        points.add(0, topLeftNormalized);
        points.add(1, bottomLeftNormalized);
        points.add(2, topRightNormalized);
        points.add(3, bottomRightNormalized);

        return points;
    }

    private void drawImageToPoint(PointF point, Bitmap image, Canvas canvas){
        // This centres the bitmap on the point, e.g. a 50 px wide image at x 100 starts at 75.
        PointF imageOrigin = new PointF(point.x - image.getWidth()/2f, point.y - image.getHeight()/2f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap( true );
        paint.setDither(true);
        canvas.drawBitmap(image, imageOrigin.x, imageOrigin.y, paint);
    }

    private void drawImageToPointWithRotation(PointF point, Bitmap image, Canvas canvas, float angle){
        Matrix matrix = new Matrix();
        PointF imageOrigin = new PointF(point.x - image.getWidth()/2f, point.y - image.getHeight()/2f);

        // Rotating about the bitmap centre must happen before the translation. Reversing the order
        // would rotate the handle around the wrong pivot.
        matrix.postRotate(angle, image.getWidth()/2, image.getHeight()/2);
        matrix.postTranslate(imageOrigin.x, imageOrigin.y);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap( true );
        paint.setDither(true);
        canvas.drawBitmap(image, matrix, paint);
    }

    /**
     * Update the visual representation of the rectangle.
     */
    public void updateUIRectangle() {
        // Drawing needs an existing surface. surfaceCreated redraws once it exists.
        Canvas canvas = getHolder().lockCanvas();

        // The surface is translucent and on top, so the previous frame has to be cleared to
        // transparent. Otherwise old lines stay visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor(editBorderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // Each side starts with its own moveTo, so the sides stay separate segments that are
        // stroked in one draw call.
        Path p = new Path();
        p.reset();

        // Draw edges
        for(SMBorderEditSide s : rectangleModel.rectangleSides){
            p.moveTo(s.getEdge1().x, s.getEdge1().y);
            p.lineTo(s.getEdge2().x, s.getEdge2().y);
        }
        canvas.drawPath(p, paint);

        // The handles are drawn after the path so they sit on top of the lines.
        for(SMBorderEditSide s : rectangleModel.rectangleSides){
            drawImageToPoint(s.getEdge1(), edgeImage, canvas);
            // postRotate takes degrees, so the angle is offset by 90 to turn the vertical side
            // bitmap.
            double angle = s.getAngle() -90;
            drawImageToPointWithRotation(s.getMidPoint(), sideImage, canvas, (float)(angle) );
        }

        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Update magnifying glass position with given coordinates in current view, while scaling the coordinates to the image size
     */
    private void updateLupe(int x, int y){
        if(magnGlass != null){
            // The magnifier expects fractions. For example, x 300 on a measured width of 600 gives
            // 0.5.
            float factorW = (float)x / (float)getMeasuredWidth();
            float factorH = (float)y / (float)getMeasuredHeight();
            PointF zoomPoint = new PointF(factorW, factorH);
            magnGlass.updateMagnifiedArea(zoomPoint);
        }else{
            Log.d(TAG, "updateUIRectangle: I have no magnifying glass");
        }

    }

    /**
     * Set the bounds of the drawn rectangle given the view size so we can draw within it.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The bounds come straight from params.width and params.height. These must be exact pixel
        // sizes, not MATCH_PARENT or WRAP_CONTENT.
        setBounds(params.width, params.height);
    }

    /**
     * Set bounds of model and view
     */
    public void setBounds(int width, int height){
        Rect bounds = new Rect(0,0, width, height);
        rectangleModel.setBounds(bounds);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * After creating the surface we always want to redraw the current rectangle.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        setWillNotDraw(false);
        updateUIRectangle();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Check if we're currently manipulating with our magnifying glass underneath the finger.
     */
    private void checkPositionUpdate(MotionEvent event){
        // Check how the magn. glass is placed & update it's position depending on the touch point

        float lupeMidX = magnGlass.getX() + magnGlass.getWidth()/2f;
        float lupeMidY = magnGlass.getY() + magnGlass.getHeight()/2f;
        double polToMagGlass = Math.sqrt( (lupeMidX - event.getX())*(lupeMidX - event.getX()) + (lupeMidY - event.getY())*(lupeMidY - event.getY()));
        // The glass only moves when the finger lies within its radius of the glass centre. Each
        // such move toggles it between the left and the right edge of this view.
        if(magnGlass.getWidth() / 2f > polToMagGlass){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)magnGlass.getLayoutParams();
            // This margin lines the glass's right edge up with the view's right edge. For example,
            // a 1000 px view and a 300 px glass give 700.
            int space = getWidth() - magnGlass.getWidth();
            // We shift the magn. glass to the left side
            if(params.leftMargin != getLeft()){
                params.setMargins(getLeft(), 0, 0, 0);
            }
            // Or we shift it to the right side
            else{
                params.setMargins(space + getLeft(), 0, 0, 0);
            }
            magnGlass.setLayoutParams(params);
        }
    }

    /**
     * @param event MotionEvent for UI
     * @return touched
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        Rect bounds = new Rect(0,0, getWidth(), getHeight());

        // ACTION_MASK strips the pointer index, so multi-touch action codes still match these
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                PointF touchBegan = new PointF(event.getX(), event.getY());
                rectangleModel.touchBeganWithPoint(touchBegan);

                // Show the magn. glass and move it away if the finger is underneath it
                magnGlass.setVisibility(View.VISIBLE);
                checkPositionUpdate(event);

                // Touches outside the view are skipped, so the fractions sent to the magnifier
                // stay within 0 to 1.
                if(bounds.contains((int)event.getX(), (int)event.getY()))
                    updateLupe((int)event.getX(), (int)event.getY());

                break;
            case MotionEvent.ACTION_MOVE:
                PointF touchMoved = new PointF(event.getX(), event.getY());
                rectangleModel.touchPointMovedTo(touchMoved);

                updateUIRectangle();

                //Check if we're touching inside our image, so we want our lupe to be seeable
                if(bounds.contains((int)event.getX(), (int)event.getY()))
                    updateLupe((int)event.getX(), (int)event.getY());

                checkPositionUpdate(event);
                break;

            case MotionEvent.ACTION_UP:
                // Indicate that the touch has ended
                rectangleModel.touchEnded();
                magnGlass.setVisibility(View.INVISIBLE);
                break;
        }
        // Returning true claims the gesture, so the later MOVE and UP events arrive here.
        return true;
    }
}
