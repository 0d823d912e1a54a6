package be.evrorio.i3snap_android.fragments;

import com.commonsware.cwac.camera.CameraFragment;

/**
 * The camera preview of NewCameraActivity; the activity sets its CameraHost.
 */
public class CustomCameraFragment extends CameraFragment {

    public static CustomCameraFragment newInstance() {
        return new CustomCameraFragment();
    }
}
