/*
 * Places the dial-back conference call once the SIP service binds. It finishes the activity when
 * SIP is inactive. Before calling makeRoomCall with the "conf" room type, it suffixes the callee
 * number with an enterprise id.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroupInfo;

final class DialBackServiceConnection implements ServiceConnection {
	final DialBackActivity activity;

	DialBackServiceConnection(DialBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.sipService = SipService2.Stub.asInterface(service);
		if (!this.activity.app.isSipActive()) {
			this.activity.finish();
			return;
		} else if (EmiCallApplication.getCurrentSipProfile() == null) {
			return;
		} else {
			try {
				if (this.activity.calleeNumber != null) {
					if (DialBackActivity.isContactAccount(this.activity.calleeNumber)) {
						// The enterprise id is written as 8 lowercase hex digits and appended
						// after "_". Example: id 255 gives callee plus "_000000ff".
						String ownEid = String.format(
								"%08x",
								Integer.parseInt(WebUrlManager.getInstance()
										.getEnterpriseId()));
						this.activity.calleeNumber = (this.activity.calleeNumber
								+ "_" + ownEid);

					} else {
						// For other numbers, the suffix uses the enterprise id of the cached
						// contact's esnhead. If no contact is cached, the number is sent
						// unchanged.
						ContactItem contact = ContactCache.getInstance()
								.getContactByKey(this.activity.calleeNumber);
						if (contact != null) {
							int userEid = Integer.parseInt(WebGroupInfo.getInstance()
									.getEidByEsnhead(contact.n_esnhead));
							String heeEid = String.format("%08x", userEid);
							this.activity.calleeNumber = (this.activity.calleeNumber
									+ "_" + heeEid);
						}
					}
					// The profile's accountId is narrowed to int for the remote call.
					this.activity.sipService
							.makeRoomCall(
									"conf",
									this.activity.calleeNumber,
									(int) EmiCallApplication
											.getCurrentSipProfile().accountId);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.sipService = null;
	}
}
