/*
 * Background thread that adds a department node to the fragment's company contacts tree and then
 * expands it. With load set, it first rebuilds fragment.parentGroups from the parent groups of the
 * current group, ending with the root item, and expands from the root. Without load, it expands or
 * collapses the row at position instead. insertContactFlag stays raised for the whole update and
 * is cleared before refreshTree redraws.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DeptTreeLoader extends Thread {
    final CompanyContactsListFragment fragment;
    final ContactItem item;
    final boolean load;
    final int position;

    DeptTreeLoader(CompanyContactsListFragment companycontactslistfragment, String s, boolean flag, ContactItem contactitem, int i) {
        super(s);
        fragment = companycontactslistfragment;
        load = flag;
        item = contactitem;
        position = i;
    }

    @Override
    public final void run() {
        // Does nothing once the fragment is exiting.
        if(!fragment.isExit){
            fragment.insertContactFlag = true;
            if(load) {
                List webGroups = WebGroupInfo.getInstance().getParentGroupList(fragment.currentEsnhead, Integer.valueOf(fragment.currentGroup));
                fragment.parentGroups = new ArrayList();
                for(Iterator iterator = webGroups.iterator(); iterator.hasNext();)
                {
                    WebGroup webgroup = (WebGroup)iterator.next();
                    ContactItem contactitem = new ContactItem();
                    contactitem.n_esnhead = webgroup.n_esnhead;
                    // The group id is stored in n_uid, so each parent group is represented as a
                    // contact item.
                    contactitem.n_uid = webgroup.n_gid;
                    fragment.parentGroups.add(contactitem);
                }

                // The root is appended only when at least one parent exists, which makes it the
                // last entry; with no parents the list stays empty and no expansion happens below.
                if(fragment.parentGroups.size() > 0)
                    fragment.parentGroups.add(fragment.rootItem);
            }
            fragment.addTreeNode(item);
            if(load)
            {
                if(fragment.parentGroups.size() > 0)
                    fragment.expandCurrentDept(fragment.rootItem);
            } else
            {
                fragment.mAdapter.expandOrCollapse(position);
            }
            fragment.insertContactFlag = false;
            fragment.refreshTree();
        }
    }
}
