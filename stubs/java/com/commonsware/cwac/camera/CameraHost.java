// Stand-in for the CWAC-Camera library (com.commonsware.cwac.camera): the host a CameraFragment
// reports to. Only the members the app calls or overrides.
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public interface CameraHost extends Camera.AutoFocusCallback {

    enum FailureReason {
        NO_CAMERAS_REPORTED, UNKNOWN
    }

    void saveImage(PictureTransaction xact, byte[] image);

    void onCameraFail(FailureReason reason);

    boolean useSingleShotMode();
}
