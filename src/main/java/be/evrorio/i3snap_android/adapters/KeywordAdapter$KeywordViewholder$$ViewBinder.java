/*
 * Connects a keyword row holder to its three views: bind looks up the keyword label, the
 * check-mark image and the presentation count label by id in the row view and casts each to its
 * field type; unbind nulls all three.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class KeywordAdapter$KeywordViewholder$$ViewBinder<T extends KeywordAdapter.KeywordViewholder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tv_keyword, "field 'tv_keyword'");
		target.tv_keyword = finder.castView(view, R.id.tv_keyword, "field 'tv_keyword'");
		view = finder.findRequiredView(source, R.id.iv_checked, "field 'iv_checked'");
		target.iv_checked = finder.castView(view, R.id.iv_checked, "field 'iv_checked'");
		// The count label must exist in every layout this holder is bound to, because a required
		// lookup fails the bind when the id is absent.
		view = finder.findRequiredView(source, R.id.tv_count_presentations, "field 'tv_count_presentations'");
		target.tv_count_presentations = finder.castView(view, R.id.tv_count_presentations, "field 'tv_count_presentations'");
	}

	@Override public void unbind(T target) {
		target.tv_keyword = null;
		target.iv_checked = null;
		target.tv_count_presentations = null;
	}
}
