/*
 * Connects a keyword row holder to its views: bind finds the keyword label and the check-mark
 * image by id in the row view and casts each to its field type, and unbind clears both fields to
 * null.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class AddKeywordAdapter$KeywordViewholder$$ViewBinder<T extends AddKeywordAdapter.KeywordViewholder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tv_keyword, "field 'tv_keyword'");
		target.tv_keyword = finder.castView(view, R.id.tv_keyword, "field 'tv_keyword'");
		view = finder.findRequiredView(source, R.id.iv_checked, "field 'iv_checked'");
		target.iv_checked = finder.castView(view, R.id.iv_checked, "field 'iv_checked'");
	}

	@Override public void unbind(T target) {
		target.tv_keyword = null;
		target.iv_checked = null;
	}
}
