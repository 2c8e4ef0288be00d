/*
 * Hides the soft keyboard and the letter overlay when the user starts dragging a contacts list.
 * Every scroll state change is logged.
 */
package com.obvaren.emicall.ui;

import android.widget.AbsListView;

import com.obvaren.emicall.utils.Logger;

final class ContactsScrollListener implements AbsListView.OnScrollListener {

    final ContactsFragment fragment;

    ContactsScrollListener(ContactsFragment contactsfragment) {
        fragment = contactsfragment;
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        Logger.info("ContactsFragment", (new StringBuilder("onScrollStateChanged()..., scrollState:")).append(scrollState).toString());
        switch (scrollState) {
            case 0:
            default:
                break;

            // State 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL. Idle (0) and fling (2) change
            // nothing.
            case 1:
                fragment.hideInputMethod(fragment.edSeachContacts);
                fragment.letterListView.hideOverlay();
                break;

            case 2:
                break;
        }
    }

    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
    }
}
