/*
 * Connects an edit-image fragment to the views of its inflated layout. bind looks up each required
 * view in source by id, casts it to the type of the matching target field and stores it, and hooks
 * two of those views to the fragment's openEffects and save methods. unbind clears the same seven
 * fields. bind must run after the layout exists and before any of these fields are read.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.michaldrabik.tapbarmenulib.TapBarMenu;

public class EditImageFragment$$ViewBinder<T extends EditImageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in that error, so a layout missing any of these ids fails here at once rather than
    // later with a null field.
    view = finder.findRequiredView(source, R.id.fl_cropped_preview, "field 'fl_cropped_preview'");
    target.fl_cropped_preview = finder.castView(view, R.id.fl_cropped_preview, "field 'fl_cropped_preview'");
    view = finder.findRequiredView(source, R.id.tapBarMenu, "field 'tapBarMenu' and method 'openEffects'");
    target.tapBarMenu = finder.castView(view, R.id.tapBarMenu, "field 'tapBarMenu'");
    // A debouncing listener drops further clicks until the main thread has handled the first one,
    // so a fast double tap toggles the menu only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openEffects();
      }
    });
    view = finder.findRequiredView(source, R.id.croppedImageView, "field 'croppedImageView'");
    target.croppedImageView = finder.castView(view, R.id.croppedImageView, "field 'croppedImageView'");
    view = finder.findRequiredView(source, R.id.iv_filter, "field 'iv_filter'");
    target.iv_filter = finder.castView(view, R.id.iv_filter, "field 'iv_filter'");
    view = finder.findRequiredView(source, R.id.iv_rotate, "field 'iv_rotate'");
    target.iv_rotate = finder.castView(view, R.id.iv_rotate, "field 'iv_rotate'");
    // The view with id iv_save_image is stored in the field save_picture; renaming either side
    // must keep this pairing in step with the fragment's Bind annotation.
    view = finder.findRequiredView(source, R.id.iv_save_image, "field 'save_picture' and method 'save'");
    target.save_picture = finder.castView(view, R.id.iv_save_image, "field 'save_picture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.seek_colorscale, "field 'seek_colorScale'");
    target.seek_colorScale = finder.castView(view, R.id.seek_colorscale, "field 'seek_colorScale'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.fl_cropped_preview = null;
    target.tapBarMenu = null;
    target.croppedImageView = null;
    target.iv_filter = null;
    target.iv_rotate = null;
    target.save_picture = null;
    target.seek_colorScale = null;
  }
}
