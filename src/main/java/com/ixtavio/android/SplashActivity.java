package com.ixtavio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtavio.android.activity.LocalPasswordActivity;
import com.ixtavio.android.activity.LoginActivity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.SharedPreferenceUtil;
import com.ixtavio.android.util.StringUtil;

/**
 * 启动入口：未登录去登录页；设了本地密码先输本地密码；否则进主界面。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i;
		if (StringUtil.isEmpty(SharedPreferenceUtil.getString(this,
				Constants.PREF, Constants.PREF_TICKETID, null))
				|| StringUtil.isEmpty(SharedPreferenceUtil.getString(this,
						Constants.PREF, Constants.PREF_USERNAME, null))) {
			i = new Intent(this, LoginActivity.class);
		} else if (SharedPreferenceUtil.getBoolean(this, Constants.PREF,
				Constants.PREF_LOCAL_PWD_SETLOCPWD, false)) {
			i = new Intent(this, LocalPasswordActivity.class);
			i.putExtra("isfromSplash", true);
		} else {
			i = new Intent(this, SideSlipActivity.class);
		}
		startActivity(i);
		finish();
	}
}
