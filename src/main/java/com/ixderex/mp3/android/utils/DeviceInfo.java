/*
 * Reads device facts (model, OS release, phone type, device id, network type, SDK level) from
 * Build and TelephonyManager. Every String getter returns "NULL" when there is no value or no
 * recognized type.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	public static final String NULL = "NULL";
	/**
	 * -1 marks the value as not yet read; the parsed level is kept after the first call.
	 */
	private static int SDK_VERSION_CODE = -1;

	Context mContext;
	TelephonyManager mTm;

	public DeviceInfo(Context ctx) {
		mContext = ctx;
		mTm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPhoneVersion() {
		String version = Build.MODEL;
		if (null == version || version.length() == 0) {
			version = NULL;
		}
		return version;
	}

	public static String getSdkVersion() {
		String sdk = Build.VERSION.RELEASE;

		if (null == sdk || sdk.length() == 0) {
			sdk = NULL;
		}

		return sdk;
	}

	public String getPhoneType() {
		String type = NULL;

		int telephonyType = mTm.getPhoneType();
		// Only GSM gets a name; every other phone type returns "NULL".
		if (telephonyType == TelephonyManager.PHONE_TYPE_GSM) {
			type = "GSM";
		}

		return type;
	}

	public String getDeviceId() {
		String deviceid = mTm.getDeviceId();
		if (null == deviceid || deviceid.length() == 0) {
			deviceid = NULL;
		}

		return deviceid;
	}

	public String getNetworkType() {
		String type = NULL;

		int networkType = mTm.getNetworkType();
		// Only GPRS, EDGE and UMTS are named; every other network type returns "NULL".
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			type = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			type = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			type = "UMTS";
			break;
		}

		return type;
	}

	public static int getSdkVersionInt() {
		if (SDK_VERSION_CODE <= 0) {
			// Parses the SDK level string once, so "8" becomes 8.
			SDK_VERSION_CODE = Integer.parseInt(Build.VERSION.SDK);
		}

		return SDK_VERSION_CODE;
	}
}
