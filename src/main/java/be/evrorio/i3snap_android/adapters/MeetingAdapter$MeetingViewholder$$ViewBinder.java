/*
 * Connects a meeting row holder to its views: bind finds the title and hours labels by id in the
 * row view and casts each to its field type, and unbind clears both fields so the holder drops its
 * references to them.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;
import android.widget.TextView;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class MeetingAdapter$MeetingViewholder$$ViewBinder<T extends MeetingAdapter.MeetingViewholder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tv_meeting_title, "field 'tv_meeting_title'");
		target.tv_meeting_title = finder.castView(view, R.id.tv_meeting_title, "field 'tv_meeting_title'");
		view = finder.findRequiredView(source, R.id.tv_meeting_hours, "field 'tv_meeting_hours'");
		target.tv_meeting_hours = finder.castView(view, R.id.tv_meeting_hours, "field 'tv_meeting_hours'");
	}

	@Override public void unbind(T target) {
		target.tv_meeting_title = null;
		target.tv_meeting_hours = null;
	}
}
