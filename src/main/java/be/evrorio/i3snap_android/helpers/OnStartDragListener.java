package be.evrorio.i3snap_android.helpers;

import android.support.v7.widget.RecyclerView;

/**
 * Long-press drag is disabled in SimpleItemTouchHelperCallback, so a drag must be requested
 * explicitly.
 */
public interface OnStartDragListener {

  /**
   * Called when a view is requesting a start of a drag.
   *
   * @param viewHolder The holder of the view to drag.
   */
  void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
