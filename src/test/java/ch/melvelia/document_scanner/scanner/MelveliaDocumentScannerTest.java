/*
 * Exercises MelveliaDocumentScanner directly on OpenCV Mats built in memory, covering the
 * detection result types and normalised corners for drawn shapes, the area threshold held in the
 * shared factory, the four rotations and the colour filters. Before each test
 * ImageProcessingManager.getInstance is called, as the app does before the scanner is used. After
 * each test the factory threshold is put back to .1, because the factory and the scanner are both
 * shared singletons that outlive a single test.
 */
package ch.melvelia.document_scanner.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.melvelia.document_scanner.camera.ImageProcessingManager;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMPageModel.ColorAdjust;
import ch.melvelia.document_scanner.model.SMPageModel.Rotation;
import ch.melvelia.document_scanner.scanner.SMScanResult.ImageTestResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MelveliaDocumentScannerTest {

    /**
     * A singleton, so any state it keeps carries over between tests.
     */
    private final MelveliaDocumentScanner scanner = MelveliaDocumentScanner.getInstance();

    @Before
    public void loadLibraries() {
        ImageProcessingManager.getInstance();
    }

    @After
    public void resetThreshold() {
        // Restores a threshold of .1, which sheetsCoveringLessThanTheThresholdAreTooSmall relies
        // on to call a 6.25% sheet too small.
        SMDocumentScannerFactory.getSharedInstance().setTrashHold(.1);
    }

    /** A dark RGBA camera frame with a light shape of the given corners */
    private static Mat frameWith(Point... shape) {
        // 480 rows by 640 columns, so detected corners are normalised by 640 in x and 480 in y.
        // The RGBA colour is opaque dark grey.
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(40, 40, 40, 255));
        // With no points nothing is drawn, and the uniform frame is what yields FAILED below.
        if (shape.length > 0) {
            Imgproc.fillPoly(frame, Arrays.asList(new MatOfPoint(shape)), new Scalar(220, 220, 220, 255));
        }
        return frame;
    }

    private ImageTestResult typeOf(Mat frame) {
        return scanner.processImage(frame).resultType;
    }

    @Test
    public void eachResultType() {
        assertEquals(ImageTestResult.FAILED, typeOf(frameWith()));
        // A triangle has three corners and is reported as NOT_4_EDGES.
        assertEquals(ImageTestResult.NOT_4_EDGES, typeOf(frameWith(new Point(320, 80), new Point(520, 400), new Point(120, 400))));
        // the right side bends out in its middle
        assertEquals(ImageTestResult.LINES_NOT_STRAIGHT, typeOf(frameWith(new Point(160, 120), new Point(480, 120),
                new Point(510, 240), new Point(480, 360), new Point(160, 360))));

        // Drawn from top left clockwise, the expected top left is 160 / 640 = 0.25 and 120 / 480 =
        // 0.25.
        SMScanResult result = scanner.processImage(frameWith(new Point(160, 120), new Point(480, 100),
                new Point(500, 380), new Point(140, 360)));
        assertEquals(ImageTestResult.SUCCESS, result.resultType);
        assertCorner(160 / 640.0, 120 / 480.0, result.getTopLeft());
        assertCorner(140 / 640.0, 360 / 480.0, result.getBottomLeft());
        assertCorner(480 / 640.0, 100 / 480.0, result.getTopRight());
        assertCorner(500 / 640.0, 380 / 480.0, result.getBottomRight());
    }

    private static void assertCorner(double x, double y, Point corner) {
        // With a tolerance of .015, a corner may be off by about 9.6 px in x and 7.2 px in y.
        assertEquals(x, corner.x, .015);
        assertEquals(y, corner.y, .015);
    }

    @Test
    public void sheetsCoveringLessThanTheThresholdAreTooSmall() {
        // 160 x 120 of 640 x 480: 6.25% of the frame
        Mat frame = frameWith(new Point(240, 180), new Point(400, 180), new Point(400, 300), new Point(240, 300));
        SMScanResult result = scanner.processImage(frame);
        // 160 * 120 / (640 * 480) = 0.0625, which is below the .1 threshold.
        assertEquals(ImageTestResult.AREA_TO_SMALL, result.resultType);
        // Corners are still reported for a too-small sheet: 240 / 640 and 180 / 480 both give
        // .375.
        assertCorner(.375, .375, result.getTopLeft());

        // Lowering the threshold to .05, under the sheet's 6.25%, lets the same frame pass.
        SMDocumentScannerFactory.getSharedInstance().setTrashHold(.05);
        assertEquals(ImageTestResult.SUCCESS, typeOf(frame));
    }

    @Test
    public void eachRotationTurnsClockwise() {
        Mat image = new Mat(2, 3, CvType.CV_8UC1);
        // put fills the cells row by row, giving the rows [1 2 3] and [4 5 6].
        image.put(0, 0, 1, 2, 3, 4, 5, 6);
        assertPixels(2, 3, new byte[] {1, 2, 3, 4, 5, 6}, scanner.rotateImage(image, Rotation.ORIG));
        // Clockwise, each new row is an old column read from bottom to top: 4 1, 5 2, 6 3.
        // TOP_DOWN reverses every pixel, and LEFT reads the columns from right to left, top to
        // bottom: 3 6, 2 5, 1 4.
        assertPixels(3, 2, new byte[] {4, 1, 5, 2, 6, 3}, scanner.rotateImage(image, Rotation.RIGHT));
        assertPixels(2, 3, new byte[] {6, 5, 4, 3, 2, 1}, scanner.rotateImage(image, Rotation.TOP_DOWN));
        assertPixels(3, 2, new byte[] {3, 6, 2, 5, 1, 4}, scanner.rotateImage(image, Rotation.LEFT));
    }

    private static void assertPixels(int rows, int cols, byte[] expected, Mat image) {
        assertEquals(rows, image.rows());
        assertEquals(cols, image.cols());
        byte[] pixels = new byte[rows * cols];
        // CV_8UC1 holds one byte per pixel, so get copies the rows one after another.
        image.get(0, 0, pixels);
        assertArrayEquals(expected, pixels);
    }

    @Test
    public void eachColourFilter() {
        // BGR: a bluish grey left half, a dark red right half
        Mat image = new Mat(20, 40, CvType.CV_8UC3, new Scalar(150, 120, 110));
        image.submat(0, 20, 20, 40).setTo(new Scalar(40, 40, 90));

        Mat orig = scanner.adjustColor(image, ColorAdjust.ORIG);
        // A norm of 0 means ORIG leaves every pixel unchanged.
        assertEquals(0, Core.norm(image, orig), 0);

        Mat grey = scanner.adjustColor(image, ColorAdjust.GREY);
        assertEquals(1, grey.channels());
        // These match the usual luminance weights: .299 * 110 + .587 * 120 + .114 * 150 ≈ 120 on
        // the left and .299 * 90 + .587 * 40 + .114 * 40 ≈ 55 on the right.
        assertEquals(120, grey.get(5, 5)[0], 1);
        assertEquals(55, grey.get(5, 30)[0], 1);

        Mat blackWhite = scanner.adjustColor(image, ColorAdjust.BLACK_WHITE);
        // Only two levels are expected: the lighter half goes to 255 and the darker half to 0.
        assertEquals(255, blackWhite.get(5, 5)[0], 0);
        assertEquals(0, blackWhite.get(5, 30)[0], 0);

        // each channel spans the whole range
        Mat magic = scanner.adjustColor(image, ColorAdjust.MAGIC_COLOR);
        assertArrayEquals(new double[] {255, 255, 255}, magic.get(5, 5), 0);
        // Every channel of the left half is higher than the same channel of the right half, so
        // stretching each channel sends the left to 255 and the right to 0.
        assertArrayEquals(new double[] {0, 0, 0}, magic.get(5, 30), 0);

        // light paper turns warm: more red than green, more green than blue
        double[] parchment = scanner.adjustColor(image, ColorAdjust.PARCHMENT_COLOR).get(5, 5);
        // Index 2 is red in BGR. With the red value staying near 120, the green and blue values
        // must fall below it.
        assertTrue(parchment[2] > parchment[1] && parchment[1] > parchment[0]);
        assertEquals(120, parchment[2], 1);
    }
}
