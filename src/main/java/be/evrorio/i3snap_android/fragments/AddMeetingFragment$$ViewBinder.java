/*
 * Binds an AddMeetingFragment's meetings list and its error message view by id from the inflated
 * layout, casting each to its field's type. It sets both fields back to null on unbind. The quoted
 * field name is the text the finder uses if a view is missing or has the wrong type.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class AddMeetingFragment$$ViewBinder<T extends AddMeetingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_meetings, "field 'rv_meetings'");
    target.rv_meetings = finder.castView(view, R.id.rv_meetings, "field 'rv_meetings'");
    view = finder.findRequiredView(source, R.id.tv_meeting_error_message, "field 'tv_meeting_error_message'");
    target.tv_meeting_error_message = finder.castView(view, R.id.tv_meeting_error_message, "field 'tv_meeting_error_message'");
  }

  /**
   * The views can be released after the view is destroyed; bind must run again before the fields
   * are used.
   */
  @Override public void unbind(T target) {
    target.rv_meetings = null;
    target.tv_meeting_error_message = null;
  }
}
