/*
 * Holds the names of two custom Android permissions, one for configuring SIP and one for using it,
 * as string constants.
 */
package com.obvaren.emicall;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String CONFIGURE_SIP_EMI="android.permission.CONFIGURE_SIP_EMI";
		public static final java.lang.String USE_SIP_EMI="android.permission.USE_SIP_EMI";
	}
}
