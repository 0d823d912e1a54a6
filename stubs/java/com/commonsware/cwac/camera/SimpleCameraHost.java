// Stand-in for the CWAC-Camera library (com.commonsware.cwac.camera): the default CameraHost, back
// camera; the app's host saves the pictures itself.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

public class SimpleCameraHost implements CameraHost {

    public SimpleCameraHost(Context _ctxt) {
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
    }

    @Override
    public void onCameraFail(FailureReason reason) {
        Log.e("SimpleCameraHost", "Camera access failed: " + reason);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
