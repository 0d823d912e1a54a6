/*
 * Connects views in the CameraActivity2 layout to its fields and click handlers. bind looks up
 * each required view by id, assigns the camera and capture-button fields, and attaches debounced
 * click listeners that call onCameraClick and onClose. unbind clears the two fields so the
 * activity no longer holds those views.
 */
package be.evrorio.i3snap_android.activities;

import android.view.View;
import android.widget.LinearLayout;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.cameraview.CameraView;

public class CameraActivity2$$ViewBinder<T extends CameraActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera, "field 'cameraView'");
    target.cameraView = finder.castView(view, R.id.camera, "field 'cameraView'");
    // One lookup serves both the imgTakePicture field and the onCameraClick listener, so the same
    // view instance gets both.
    view = finder.findRequiredView(source, R.id.ll_take_picture, "field 'imgTakePicture' and method 'onCameraClick'");
    target.imgTakePicture = finder.castView(view, R.id.ll_take_picture, "field 'imgTakePicture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    view = finder.findRequiredView(source, R.id.img_close, "method 'onClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClose(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.cameraView = null;
    target.imgTakePicture = null;
  }
}
