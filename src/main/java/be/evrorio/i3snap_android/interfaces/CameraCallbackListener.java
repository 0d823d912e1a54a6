/*
 * Declares a single callback that hands a Bitmap to the implementer.
 */
package be.evrorio.i3snap_android.interfaces;

import android.graphics.Bitmap;

public interface CameraCallbackListener {
    public void usePicture(Bitmap bitmap);
}
