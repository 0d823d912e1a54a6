/*
 * Fills PresentationFragment's RecyclerView field from the view with id rv_presentations, failing
 * if the layout lacks it, and sets the field to null again on unbind.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class PresentationFragment$$ViewBinder<T extends PresentationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_presentations, "field 'rv_presentations'");
    target.rv_presentations = finder.castView(view, R.id.rv_presentations, "field 'rv_presentations'");
  }

  @Override
  public void unbind(T target) {
    target.rv_presentations = null;
  }
}
