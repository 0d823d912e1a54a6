package be.evrorio.i3snap_android.models;

/**
 * A colour of a pen shape; the native library builds it with Scalar(double, double, double).
 */
public class Scalar {

    public double v0;
    public double v1;
    public double v2;

    public Scalar(double v0, double v1, double v2) {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
    }
}
