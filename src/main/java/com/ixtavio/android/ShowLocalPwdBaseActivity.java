package com.ixtavio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixtavio.android.activity.LocalPasswordActivity;
import com.ixtavio.android.api.NoticeInfoSyncAPI;
import com.ixtavio.android.util.AppUtil;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SharedPreferenceUtil;

/**
 * Base for screens that show the local password screen when the app comes back from the
 * background.
 */
public class ShowLocalPwdBaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		final boolean setLocPwd = SharedPreferenceUtil.getBoolean(this,
				Constants.PREF, Constants.PREF_LOCAL_PWD_SETLOCPWD, false);
		boolean isBackground = SharedPreferenceUtil.getBoolean(this,
				Constants.PREF, Constants.PREF_LOCAL_PWD_ISBACKGROUND, false);
		boolean isFromJpush = SharedPreferenceUtil.getBoolean(this,
				Constants.PREF, Constants.PREF_TASK_ISFROMPUSH, false);
		LogUtil.d("localpwd", "onResume ");
		// Notices are synced on every return from background while online, even without a local
		// password.
		if (isBackground
				&& NetworkStateUtil
						.checkNetworkInfo2(getApplicationContext())) {
			// 获取公告信息
			new GetNoticeInfoTask().execute();
		}
		// A launch from push skips the password screen.
		if (setLocPwd && isBackground && !isFromJpush) {
			Intent i = new Intent(this, LocalPasswordActivity.class);
			i.putExtra("isScreenOn", true);
			// NEW_TASK lets the password screen start above the current task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			LogUtil.d("localpwd", "+++++++++++++onResume show local pwd");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("localpwd", "onPause");
		// Both onPause and onStop write the flag, so the value saved by the later callback is the
		// one onResume reads.
		if (AppUtil.isAppBackground(this)) {
			SharedPreferenceUtil.putBoolean(this, Constants.PREF,
					Constants.PREF_LOCAL_PWD_ISBACKGROUND, true);
			LogUtil.d("localpwd", "++++++++++++++onPause app is background");
		} else {
			SharedPreferenceUtil.putBoolean(this, Constants.PREF,
					Constants.PREF_LOCAL_PWD_ISBACKGROUND, false);
			LogUtil.d("localpwd",
					"++++++++++++++onPause app is not background");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d("localpwd", "onStop");
		if (AppUtil.isAppBackground(this)) {
			SharedPreferenceUtil.putBoolean(this, Constants.PREF,
					Constants.PREF_LOCAL_PWD_ISBACKGROUND, true);
			LogUtil.d("localpwd", "++++++++++++++onStop app is background");
		} else {
			SharedPreferenceUtil.putBoolean(this, Constants.PREF,
					Constants.PREF_LOCAL_PWD_ISBACKGROUND, false);
			LogUtil.d("localpwd", "++++++++++++++onStop app is not background");
		}
	}

	/**
	 * use AsyncTask to make Http network call
	 */
	private class GetNoticeInfoTask extends
			AsyncTask<Void, Void, com.ixtavio.android.async.Result> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected com.ixtavio.android.async.Result doInBackground(
				Void... params) {
			// A missing ticket id is passed on as null to syncAction.
			String ticketId = SharedPreferenceUtil.getString(
					ShowLocalPwdBaseActivity.this, Constants.PREF,
					Constants.PREF_TICKETID, null);
			NoticeInfoSyncAPI noticeInfoApi = new NoticeInfoSyncAPI(
					getApplicationContext());
			com.ixtavio.android.async.Result result = noticeInfoApi
					.syncAction(ticketId);
			return result;
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			// The success flag is read but not acted on, so a failed sync has no visible effect.
			result.isSuccess();
			super.onPostExecute(result);
		}

	};

}
