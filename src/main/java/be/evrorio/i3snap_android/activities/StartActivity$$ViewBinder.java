/*
 * Binds StartActivity's logo, title and moving layout by resource id to the activity's fields.
 * Each lookup names its field, so a view missing from the layout is reported by name.
 */
package be.evrorio.i3snap_android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class StartActivity$$ViewBinder<T extends be.evrorio.i3snap_android.activities.StartActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_startlogo, "field 'iv_startlogo'");
    target.iv_startlogo = finder.castView(view, R.id.iv_startlogo, "field 'iv_startlogo'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.ll_moving, "field 'll_moving'");
    target.ll_moving = finder.castView(view, R.id.ll_moving, "field 'll_moving'");
  }

  /**
   * Nulls all three fields so the activity no longer references the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.iv_startlogo = null;
    target.tv_title = null;
    target.ll_moving = null;
  }
}
