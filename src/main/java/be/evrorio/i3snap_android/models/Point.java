package be.evrorio.i3snap_android.models;

/**
 * A point of a pen shape; the native library builds it with Point(double, double).
 */
public class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
