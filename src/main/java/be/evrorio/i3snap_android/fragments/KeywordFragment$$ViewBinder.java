/*
 * Connects a keyword list fragment to three views of its layout by id. bind finds each required
 * view in source, casts it to the field's type and stores it, and unbind sets the same three
 * fields back to null. No listeners are attached here.
 */
package be.evrorio.i3snap_android.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class KeywordFragment$$ViewBinder<T extends KeywordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_keywords, "field 'rv_keywords'");
    target.rv_keywords = finder.castView(view, R.id.rv_keywords, "field 'rv_keywords'");
    view = finder.findRequiredView(source, R.id.fabKeyword, "field 'fabKeyword'");
    target.fabKeyword = finder.castView(view, R.id.fabKeyword, "field 'fabKeyword'");
    // The layout id keyword_message fills the field tv_keyword_message; the names differ, so both
    // must change together.
    view = finder.findRequiredView(source, R.id.keyword_message, "field 'tv_keyword_message'");
    target.tv_keyword_message = finder.castView(view, R.id.keyword_message, "field 'tv_keyword_message'");
  }

  @Override public void unbind(T target) {
    target.rv_keywords = null;
    target.fabKeyword = null;
    target.tv_keyword_message = null;
  }
}
