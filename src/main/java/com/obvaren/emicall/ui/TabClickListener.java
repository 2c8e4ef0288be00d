/*
 * Switches EmiSipHome's bottom tabs. Each click opens one fragment transaction, hides the current
 * fragments, then branches on the clicked view's id for the message, contacts, dialer, application
 * and me tabs. Every branch except the dialer one clears the dialer's typed text, and each branch
 * stops early if the static page index already names its tab. Otherwise it stores the index in
 * both the static page and the instance's page1, puts that tab's fragment into the content area
 * and commits. It then sets the visibility of the two tab bars, checks its own tab button and
 * unchecks the others named in that branch. The static page is shared by every instance of the
 * home screen.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.messages.MessageListFragment;

final class TabClickListener implements android.view.View.OnClickListener {

    final EmiSipHome home;

    TabClickListener(EmiSipHome emiSipHome) {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view)
    {
        FragmentTransaction fragmenttransaction;
        // Each early break skips the commit, so on a repeat click this transaction, including the
        // hide step, is never committed.
        fragmenttransaction = home.getSupportFragmentManager().beginTransaction();
        home.hideFragments(fragmenttransaction);
        switch (view.getId()) {
        case R.id.iv_tab_message:
            if (home.dialerFrag != null) {
                home.dialerFrag.wipeText();
            }
            // A repeat click on the current tab hides the dialer bar, when the dialer tab exists,
            // and does nothing more.
            if (EmiSipHome.page == 0) {
                if (home.dialerTab != null) {
                    home.tab_dialer.setVisibility(View.GONE);
                }
                break;
            }
            EmiSipHome.page = 0;
            home.page1 = 0;
            if (home.messageFrag == null) {
                home.messageFrag = new MessageListFragment();
            } else if (!home.messageFrag.isAdded()) {
                fragmenttransaction.replace(R.id.content, home.messageFrag);
            }
            // commitAllowingStateLoss commits even after the activity has saved its state; in that
            // case the change can be lost when the saved state is restored.
            fragmenttransaction.commitAllowingStateLoss();
            home.tab_calllog.setVisibility(View.VISIBLE);
            home.tab_dialer.setVisibility(View.GONE);
            home.calllogTab.setChecked(false);
            home.dialerTab.setChecked(false);
            home.contatctTab.setChecked(false);
            home.applicationTab.setChecked(false);
            home.messageTab.setChecked(true);
            home.meTab.setChecked(false);
            // When no missed calls are left, the status notification is cancelled and
            // "delete_action" is broadcast.
            if (NotificationHelper.missedCallCount == 0) {
                NotificationHelper.getInstance(home).cancelStatusNotification();
                home.sendBroadcast(new Intent("delete_action"));
            }
            break;
        case R.id.iv_tab_contacts:
            if (home.dialerFrag != null) {
                home.dialerFrag.wipeText();
            }
            if (EmiSipHome.page == 1) {
                if (home.dialerTab != null) {
                    home.tab_dialer.setVisibility(View.GONE);
                }
                break;
            }
            // increaseCFragment runs only when the instance's own page1 was not already contacts,
            // and page1 can differ from the shared static page.
            if (home.page1 != 1) {
                home.increaseCFragment();
            }
            EmiSipHome.page = 1;
            home.page1 = 1;
            if (home.contactFrag == null) {
                home.contactFrag = (new ContactsFragment());
            } else if (!home.contactFrag.isAdded()) {
                fragmenttransaction.replace(R.id.content, home.contactFrag);
            }
            fragmenttransaction.commitAllowingStateLoss();
            home.tab_calllog.setVisibility(View.VISIBLE);
            home.tab_dialer.setVisibility(View.GONE);
            // Opening contacts hides the call button and shows the message, contacts, application
            // and me tabs, undoing the dialer's registered layout.
            home.ivCall.setVisibility(View.GONE);
            home.rlMessage.setVisibility(View.VISIBLE);
            home.rlContacts.setVisibility(View.VISIBLE);
            home.applicationTab.setVisibility(View.VISIBLE);
            home.rlMe.setVisibility(View.VISIBLE);
            home.calllogTab.setChecked(false);
            home.dialerTab.setChecked(false);
            home.contatctTab.setChecked(true);
            home.applicationTab.setChecked(false);
            home.messageTab.setChecked(false);
            home.meTab.setChecked(false);
            break;
        // The dialer tab keeps its typed text and does nothing at all on a repeat click.
        case R.id.iv_tab_calllog:
            if (EmiSipHome.page == 2) {
                break;
            }
            EmiSipHome.page = 2;
            home.page1 = 2;
            if (home.dialerFrag == null) {
                home.dialerFrag = new DialerFragment();
            } else if (!home.dialerFrag.isAdded()) {
                fragmenttransaction.replace(R.id.content, home.dialerFrag);
            }
            fragmenttransaction.commitAllowingStateLoss();
            home.tab_calllog.setVisibility(View.GONE);
            home.tab_dialer.setVisibility(View.VISIBLE);
            home.dialerTab.setChecked(true);
            home.contatctTab.setChecked(false);
            home.applicationTab.setChecked(false);
            home.messageTab.setChecked(false);
            home.meTab.setChecked(false);
            // When SIP is registered, the call button shows and the message, contacts, application
            // and me tabs hide; otherwise the normal bar is shown.
            if (home.app.isSipRegistered()) {
                home.ivCall.setVisibility(View.VISIBLE);
                home.rlMessage.setVisibility(View.GONE);
                home.rlContacts.setVisibility(View.GONE);
                home.applicationTab.setVisibility(View.GONE);
                home.rlMe.setVisibility(View.GONE);
            } else {
                home.ivCall.setVisibility(View.GONE);
                home.rlMessage.setVisibility(View.VISIBLE);
                home.rlContacts.setVisibility(View.VISIBLE);
                home.applicationTab.setVisibility(View.VISIBLE);
                home.rlMe.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.iv_tab_application:
            if (home.dialerFrag != null) {
                home.dialerFrag.wipeText();
            }
            if (EmiSipHome.page == 3) {
                if (home.dialerTab != null) {
                    home.tab_dialer.setVisibility(View.GONE);
                }
                break;
            }
            EmiSipHome.page = 3;
            home.page1 = 3;
            if (home.applicationFrag == null) {
                home.applicationFrag = (new AppFragment());
                // A newly created application fragment is added straight into the content area,
                // while an existing one that is not added replaces what is there.
                fragmenttransaction.add(R.id.content, home.applicationFrag);
            } else if (!home.applicationFrag.isAdded()) {
                fragmenttransaction.replace(R.id.content, home.applicationFrag);
            }
            fragmenttransaction.commitAllowingStateLoss();
            home.tab_calllog.setVisibility(View.VISIBLE);
            home.tab_dialer.setVisibility(View.GONE);
            home.calllogTab.setChecked(false);
            home.dialerTab.setChecked(false);
            home.contatctTab.setChecked(false);
            home.applicationTab.setChecked(true);
            home.messageTab.setChecked(false);
            home.meTab.setChecked(false);
            break;
        case R.id.iv_tab_me:
            if (home.dialerFrag != null) {
                home.dialerFrag.wipeText();
            }
            if (EmiSipHome.page == 4) {
                if (home.dialerTab != null) {
                    home.tab_dialer.setVisibility(View.GONE);
                }
                break;
            }
            EmiSipHome.page = 4;
            home.page1 = 4;
            if (home.settingFrag == null) {
                home.settingFrag = new SettingFragment();
            } else if (!home.settingFrag.isAdded()) {
                fragmenttransaction.replace(R.id.content, home.settingFrag);
            }
            fragmenttransaction.commitAllowingStateLoss();
            home.tab_calllog.setVisibility(View.VISIBLE);
            home.tab_dialer.setVisibility(View.GONE);
            home.calllogTab.setChecked(false);
            home.dialerTab.setChecked(false);
            home.contatctTab.setChecked(false);
            home.applicationTab.setChecked(false);
            home.messageTab.setChecked(false);
            home.meTab.setChecked(true);
            // updateVersionSetting runs on each switch to the me tab, and the update listeners
            // also call it when a newer web version is found.
            home.updateVersionSetting();
            break;
        default:
            break;
        }
    }
}
