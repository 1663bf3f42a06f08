/*
 * Static helpers that turn camera data into OpenCV images, orient and scale them, draw them onto a
 * preview surface, and read or write JPEG files in the directory configured by
 * SMDocumentScannerFactory. Preview frames go through byteNV21ToMat, which converts the frame and
 * then calls correctImageOrientation. Results are saved through storeMatWithQuality, storeMat,
 * storeByteArray or storeBitMap, which all get their target from getOutputMediaFile. Files come
 * back as Mats through readFile and matFromFile.
 */
package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory.ScanQuality;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Uses the smaller of the two ratios so that both sides fit within max while the aspect ratio
     * is kept. For max 1000 and a 2000x1500 image the ratios are 0.667 and 0.5, which gives
     * 1000x750. Images smaller than max are scaled up, which is only logged, and the results are
     * truncated to whole pixels.
     */
    public static Size getSizeToFitMax(int max, Size imageSize){
        double ratioHeight = max / imageSize.height;
        double ratioWidth = max / imageSize.width;
        double scalingFactor = Math.min(ratioHeight, ratioWidth);
        if (scalingFactor > 1.0) {
            Log.d(TAG, "getSizeToFitMax: scaling Factor makes it bigger: " + Double.toString(scalingFactor));
        }
        int newWidth = (int)(imageSize.width * scalingFactor);
        int newHeight = (int)(imageSize.height * scalingFactor);
        return new Size(newWidth, newHeight);
    }

    public static Mat byteNV21ToMat(Size previewSize, byte[] data, Context context, int angle) {

        // NV21 stores a full-size luma plane followed by interleaved chroma at half height, so a
        // 640x480 frame needs a 640-wide single-channel Mat with 720 rows.
        Size yuvSize = new Size(previewSize.width, previewSize.height + (previewSize.height / 2));

        Mat mat = new Mat((int)yuvSize.height, (int)yuvSize.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Mat newMat = new Mat();
        // Produces a separate four-channel RGBA Mat, and only this Mat is reoriented below.
        Imgproc.cvtColor(mat, newMat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        correctImageOrientation(newMat, context, angle);
        return newMat;
    }

    public static void correctImageOrientation(Mat mat, Context context, int angle) {
        // A reported angle of 270 is handled by flipping both axes, a 180-degree turn, before the
        // screen-based correction below.
        if (angle == 270) {
            Core.flip(mat, mat, -1);
        }
        // Dealing with orientations
        final int cameraOrientation = context.getResources().getConfiguration().orientation;
        Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int screenOrientation = display.getRotation();
        switch (cameraOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // A transpose followed by a horizontal flip rotates the image 90 degrees
                // clockwise.
                Core.transpose(mat, mat);
                Core.flip(mat, mat, 1);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape only a display rotation of 270 needs a 180-degree turn; any other
                // configuration value leaves the image unchanged.
                if (screenOrientation == Surface.ROTATION_270) {
                    Core.flip(mat, mat, -1);
                }
                break;
        }
    }

    public static void drawPreview(Mat mat, Bitmap bmp, SurfaceHolder holder) {
        // When no bitmap is given, one matching the Mat size is created for this call only.
        if(bmp == null)
            bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bmp);

        Canvas canvas = holder.lockCanvas();
        Matrix matrix = new Matrix();
        // Scales the image to fill the canvas width. With a 1080-wide canvas and a 720-wide bitmap
        // the scale is 1.5, and the image is then shifted down by half the leftover height so it
        // sits centered vertically.
        final float scale = canvas.getWidth() * 1.0f / bmp.getWidth();

        matrix.preScale(scale, scale);
        matrix.postTranslate(0, (canvas.getHeight() - bmp.getHeight() * scale) / 2.0f);
        // The canvas is cleared first so the areas above and below the image are transparent
        // rather than showing the previous frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bmp, matrix, null);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * OpenCV picks the encoding from the .jpg extension; the method returns null only when the
     * directory cannot be created.
     */
    public static File storeMat(Mat mat, String name) {
        File pictureFile = getOutputMediaFile(name);
        if (pictureFile != null) {
            Imgcodecs.imwrite(pictureFile.getAbsolutePath(), mat);
        }
        return pictureFile;
    }
    public static File storeMatWithQuality(Mat mat, String name) {
        ScanQuality quality = SMDocumentScannerFactory.getSharedInstance().getQuality();
        // LOW, MEDIUM and HIGH shrink both sides to 55, 70 and 85 percent; any other quality
        // stores the image at full size.
        if(quality == ScanQuality.LOW){
            Log.d(TAG, "storeMatWithQuality: LOW");
            mat = resizeWithScale(mat,0.55);
        }else if(quality == ScanQuality.MEDIUM){
            Log.d(TAG, "storeMatWithQuality: MEDIUM");
            mat = resizeWithScale(mat,0.7);
        }else if(quality == ScanQuality.HIGH){
            Log.d(TAG, "storeMatWithQuality: HIGH");
            mat = resizeWithScale(mat,0.85);
        }else{
            Log.d(TAG, "storeMatWithQuality: BEST");
        }
        return storeMat(mat, name);
    }

    /**
     * Resizes in place and returns the same Mat, so the caller's Mat changes too; a 4000x3000
     * image at 0.7 becomes 2800x2100.
     */
    public static Mat resizeWithScale(Mat mat, double scale) {
        Imgproc.resize(mat, mat, new Size(
                new Point(mat.width() * scale, mat.height() * scale)));
        return mat;
    }

    /**
     * The bytes are written unchanged under a .jpg name, and any I/O error yields null.
     */
    public static File storeByteArray(byte[] data, String name) {
        File pictureFile = getOutputMediaFile(name);
        if (pictureFile == null) {
            return null;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            return null;
        }
        return pictureFile;
    }

    public static File storeBitMap(Bitmap bmp, String name) {
        File pictureFile = getOutputMediaFile(name);
        if (pictureFile == null) {
            return null;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);

            // Compresses as JPEG with quality 90.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            return null;
        }
        return pictureFile;
    }

    /**
     * Creates the save directory on demand and returns null only if that fails. The returned File
     * is not created yet, and the store methods overwrite an existing file with the same name.
     */
    public static File getOutputMediaFile(String name) {
        File mediaStorageDir = new File(SMDocumentScannerFactory.getSharedInstance().getSavePath());

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Create a media file name
        String mediaFile = mediaStorageDir.getPath() + File.separator + name + ".jpg";
        File mediaFileObject = new File(mediaFile);
        return mediaFileObject;
    }

    public static Mat matFromByte(byte[] data) {
        // Decodes compressed image bytes into a three-channel BGR Mat; OpenCV returns an empty Mat
        // when the bytes cannot be decoded.
        return Imgcodecs.imdecode(new MatOfByte(data), Imgcodecs.IMREAD_COLOR);
    }

    /**
     * Read errors are printed and yield null, so callers must check for null as well as for an
     * empty Mat.
     */
    public static Mat matFromFile(File input) {
        Mat mat = null;
        try {
            mat = matFromByte(ImageUtil.readFile(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mat;
    }

    public static byte[] readFile(String filePath) throws IOException {
        return readFile(new File(filePath));
    }

    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            // The cast detects files of 2 GiB or more: for 3,000,000,000 bytes the int value
            // differs from the long value and the read is refused.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            // readFully fills the whole array or throws, so a partial read is never returned.
            f.readFully(data);
            return data;
        } finally {
            // The file is closed in finally, including when the size check throws.
            f.close();
        }
    }
}
