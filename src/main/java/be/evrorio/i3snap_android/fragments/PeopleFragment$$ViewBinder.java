/*
 * Connects PeopleFragment's view fields and click handlers to the views of an inflated layout, and
 * later releases those fields. bind looks up each id under source through the finder, casts the
 * view to the field's type and assigns it. For the four clickable ids it also installs listeners
 * that call a method on the fragment. unbind nulls the same nine fields so the fragment no longer
 * holds on to views. The click listeners stay attached to the views.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PeopleFragment$$ViewBinder<T extends be.evrorio.i3snap_android.fragments.PeopleFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.rv_people, "field 'rv_people'");
    target.rv_people = finder.castView(view, R.id.rv_people, "field 'rv_people'");
    view = finder.findRequiredView(source, R.id.switch_live_sharing, "field 'switch_live_sharing'");
    target.switch_live_sharing = finder.castView(view, R.id.switch_live_sharing, "field 'switch_live_sharing'");
    view = finder.findRequiredView(source, R.id.tv_livesharingCode, "field 'tv_livesharingcode'");
    target.tv_livesharingcode = finder.castView(view, R.id.tv_livesharingCode, "field 'tv_livesharingcode'");
    view = finder.findRequiredView(source, R.id.ll_share_code, "field 'll_share_code' and method 'openBrowser'");
    target.ll_share_code = finder.castView(view, R.id.ll_share_code, "field 'll_share_code'");
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a burst of taps
    // runs openBrowser once instead of once per tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.openBrowser();
        }
      });
    // Both this label and the share-code row above open the same browser page.
    view = finder.findRequiredView(source, R.id.go_to_url, "field 'tv_go_toUrl' and method 'openBrowser'");
    target.tv_go_toUrl = finder.castView(view, R.id.go_to_url, "field 'tv_go_toUrl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.openBrowser();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_go_to, "field 'll_go_to'");
    target.ll_go_to = finder.castView(view, R.id.ll_go_to, "field 'll_go_to'");
    view = finder.findRequiredView(source, R.id.share_code_with_others, "field 'll_share_code_with_others' and method 'shareCodeWithOther'");
    target.ll_share_code_with_others = finder.castView(view, R.id.share_code_with_others, "field 'll_share_code_with_others'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.shareCodeWithOther();
        }
      });
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    // The divider fields are plain View, so no cast is needed; they are only shown or hidden.
    target.divider = view;
    view = finder.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.divider2 = view;
    // add_person is bound only for its click handler; the fragment keeps no field for it.
    view = finder.findRequiredView(source, R.id.add_person, "method 'addPerson'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.addPerson();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared here; any use of them after this, before bind runs again, sees null.
    target.rv_people = null;
    target.switch_live_sharing = null;
    target.tv_livesharingcode = null;
    target.ll_share_code = null;
    target.tv_go_toUrl = null;
    target.ll_go_to = null;
    target.ll_share_code_with_others = null;
    target.divider = null;
    target.divider2 = null;
  }
}
