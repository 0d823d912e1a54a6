/*
 * Connects a footer row holder to its views: bind looks up the new-keyword text field and the save
 * button by id in the row view and casts each to its field type, and unbind sets both fields back
 * to null.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class AddKeywordAdapter$FooterViewHolder$$ViewBinder<T extends AddKeywordAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.et_new_keyword, "field 'et_new_keyword'");
		target.et_new_keyword = finder.castView(view, R.id.et_new_keyword, "field 'et_new_keyword'");
		view = finder.findRequiredView(source, R.id.btn_save_keyword, "field 'btn_save_keyword'");
		target.btn_save_keyword = finder.castView(view, R.id.btn_save_keyword, "field 'btn_save_keyword'");
	}

	@Override public void unbind(T target) {
		target.et_new_keyword = null;
		target.btn_save_keyword = null;
	}
}
