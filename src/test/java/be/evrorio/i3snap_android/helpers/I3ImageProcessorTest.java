/*
 * Runs I3ImageProcessor on synthetic bitmaps: finding a light quadrilateral on a dark ground,
 * cropping to it, and the post effects. processImage returns an AGKQuad whose points come in tl,
 * tr, br, bl order, and cropImage takes that quad back. postEffectProcess takes an effect name, a
 * colour scale and a count of quarter turns. It also leaves Prefs "jsonShapes" as a JSON array of
 * shapes in "shape" mode and as an empty string for the other effects. The processor field is
 * built per test instance, and its static block loads the native code first.
 */
package be.evrorio.i3snap_android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import be.evrorio.i3snap_android.models.AGKQuad;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11/J12: board detection, crop and post effects through the native library, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class I3ImageProcessorTest {

  // Its static block loads OpenCV and the native library before any org.opencv class is used.
  private final I3ImageProcessor processor = new I3ImageProcessor();

  private static Bitmap canvas(int w, int h, int ground) {
    // ARGB_8888 keeps full 8-bit channels, so exact colour checks on pixels hold.
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(ground);
    return b;
  }

  private static Paint stroke(int color) {
    Paint p = new Paint();
    p.setColor(color);
    p.setStyle(Paint.Style.STROKE);
    // This 6 px width is what the shape test expects back as strokeWidth, within 2.
    p.setStrokeWidth(6);
    return p;
  }

  private static void near(double expected, double actual, double tolerance) {
    assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= tolerance);
  }

  @Test
  public void findsTheBoardAndCropsItToItsSize() throws Exception {
    Bitmap photo = canvas(400, 300, 0xff202020);
    // The corners follow the order of quad.getPoints(), so point i is compared with c[2i] and
    // c[2i+1]; the shape is deliberately not a rectangle.
    float[] c = {60, 40, 330, 55, 350, 260, 40, 240}; // tl, tr, br, bl
    Path board = new Path();
    board.moveTo(c[0], c[1]);
    for (int i = 2; i < 8; i += 2) board.lineTo(c[i], c[i + 1]);
    board.close();
    Paint fill = new Paint();
    fill.setColor(0xffe0e0e0);
    new Canvas(photo).drawPath(board, fill);

    AGKQuad quad = processor.processImage(photo);
    for (int i = 0; i < 4; i++) {
      near(c[2 * i], quad.getPoints()[i].x, 3);
      near(c[2 * i + 1], quad.getPoints()[i].y, 3);
    }

    Bitmap cropped = processor.cropImage(photo, quad);
    // The expected width is the longer of the top and bottom edges. With the drawn corners, the
    // top is hypot(270, 15) ≈ 270.4 and the bottom is hypot(310, 20) ≈ 310.6, so about 311.
    double w = Math.max(Math.hypot(quad.tr.x - quad.tl.x, quad.tr.y - quad.tl.y),
        Math.hypot(quad.br.x - quad.bl.x, quad.br.y - quad.bl.y));
    // The height is the longer side edge in the same way: left hypot(20, 200) ≈ 201.0, right
    // hypot(20, 205) ≈ 206.0.
    double h = Math.max(Math.hypot(quad.bl.x - quad.tl.x, quad.bl.y - quad.tl.y),
        Math.hypot(quad.br.x - quad.tr.x, quad.br.y - quad.tr.y));
    assertEquals(Math.round(w), cropped.getWidth());
    assertEquals(Math.round(h), cropped.getHeight());
    // Pixels 10 px inside two opposite corners must carry the 0xe0 board fill, not the 0x20
    // ground, so the crop holds only the board.
    assertEquals(0xe0, Color.red(cropped.getPixel(10, 10)));
    assertEquals(0xe0, Color.red(cropped.getPixel(cropped.getWidth() - 10, cropped.getHeight() - 10)));

    // No board: the whole picture.
    quad = processor.processImage(canvas(80, 60, Color.WHITE));
    // When no board is found, the quad is the whole picture's corners, in the same tl, tr, br, bl
    // order.
    assertEquals("{0.0, 0.0} {80.0, 0.0} {80.0, 60.0} {0.0, 60.0}", quad.print());
  }

  @Test
  public void quarterTurnsRotateClockwise() throws Exception {
    Bitmap picture = canvas(40, 20, Color.WHITE);
    // The red marker at the top left shows where the picture ends up after rotation.
    picture.setPixel(0, 0, Color.RED);

    // One quarter turn makes the 40×20 picture 20×40, and the top-left marker lands at the top
    // right, (19, 0), which means a clockwise turn.
    Bitmap quarter = processor.postEffectProcess(picture, "original", 0f, 1);
    assertEquals(20, quarter.getWidth());
    assertEquals(40, quarter.getHeight());
    assertEquals(Color.RED, quarter.getPixel(19, 0));

    // Two turns put the marker at the bottom right, (39, 19).
    Bitmap half = processor.postEffectProcess(picture, "original", 0f, 2);
    assertEquals(40, half.getWidth());
    assertEquals(Color.RED, half.getPixel(39, 19));
    // Reading with a null default checks that the key is written as an empty string, not left
    // missing.
    assertEquals("", Prefs.getString("jsonShapes", null));
  }

  @Test
  public void shapeModeTurnsStrokesIntoPenShapesOfTheirColour() throws Exception {
    Bitmap board = canvas(200, 120, 0xfff0f0f0);
    Canvas canvas = new Canvas(board);
    // Two strokes in distinct colours, a red line and a blue circle, should give exactly two
    // shapes.
    canvas.drawLine(20, 30, 90, 90, stroke(0xffd01818));
    canvas.drawCircle(150, 60, 30, stroke(0xff1818d0));

    processor.postEffectProcess(board, "shape", 0f, 0);
    JsonArray shapes = new JsonParser().parse(Prefs.getString("jsonShapes", "")).getAsJsonArray();
    assertEquals(2, shapes.size());
    boolean red = false, blue = false;
    for (int i = 0; i < 2; i++) {
      // Each shape carries its pen data under data.attributes: stroke colour, strokeWidth and
      // allPoints.
      JsonObject a = shapes.get(i).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
      int color = Color.parseColor(a.get("stroke").getAsString());
      // The loose thresholds accept any strongly red or strongly blue stroke colour, since the
      // detected colour need not match exactly.
      red |= Color.red(color) > 150 && Color.green(color) < 90 && Color.blue(color) < 90;
      blue |= Color.blue(color) > 150 && Color.red(color) < 90 && Color.green(color) < 90;
      near(6, a.get("strokeWidth").getAsDouble(), 2);
      assertTrue(a.getAsJsonArray("allPoints").size() > 2);
    }
    assertTrue(red && blue);

    // The lowest colour scale leaves gray strokes.
    processor.postEffectProcess(board, "shape", -1f, 0);
    shapes = new JsonParser().parse(Prefs.getString("jsonShapes", "")).getAsJsonArray();
    int color = Color.parseColor(shapes.get(0).getAsJsonObject().getAsJsonObject("data")
        .getAsJsonObject("attributes").get("stroke").getAsString());
    near(Color.red(color), Color.blue(color), 2);
  }

  @Test
  public void textModeWhitensTheGround() throws Exception {
    Bitmap board = canvas(120, 80, 0xffc0c4c0);
    new Canvas(board).drawLine(20, 40, 100, 40, stroke(0xff101010));

    Bitmap text = processor.postEffectProcess(board, "text", 0f, 0);
    // A ground pixel away from the line turns pure white, while the middle of the dark line at
    // (60, 40) stays dark.
    assertEquals(Color.WHITE, text.getPixel(10, 10));
    assertTrue(Color.red(text.getPixel(60, 40)) < 60);
    assertEquals("", Prefs.getString("jsonShapes", null));
  }
}
