package ch.melvelia.document_scanner.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import org.opencv.core.Size;

/**
 * The one owner of the device's camera: opens and releases it, runs its preview and hands each preview frame,
 * one at a time through the callback buffer of the PictureManager, on to be scanned.
 */
public class CameraManager implements Camera.PreviewCallback {

    private static final String TAG = "CameraManager";
    private static CameraManager _instance;

    /** False while a picture is being taken or no preview runs */
    public static boolean safeToTakePicture = false;

    private Camera mCamera;
    private Context mContext;
    private int mCameraOrientation = 0;
    private Size mPreviewSize;
    private boolean mFlashLightOn = false;
    private Camera.PreviewCallback mPreviewCallback;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (_instance == null) {
            _instance = new CameraManager();
        }
        return _instance;
    }

    /**
     * Opens the back camera if it is not open yet.
     * @return the camera, or null if it could not be opened
     */
    public synchronized Camera openCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "openCamera: camera could not be opened", e);
            }
            if (mCamera != null) {
                applyFlash();
            }
        }
        return mCamera;
    }

    /**
     * Starts the preview on the holder's surface; its frames go to the PictureManager, or to the callback set with
     * {@link #setPreviewCallback(Camera.PreviewCallback)}.
     * @return false if the camera could not be opened or started
     */
    public synchronized boolean startPreview(SurfaceHolder holder) {
        Camera camera = openCamera();
        if (camera == null) {
            return false;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(mCameraOrientation);
            updatePreviewFrameSize();
            PictureManager.getInstance().creatBuffer((int) mPreviewSize.area() * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8);
            camera.setPreviewCallbackWithBuffer(this);
            PictureManager.getInstance().releaseBuffer();
            camera.startPreview();
            safeToTakePicture = true;
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview: preview could not be started", e);
            return false;
        }
    }

    /** Where the preview frames go; null hands them to the PictureManager */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(data, camera);
        } else {
            PictureManager.getInstance().onPreviewFrame(mContext);
        }
    }

    /** Hands a preview buffer back to the camera for its next frame */
    public synchronized void addCameraBuffer(byte[] buffer) {
        if (mCamera != null && buffer != null) {
            mCamera.addCallbackBuffer(buffer);
        }
    }

    /** Takes a picture; the preview starts again once the callback has the picture */
    public synchronized void takePicture(final Camera.PictureCallback callback) {
        if (mCamera == null) {
            safeToTakePicture = true;
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPictureTaken(data, camera);
                camera.startPreview();
                PictureManager.getInstance().releaseBuffer();
                safeToTakePicture = true;
            }
        });
    }

    public synchronized void releaseCamera() {
        safeToTakePicture = false;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Works out how far the camera's image is turned against the activity's display, in degrees clockwise.
     */
    public void updateCameraOrientation(Activity activity) {
        mContext = activity;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        mCameraOrientation = (info.orientation - degrees + 360) % 360;
    }

    public int getCameraOrientation() {
        return mCameraOrientation;
    }

    /** Reads the size of the camera's preview frames */
    public synchronized void updatePreviewFrameSize() {
        Camera.Size size = openCamera().getParameters().getPreviewSize();
        mPreviewSize = new Size(size.width, size.height);
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public boolean isFlashLightOn() {
        return mFlashLightOn;
    }

    public void setFlashLightOn(boolean flashLightOn) {
        mFlashLightOn = flashLightOn;
        applyFlash();
    }

    public void toggleFlash() {
        setFlashLightOn(!mFlashLightOn);
    }

    private synchronized void applyFlash() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        String mode = mFlashLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }
}
