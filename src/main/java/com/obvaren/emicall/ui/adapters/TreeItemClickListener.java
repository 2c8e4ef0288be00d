/*
 * Passes a click on a tree row's indicator image to the adapter, together with the view's tag,
 * which bindItemView sets to the node id.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class TreeItemClickListener implements View.OnClickListener
{
  final TreeListAdapter adapter;
  
  TreeItemClickListener(TreeListAdapter adapter)
  {
    this.adapter = adapter;
  }

  public final void onClick(View view)
  {
    Object tag = view.getTag();
    this.adapter.onItemTagClicked(view, tag);
  }
}
