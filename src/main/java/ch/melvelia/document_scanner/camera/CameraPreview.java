package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview. The camera is opened and run through the {@link CameraManager}; a screen that wants to
 * know when it can't be opened implements {@link OnCameraErrorListener}.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private boolean mSurfaceCreated = false;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Turns the camera's display to the orientation the CameraManager worked out for the activity.
     */
    public void setDisplayOrientation() {
        Camera camera = CameraManager.getInstance().openCamera();
        if (camera != null) {
            camera.setDisplayOrientation(CameraManager.getInstance().getCameraOrientation());
        }
    }

    /**
     * Starts the preview again, once the surface is there (after the camera was released in onPause).
     */
    public void restartPreview() {
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    private void startPreview() {
        if (!CameraManager.getInstance().startPreview(getHolder()) && getContext() instanceof OnCameraErrorListener) {
            ((OnCameraErrorListener) getContext()).onCameraError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        CameraManager.getInstance().releaseCamera();
    }

    /**
     * Told when the camera can't be opened or its preview can't start.
     */
    public interface OnCameraErrorListener {
        void onCameraError();
    }
}
