/*
 * Runnable that refreshes one stored SIP profile from the web service. accountRefreshFinished is
 * false while it runs, and afterwards it is set to true and lastAccountRefreshTime is stamped,
 * even when the fetch does not succeed.
 */
package com.obvaren.emicall.service;

import android.content.ContentUris;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;

final class ProfileUpdateTask
    implements Runnable
{

    final SipService service;
    final long profileId;

    ProfileUpdateTask(SipService sipservice, long l)
    {
        super();
        service = sipservice;
        profileId = l;
    }

    public final void run()
    {
        service.accountRefreshFinished = false;
        SipProfile sipprofile;
        sipprofile = new SipProfile();
        // Only a return code of 0 counts as success. The current account is then logged out before
        // the profile row is overwritten with the fetched values, and the server host and port are
        // copied into prefs from the reloaded profile.
        if(0 == WebService.getInstance(service).getAccountInfo(sipprofile)) {
            try {
                SipService.logOutAccount(service);
            } catch (SipService.SipServiceException e1) {
                e1.printStackTrace();
            }
            service.getContentResolver().update(ContentUris.withAppendedId(SipProfile.CONTENT_ID_URI_BASE, profileId), sipprofile.getDbContentValues(), null, null);
            // the refreshed profile is the stored row read back, as SipServiceTask's refresh
            WebUrlManager.getInstance().setProfile(SipProfile.loadProfile(service, profileId, null));
            service.prefs.put("server", WebUrlManager.getInstance().getServerHost());
            service.prefs.put("port", WebUrlManager.getInstance().getServerPort());
        }
        service.accountRefreshFinished = true;
        service.lastAccountRefreshTime = System.currentTimeMillis();
    }
}
