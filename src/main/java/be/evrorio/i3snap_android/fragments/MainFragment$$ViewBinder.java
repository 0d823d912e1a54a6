/*
 * Wires MainFragment's two tab layouts, their icons and labels, and the add button to the views
 * with matching ids in an inflated layout. It also clears those fields again when unbinding.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each view is looked up by id and cast to its field's type; the quoted field name only labels
    // the error thrown when a required view is missing from the layout.
    View view;
    view = finder.findRequiredView(source, R.id.llTab1, "field 'llTab1'");
    target.llTab1 = finder.castView(view, R.id.llTab1, "field 'llTab1'");
    view = finder.findRequiredView(source, R.id.llTab2, "field 'llTab2'");
    target.llTab2 = finder.castView(view, R.id.llTab2, "field 'llTab2'");
    view = finder.findRequiredView(source, R.id.imgTab1, "field 'imgTab1'");
    target.imgTab1 = finder.castView(view, R.id.imgTab1, "field 'imgTab1'");
    view = finder.findRequiredView(source, R.id.imgTab2, "field 'imgTab2'");
    target.imgTab2 = finder.castView(view, R.id.imgTab2, "field 'imgTab2'");
    view = finder.findRequiredView(source, R.id.txtTab1, "field 'txtTab1'");
    target.txtTab1 = finder.castView(view, R.id.txtTab1, "field 'txtTab1'");
    view = finder.findRequiredView(source, R.id.txtTab2, "field 'txtTab2'");
    target.txtTab2 = finder.castView(view, R.id.txtTab2, "field 'txtTab2'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
  }

  @Override
  public void unbind(T target) {
    target.llTab1 = null;
    target.llTab2 = null;
    target.imgTab1 = null;
    target.imgTab2 = null;
    target.txtTab1 = null;
    target.txtTab2 = null;
    target.fab = null;
  }
}
