/*
 * Detects a board's four corners in a photo, crops the photo to that quadrilateral, and turns a
 * bitmap into a text or shape rendering, handing the pixel work to OpenCV and to native methods
 * from the imageprocessor library. Each public entry point wraps its work in an AsyncTask, starts
 * it and blocks on get(), so the caller gets the result synchronously while the work runs on the
 * task's background thread. processImage yields an AGKQuad whose tl, tr, br and bl corners are
 * what cropImage feeds to the native cropper. postEffectProcess filters a bitmap and, as a side
 * effect, stores the shapes the native code returns as JSON in Prefs under "jsonShapes". The
 * public Mat helpers at the end blend a soft stroke mask of an image over a white or contour-based
 * background.
 */
package be.evrorio.i3snap_android.helpers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.models.AGKQuad;
import be.evrorio.i3snap_android.models.Shape;

import com.google.gson.JsonArray;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt4;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Finds a board in an image, crops it to a quad and applies post effects, using OpenCV and the native
 * imageprocessor library. The detected board is returned as an AGKQuad.
 */
public class I3ImageProcessor {

  private static final float kSlideQuality = 2.5f;
  private static final float kRectangleInset = 10.0f;

  static {
    // The imageprocessor library is loaded only when OpenCV initialises; otherwise the native
    // methods declared below stay unbound, and calling them throws UnsatisfiedLinkError.
    if (!OpenCVLoader.initDebug()) {
      // Handle initialization error
      Log.d("ERROR", "Unable to load OpenCV");
    } else {
      Log.d("SUCCESS", "OpenCV loaded");
      System.loadLibrary("imageprocessor");
    }
  }

  /**
   * Runs ProcessTask and waits in get() until doInBackground returns, so the calling thread blocks
   * for the whole detection. A failure inside the task arrives as an ExecutionException, and a
   * null from the task comes back as null.
   */
  public AGKQuad processImage(Bitmap img) throws Exception {
    ProcessTask task = new ProcessTask();
    task.execute(img);
    return task.get();
  }

  class ProcessTask extends AsyncTask<Bitmap, Void, AGKQuad> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected AGKQuad doInBackground(Bitmap... params) {
      Mat img = new Mat();
      Mat dst = new Mat();
      Mat dstGray = new Mat();
      // Utils.bitmapToMat accepts ARGB_8888 or RGB_565 bitmaps, so the input is first copied to a
      // new mutable ARGB_8888 bitmap. The copy leaves the caller's bitmap untouched and yields a
      // four-channel 8-bit Mat.
      Utils.bitmapToMat(params[0].copy(Bitmap.Config.ARGB_8888, true), img);
      if (img.channels() > 4) {
        return null;
      }
      // The native finder gets the Mat's native object address, its size and its data pointer, and
      // the AGKQuad it builds becomes the task result.
      return findBoardInImage(img.getNativeObjAddr(), img.rows(), img.cols(), img.dataAddr(), img.dims());
    }

    @Override
    protected void onPostExecute(AGKQuad quad) {
      super.onPostExecute(quad);
    }
  }

  /**
   * Pixel count of the Mat: 640 columns by 480 rows gives 307200.
   */
  protected double getSize(Mat reference) {
    return reference.cols() * reference.rows();
  }

  /**
   * Orders four corners as top-left, top-right, bottom-right, bottom-left, which is clockwise in
   * image coordinates where y grows downward. Points strictly above the centroid's y go to top and
   * all others to bot. Each half needs at least two points: fewer throws IndexOutOfBoundsException
   * at get(1), and points beyond the first two are ignored. Example: (10,10), (90,12), (95,88) and
   * (8,90) around centroid (50,50) split into top (10,10),(90,12) and bottom (95,88),(8,90), and
   * come out as (10,10), (90,12), (95,88), (8,90).
   */
  public List<Point> sortCorners(List<Point> corners, Point centroid) {
    List<Point> top = new ArrayList<Point>();
    List<Point> bot = new ArrayList<Point>();
    for (int i = 0; i < corners.size(); i++) {
      if (corners.get(i).y < centroid.y)
        top.add(corners.get(i));
      else
        bot.add(corners.get(i));
    }

    // Within each pair the smaller x is the left corner; on equal x the first-listed point counts
    // as left.
    Point tl = top.get(0).x > top.get(1).x ? top.get(1) : top.get(0);
    Point tr = top.get(0).x > top.get(1).x ? top.get(0) : top.get(1);
    Point bl = bot.get(0).x > bot.get(1).x ? bot.get(1) : bot.get(0);
    Point br = bot.get(0).x > bot.get(1).x ? bot.get(0) : bot.get(1);

    List<Point> result = new ArrayList<Point>();
    result.add(tl);
    result.add(tr);
    result.add(br);
    result.add(bl);
    return result;
  }

  public native AGKQuad findBoardInImage(long addrDst, int rows, int cols, long addr, int channels);

  /**
   * Blocks like processImage. The four corners reach the native cropper in tl, tr, br, bl order,
   * the same order sortCorners returns.
   */
  public Bitmap cropImage(Bitmap bitmap, AGKQuad agkQuad) throws ExecutionException, InterruptedException {
    CroppTask croppTask = new CroppTask(bitmap, agkQuad);
    croppTask.execute();
    return croppTask.get();
  }

  /**
   * Blocks until EffectTask finishes. filter picks the native mode; mColor and mRotation go to the
   * native call unchanged.
   */
  public Bitmap postEffectProcess(Bitmap bitmap, String filter, float mColor, int mRotation)
      throws ExecutionException, InterruptedException {
    EffectTask effectTask = new EffectTask(bitmap, filter, mColor, mRotation);
    effectTask.execute();
    return effectTask.get();
  }

  //---------------------------------------------------------
  // CROP
  //---------------------------------------------------------

  public native void cropImageNative(long addrSrc, long addrDst, double tlX, double tlY, double trX, double trY,
      double brX, double brY, double blX, double blY);

  /**
   * Holds the source bitmap and quad, so doInBackground needs no parameters.
   */
  class CroppTask extends AsyncTask<Void, Void, Bitmap> {

    Bitmap bitmap;
    AGKQuad agkQuad;

    public CroppTask(Bitmap bitmap, AGKQuad agkQuad) {
      this.bitmap = bitmap;
      this.agkQuad = agkQuad;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      Mat src = new Mat();
      Utils.bitmapToMat(bitmap, src);
      Mat dst = new Mat();
      // The native cropper writes into dst through its native address. dst starts empty, so its
      // size after the call sets the output size.
      cropImageNative(src.getNativeObjAddr(), dst.getNativeObjAddr(), agkQuad.tl.x, agkQuad.tl.y, agkQuad.tr.x,
          agkQuad.tr.y, agkQuad.br.x, agkQuad.br.y, agkQuad.bl.x, agkQuad.bl.y);
      // The bitmap takes dst's own columns and rows because matToBitmap needs the Mat and the
      // bitmap to be the same size.
      Bitmap bitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
      Utils.matToBitmap(dst, bitmap);
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
    }
  }

  //---------------------------------------------------------
  // POST EFFECTS
  //---------------------------------------------------------

  public native List<Shape> onPostProcess(long addrDst, int rotation, int mode, float color);

  class EffectTask extends AsyncTask<Void, Void, Bitmap> {

    Bitmap bitmap;
    String filter;
    float mColor;
    int mRotation;

    public EffectTask(Bitmap bitmap, String filter, float mColor, int mRotation) {
      this.bitmap = bitmap;
      this.filter = filter;
      this.mColor = mColor;
      this.mRotation = mRotation;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      // Maps filter to the native mode: "text" is 1, "shape" is 2 and any other string stays 0. A
      // null filter throws NullPointerException at the switch.
      int type = 0;
      switch (filter) {
        case "text":
          type = 1;
          break;
        case "shape":
          type = 2;
          break;
      }

      Mat dst = new Mat();
      Utils.bitmapToMat(bitmap, dst);
      // dst is read back into the returned bitmap after this call, so whatever the native code
      // writes into it becomes the visible result.
      List<Shape> shapes = onPostProcess(dst.getNativeObjAddr(), mRotation, type, mColor);
      // Shapes to JsonFormat
      if (shapes.size() != 0) {
        // Shapes are numbered from 1 in list order, so the third shape in the list passes 3 to
        // fixJson.
        JsonArray jsonElements = new JsonArray();
        int shapeNumber = 1;
        // Each setTimeAnchorpoint is paired with a getElapsedTime under the same name to time one
        // step.
        Helper_General.setTimeAnchorpoint("conversion");
        for (Shape shape : shapes) {
          jsonElements.add(shape.fixJson(shapeNumber));
          shapeNumber++;
        }
        Helper_General.getElapsedTime("conversion");
        Helper_General.setTimeAnchorpoint("conversionpreferences");
        // Every run overwrites "jsonShapes", either here with the serialized array or below with
        // an empty string when no shapes came back. The value left from an earlier image is
        // replaced in both cases.
        Prefs.putString("jsonShapes", ConstantManager.buildGson().toJson(jsonElements));
        Helper_General.getElapsedTime("conversionpreferences");
      } else {
        Prefs.putString("jsonShapes", "");
      }

      Bitmap bitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
      Utils.matToBitmap(dst, bitmap);
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
    }
  }

  //---------------------------------------------------------
  // POST PROCESS FUNCTIONS
  //---------------------------------------------------------

  public void rotate(Mat source, int rotate) {
    // 90 and 270 start with a transpose, so width and height swap. 90 turns clockwise and
    // 270 turns counterclockwise. Any other value leaves source unchanged.
    switch (rotate) {
      case 90:
        Core.transpose(source, source);
        Core.flip(source, source, 1);
        break;
      case 180:
        Core.flip(source, source, -1);
        break;
      case 270:
        Core.transpose(source, source);
        Core.flip(source, source, 0);
        break;
    }
  }

  /**
   * A white background of the same size and type makes extractCurves keep strokes in their own
   * color and turn everything else white. extractCurves returns CV_32S, and convertTo saturates it
   * back to 8-bit four-channel pixels.
   */
  public Mat postProcessText(Mat inOutMat) {
    Mat background = new Mat(inOutMat.rows(), inOutMat.cols(), inOutMat.type(), Scalar.all(255));
    Mat result = extractCurves(inOutMat, background);
    result.convertTo(result, CvType.CV_8UC4);
    return result;
  }

  /**
   * Converts to grayscale and blurs. An inverted adaptive threshold (block 9, offset 4) then marks
   * ink that is darker than its surroundings as 255. The 7x7 elliptical close joins small breaks
   * in strokes before the contour tree is traced. The input must have four channels for
   * COLOR_BGRA2GRAY. customDrawContours turns the contours into the background that extractCurves
   * blends under the strokes.
   */
  public Mat postProcessShape(Mat inOutMat) {
    Mat thresholdMat = new Mat();
    Mat cannyOutput = new Mat();
    Mat grayMat = new Mat();
    Imgproc.cvtColor(inOutMat, grayMat, Imgproc.COLOR_BGRA2GRAY, 1);
    int blurSize = 5;
    Imgproc.GaussianBlur(grayMat, grayMat, new Size(blurSize, blurSize), 2, 2);
    Imgproc.adaptiveThreshold(grayMat, grayMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
        Imgproc.THRESH_BINARY_INV, 9, 4);
    Imgproc.morphologyEx(grayMat, thresholdMat, Imgproc.MORPH_CLOSE,
        Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(7, 7)));
    Imgproc.GaussianBlur(thresholdMat, thresholdMat, new Size(3, 3), 4, 4);

    List<MatOfPoint> contours = new ArrayList<>();
    MatOfInt4 hierarchy = new MatOfInt4();
    Imgproc.findContours(thresholdMat, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_TC89_KCOS);
    Mat result = extractCurves(inOutMat, customDrawContours(inOutMat, contours, hierarchy));
    result.convertTo(result, CvType.CV_8UC4);
    return result;
  }

  /**
   * Starts from an all-white image and, for each contour, paints a band along its outline. The
   * band holds white if the mean color under it counts as backgroundish, and the original pixels
   * otherwise. Later contours overwrite earlier ones where their bands overlap, and pixels away
   * from every outline stay white.
   */
  public Mat customDrawContours(Mat mat, List<MatOfPoint> contours, MatOfInt4 hierarchy) {
    Mat whiteBase = new Mat(mat.rows(), mat.cols(), mat.type(), Scalar.all(255));
    Mat result = new Mat(mat.rows(), mat.cols(), mat.type(), Scalar.all(255));
    for (MatOfPoint contour : contours) {
      Rect bb = Imgproc.boundingRect(contour);
      // The mask is exactly the contour's bounding box, and submat(bb) uses the same rectangle, so
      // the mask and both regions line up pixel for pixel.
      Mat contourMask = new Mat(bb.height, bb.width, CvType.CV_8UC1, Scalar.all(0));
      contourMask = customDrawContour(contourMask, contour, bb, Scalar.all(255));
      if (isBackgroundish(mat, contourMask, bb)) {
        whiteBase.submat(bb).copyTo(result.submat(bb), contourMask);
      } else {
        mat.submat(bb).copyTo(result.submat(bb), contourMask);
      }
    }
    return result;
  }

  /**
   * Core.mean with a mask averages only the pixels where the outline band was drawn.
   */
  public boolean isBackgroundish(Mat colorMat, Mat contourMask, Rect bb) {
    Scalar value = Core.mean(colorMat.submat(bb), contourMask);
    return isBackgroundish(bgra2rgba(value));
  }

  /**
   * Swaps the first and third channel means and keeps the second and fourth in place.
   */
  public Scalar bgra2rgba(Scalar colors) {
    return new Scalar(colors.val[2], colors.val[1], colors.val[0], colors.val[3]);
  }

  public boolean isBackgroundish(Scalar colorValues) {
    return isGray(colorValues) || isWhite(colorValues);
  }

  /**
   * After black and white are ruled out, a color is gray when every pair of its first three
   * channels differs by at most 10 percent of the larger one. Example: (150,160,155) gives 0.0625,
   * 0.03125 and about 0.032, so it is gray; (150,200,150) reaches 0.25 and is not.
   */
  public boolean isGray(Scalar colorValues) {
    if (isBlack(colorValues) || isWhite(colorValues)) {
      return false;
    }
    double r = colorValues.val[0];
    double g = colorValues.val[1];
    double b = colorValues.val[2];
    float maxVariance = 0.1f;
    double gr_variance = getVariance(r, g);
    double gb_variance = getVariance(g, b);
    double rb_variance = getVariance(r, b);
    double maxVal = Math.max(gr_variance, Math.max(gb_variance, rb_variance));
    return maxVal <= maxVariance;
  }

  /**
   * One minus the ratio of the smaller value to the larger: 0 when the two are equal, 0.5 for 100
   * and 200.
   */
  public double getVariance(double a, double b) {
    return 1 - (float) (Math.min(a, b) / Math.max(a, b));
  }

  /**
   * Dark when even the brightest of the first three channels is at most 128, e.g. (100,120,128).
   * The fourth channel is not checked.
   */
  public boolean isBlack(Scalar colorValues) {
    int blackThreshold = 128;
    double blackMeanValue = Math.max(colorValues.val[0], Math.max(colorValues.val[1], colorValues.val[2]));
    return blackThreshold >= blackMeanValue;
  }

  /**
   * Light when even the darkest of the first three channels is at least 208, e.g. (210,220,255).
   */
  public boolean isWhite(Scalar colorValues) {
    int whiteThreshold = 208;
    double whiteMeanValue = Math.min(colorValues.val[0], Math.min(colorValues.val[1], colorValues.val[2]));
    return whiteThreshold <= whiteMeanValue;
  }

  /**
   * Shifts each contour point by the box's top-left corner so the outline lands inside a mask the
   * size of the box. It then draws that single outline with thickness 5. The band is centered on
   * the outline, so the part that falls outside the box edges is clipped.
   */
  public Mat customDrawContour(Mat mat, MatOfPoint contour, Rect bb, Scalar color) {
    List<Point> offsetContour = new ArrayList<>();
    for (Point p : contour.toList()) {
      p.x -= bb.tl().x;
      p.y -= bb.tl().y;
      offsetContour.add(p);
    }
    List<MatOfPoint> contours = new ArrayList<>();
    MatOfPoint contourMat = new MatOfPoint();
    contourMat.fromList(offsetContour);
    contours.add(contourMat);
    Imgproc.drawContours(mat, contours, 0, color, 5);
    return mat;
  }

  /**
   * Builds a soft stroke mask t from mat and returns, per channel, mat·t/255 +
   * backgroundMat·(255−t)/255 as a CV_32S image. Both inputs must be four-channel and the same
   * size. Example: t = 255 keeps mat's pixel and t = 0 takes the background. With black ink on
   * white, t = 128 gives 0 + 255·127/255 = 127.
   */
  public Mat extractCurves(Mat mat, Mat backgroundMat) {
    Mat thresholdMat = new Mat();
    Mat opaqueMat = new Mat();
    Mat grayMat = new Mat();
    Mat result = new Mat();
    Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_BGRA2GRAY);
    int blurSize = 5;
    int kernelSize = 2;
    Imgproc.GaussianBlur(grayMat, grayMat, new Size(blurSize, blurSize), 2, 2);
    // The inverted adaptive threshold (block 9, offset kernelSize*2 = 4) sets pixels clearly
    // darker than their neighbourhood to 255. The 2x2 dilation thickens them, and the 3x3 blur
    // softens their edges into in-between mask values.
    Imgproc.adaptiveThreshold(grayMat, grayMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 9,
        kernelSize * 2);
    Imgproc.dilate(grayMat, thresholdMat,
        Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(kernelSize, kernelSize)));
    Imgproc.GaussianBlur(thresholdMat, thresholdMat, new Size(blurSize - kernelSize, blurSize - kernelSize),
        4, 4);
    // Four channels let the mask multiply the four-channel images element by element; GRAY2RGBA
    // sets the fourth channel to 255.
    Imgproc.cvtColor(thresholdMat, thresholdMat, Imgproc.COLOR_GRAY2RGBA);
    // Subtracting from (255,255,255,0) gives the inverse mask 255−t in the first three channels
    // and 255 in the fourth. Both alpha terms therefore pass through unscaled and add up, and the
    // callers' convertTo saturates that sum to 255.
    Core.absdiff(new Mat(thresholdMat.rows(), thresholdMat.cols(), thresholdMat.type(), new Scalar(255, 255, 255, 0)),
        thresholdMat, opaqueMat);

    Mat inverseAlpha = new Mat();
    Mat fg = new Mat();
    Mat bg = new Mat();
    Mat dst = new Mat();
    // CV_32S products up to 255*255 do not saturate before the division.
    Core.multiply(backgroundMat, opaqueMat, bg, 1, CvType.CV_32S);
    Core.multiply(mat, thresholdMat, dst, 1, CvType.CV_32S);
    Core.divide(bg, Scalar.all(255), inverseAlpha);
    Core.divide(dst, Scalar.all(255), fg);
    Core.add(inverseAlpha, fg, result);
    return result;
  }
}
