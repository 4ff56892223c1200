package com.ixtavio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.RegistAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.async.UITask;
import com.ixtavio.android.util.ToastUtil;

/**
 * 注册新账号（新公司，本人为管理员）；注册成功或返回都回到登录页。
 */
public class RegistActivity extends ShowLocalPwdBaseActivity {

	private EditText name;
	private EditText pwd;
	private EditText realname;
	private EditText email;
	private EditText company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		((TextView) findViewById(R.id.header_title)).setText("注册");
		findViewById(R.id.header_right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.header_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backToLogin();
					}
				});
		name = (EditText) findViewById(R.id.regist_name);
		pwd = (EditText) findViewById(R.id.regist_pwd);
		realname = (EditText) findViewById(R.id.regist_realname);
		email = (EditText) findViewById(R.id.regist_email);
		company = (EditText) findViewById(R.id.regist_company);
		findViewById(R.id.regist_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						regist();
					}
				});
	}

	private void regist() {
		if (TextUtils.isEmpty(name.getText().toString())) {
			ToastUtil.showShortToast(this, R.string.login_username_empty);
			return;
		}
		if (TextUtils.isEmpty(pwd.getText().toString())) {
			ToastUtil.showShortToast(this, R.string.login_password_empty);
			return;
		}
		new UITask(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setMessage("注册中...");
			}

			@Override
			protected Result doInBackground(Void... params) {
				return new RegistAPI(getApplicationContext()).regist(
						name.getText().toString(), pwd.getText().toString(),
						realname.getText().toString(),
						email.getText().toString(),
						company.getText().toString());
			}

			@Override
			protected void onPostExecute(Result result) {
				if (result.isSuccess()) {
					backToLogin();
				}
				super.onPostExecute(result);
			}
		}.execute(new Void[0]);
	}

	// 登录页打开本页时已关掉自己
	private void backToLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		backToLogin();
	}
}
