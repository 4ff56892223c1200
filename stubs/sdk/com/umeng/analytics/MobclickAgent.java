/*
 * Stand-in for com.umeng.analytics.MobclickAgent, the client of a usage-analytics service. The
 * served jar fails to load on the JVM (VerifyError), and the service can't be reached from here,
 * so the session calls the screens make are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
