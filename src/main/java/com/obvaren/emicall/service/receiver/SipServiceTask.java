package com.obvaren.emicall.service.receiver;

import android.content.ContentUris;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.TimerTask;

final class SipServiceTask extends TimerTask
{
	final SipServicePolling poller;

	SipServiceTask(SipServicePolling sipservicepolling)
	{
		super();
		poller = sipservicepolling;
	}

	@Override
	public final void run()
	{
		// The loop always runs once: both branches break.
		do
		{
			// The service is skipped while it is quitting or has no valid connectivity.
			if (!poller.service.quitting && poller.service.isConnectivityValid())
			{
				WebService.getInstance(poller.service);
				if (WebService.getInstance().isLoginSucc())
				{
					// Refresh the stored account from the server while logged in
					SipProfile sipprofile = WebUrlManager.getInstance().getProfile();
					// A negative id means the current profile has no stored row to update.
					if (sipprofile != null && ((SipProfile) (sipprofile)).id >= 0L)
					{
						SipProfile sipprofile1 = new SipProfile();
						// The local profile and stored server settings change only when
						// getAccountInfo returns 0.
						if (WebService.getInstance().getAccountInfo(sipprofile1) == 0)
						{
							// The update targets the old profile's row id with the freshly fetched
							// values.
							poller.service.getContentResolver().update(ContentUris.withAppendedId(SipProfile.CONTENT_ID_URI_BASE, sipprofile.id), sipprofile1.getDbContentValues(), null, null);
							// the refreshed profile is that stored row read back: its readers take its id, accountId, phone...
							WebUrlManager.getInstance().setProfile(SipProfile.loadProfile(poller.service, sipprofile.id, null));
							PreferenceStore sh = new PreferenceStore(poller.service);
							sh.put("server", WebUrlManager.getInstance().getServerHost());
							sh.put("port", WebUrlManager.getInstance().getServerPort());
						}
					}
					// The restart check runs whenever login succeeds, even if the profile refresh
					// was skipped or failed.
					poller.service.getExecutor().execute(new SipServicePollingTask(this));
				}
				break;
			}
			break;
		} while (true);
	}
}
