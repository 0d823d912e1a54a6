/*
 * Binds an AddKeywordFragment's four views from its inflated layout into the fragment's fields,
 * and clears them again on unbind. Each view is first found by id through the ButterKnife finder
 * and then cast to the field's type. The quoted field name is the text the finder uses when it
 * reports a missing or mismatched view.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class AddKeywordFragment$$ViewBinder<T extends AddKeywordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_keywords, "field 'rv_keywords'");
    target.rv_keywords = finder.castView(view, R.id.rv_keywords, "field 'rv_keywords'");
    view = finder.findRequiredView(source, R.id.fabKeyword, "field 'fabKeyword'");
    target.fabKeyword = finder.castView(view, R.id.fabKeyword, "field 'fabKeyword'");
    view = finder.findRequiredView(source, R.id.btn_save_chosen_keywords, "field 'btn_save_chosen'");
    target.btn_save_chosen = finder.castView(view, R.id.btn_save_chosen_keywords, "field 'btn_save_chosen'");
    view = finder.findRequiredView(source, R.id.keyword_message, "field 'tv_keyword_message'");
    target.tv_keyword_message = finder.castView(view, R.id.keyword_message, "field 'tv_keyword_message'");
  }

  /**
   * Setting the fields to null lets the old views be released after the fragment's view is
   * destroyed. bind must run again before any of these fields is used.
   */
  @Override public void unbind(T target) {
    target.rv_keywords = null;
    target.fabKeyword = null;
    target.btn_save_chosen = null;
    target.tv_keyword_message = null;
  }
}
