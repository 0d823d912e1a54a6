// Stand-in for the CWAC-Camera library (com.commonsware.cwac.camera): the default CameraHost, back
// camera, pictures saved as JPEG files in the app's pictures directory.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost implements CameraHost {

    private final Context context;

    public SimpleCameraHost(Context _ctxt) {
        context = _ctxt.getApplicationContext();
    }

    protected boolean scanSavedImage() {
        return true;
    }

    protected boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public boolean useSingleShotMode() {
        return false;
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(photo)) {
            fos.write(image);
        } catch (IOException e) {
            Log.e("SimpleCameraHost", "Exception in saveImage", e);
            return;
        }
        if (scanSavedImage()) {
            MediaScannerConnection.scanFile(context, new String[]{photo.getPath()}, new String[]{"image/jpeg"}, null);
        }
    }

    @Override
    public void onCameraFail(FailureReason reason) {
        Log.e("SimpleCameraHost", "Camera access failed: " + reason);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
