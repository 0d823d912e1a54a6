/*
 * Connects a PeopleViewHolder to its row layout. bind looks up the email text, the name text and
 * the invite-error image by id in the source view and stores each in the holder's field, and
 * unbind sets those three fields back to null.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class PeopleAdapter$PeopleViewHolder$$ViewBinder<T extends PeopleAdapter.PeopleViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, quoting the field text in its message, so a
    // layout lacking any of these views fails at bind time.
    view = finder.findRequiredView(source, R.id.tv_people_email, "field 'tv_people_email'");
    target.tv_people_email = finder.castView(view, R.id.tv_people_email, "field 'tv_people_email'");
    view = finder.findRequiredView(source, R.id.tv_people_name, "field 'tv_people_name'");
    target.tv_people_name = finder.castView(view, R.id.tv_people_name, "field 'tv_people_name'");
    view = finder.findRequiredView(source, R.id.iv_error_invite, "field 'iv_error_invite'");
    target.iv_error_invite = finder.castView(view, R.id.iv_error_invite, "field 'iv_error_invite'");
  }

  @Override public void unbind(T target) {
    target.tv_people_email = null;
    target.tv_people_name = null;
    target.iv_error_invite = null;
  }
}
