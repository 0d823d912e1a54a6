// JNI library "imageprocessor": the native methods of helpers/I3ImageProcessor, on OpenCV.
// Mats cross as the addresses of their native cv::Mat objects (Mat.getNativeObjAddr()). The
// post-process algorithms (rotate, postProcessText, postProcessShape) and sortCorners are the
// class's own Java methods; this file calls them back through JNI.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <cmath>
#include <vector>

using namespace cv;

static void throwJava(JNIEnv *env, const char *msg) {
    jclass cls = env->FindClass("org/opencv/core/CvException");
    if (cls == nullptr) {
        env->ExceptionClear();
        cls = env->FindClass("java/lang/RuntimeException");
    }
    env->ThrowNew(cls, msg);
}

// A Java org.opencv.core.Mat on a new header that shares the data of m; the Java object owns
// (and finally deletes) that header.
static jobject toJavaMat(JNIEnv *env, const Mat &m) {
    jclass cls = env->FindClass("org/opencv/core/Mat");
    jmethodID ctor = env->GetMethodID(cls, "<init>", "(J)V");
    return env->NewObject(cls, ctor, (jlong) new Mat(m));
}

static Mat &fromJavaMat(JNIEnv *env, jobject mat) {
    jclass cls = env->GetObjectClass(mat);
    return *(Mat *) env->CallLongMethod(mat, env->GetMethodID(cls, "getNativeObjAddr", "()J"));
}

static jobject javaPoint(JNIEnv *env, const char *cls, double x, double y) {
    jclass c = env->FindClass(cls);
    jobject p = env->NewObject(c, env->GetMethodID(c, "<init>", "(DD)V"), x, y);
    env->DeleteLocalRef(c);
    return p;
}

// The largest convex four-cornered outline among the contours of the edges of gray; empty when
// none covers at least a twentieth of the picture.
static std::vector<Point> largestQuad(const Mat &gray) {
    Mat edges;
    Canny(gray, edges, 50, 150);
    dilate(edges, edges, Mat());
    std::vector<std::vector<Point>> contours;
    findContours(edges, contours, RETR_LIST, CHAIN_APPROX_SIMPLE);
    std::vector<Point> best;
    double bestArea = gray.total() / 20.0;
    for (const auto &c : contours) {
        std::vector<Point> approx;
        approxPolyDP(c, approx, 0.02 * arcLength(c, true), true);
        if (approx.size() != 4 || !isContourConvex(approx)) continue;
        double area = std::fabs(contourArea(approx));
        if (area > bestArea) {
            bestArea = area;
            best = approx;
        }
    }
    return best;
}

extern "C" JNIEXPORT jobject JNICALL
Java_be_evrorio_i3snap_1android_helpers_I3ImageProcessor_findBoardInImage(
        JNIEnv *env, jobject thiz, jlong addrDst, jint rows, jint cols, jlong addr, jint channels) {
    try {
        Mat &img = *(Mat *) addrDst;
        // Large photos are searched at about 1000 pixels on their longer side.
        double scale = std::min(1.0, 1000.0 / std::max(rows, cols));
        Mat small, gray;
        if (scale < 1) resize(img, small, Size(), scale, scale, INTER_AREA);
        else small = img;
        if (small.channels() == 4) cvtColor(small, gray, COLOR_RGBA2GRAY);
        else if (small.channels() == 3) cvtColor(small, gray, COLOR_RGB2GRAY);
        else gray = small;
        GaussianBlur(gray, gray, Size(5, 5), 0);

        // The whole picture, unless a board is found and its corners can be ordered.
        float q[8] = {0, 0, (float) cols, 0, (float) cols, (float) rows, 0, (float) rows};
        std::vector<Point> quad = largestQuad(gray);
        if (!quad.empty()) {
            jclass listCls = env->FindClass("java/util/ArrayList");
            jobject corners = env->NewObject(listCls, env->GetMethodID(listCls, "<init>", "()V"));
            jmethodID add = env->GetMethodID(listCls, "add", "(Ljava/lang/Object;)Z");
            double cx = 0, cy = 0;
            for (const Point &p : quad) {
                jobject jp = javaPoint(env, "org/opencv/core/Point", p.x / scale, p.y / scale);
                env->CallBooleanMethod(corners, add, jp);
                env->DeleteLocalRef(jp);
                cx += p.x / scale / 4;
                cy += p.y / scale / 4;
            }
            jobject centroid = javaPoint(env, "org/opencv/core/Point", cx, cy);
            jmethodID sort = env->GetMethodID(env->GetObjectClass(thiz), "sortCorners",
                    "(Ljava/util/List;Lorg/opencv/core/Point;)Ljava/util/List;");
            jobject sorted = env->CallObjectMethod(thiz, sort, corners, centroid);
            if (env->ExceptionCheck()) {
                // sortCorners needs two corners above the centre and two below.
                env->ExceptionClear();
            } else {
                jclass listIf = env->FindClass("java/util/List");
                jmethodID get = env->GetMethodID(listIf, "get", "(I)Ljava/lang/Object;");
                jclass pointCls = env->FindClass("org/opencv/core/Point");
                jfieldID fx = env->GetFieldID(pointCls, "x", "D"), fy = env->GetFieldID(pointCls, "y", "D");
                for (int i = 0; i < 4; i++) {
                    jobject p = env->CallObjectMethod(sorted, get, i);
                    q[2 * i] = (float) env->GetDoubleField(p, fx);
                    q[2 * i + 1] = (float) env->GetDoubleField(p, fy);
                    env->DeleteLocalRef(p);
                }
            }
        }
        jclass quadCls = env->FindClass("be/evrorio/i3snap_android/models/AGKQuad");
        return env->NewObject(quadCls, env->GetMethodID(quadCls, "<init>", "(FFFFFFFF)V"),
                q[0], q[1], q[2], q[3], q[4], q[5], q[6], q[7]);
    } catch (const cv::Exception &e) {
        throwJava(env, e.what());
        return nullptr;
    }
}

extern "C" JNIEXPORT void JNICALL
Java_be_evrorio_i3snap_1android_helpers_I3ImageProcessor_cropImageNative(
        JNIEnv *env, jobject thiz, jlong addrSrc, jlong addrDst, jdouble tlX, jdouble tlY, jdouble trX,
        jdouble trY, jdouble brX, jdouble brY, jdouble blX, jdouble blY) {
    try {
        Mat &src = *(Mat *) addrSrc;
        Mat &dst = *(Mat *) addrDst;
        Point2f from[4] = {Point2f(tlX, tlY), Point2f(trX, trY), Point2f(brX, brY), Point2f(blX, blY)};
        // The longer of each pair of opposite edges.
        float w = std::max(norm(from[1] - from[0]), norm(from[2] - from[3]));
        float h = std::max(norm(from[3] - from[0]), norm(from[2] - from[1]));
        w = std::max(1.0f, std::round(w));
        h = std::max(1.0f, std::round(h));
        Point2f to[4] = {Point2f(0, 0), Point2f(w, 0), Point2f(w, h), Point2f(0, h)};
        warpPerspective(src, dst, getPerspectiveTransform(from, to), Size((int) w, (int) h));
    } catch (const cv::Exception &e) {
        throwJava(env, e.what());
    }
}

// Scales the colourfulness of every pixel around its gray value by (1 + color): -1 gives gray,
// 0 leaves it, 1 doubles it. White and gray ground stays as it is.
static void scaleColor(Mat &m, float color) {
    for (int y = 0; y < m.rows; y++) {
        Vec4b *row = m.ptr<Vec4b>(y);
        for (int x = 0; x < m.cols; x++) {
            Vec4b &px = row[x];
            float gray = 0.299f * px[0] + 0.587f * px[1] + 0.114f * px[2];
            for (int c = 0; c < 3; c++) px[c] = saturate_cast<uchar>(gray + (px[c] - gray) * (1 + color));
        }
    }
}

// One models.Shape per outer contour of the strokes (pixels that are not white) of m.
static jobject strokeShapes(JNIEnv *env, const Mat &m, float color) {
    jclass listCls = env->FindClass("java/util/ArrayList");
    jmethodID listCtor = env->GetMethodID(listCls, "<init>", "()V");
    jmethodID add = env->GetMethodID(listCls, "add", "(Ljava/lang/Object;)Z");
    jclass scalarCls = env->FindClass("be/evrorio/i3snap_android/models/Scalar");
    jmethodID scalarCtor = env->GetMethodID(scalarCls, "<init>", "(DDD)V");
    jclass shapeCls = env->FindClass("be/evrorio/i3snap_android/models/Shape");
    jmethodID shapeCtor = env->GetMethodID(shapeCls, "<init>",
            "(Ljava/util/List;Lbe/evrorio/i3snap_android/models/Point;Lbe/evrorio/i3snap_android/models/Scalar;DDZDDDD)V");
    jobject shapes = env->NewObject(listCls, listCtor);

    // Not white: some channel below 208, the whiteness bound of isWhite.
    std::vector<Mat> ch;
    split(m, ch);
    Mat strokes = min(ch[0], min(ch[1], ch[2])) < 208;
    std::vector<std::vector<Point>> contours;
    findContours(strokes, contours, RETR_EXTERNAL, CHAIN_APPROX_TC89_KCOS);
    for (const auto &c : contours) {
        Rect bb = boundingRect(c);
        // The contour's own stroke pixels, in bounding-box coordinates.
        Mat mask = Mat::zeros(bb.size(), CV_8UC1);
        drawContours(mask, std::vector<std::vector<Point>>{c}, 0, Scalar(255), FILLED, LINE_8, noArray(), 0, -bb.tl());
        mask &= strokes(bb);
        // Specks of a few pixels are no strokes.
        if (countNonZero(mask) < 16) continue;
        // Stroke size: twice the largest distance from a stroke pixel to the ground.
        Mat padded, dist;
        copyMakeBorder(mask, padded, 1, 1, 1, 1, BORDER_CONSTANT, 0);
        distanceTransform(padded, dist, DIST_L2, 3);
        double maxDist;
        minMaxLoc(dist, nullptr, &maxDist);
        // Colour: the mean of the stroke's core, away from the edges blended with the ground.
        Scalar mean = cv::mean(m(bb), dist(Rect(1, 1, bb.width, bb.height)) >= maxDist / 2);

        // Curve points are relative to the bounding box's offset, where the shape is placed.
        jobject curve = env->NewObject(listCls, listCtor);
        for (const Point &p : c) {
            jobject jp = javaPoint(env, "be/evrorio/i3snap_android/models/Point", p.x - bb.x, p.y - bb.y);
            env->CallBooleanMethod(curve, add, jp);
            env->DeleteLocalRef(jp);
        }
        jobject center = javaPoint(env, "be/evrorio/i3snap_android/models/Point",
                bb.x + bb.width / 2.0, bb.y + bb.height / 2.0);
        jobject scalar = env->NewObject(scalarCls, scalarCtor, mean[0], mean[1], mean[2]);
        jobject shape = env->NewObject(shapeCls, shapeCtor, curve, center, scalar, 2 * maxDist,
                contourArea(c), (jboolean) (color != 0), (jdouble) bb.width, (jdouble) bb.height,
                (jdouble) bb.x, (jdouble) bb.y);
        env->CallBooleanMethod(shapes, add, shape);
        env->DeleteLocalRef(curve);
        env->DeleteLocalRef(center);
        env->DeleteLocalRef(scalar);
        env->DeleteLocalRef(shape);
    }
    return shapes;
}

extern "C" JNIEXPORT jobject JNICALL
Java_be_evrorio_i3snap_1android_helpers_I3ImageProcessor_onPostProcess(
        JNIEnv *env, jobject thiz, jlong addrDst, jint rotation, jint mode, jfloat color) {
    try {
        Mat &dst = *(Mat *) addrDst;
        jclass cls = env->GetObjectClass(thiz);
        if (rotation % 4 != 0) {
            jobject mat = toJavaMat(env, dst);
            env->CallVoidMethod(thiz, env->GetMethodID(cls, "rotate", "(Lorg/opencv/core/Mat;I)V"), mat,
                    (jint) (rotation % 4 * 90));
            if (env->ExceptionCheck()) return nullptr;
            dst = fromJavaMat(env, mat);
            env->DeleteLocalRef(mat);
        }
        if (mode == 1 || mode == 2) {
            jobject mat = toJavaMat(env, dst);
            jobject result = env->CallObjectMethod(thiz, env->GetMethodID(cls,
                    mode == 1 ? "postProcessText" : "postProcessShape",
                    "(Lorg/opencv/core/Mat;)Lorg/opencv/core/Mat;"), mat);
            if (env->ExceptionCheck()) return nullptr;
            dst = fromJavaMat(env, result);
            env->DeleteLocalRef(mat);
            env->DeleteLocalRef(result);
            if (color != 0) scaleColor(dst, color);
        }
        if (mode == 2) return strokeShapes(env, dst, color);
        jclass listCls = env->FindClass("java/util/ArrayList");
        return env->NewObject(listCls, env->GetMethodID(listCls, "<init>", "()V"));
    } catch (const cv::Exception &e) {
        throwJava(env, e.what());
        return nullptr;
    }
}
