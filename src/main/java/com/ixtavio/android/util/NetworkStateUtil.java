package com.ixtavio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks; all silent and safe on any thread.
 */
public class NetworkStateUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// 有可用网络
	public static boolean checkNetworkInfo(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean checkNetworkInfo2(Context context) {
		return checkNetworkInfo(context);
	}

	public static boolean isConnectionAvailable(Context context) {
		return checkNetworkInfo(context);
	}

	// 使用WIFI连接
	public static boolean checkWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// 使用移动网络连接
	public static boolean checkMobile(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
