/*
 * Wires the two image views of a slide row into its holder. bind looks up iv_drag and iv_slide in
 * the source, casts each to ImageView and stores it in the holder's field. unbind sets both fields
 * back to null.
 */
package be.evrorio.i3snap_android.adapters;

import android.view.View;
import android.widget.ImageView;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class PresentationImageAdapter$SlideViewholder$$ViewBinder<T extends PresentationImageAdapter.SlideViewholder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_drag, "field 'iv_drag'");
        target.iv_drag = (ImageView) finder.castView(view, R.id.iv_drag, "field 'iv_drag'");
        view = finder.findRequiredView(source, R.id.iv_slide, "field 'iv_slide'");
        target.iv_slide = (ImageView) finder.castView(view, R.id.iv_slide, "field 'iv_slide'");
    }

    @Override public void unbind(T target) {
        target.iv_drag = null;
        target.iv_slide = null;
    }
}
