// Stand-in for the TapBarMenu library (com.michaldrabik.tapbarmenulib): a bar whose child icons show
// only while it is open; closed, it is a plain button-sized bar.
package com.michaldrabik.tapbarmenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TapBarMenu extends LinearLayout {

    private boolean opened;

    public TapBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showIcons();
    }

    public void toggle() {
        opened = !opened;
        showIcons();
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
        showIcons();
    }

    private void showIcons() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(opened ? View.VISIBLE : View.GONE);
    }
}
