/*
 * Dispatches broadcasts sent to the SIP service by their action string. The actions cover
 * registering and deferring outgoing activities, a message-suppression switch, clearing
 * notification counters, account logout, GSM phone state, and building the contact shown for a
 * call. The two call branches look a number up in order: the enterprise contact cache, then CRM
 * customers, then device-local contacts. The result gets a category label, formatted with the
 * number's location when one is found, and is handed to service.setCallingContact. Several
 * branches write static NotificationHelper fields that other code reads.
 */
package com.obvaren.emicall.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.FloatView;

/**
 * Bound to one SipService, and every branch that acts on calls or the account goes through that
 * reference.
 */
final class ActionReceiver extends BroadcastReceiver {
   final SipService service;

   ActionReceiver(SipService sipservice)
   {
       super();
       service = sipservice;
   }

    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.info("SipService", (new StringBuilder()).append("Received action:").append(action).toString());
        if (action.equals("com.service.ACTION_OUTGOING_UNREGISTER")) {
            // getParcelableExtra returns null when the extra is missing, so in that case null
            // reaches unregisterForOutgoing.
            ComponentName component = (ComponentName)intent.getParcelableExtra("outgoing_activity");
            service.unregisterForOutgoing(component);
        } else if (action.equals("com.obvaren.emicall.action.switch")) {
            // An intent without the msg extra sets suppression to false.
            NotificationHelper.suppressMessages = intent.getBooleanExtra("msg", false);
        } else if (action.equals("com.service.ACTION_DEFER_OUTGOING_UNREGISTER")) {
            ComponentName component = (ComponentName)intent.getParcelableExtra("outgoing_activity");
            service.deferUnregisterForOutgoing(component);
        } else if (action.equals("delete_action")) {
            // Both counters and both flags are reset together, so later missed calls and messages
            // start counting again from zero.
            NotificationHelper.missedCallCount = 0;
            NotificationHelper.missedMessageCount = 0;
            NotificationHelper.hasMissedCall = false;
            NotificationHelper.hasUnreadMessage = false;
        } else if (action.equals("account_log_out")) {
            try {
                // A logout failure is only printed, and the broadcast is otherwise treated as
                // handled.
                SipService.logOutAccount(service);
            } catch (SipService.SipServiceException e1) {
                e1.printStackTrace();
            }
        } else if ("android.intent.action.PHONE_STATE".equals(action)) {
            // These are the standard TelephonyManager EXTRA_STATE and EXTRA_INCOMING_NUMBER keys.
            // An OFFHOOK state matches neither branch below and is ignored.
            String s4 = intent.getStringExtra("state");
            String incomingNumber = intent.getStringExtra("incoming_number");

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(s4)) {
                // A ringing state that arrives without a number is dropped rather than reported
                // with an empty number.
                if (!TextUtils.isEmpty(incomingNumber)) {
                    service.onGsmRinging(incomingNumber);
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(s4)) {
                service.onGsmIdle();
            }
        } else if (action.equals("calling_contact")) {
            // The key here is in_coming_number, not the telephony incoming_number key. An empty or
            // null value skips the whole lookup and leaves the calling contact unchanged.
            String number = intent.getStringExtra("in_coming_number");
            Logger.info("SipService", (new StringBuilder()).append("EmiCall number:").append(number).toString());
            if (!TextUtils.isEmpty(number)) {
                // Step 1 of the lookup chain is the enterprise contact cache.
                ContactItem contactitem = CacheRegistry.ContactCache.getContactByNumber(number);
                ContactItem contactitem2;
                if (contactitem != null) {
                    // A new item gets only the display fields copied from the cache entry, so the
                    // n_groups and number written below change the copy and never the cached
                    // contact.
                    contactitem2 = new ContactItem();
                    contactitem2.displayname = contactitem.displayname;
                    contactitem2.n_uid = contactitem.n_uid;
                    contactitem2.n_esnhead = contactitem.n_esnhead;
                    contactitem2.hasImage = contactitem.hasImage;
                    contactitem2.imageFileName = contactitem.imageFileName;
                    // A non-empty group text becomes the label's detail. When it is empty, the
                    // number's location is tried instead.
                    String s5 = WebGroupInfo.getInstance().getGroups(contactitem.n_esnhead, contactitem.n_groups, true);
                    if (TextUtils.isEmpty(s5)) {
                        // Location lookup is only tried for numbers of 11 or more characters. For
                        // example, a 4-character extension such as 8001 with no group text gets
                        // the plain enterprise label, while an 11-digit number with a known
                        // location gets the enterprise label formatted with that location.
                        if (number.length() >= 11) {
                            String s7 = FloatView.getNumberLocation(number);
                            if (TextUtils.isEmpty(s7))
                                contactitem2.n_groups = service.getString(R.string.contact_enterprise);
                            else
                                contactitem2.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                    service.getString(R.string.contact_enterprise), s7
                                });
                        } else {
                            contactitem2.n_groups = service.getString(R.string.contact_enterprise);
                        }
                    } else {
                        contactitem2.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                            service.getString(R.string.contact_enterprise), s5
                        });
                    }
                    // Numbers shorter than 11 characters are treated as internal ones. For a
                    // contact outside the local ESN, the number is rebuilt by formatNumber from
                    // esndisplay, or from n_esnhead when esndisplay is empty, together with the
                    // cached contact's own number.
                    if (number.length() < 11) {
                        if(!UserSession.getInstance().isLocalEsn(contactitem.n_esnhead)) {
                            if(!TextUtils.isEmpty(contactitem.esndisplay)) {
                                number = UserSession.getInstance().formatNumber(contactitem.esndisplay, contactitem.number, "");
                            } else {
                                number = UserSession.getInstance().formatNumber(contactitem.n_esnhead, contactitem.number, "");
                            }
                        }
                        // A non-empty account prefix is joined to the number with a dash. For
                        // example, prefix 9 and number 8001 give 9-8001, and with no prefix the
                        // number stays 8001. Numbers of 11 or more characters never get the
                        // prefix.
                        if(!TextUtils.isEmpty(service.accountInfo.getNumberPrefix())) {
                            contactitem2.number = (new StringBuilder()).append(service.accountInfo.getNumberPrefix()).append("-").append(number).toString();
                        } else {
                            contactitem2.number = number;
                        }
                    } else {
                        contactitem2.number = number;
                    }
                } else {
                    // Step 2 is the CRM customer lookup. The object it returns is used directly,
                    // so its n_groups is overwritten with the customer label.
                    contactitem2 = WebCustomerInfo.getInstance().getContactFromCrm(service.getApplicationContext(), number);
                    if (contactitem2 != null) {
                        String s2 = FloatView.getNumberLocation(number);
                        if (TextUtils.isEmpty(s2))
                            contactitem2.n_groups = service.getString(R.string.customer);
                        else
                            contactitem2.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                service.getString(R.string.customer), s2
                            });
                    } else {
                        // Step 3 is the device's local contacts. As in step 1, fields are copied
                        // into a new item, and the number is the raw incoming one.
                        ContactItem contactitem3 = LocalContactDBHelper.getInstance().getLocalContactByPhone(number);
                        if (contactitem3 != null) {
                            contactitem2 = new ContactItem();
                            contactitem2.displayname = contactitem3.displayname;
                            contactitem2.n_uid = contactitem3.n_uid;
                            contactitem2.hasImage = contactitem3.hasImage;
                            contactitem2.imageFileName = contactitem3.imageFileName;
                            contactitem2.number = number;
                            String s3 = FloatView.getNumberLocation(number);
                            if (TextUtils.isEmpty(s3))
                                contactitem2.n_groups = service.getString(R.string.contact_local);
                            else
                                contactitem2.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                    service.getString(R.string.contact_local), s3
                                });
                        } else {
                            // Step 4 builds a placeholder: the number becomes the display name,
                            // the number field is left empty, and the label is the unknown-contact
                            // text plus the location if one is found.
                            contactitem2 = new ContactItem();
                            contactitem2.displayname = number;
                            contactitem2.number = "";
                            String s1 = FloatView.getNumberLocation(number);
                            if (TextUtils.isEmpty(s1))
                                contactitem2.n_groups = service.getString(R.string.contact_unknow);
                            else
                                contactitem2.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                    service.getString(R.string.contact_unknow), s1
                                });
                        }
                    }
                }
                // contactitem2 is never null here, because step 4 always builds an item when every
                // lookup fails.
                service.setCallingContact(contactitem2);
            }
        } else if (action.equals("float_calling_window")) {
            // The lookup runs only when the service has no floating window yet. Otherwise the
            // existing window is simply shown again.
            if (service.floatWindow == null) {
                String number = intent.getStringExtra("in_coming_number");
                Logger.info("SipService", (new StringBuilder()).append("number:").append(number).toString());
                // Only null is rejected here, so an empty number still runs through the lookups.
                if (number != null) {
                    ContactItem contactitem1 = CacheRegistry.ContactCache.getContactByNumber(number);
                    ContactItem contactitem4;
                    if (contactitem1 != null) {
                        contactitem4 = new ContactItem();
                        contactitem4.displayname = contactitem1.displayname;
                        contactitem4.n_uid = contactitem1.n_uid;
                        contactitem4.n_esnhead = contactitem1.n_esnhead;
                        contactitem4.hasImage = contactitem1.hasImage;
                        contactitem4.imageFileName = contactitem1.imageFileName;
                        String s8 = WebGroupInfo.getInstance().getGroups(contactitem1.n_esnhead, contactitem1.n_groups, true);
                        if (TextUtils.isEmpty(s8)) {
                            if (number.length() >= 11) {
                                String s10 = FloatView.getNumberLocation(number);
                                if (TextUtils.isEmpty(s10))
                                    contactitem4.n_groups = service.getString(R.string.contact_enterprise);
                                else
                                    contactitem4.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                        service.getString(R.string.contact_enterprise), s10
                                    });
                            } else {
                                contactitem4.n_groups = service.getString(R.string.contact_enterprise);
                            }
                        } else {
                            contactitem4.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                service.getString(R.string.contact_enterprise), s8
                            });
                        }
                        // Unlike calling_contact, the number is kept as received, with no ESN
                        // formatting and no account prefix.
                        contactitem4.number = number;
                    } else {
                        contactitem4 = WebCustomerInfo.getInstance().getContactFromCrm(service.getApplicationContext(), number);
                        if (contactitem4 != null) {
                            String s = FloatView.getNumberLocation(number);
                            if (TextUtils.isEmpty(s))
                                contactitem4.n_groups = service.getString(R.string.customer);
                            else
                                contactitem4.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                    service.getString(R.string.customer), s
                                });
                        } else {
                            ContactItem contactitem5 = LocalContactDBHelper.getInstance().getLocalContactByPhone(number);
                            // There is no placeholder step in this branch. When the local lookup
                            // also fails, contactitem4 stays null and setCallingContact receives
                            // null.
                            contactitem4 = contactitem5;
                            if (contactitem5 != null) {
                                contactitem4 = new ContactItem();
                                contactitem4.displayname = contactitem5.displayname;
                                contactitem4.n_uid = contactitem5.n_uid;
                                contactitem4.hasImage = contactitem5.hasImage;
                                contactitem4.imageFileName = contactitem5.imageFileName;
                                contactitem4.number = number;
                                String s11 = FloatView.getNumberLocation(number);
                                if (TextUtils.isEmpty(s11))
                                    contactitem4.n_groups = service.getString(R.string.contact_local);
                                else
                                    contactitem4.n_groups = service.getString(R.string.contact_call_format, new Object[] {
                                        service.getString(R.string.contact_local), s11
                                    });
                            }
                        }
                    }
                    // The contact is set before the window is shown, so the window is shown after
                    // it has been replaced.
                    service.setCallingContact(contactitem4);
                    service.showFloatWindow();
                }
            } else {
                service.showFloatWindow();
            }
        }
    }
}
