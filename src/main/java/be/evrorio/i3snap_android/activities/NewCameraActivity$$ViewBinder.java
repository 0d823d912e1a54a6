/*
 * Connects a NewCameraActivity's views to its fields and click handlers through ButterKnife's
 * Finder. bind looks up each view by resource id and stores the two field views on the target. It
 * also gives each of the three views a DebouncingOnClickListener that forwards taps to the
 * activity. unbind clears only those two fields. Each lookup passes a description naming the field
 * and method, so a view missing from the layout can be reported by what needed it.
 */
package be.evrorio.i3snap_android.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NewCameraActivity$$ViewBinder<T extends be.evrorio.i3snap_android.activities.NewCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click handler for the same id.
    view = finder.findRequiredView(source, R.id.fl_camera_holder, "field 'fl_camera_holder' and method 'onCameraFocusTap'");
    target.fl_camera_holder = finder.castView(view, R.id.fl_camera_holder, "field 'fl_camera_holder'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCameraFocusTap(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_take_picture, "field 'imgTakePicture' and method 'onCameraClick'");
    target.imgTakePicture = finder.castView(view, R.id.ll_take_picture, "field 'imgTakePicture'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        // The tapped view is not passed on, because onCameraClick takes no argument.
        @Override public void doClick(View p0) {
          target.onCameraClick();
        }
      });
    // img_close gets a listener but no field, which is why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.img_close, "method 'onClose'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClose(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.fl_camera_holder = null;
    target.imgTakePicture = null;
  }
}
