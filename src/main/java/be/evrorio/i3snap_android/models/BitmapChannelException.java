/*
 * Checked exception carrying only a message, passed to Exception.
 */
package be.evrorio.i3snap_android.models;

public class BitmapChannelException extends Exception {

    public BitmapChannelException(String message) {
        super(message);
    }
}
