package com.ixtavio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.api.CommonSyncAPI;
import com.ixtavio.android.api.DeviceRegSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.AutoUpdateBusiness;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NetworkStateUtil;

/**
 * 设置：自动同步、来电和短信提示、本地密码、基础数据管理、同步、检查更新、意见反馈、退出登录。
 */
public class SettingActivity extends BaseActivity {

	/** 分类管理：分类类型和名称 */
	private static final String[] CATEGORY_TYPES = { "noteType", "taskType", "dealType", "casesType" };
	private static final String[] CATEGORY_NAMES = { "记录分类", "任务分类", "销售机会分类", "项目分类" };
	/** 标签管理：标签对象和名称 */
	private static final String[] TAGS_OBJTYPES = { "contact", "company", "deal", "cases" };
	private static final String[] TAGS_NAMES = { "联系人标签", "公司标签", "销售机会标签", "项目标签" };

	private SharedPreferences sharedPrefs;
	private TextView localPwdState;
	private View localPwdModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.setting);
		setTitleBar(1, getString(R.string.title_menu), "设置", "");
		setRightButtonVisible(View.INVISIBLE);
		sharedPrefs = getSharedPreferences(Constants.PREF, 0);

		bindSwitch(R.id.setting_wifi_auto, Constants.PREF_WIFI_AUTO, true);
		bindSwitch(R.id.setting_no_wifi_auto, Constants.PREF_NO_WIFI_AUTO, false);
		bindSwitch(R.id.setting_receive_phone, Constants.PREF_SETTING_RECEIVE_PHONE, false);
		bindSwitch(R.id.setting_call_offhook, Constants.CALL_STATE_OFFHOOK, false);
		bindSwitch(R.id.setting_receive_sms, Constants.PREF_SETTING_RECEIVE_SMS, false);
		bindSwitch(R.id.setting_send_sms, Constants.PREF_SETTING_SEND_SMS, false);

		localPwdState = (TextView) findViewById(R.id.setting_local_pwd_state);
		localPwdModify = findViewById(R.id.setting_local_pwd_modify);
		int[] rows = { R.id.setting_sync, R.id.setting_local_pwd, R.id.setting_local_pwd_modify, R.id.setting_users,
				R.id.setting_category, R.id.setting_tags, R.id.setting_product, R.id.setting_update,
				R.id.setting_suggest, R.id.setting_logout };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		// 用户管理只给管理员（0 超级管理员，1 管理员）
		String isAdmin = UserCache.getInstance(this).getIsAdmin();
		if (!"0".equals(isAdmin) && !"1".equals(isAdmin)) {
			findViewById(R.id.setting_users).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 本地密码页关闭后回到这里，显示它留下的状态
		boolean on = sharedPrefs.getBoolean(Constants.PREF_LOCAL_PWD_SETLOCPWD, false);
		localPwdState.setText(on ? "已开启" : "未开启");
		localPwdModify.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	private void bindSwitch(int id, final String key, boolean defValue) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(sharedPrefs.getBoolean(key, defValue));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedPrefs.edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i;
		switch (v.getId()) {
		case R.id.setting_sync:
			if (checkNet()) {
				new SyncTask().execute();
			}
			break;
		case R.id.setting_local_pwd:
			// 未开启：设置并开启；已开启：输入本地密码后关闭
			i = new Intent(this, LocalPasswordActivity.class);
			i.putExtra("setLocalPasswordOn", !sharedPrefs.getBoolean(Constants.PREF_LOCAL_PWD_SETLOCPWD, false));
			startActivity(i);
			break;
		case R.id.setting_local_pwd_modify:
			i = new Intent(this, LocalPasswordActivity.class);
			i.putExtra("isModifyLocalPassword", true);
			startActivity(i);
			break;
		case R.id.setting_users:
			startActivity(new Intent(this, UserListActivity.class));
			break;
		case R.id.setting_category:
			choose(CATEGORY_NAMES, CategoryListActivity.class, "categorytype", CATEGORY_TYPES);
			break;
		case R.id.setting_tags:
			choose(TAGS_NAMES, TagsListActivity.class, "objtype", TAGS_OBJTYPES);
			break;
		case R.id.setting_product:
			startActivity(new Intent(this, ProductListActivity.class));
			break;
		case R.id.setting_update:
			if (checkNet()) {
				new AutoUpdateBusiness(dialogContext()).autoUpdate(true);
			}
			break;
		case R.id.setting_suggest:
			startActivity(new Intent(this, SuggestActivity.class));
			break;
		case R.id.setting_logout:
			new AlertDialog.Builder(dialogContext()).setTitle("退出登录").setMessage("确认退出当前账号？")
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new LogoutTask().execute();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 先选类型，再打开对应的管理页
	 */
	private void choose(String[] names, final Class<?> cls, final String key, final String[] values) {
		new AlertDialog.Builder(dialogContext()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(SettingActivity.this, cls);
				i.putExtra(key, values[which]);
				startActivity(i);
			}
		}).show();
	}

	private boolean checkNet() {
		if (!NetworkStateUtil.checkNetworkInfo(this)) {
			Toast.makeText(getApplicationContext(), R.string.no_net_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 页面放在主界面里，对话框要挂在主界面上 */
	private Context dialogContext() {
		Activity parent = getParent();
		return parent != null ? parent : this;
	}

	/**
	 * 手动全部同步
	 */
	private class SyncTask extends AsyncTask<Void, Void, Result> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(dialogContext(), null, "正在同步…", true, false);
		}

		@Override
		protected Result doInBackground(Void... params) {
			return new CommonSyncAPI(getApplicationContext()).sync();
		}

		@Override
		protected void onPostExecute(Result result) {
			progressDialog.dismiss();
			if (!result.isSuccess() && ("2002".equals(result.getCode()) || "2003".equals(result.getCode()))) {
				Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 退出登录：注销设备、取消提醒，记下本账号和服务器（同一账号再登录时保留本机数据），
	 * 清掉登录凭据和本地密码，回到登录页
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			new DeviceRegSyncAPI(getApplicationContext()).syncDeviceReg(ticketId, "logout");
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			new RemindBusiness(getApplicationContext()).cancelAllAlarms();
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.PREF_USERNAMEOLD, sharedPrefs.getString(Constants.PREF_USERNAME, ""));
			editor.putString(Constants.PREF_PRIVATE_HOST_OLD, sharedPrefs.getString(Constants.PREF_PRIVATE_HOST, ""));
			editor.remove(Constants.PREF_TICKETID);
			editor.remove(Constants.PREF_PWD);
			editor.remove(Constants.PREF_LOCAL_PWD_SETLOCPWD);
			editor.remove(Constants.PREF_LOCAL_PWD_LOCPWD);
			editor.commit();
			Intent i = new Intent(SettingActivity.this, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			Activity hub = getParent();
			if (hub != null) {
				hub.finish();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void handleTitleBarEvent(TitleBar position) {
		if (position == TitleBar.LEFT) {
			backNav(true);
		}
	}
}
