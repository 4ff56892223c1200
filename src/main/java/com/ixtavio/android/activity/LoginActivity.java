/*
 * Sign-in screen that checks the two fields and network, then runs the login call in a background
 * UITask. On success it compares the stored previous user name and private host with the current
 * ones. If they differ, it wipes the local tables and most preferences and goes to
 * InitSyncActivity. If they match, it keeps the data, stores the user name and password hash, and
 * goes to SideSlipActivity. On failure it clears preferences (keeping only the private host),
 * deletes the tables and reopens itself. onResume shows either the configured private host or the
 * register button.
 */
package com.ixtavio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.api.DeviceRegSyncAPI;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.async.UITask;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.ToastUtil;
import com.ixtavio.android.util.IxtaVioUtil;

public class LoginActivity extends ShowLocalPwdBaseActivity{

	/**
	 * Looked up with findViewById in initUI, not by the injector.
	 */
	private EditText loginName;
	private EditText loginPwd;
	private View registBtn;
	private View privatehost;
	private View rl_display_privatehost;
	private TextView tv_display_privatehost;
	
	private final static String TAG = "LoginActivity";
	/**
	 * The application context, set in onCreate before initUI. Toasts, onResume and the failure
	 * path's table deletion all rely on it.
	 */
	private Context context;
	private Button loginBtn;
	/**
	 * One shared field that each path reassigns, so it always holds the handle obtained most
	 * recently rather than a fixed one.
	 */
	private SharedPreferences sharedPrefs; 
	
	
	/**
	 * Filled by ButterKnife.inject in onCreate. They must stay non-private so the injector can
	 * assign them.
	 */
	@InjectView(R.id.header_left_btn)
	Button headerLeftBtn;
	@InjectView(R.id.header_title)
	TextView headerTitle;
	@InjectView(R.id.header_right_btn)
	Button headerRightBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Must run before initUI, because initUI immediately sets listeners and text on the
		// injected header fields, which are null until then.
		ButterKnife.inject(this);
		context = this.getApplicationContext();
		initUI();
	}
	
	
	/**
	 * the UI initialization
	 */
	private void initUI(){
		loginName = (EditText) findViewById(R.id.login_name);
		loginPwd = (EditText) findViewById(R.id.login_pwd);
		
		privatehost = findViewById(R.id.set_privatehost);
		rl_display_privatehost = findViewById(R.id.rl_display_privatehost);
		tv_display_privatehost = (TextView)findViewById(R.id.tv_display_privatehost);
		
		// Opens the private host screen without finishing. When the user returns, onResume
		// re-reads the saved host and refreshes the display.
		privatehost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(LoginActivity.this, PrivateHostActivity.class);
				LoginActivity.this.startActivity(i);
			}
		});
		
		//返回键
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		//title--登录
		headerTitle.setText("登录");
		
		//隐藏右键
		headerRightBtn.setVisibility(View.INVISIBLE);
		
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is checked before the password, so only one toast shows per click. The
				// text is not trimmed, so a name of only spaces counts as non-empty.
				if(TextUtils.isEmpty(loginName.getText().toString())){
					ToastUtil.showShortToast(context, R.string.login_username_empty);
				}else if(TextUtils.isEmpty(loginPwd.getText().toString())){
					ToastUtil.showShortToast(context, R.string.login_password_empty);
				}else{
					// When the network check fails, this click starts no task.
					if (NetworkStateUtil.checkNetworkInfo(LoginActivity.this)) {
						new UITask (LoginActivity.this){
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									progressDialog.setMessage("登录中...");
								}
								
								@Override
								protected void onProgressUpdate(Integer... values) {
									
								}
							
								@Override
								protected Result doInBackground(Void... params) {
									// Runs off the UI thread and reads the field text at that
									// moment, so edits made after the click but before this point
									// are what get sent.
									LoginAPI loginService = new LoginAPI(getApplicationContext());
									Result loginResult = loginService.login(loginName.getText().toString(), 
											loginPwd.getText().toString());
									return loginResult;
								}
								
								@Override
								protected void onPostExecute(Result result) {
									// The branches are chosen like this. If the stored old name is
									// "a", the entered name is "a" and host equals old host, the
									// data is kept. The same name with a changed host, a different
									// name, or an empty old name all wipe the data and force a
									// fresh sync.
									if(result.isSuccess()) {
										
										sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
										String password = loginPwd.getText().toString();//pwd
										String userName_cus = loginName.getText().toString();//userName
										String userName_old = sharedPrefs.getString(Constants.PREF_USERNAMEOLD, "");
										String private_host = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST, "");
										String private_host_old = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST_OLD, "");
										//判断新旧用户userName是否相同
										if(!StringUtil.isEmpty(userName_old)){
											if(userName_cus.equals(userName_old)){
												//相同
												//判断私有连接地址与原私有连接地址不相同时
												if(!private_host.equals(private_host_old)){
													// Tables are dropped before preferences are cleared.
													// The values to preserve are read next, because
													// clear() removes them.
													IxtaVioUtil.deleteAllTable(LoginActivity.this);
													//保存记录手机最后选择的私有连接地址
													String private_host_select = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST_SELECT, "");
													//是否快捷方式已创建
													Boolean shortcut_created = sharedPrefs.getBoolean(Constants.PREF_IS_SHORTCUT_CREATED, false);
													//是否快捷方式开关打开自动创建快捷方式
													Boolean autocreate_shortcut = sharedPrefs.getBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, true);
													//ticketId
													String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, "");

													//退出清空数据
													sharedPrefs.edit().clear().commit();	
													
													/*保存新的用户信息*/
													sharedPrefs = getSharedPreferences(Constants.PREF, 0);
													SharedPreferences.Editor editor = sharedPrefs.edit();
													// The ticket is written back even when empty, so the
													// key then holds "" rather than being absent.
													editor.putString(Constants.PREF_TICKETID, ticketId);
													// The selected host and the host are only restored
													// when non-empty, so empty values leave those keys
													// absent.
													if(!StringUtil.isEmpty(private_host_select)){
														editor.putString(Constants.PREF_PRIVATE_HOST_SELECT, private_host_select);
													}
													if(!StringUtil.isEmpty(private_host)){
														editor.putString(Constants.PREF_PRIVATE_HOST, private_host);
													}
													// Restored with the defaults read above: false for
													// created and true for auto-create when they were
													// never set.
													editor.putBoolean(Constants.PREF_IS_SHORTCUT_CREATED, shortcut_created);
													editor.putBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, autocreate_shortcut);
													//保存不是同一用户再次登录（未同步）
													editor.putBoolean(Constants.PREF_IS_COMMON_SYNC, false);
													editor.commit();
													
													progressDialog.setMessage("登录成功，开始同步数据...");
													LogUtil.d(TAG, "login success ");
													//数据同步
													Intent intent = new Intent(LoginActivity.this, InitSyncActivity.class);
													// Only the password travels in the intent. This path
													// writes no user name or password hash to
													// preferences.
													intent.putExtra("password", loginPwd.getText().toString());
													startActivity(intent);
													finish();
												}else{
													//相同
													//与原私有连接地址相同时
													//不需要清空数据
													sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
											 		// No clear here, so every existing key survives.
											 		// Only the three keys below are overwritten.
											 		SharedPreferences.Editor editor = sharedPrefs.edit();
											 		//保存登录用户号（key）
											 		editor.putString(Constants.PREF_USERNAME, userName_cus);
											 		//密码（只存散列）
											 		editor.putString(Constants.PREF_PWD,MobiEncrptionUtil.passwordHash(userName_cus, password));
											 		//保存相同用户再次登录（同步）
													editor.putBoolean(Constants.PREF_IS_COMMON_SYNC, true);
											 		editor.commit();
											 		
											 		// Read after the commit above, with a null default,
											 		// so a missing ticket passes null to the sync call.
											 		final String tId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
											 		//数据同步（网络请求，不在界面线程）
											 		new Thread() {
											 			@Override
											 			public void run() {
											 				new DeviceRegSyncAPI(context).syncDeviceReg(tId, "login");
											 			}
											 		}.start();
											 		
													//跳转到主页面
													Intent i = new Intent();
													i.setClass(LoginActivity.this, SideSlipActivity.class);
													LoginActivity.this.startActivity(i);
													// Finishing removes the login screen, so Back from
													// the main screen does not return here.
													LoginActivity.this.finish();
												}
											}else{
												//不相同
												IxtaVioUtil.deleteAllTable(LoginActivity.this);
												//保存记录手机最后选择的私有连接地址
												String private_host_select = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST_SELECT, "");
												//是否快捷方式已创建
												Boolean shortcut_created = sharedPrefs.getBoolean(Constants.PREF_IS_SHORTCUT_CREATED, false);
												//是否快捷方式开关打开自动创建快捷方式
												Boolean autocreate_shortcut = sharedPrefs.getBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, true);
												//ticketId
												String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, "");

												//退出清空数据
												sharedPrefs.edit().clear().commit();	
												
												/*保存新的用户信息*/
												sharedPrefs = getSharedPreferences(Constants.PREF, 0);
												SharedPreferences.Editor editor = sharedPrefs.edit();
												editor.putString(Constants.PREF_TICKETID, ticketId);
												if(!StringUtil.isEmpty(private_host_select)){
													editor.putString(Constants.PREF_PRIVATE_HOST_SELECT, private_host_select);
												}
												if(!StringUtil.isEmpty(private_host)){
													editor.putString(Constants.PREF_PRIVATE_HOST, private_host);
												}
												editor.putBoolean(Constants.PREF_IS_SHORTCUT_CREATED, shortcut_created);
												editor.putBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, autocreate_shortcut);
												//保存不是同一用户再次登录（未同步）
												editor.putBoolean(Constants.PREF_IS_COMMON_SYNC, false);
												editor.commit();
												
												progressDialog.setMessage("登录成功，开始同步数据...");
												LogUtil.d(TAG, "login success ");
												//数据同步
												Intent intent = new Intent(LoginActivity.this, InitSyncActivity.class);
												intent.putExtra("password", loginPwd.getText().toString());
												startActivity(intent);
												finish();
											}
										}else{//登录成功后，删除旧用户的所有数据
											// No previous user name is recorded, so the old data
											// is treated as foreign and wiped the same way.
											IxtaVioUtil.deleteAllTable(LoginActivity.this);
											//保存记录手机最后选择的私有连接地址
											String private_host_select = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST_SELECT, "");
											//是否快捷方式已创建
											Boolean shortcut_created = sharedPrefs.getBoolean(Constants.PREF_IS_SHORTCUT_CREATED, false);
											//是否快捷方式开关打开自动创建快捷方式
											Boolean autocreate_shortcut = sharedPrefs.getBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, true);
											//ticketId
											String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, "");

											//退出清空数据
											sharedPrefs.edit().clear().commit();	
											
											/*保存新的用户信息*/
											sharedPrefs = getSharedPreferences(Constants.PREF, 0);
											SharedPreferences.Editor editor = sharedPrefs.edit();
											editor.putString(Constants.PREF_TICKETID, ticketId);
											if(!StringUtil.isEmpty(private_host_select)){
												editor.putString(Constants.PREF_PRIVATE_HOST_SELECT, private_host_select);
											}
											if(!StringUtil.isEmpty(private_host)){
												editor.putString(Constants.PREF_PRIVATE_HOST, private_host);
											}
											editor.putBoolean(Constants.PREF_IS_SHORTCUT_CREATED, shortcut_created);
											editor.putBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, autocreate_shortcut);
											//保存不是同一用户再次登录（未同步）
											editor.putBoolean(Constants.PREF_IS_COMMON_SYNC, false);
											editor.commit();
											
											progressDialog.setMessage("登录成功，开始同步数据...");
											LogUtil.d(TAG, "login success ");
											//数据同步
											Intent intent = new Intent(LoginActivity.this, InitSyncActivity.class);
											intent.putExtra("password", loginPwd.getText().toString());
											startActivity(intent);
											finish();
										}
										
									} else {
										// The failed-login path ends in the same place whatever
										// the stored state.
										LogUtil.d(TAG, "login failure ");
										//登录失败，清除用户信息
										sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
										String private_host = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST, "");
										// Both branches clear everything. The second then writes
										// the host back under both host keys. Example: host "h"
										// leaves host select "h" and host "h", while the ticket
										// and shortcut flags are lost.
										if(StringUtil.isEmpty(private_host)){
											//clean shareperference
											sharedPrefs.edit().clear().commit();											
										}else{
											sharedPrefs.edit().clear().commit();
											sharedPrefs = getSharedPreferences(Constants.PREF, 0);
											SharedPreferences.Editor editor = sharedPrefs.edit();
											editor.putString(Constants.PREF_PRIVATE_HOST_SELECT, private_host);
											editor.putString(Constants.PREF_PRIVATE_HOST, private_host);
											editor.commit();
										}
										//删除所有的数据库表
										IxtaVioUtil.deleteAllTable(context);

										//跳转到登录页面
										Intent i = new Intent();
										// Starts a new instance and finishes this one, so the user
										// sees empty fields and onResume re-evaluates the host
										// display.
										i.setClass(getApplicationContext(), LoginActivity.class);
										LoginActivity.this.startActivity(i);
										LoginActivity.this.finish();
									}
									// Called after the branch logic on both paths, including after
									// startActivity and finish.
									super.onPostExecute(result);
								}
							}.execute(new Void[0]);
							
				    	}
				  }
			}
	    });
		
		registBtn = findViewById(R.id.register_btn);
		// Opens registration and finishes this screen, unlike the private host button.
		registBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
				i.setClass(LoginActivity.this, RegistActivity.class);
				LoginActivity.this.startActivity(i);
				LoginActivity.this.finish();
				
			}
		});
		
	}
	
	@Override
	public void onResume(){
		
		// Runs after onCreate, so context and the views are set. An empty host, for example "",
		// hides the host row and shows register. A host such as "h" shows "h" and hides register.
		sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
		String private_host = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST, "");
		if(StringUtil.isEmpty(private_host)){
			rl_display_privatehost.setVisibility(View.GONE);	
			registBtn.setVisibility(View.VISIBLE);
		}else{
			rl_display_privatehost.setVisibility(View.VISIBLE);	
			tv_display_privatehost.setText(private_host);	
			registBtn.setVisibility(View.GONE);	
		}
		
		// super.onResume runs after the views are updated, then the analytics agent is notified.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics agent sees this screen's session end.
		MobclickAgent.onPause(this);
	}
}
