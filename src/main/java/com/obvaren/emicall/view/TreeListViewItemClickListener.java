/*
 * Passes each list item click to the list's tree adapter together with the clicked row's tag. The
 * list installs this listener only while its handleTrackballPress setting is on.
 */
package com.obvaren.emicall.view;

import android.view.View;
import android.widget.AdapterView;

final class TreeListViewItemClickListener implements AdapterView.OnItemClickListener {

    TreeListViewItemClickListener(TreeListView treeListView1) {
        treeListView = treeListView1;
    }

    final TreeListView treeListView;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        treeListView.treeAdapter.handleItemClick(view, view.getTag());
    }
}
