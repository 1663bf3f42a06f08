// Native part of ch.melvelia.document_scanner.scanner.MelveliaDocumentScanner: document detection and page processing.
#include <jni.h>
#include <algorithm>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

using namespace cv;

// SMScanResult.ImageTestResult's order
enum ImageTestResult { SUCCESS, AREA_TO_SMALL, NOT_4_EDGES, LINES_NOT_STRAIGHT, FAILED };

// SMPageModel.ColorAdjust's order
enum ColorAdjust { ORIG, GREY, BLACK_WHITE, MAGIC_COLOR, PARCHMENT_COLOR };

// longest side of the image the document is looked for in
static const int DETECTION_SIZE = 500;

static Mat toGrey(const Mat &image) {
    Mat grey;
    if (image.channels() == 4) {
        cvtColor(image, grey, COLOR_RGBA2GRAY);
    } else if (image.channels() == 3) {
        cvtColor(image, grey, COLOR_BGR2GRAY);
    } else {
        grey = image.clone();
    }
    return grey;
}

// Sorts four corners into the order top-left, bottom-left, top-right, bottom-right
static std::vector<Point2f> sortCorners(const std::vector<Point> &quad) {
    std::vector<Point2f> sorted(4);
    auto sum = [](const Point &p) { return p.x + p.y; };
    auto diff = [](const Point &p) { return p.y - p.x; };
    sorted[0] = *std::min_element(quad.begin(), quad.end(), [&](const Point &a, const Point &b) { return sum(a) < sum(b); });
    sorted[1] = *std::max_element(quad.begin(), quad.end(), [&](const Point &a, const Point &b) { return diff(a) < diff(b); });
    sorted[2] = *std::min_element(quad.begin(), quad.end(), [&](const Point &a, const Point &b) { return diff(a) < diff(b); });
    sorted[3] = *std::max_element(quad.begin(), quad.end(), [&](const Point &a, const Point &b) { return sum(a) < sum(b); });
    return sorted;
}

extern "C" {

JNIEXPORT jint JNICALL Java_ch_melvelia_document_1scanner_scanner_MelveliaDocumentScanner_findDocument(
        JNIEnv *env, jobject, jlong imageAddr, jdouble areaThreshold, jdoubleArray cornersOut) {
    Mat &image = *(Mat *) imageAddr;
    if (image.empty()) {
        return FAILED;
    }
    double scale = std::min(1.0, (double) DETECTION_SIZE / std::max(image.cols, image.rows));
    Mat grey = toGrey(image);
    Mat small, edges;
    resize(grey, small, Size(), scale, scale, INTER_AREA);
    GaussianBlur(small, small, Size(5, 5), 0);
    Canny(small, edges, 50, 150);
    dilate(edges, edges, Mat());

    std::vector<std::vector<Point>> contours;
    findContours(edges, contours, RETR_EXTERNAL, CHAIN_APPROX_SIMPLE);
    if (contours.empty()) {
        return FAILED;
    }
    const std::vector<Point> &largest = *std::max_element(contours.begin(), contours.end(),
            [](const std::vector<Point> &a, const std::vector<Point> &b) { return contourArea(a) < contourArea(b); });

    double perimeter = arcLength(largest, true);
    std::vector<Point> quad;
    approxPolyDP(largest, quad, 0.02 * perimeter, true);
    int result;
    if (quad.size() == 4 && isContourConvex(quad)) {
        result = contourArea(quad) < areaThreshold * small.cols * small.rows ? AREA_TO_SMALL : SUCCESS;
    } else {
        // four corners only when the sides may bend: the lines are not straight
        approxPolyDP(largest, quad, 0.06 * perimeter, true);
        if (quad.size() != 4 || !isContourConvex(quad)) {
            return NOT_4_EDGES;
        }
        result = LINES_NOT_STRAIGHT;
    }

    std::vector<Point2f> corners = sortCorners(quad);
    jdouble fractions[8];
    for (int i = 0; i < 4; i++) {
        fractions[i * 2] = corners[i].x / small.cols;
        fractions[i * 2 + 1] = corners[i].y / small.rows;
    }
    env->SetDoubleArrayRegion(cornersOut, 0, 8, fractions);
    return result;
}

JNIEXPORT jfloatArray JNICALL Java_ch_melvelia_document_1scanner_scanner_MelveliaDocumentScanner_convexHull(
        JNIEnv *env, jobject, jfloatArray pointsIn) {
    jsize length = env->GetArrayLength(pointsIn);
    std::vector<jfloat> coordinates(length);
    env->GetFloatArrayRegion(pointsIn, 0, length, coordinates.data());
    std::vector<Point2f> points, hull;
    for (jsize i = 0; i + 1 < length; i += 2) {
        points.push_back(Point2f(coordinates[i], coordinates[i + 1]));
    }
    if (!points.empty()) {
        convexHull(points, hull);
    }
    jfloatArray hullOut = env->NewFloatArray(hull.size() * 2);
    for (size_t i = 0; i < hull.size(); i++) {
        jfloat point[] = {hull[i].x, hull[i].y};
        env->SetFloatArrayRegion(hullOut, i * 2, 2, point);
    }
    return hullOut;
}

JNIEXPORT void JNICALL Java_ch_melvelia_document_1scanner_scanner_MelveliaDocumentScanner_crop(
        JNIEnv *env, jobject, jlong imageAddr, jlong croppedAddr, jdoubleArray cornersIn, jdouble inset) {
    Mat &image = *(Mat *) imageAddr;
    Mat &cropped = *(Mat *) croppedAddr;
    jdouble c[8];
    env->GetDoubleArrayRegion(cornersIn, 0, 8, c);
    // top-left, bottom-left, top-right, bottom-right in pixels, brought in towards their centre
    Point2f corners[4];
    Point2f centre(0, 0);
    for (int i = 0; i < 4; i++) {
        corners[i] = Point2f(c[i * 2] * image.cols, c[i * 2 + 1] * image.rows);
        centre += corners[i] * 0.25f;
    }
    for (int i = 0; i < 4; i++) {
        corners[i] = centre + (corners[i] - centre) * (float) inset;
    }
    float width = std::max(norm(corners[2] - corners[0]), norm(corners[3] - corners[1]));
    float height = std::max(norm(corners[1] - corners[0]), norm(corners[3] - corners[2]));
    Point2f from[] = {corners[0], corners[2], corners[3], corners[1]};
    Point2f to[] = {Point2f(0, 0), Point2f(width, 0), Point2f(width, height), Point2f(0, height)};
    warpPerspective(image, cropped, getPerspectiveTransform(from, to), Size(cvRound(width), cvRound(height)));
}

JNIEXPORT void JNICALL Java_ch_melvelia_document_1scanner_scanner_MelveliaDocumentScanner_rotate(
        JNIEnv *, jobject, jlong imageAddr, jlong rotatedAddr, jint quarterTurns) {
    Mat &image = *(Mat *) imageAddr;
    Mat &rotated = *(Mat *) rotatedAddr;
    switch (quarterTurns) {
        case 1:
            rotate(image, rotated, ROTATE_90_CLOCKWISE);
            break;
        case 2:
            rotate(image, rotated, ROTATE_180);
            break;
        case 3:
            rotate(image, rotated, ROTATE_90_COUNTERCLOCKWISE);
            break;
        default:
            image.copyTo(rotated);
    }
}

// Stretches each channel's range between its darkest and brightest percent to the full range
static void stretchContrast(const Mat &image, Mat &stretched) {
    std::vector<Mat> channels;
    split(image, channels);
    for (Mat &channel : channels) {
        int histogram[256] = {0};
        for (int y = 0; y < channel.rows; y++) {
            const uchar *row = channel.ptr<uchar>(y);
            for (int x = 0; x < channel.cols; x++) {
                histogram[row[x]]++;
            }
        }
        int clip = (int) channel.total() / 100;
        int low = 0, high = 255, count = 0;
        while (low < 255 && (count += histogram[low]) <= clip) {
            low++;
        }
        count = 0;
        while (high > 0 && (count += histogram[high]) <= clip) {
            high--;
        }
        if (high > low) {
            double alpha = 255.0 / (high - low);
            channel.convertTo(channel, -1, alpha, -low * alpha);
        }
    }
    merge(channels, stretched);
}

JNIEXPORT void JNICALL Java_ch_melvelia_document_1scanner_scanner_MelveliaDocumentScanner_adjustColor(
        JNIEnv *, jobject, jlong imageAddr, jlong adjustedAddr, jint colorAdjust) {
    Mat &image = *(Mat *) imageAddr;
    Mat &adjusted = *(Mat *) adjustedAddr;
    switch (colorAdjust) {
        case GREY:
            adjusted = toGrey(image);
            break;
        case BLACK_WHITE:
            threshold(toGrey(image), adjusted, 0, 255, THRESH_BINARY | THRESH_OTSU);
            break;
        case MAGIC_COLOR:
            stretchContrast(image, adjusted);
            break;
        case PARCHMENT_COLOR: {
            // the grey image in the colours of old paper (BGR)
            Mat grey = toGrey(image), tinted;
            cvtColor(grey, tinted, COLOR_GRAY2BGR);
            multiply(tinted, Scalar(0.78, 0.92, 1.0), adjusted);
            break;
        }
        default:
            image.copyTo(adjusted);
    }
}

}
