/*
 * Queue task that handles a registration state change for one account. Reason code 999 fetches
 * account info from the web service and queues a PollingTask. Reason code 994 parses a token and
 * an account out of the SIP Reason header, then fetches details with them. In every case it then
 * refreshes the account and sends a registration success XML if the account is registered. It also
 * keeps the receiver's shared pendingCleanups ids in step with the latest registration status
 * code.
 */
package com.obvaren.emicall.sipevents;

import android.content.ContentUris;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

final class RegStateTask extends SipService.ServiceTask {
    final UaStateReceiver receiver;
    final int reasonCode;
    final SWIGTYPE_p_pjsip_rx_data rxData;
    final int accountId;

    RegStateTask(UaStateReceiver receiver, int reasonCode, SWIGTYPE_p_pjsip_rx_data rxData, int accountId) {
        this.receiver = receiver;
        this.reasonCode = reasonCode;
        this.rxData = rxData;
        this.accountId = accountId;
    }

    @Override
    public final void execute() {
        Logger.info("UAStateReceiver", "lock Cup in on_reg_state, reasonCode：" + reasonCode);
        // The profile is stored only when getAccountInfo returns 0, and server host and port are
        // then saved to preferences. Polling is queued either way, even with no default account.
        if (999 == reasonCode) {
            Logger.info("UAStateReceiver", "lock Cup in on_reg_state: 999");
            SipProfile accountDetails;
            SipProfile defaultAccount = WebUrlManager.getInstance().getProfile();
            // Only an existing default profile with a non-negative id is updated, and that id
            // selects the provider row to rewrite.
            if (defaultAccount != null && defaultAccount.id >= 0) {
                accountDetails = new SipProfile();
                if (WebService.getInstance(receiver.dispatcher.service).getAccountInfo(accountDetails) == 0) {
                    WebUrlManager.getInstance().setProfile(accountDetails);
                    PreferenceStore ps = new PreferenceStore(receiver.dispatcher.service);
                    ps.put("server", WebUrlManager.getInstance().getServerHost());
                    ps.put("port", WebUrlManager.getInstance().getServerPort());
                    receiver.dispatcher.service.getContentResolver().update(ContentUris.withAppendedId(SipProfile.CONTENT_URI, defaultAccount.id), accountDetails.getDbContentValues(), null, null);
                }
            }

            receiver.dispatcher.service.getTaskQueue().post(new PollingTask(this));
        } else if (994 == reasonCode) {
            Logger.info("UAStateReceiver", "lock Cup in on_reg_state: 994");
            String sipHeader = pjsua.pjsua_get_hdr_value(rxData, "Reason");
            SipProfile defaultAccount = WebUrlManager.getInstance().getProfile();
            if (defaultAccount != null && defaultAccount.id >= 0) {
                try {
                    // The quoted part of the Reason header holds colon-separated token and account
                    sipHeader = sipHeader.split("\"")[1];
                    // For a quoted part such as a:b:c, the token is a and the account is c; the
                    // middle piece is skipped.
                    String[] ex = sipHeader.split(":");
                    String sipToken = ex[0];
                    String sipAccount = ex[2];
                    String domain = defaultAccount.realDomain;
                    int httpPort = defaultAccount.httpPort;
                    WebService.fetchAccountDetails(defaultAccount, sipToken, sipAccount, domain, httpPort);
                    WebUrlManager.getInstance().setProfile(defaultAccount);
                    receiver.dispatcher.service.getContentResolver().update(ContentUris.withAppendedId(SipProfile.CONTENT_URI, defaultAccount.id),
                            defaultAccount.getDbContentValues(), null, null);
                } catch (Exception ex) {
                    // A missing header, a value with no quote, or fewer than three colon pieces
                    // throws before the save, so the catch skips both setProfile and the database
                    // update.
                    ex.printStackTrace();
                }
            }
        }

        // Runs for every reason code, after either special branch; the account is refreshed before
        // getAccount reads it back.
        receiver.dispatcher.refreshAccount(accountId);
        final SipProfile account;
        if ((account = receiver.dispatcher.getAccount(accountId)) != null) {
            Logger.info("UAStateReceiver", "On reg state for account: " + account.userName + ",statues:" + account.registered);
            if (account.registered) {
                // The success XML goes out only when the refreshed profile says registered.
                SipService.sendXml(BuildXmlUtils.buildRegSuccessXml(), accountId);
            }
        }

        // Cleanup tracking applies only to registered accounts with a non-zero expiry.
        if (account != null && account.expiry != 0 && account.registered) {
            SipProfileState state;
            if ((state = receiver.dispatcher.getRegistrationState(account)) != null) {
                Logger.debug("UAStateReceiver", "We have a new status " + state.getStatusCode() + " "
                        + receiver.pendingCleanups.contains(Integer.valueOf(accountId)) + " " + state.getExpires());
                // A status above 200 on an account not yet under cleanup clears all its
                // registrations. The id is recorded only if pjsua returns PJ_SUCCESS, so a failed
                // clean is tried again on the next error status.
                if (state.getStatusCode() > 200 && !receiver.pendingCleanups.contains(accountId)) {
                    Logger.warn("UAStateReceiver", "Error while registering for " + accountId + " " + state.getStatusCode() + " " + state.getStatusText());
                    if (pjsua.acc_clean_all_registrations(accountId) == pjsuaConstants.PJ_SUCCESS) {
                        receiver.pendingCleanups.add(accountId);
                    }
                } else if (state.getStatusCode() == 200 && state.getExpires() == -1 && receiver.pendingCleanups.contains(accountId)) {
                    int result;
                    // A 200 with expires -1 for an account under cleanup turns registration back
                    // on. The id leaves pendingCleanups only when that succeeds; otherwise it
                    // stays, and the next such status tries again.
                    if ((result = pjsua.acc_set_registration(accountId, 1)) == pjsuaConstants.PJ_SUCCESS) {
                        // Boxing with Integer.valueOf picks remove(Object), so the account id is
                        // removed by value.
                        receiver.pendingCleanups.remove(Integer.valueOf(accountId));
                    } else {
                        Logger.error("UAStateReceiver", "Impossible to set again registration now " + result);
                    }
                } else if (state.getStatusCode() == 200) {
                    // Any other 200 simply ends cleanup tracking for the account.
                    receiver.pendingCleanups.remove(Integer.valueOf(accountId));
                }

                Logger.debug("UAStateReceiver", "pending clean ups are  " + receiver.pendingCleanups);
            }
        }

    }
}
