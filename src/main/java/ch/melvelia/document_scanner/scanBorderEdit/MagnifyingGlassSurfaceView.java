/*
 * Draws a circular zoomed view of a bitmap around a normalized point, on a translucent surface
 * layered above other views. Callers set mImage, scalingFactor and canvasBackground, then call
 * updateMagnifiedArea for each new position. That call maps the point into image pixels, copies a
 * window of the image scaled to fill the view, clips it to a circle, and adds a center marker and
 * an outer ring. The surface callbacks do nothing, so the view shows only what the last
 * updateMagnifiedArea call drew.
 */
package ch.melvelia.document_scanner.scanBorderEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.melvelia.document_scanner.R;

public class MagnifyingGlassSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Logging
     */
    private static final String TAG = MagnifyingGlassSurfaceView.class.getSimpleName();

    /**
     * Factor to scale up the image in magn glass.
     */
    public float scalingFactor = 1;

    /**
     * Background to draw under image
     */
    public int canvasBackground;

    /**
     * The image used to draw the point we want to zoom to
     */
    public Bitmap mImage;

    /**
     * Circle paint
     */
    private Paint mCirclePaint;

    /**
     * Border ring paint
     */
    private Paint mBorderPaint;

    /**
     * Paint for the magnified image
     */
    private Paint mBitmapPaint;

    public MagnifyingGlassSurfaceView(Context context) {
        super(context);
        initialize();
    }


    public MagnifyingGlassSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MagnifyingGlassSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
        getHolder().addCallback(this);

        // Outlined ring marking the exact center of the zoomed area.
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStrokeWidth(5);
        mCirclePaint.setColor(getResources().getColor(R.color.SMEditBorderLineColor));
        mCirclePaint.setStyle(Paint.Style.STROKE);

        // Wider ring drawn around the circle's edge as a frame.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(10);
        mBorderPaint.setColor(getResources().getColor(R.color.SMBackgroundColor));
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mBorderPaint.setDither(true);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        // On top and translucent, so pixels left cleared outside the circle show the views
        // underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Updates our MagnGlass
     * @param point normalized position in the image
     */
    public void updateMagnifiedArea(PointF point){

        // Where in image
        float x = point.x * mImage.getWidth();
        // Example: point (0.5, 0.25) on a 1000x800 image gives x=500, y=200.
        float y = point.y * mImage.getHeight();

        // The source window spans radius/scalingFactor on each side of (x, y). With a 200 px wide
        // view and scalingFactor 2, it is 100 px wide, and drawing it into 200 px gives a 2x zoom.
        float radius = (getWidth()/2f);
        float radiusHeight = (getHeight()/2f);

        //Get part of image we want to render.
        Rect srcFaceRect = new Rect( (int)(x - radius/scalingFactor), (int)(y - radiusHeight/scalingFactor), (int)(x + radius/scalingFactor), (int)(y + radiusHeight/scalingFactor));
        Rect destRect = new Rect(0,0,getWidth(), getHeight());

        Path path = new Path();
        path.addCircle(radius, radiusHeight, radius, Path.Direction.CW);

        // lockCanvas yields null while the surface does not exist, so the frame is then skipped
        // and only logged.
        Canvas canvas = getHolder().lockCanvas();
        if(canvas != null){
            // The whole surface is cleared before clipping, so everything outside the new circle
            // becomes transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.clipPath(path);
            canvas.drawColor(canvasBackground);
            canvas.drawBitmap(mImage, srcFaceRect, destRect, mBitmapPaint);
            // The center marker's radius is 5% of the view width.
            canvas.drawCircle(radius, radiusHeight, getWidth()*0.05f, mCirclePaint);
            canvas.drawCircle(radius, radiusHeight, radius - 3, mBorderPaint);

            getHolder().unlockCanvasAndPost(canvas);
        }else
            Log.d(TAG, "updateMagnifiedArea: canvas is null");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * Nothing is drawn here; the view stays empty until updateMagnifiedArea is called.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
