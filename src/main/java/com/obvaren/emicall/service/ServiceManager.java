package com.obvaren.emicall.service;

import com.obvaren.emicall.api.SipService2;

/**
 * The SIP service interface the application is bound to: the binding EmiCallAgent holds, or null
 * while the service is not (yet) bound.
 */
public final class ServiceManager {
	private ServiceManager() {
	}

	public static SipService2 getService() {
		// This is read on every call, so it follows binding changes; callers must handle null.
		return EmiCallAgent.getInstance().sipApi;
	}
}
