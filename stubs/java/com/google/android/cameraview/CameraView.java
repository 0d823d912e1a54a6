// Stand-in for the camera device behind Google's CameraView library (com.google.android.cameraview).
// The "camera" sees the JPEG file named by the system property camera.image: start() opens it and
// shows it as the preview, takePicture() delivers that file's bytes. Without a readable file no camera
// opens (the library's callbacks have no failure report): no onCameraOpened, and no picture is taken.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private File image;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        File file = new File(System.getProperty("camera.image", ""));
        removeAllViews();
        if (!file.canRead()) {
            TextView text = new TextView(getContext());
            text.setText("No camera (camera.image names no readable file)");
            addView(text);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        ImageView preview = new ImageView(getContext());
        preview.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
        addView(preview);
        image = file;
        for (Callback callback : callbacks) callback.onCameraOpened(this);
    }

    public void stop() {
        if (image == null) return;
        image = null;
        for (Callback callback : callbacks) callback.onCameraClosed(this);
    }

    public void takePicture() {
        if (image == null) {
            Log.w("CameraView", "takePicture: the camera is not open");
            return;
        }
        final byte[] data = new byte[(int) image.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
            in.readFully(data);
        } catch (IOException e) {
            Log.w("CameraView", "takePicture", e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) callback.onPictureTaken(CameraView.this, data);
            }
        });
    }
}
