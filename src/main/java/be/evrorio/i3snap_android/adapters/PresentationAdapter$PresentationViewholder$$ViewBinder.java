/*
 * Connects a PresentationViewholder to its row layout. bind finds the name text and the
 * first-slide image by id and stores them in the holder, failing through findRequiredView with the
 * quoted field text if either is absent, and unbind nulls both fields.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class PresentationAdapter$PresentationViewholder$$ViewBinder<T extends PresentationAdapter.PresentationViewholder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_presentation_name, "field 'tv_presentation_name'");
    target.tv_presentation_name = finder.castView(view, R.id.tv_presentation_name, "field 'tv_presentation_name'");
    view = finder.findRequiredView(source, R.id.iv_first_slide, "field 'iv_first_slide'");
    target.iv_first_slide = finder.castView(view, R.id.iv_first_slide, "field 'iv_first_slide'");
  }

  @Override public void unbind(T target) {
    target.tv_presentation_name = null;
    target.iv_first_slide = null;
  }
}
