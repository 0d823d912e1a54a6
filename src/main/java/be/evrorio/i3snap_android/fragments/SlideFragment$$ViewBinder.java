/*
 * Connects the five view fields of SlideFragment to views in its inflated layout, and later
 * disconnects them. bind looks up each view by its resource id through the Finder and casts it to
 * the field's type. unbind sets the same five fields back to null, so the fragment keeps no views
 * once its view is gone.
 */
package be.evrorio.i3snap_android.fragments;

import android.view.View;

import be.evrorio.i3snap_android.R;

import butterknife.ButterKnife;

public class SlideFragment$$ViewBinder<T extends SlideFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView is ButterKnife's lookup for required views, so a missing id in the
        // layout is an error rather than a null field.
        view = finder.findRequiredView(source, R.id.rv_slides, "field 'rv_slides'");
        target.rv_slides = finder.castView(view, R.id.rv_slides, "field 'rv_slides'");
        view = finder.findRequiredView(source, R.id.ll_slides, "field 'll_slides'");
        target.ll_slides = finder.castView(view, R.id.ll_slides, "field 'll_slides'");
        view = finder.findRequiredView(source, R.id.fab_slides, "field 'fab_slides'");
        target.fab_slides = finder.castView(view, R.id.fab_slides, "field 'fab_slides'");
        view = finder.findRequiredView(source, R.id.fab_slides2, "field 'fab_slides2'");
        target.fab_slides2 = finder.castView(view, R.id.fab_slides2, "field 'fab_slides2'");
        // The field name differs from its id: tv_slideMessage is bound to R.id.slide_message.
        view = finder.findRequiredView(source, R.id.slide_message, "field 'tv_slideMessage'");
        target.tv_slideMessage = finder.castView(view, R.id.slide_message, "field 'tv_slideMessage'");
    }

    @Override public void unbind(T target) {
        target.rv_slides = null;
        target.ll_slides = null;
        target.fab_slides = null;
        target.fab_slides2 = null;
        target.tv_slideMessage = null;
    }
}
