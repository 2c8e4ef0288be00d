/*
 * Runs the callback-mode dial flow off the main thread. It resolves the number to dial and, when
 * SIP is active, waits for the SIP agent to report a response code. It then dials either the
 * callback number alone or the callback number followed by the target, and logs the call. Progress
 * and errors are reported only through message codes sent to CallUtils.handler, which shows or
 * closes the waiting dialog and shows toasts on its own thread.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.cache.CacheRegistry.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.service.EmiCallAgent;

final class CallThread extends Thread {
    
    final String phoneNumber;
    final EmiCallApplication application;
    
    CallThread(String threadName, String number, EmiCallApplication app) {
        super(threadName);
        this.phoneNumber = number;
        this.application = app;
    }

    @Override
    public void run() {
        String phoneMobile = phoneNumber;
        ContactItem item = ContactCache.getInstance().getContactByNumber(phoneNumber);
        // Unknown or local-contact numbers take one of two routes. In that province they go
        // straight to the phone dialer and the dialog is closed with code 2. Otherwise they are
        // mapped through the local contact table and given a 9 prefix.
        if (item == null || item.isFromLocalContacts) {
            if (ServerUtils.isSzdjProvince(application)) {
                CallUtils.dialAndLog(phoneNumber, application);
                CallUtils.handler.sendEmptyMessage(2);
                return;
            } else {
                phoneMobile = LocalContactDBHelper.getInstance().getNumber(phoneNumber);
                phoneMobile = "9" + phoneMobile;
            }
        }

        if (application.isSipActive()) {
            EmiCallAgent.refreshDefaults();
            EmiCallAgent.refreshForUser(phoneMobile);
            // 等待响应码, 最多约3秒
            long start = System.currentTimeMillis();
            do {
                if (null == EmiCallAgent.getInstance()) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    int respond = EmiCallAgent.getInstance().getRespondCode();
                    if (respond == -1) {
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
            while ((System.currentTimeMillis() - start) <= 3000);
        }

        if (!TextUtils.isEmpty(application.getCallbackNo().trim())) {
            // Java's split drops trailing empty parts, so "800," counts as one number; only a real
            // comma-separated list gets code 3.
            if ((this.phoneNumber.split(",")).length > 1) {
                CallUtils.handler.sendEmptyMessage(3);
            } else {
                Context context = CallUtils.appContext;
                AppUtils.isTrue();
                
                // Example: callback number 4000 and target 9800 give "4000,,9800%23", where %23 is
                // the percent-encoded '#'.
                String strNum = application.getCallbackNo().trim() + ",," + phoneMobile + "%23";
                
                if ((application).isSipActive() && EmiCallAgent.getInstance() != null
                    && EmiCallAgent.getInstance().getRespondCode() == 200) {
                    // 响应成功时只拨回拨号码
                	strNum = application.getCallbackNo().trim();
                }
                
                CallUtils.dialWithChooser(application, strNum);
                CallUtils.insertCallLog2(application, phoneMobile);
                if (null != CallUtils.progressDialog  && CallUtils.progressDialog.isShowing()) {
                    CallUtils.handler.sendEmptyMessage(2);
                }
            }
        } else {
            CallUtils.handler.sendEmptyMessage(4);
        }
    }
}
