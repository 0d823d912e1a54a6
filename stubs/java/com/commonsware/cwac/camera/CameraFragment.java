// Stand-in for the CWAC-Camera library (com.commonsware.cwac.camera): a fragment that shows the
// camera preview and takes pictures for its CameraHost. The "camera" sees the JPEG file named by the
// system property camera.image: a shot delivers that file's bytes; without a readable file the camera
// fails to open and the host gets onCameraFail(NO_CAMERAS_REPORTED).
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {

    private CameraHost host;
    private FrameLayout preview;
    private volatile File image;
    private volatile boolean inPreview;

    public void setCameraHost(CameraHost host) {
        this.host = host;
    }

    public CameraHost getCameraHost() {
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new FrameLayout(getActivity());
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        File file = new File(System.getProperty("camera.image", ""));
        preview.removeAllViews();
        if (!file.canRead()) {
            host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        ImageView view = new ImageView(getActivity());
        view.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
        preview.addView(view);
        image = file;
        inPreview = true;
    }

    @Override
    public void onPause() {
        inPreview = false;
        image = null;
        super.onPause();
    }

    public boolean isAutoFocusAvailable() {
        return inPreview;
    }

    public void autoFocus() {
        preview.post(new Runnable() {
            @Override
            public void run() {
                // Always reports a successful focus and passes no Camera object, whereas the
                // library passes on the camera's own focus result.
                host.onAutoFocus(true, null);
            }
        });
    }

    public void takePicture(final PictureTransaction xact) {
        // When preview has not started, this only logs a warning and returns, and the
        // transaction's host hears nothing; CWAC-Camera's takePicture throws an
        // IllegalStateException in that case.
        if (!inPreview) {
            Log.w("CameraFragment", "takePicture: preview mode must have started before you can take a picture");
            return;
        }
        inPreview = false;
        final File file = image;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(data);
                } catch (IOException e) {
                    xact.host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
                    return;
                }
                if (xact.needByteArray) xact.host.saveImage(xact, data);
                if (!xact.host.useSingleShotMode() && image == file) inPreview = true;
            }
        }).start();
    }
}
