package com.ixtavio.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.VerifyUrlAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.async.UITask;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.StringUtil;

/**
 * 私有服务器地址：验证通过后保存；清空后保存即回到默认服务器。
 */
public class PrivateHostActivity extends ShowLocalPwdBaseActivity {

	private EditText etHost;
	private SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_host);
		((TextView) findViewById(R.id.header_title)).setText("私有服务器");
		findViewById(R.id.header_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Button save = (Button) findViewById(R.id.header_right_btn);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		etHost = (EditText) findViewById(R.id.et_private_host);
		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		// 没有在用的地址时，填上最后一次选的
		String host = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST, "");
		if (StringUtil.isEmpty(host)) {
			host = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST_SELECT, "");
		}
		etHost.setText(host);
	}

	private void save() {
		final String host = etHost.getText().toString().trim();
		if (StringUtil.isEmpty(host)) {
			sharedPrefs.edit().remove(Constants.PREF_PRIVATE_HOST).commit();
			finish();
			return;
		}
		new UITask(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setMessage("验证中...");
			}

			@Override
			protected Result doInBackground(Void... params) {
				return new VerifyUrlAPI(getApplicationContext()).verifyUrl(host);
			}

			@Override
			protected void onPostExecute(Result result) {
				if (result.isSuccess()) {
					sharedPrefs.edit()
							.putString(Constants.PREF_PRIVATE_HOST, host)
							.putString(Constants.PREF_PRIVATE_HOST_SELECT, host)
							.commit();
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute(new Void[0]);
	}
}
