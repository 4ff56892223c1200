/*
 * Shows a four-character local password screen whose behaviour is chosen by Intent extras: it
 * unlocks on launch, after a push or on screen lock, or it sets, changes or turns off the stored
 * password. initData reads the extras into boolean mode flags, and afterTextChanged fires when
 * four characters are typed and branches on those flags. Every wrong check goes through inputPwd,
 * which counts down mTryCount. Once the count is spent, resetLocalPwdDialog asks for the login
 * password and clears the local one. The password and its on/off flag live in SharedPreferences
 * under Constants.PREF.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.SharedPreferenceUtil;
import com.ixtavio.android.util.ToastUtil;

/**
 * 
 * 校验、设置、修改和关闭本地密码的页面。
 * 
 */
public class LocalPasswordActivity extends Activity implements
		TextWatcher {
	/** 密码输入框 */
	private EditText mEtPwd;
	/** 首次输入的手势密码 */
	private String mFristPwd;
	/** 再次输入的手势密码 */
	private String mTwoPwd;
	/** 是否申请验证重新设置手势密码 */
	private boolean mIsNewPwd;
	/** 设置手势未成功之前，默认为ture，成功后，为false */
	private boolean mIsFrist;

	/**
	 * Header views and the prompt label; the label text is swapped as the set and change flows
	 * move between steps.
	 */
	private TextView mTvTitle;
	private Button mBtnRight;
	private TextView mTvPwdTitle;

	/**
	 * Set from the "setLocalPasswordOn" extra, and only when neither screen-lock nor change mode
	 * applies; it selects the first-time setup flow.
	 */
	private boolean mSetLocalPasswordOn;
	/**
	 * Set from the "isModifyLocalPassword" extra when not in screen-lock mode; it takes priority
	 * over setup mode.
	 */
	private boolean mIsModifyLocalPassword;

	/** 校验手势密码次数 */
	private int mTryCount = 4;
	/** 用来比较旧的手势密码设置是否正确 */
	private String mOldPwd;

	/**
	 * Push-unlock mode: a correct password forwards the push id and type to SideSlipActivity.
	 */
	private boolean mIsFromPush;

	private boolean mIsFromSplash;

	/**
	 * Screen-lock mode: a correct password only finishes this screen, and Back sends the user to
	 * the home screen instead of closing it.
	 */
	private boolean mIsScreenOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before initData, because initData reads getIntent() and resets every
		// flag, so a reused instance takes its mode from the new extras.
		setIntent(intent);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mIsScreenOn) {
				// Starting the launcher home hides the app while leaving this screen on top, so
				// returning to the app shows the lock again.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			} else {
				finish();
			}
			// 已处理：锁屏时留在本页，不能被返回键关掉
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only afterTextChanged is used; these two callbacks exist to satisfy TextWatcher.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Acts only at exactly four characters, counted before trimming. The setText("") calls
		// below re-enter this method with empty text, which this check ignores.
		if (!TextUtils.isEmpty(s) && 4 == s.toString().length()) {
			// Modes are tested in a fixed order: splash, push, screen lock, change, setup, then
			// turning off. With no extras every flag is false, so typing falls through to the
			// turn-off branch.
			if(mIsFromSplash){
				mOldPwd = SharedPreferenceUtil.getString(this,
						Constants.PREF,
						Constants.PREF_LOCAL_PWD_LOCPWD,
						null);
				if (s.toString().trim().equals(mOldPwd)) {
					Intent i = new Intent();
					i.setClass(this, SideSlipActivity.class);
					startActivity(i);
					finish();
				} else {
					mIsNewPwd = false;
					inputPwd();
				}
			} else if(mIsFromPush){
				mOldPwd = SharedPreferenceUtil.getString(this,
						Constants.PREF,
						Constants.PREF_LOCAL_PWD_LOCPWD,
						null);
				if (s.toString().trim().equals(mOldPwd)) {
					Intent i = new Intent(this, SideSlipActivity.class);
					i.addCategory("android.intent.category.CENTER_PANEL");
					i.putExtra("destIdentify", "identify_hot");
					i.putExtra("isfrompush", true);
					
					// Push type picks the screen: 1 to 3 and unknown values open
					// NoticeInfoListActivity, 4 tasks, 5 contacts, 6 companies.
					Bundle bundle = getIntent().getExtras();
					String id = bundle.getString("id");
					int type = bundle.getInt("type");
					Intent intent;
					
					// 根据推送类型选择跳转的目标页面
					switch (type) {
					case 1:
					    intent = new Intent(this, NoticeInfoListActivity.class);
						break;
					case 2:
						intent = new Intent(this, NoticeInfoListActivity.class);
						break;
					case 3:
						intent = new Intent(this, NoticeInfoListActivity.class);
						break;
					case 4:
						intent = new Intent(this, TaskListActivity.class);
						break;
					case 5:
						intent = new Intent(this, ContactListActivity.class);
						break;
					case 6:
						intent = new Intent(this, CompanyListActivity.class);
						break;
					default:
						intent = new Intent(this, NoticeInfoListActivity.class);
						break;
					}
					
					// The chosen Intent is nested as an extra rather than started here, so
					// SideSlipActivity receives it together with the id and type.
					i.putExtra("destIntent", intent);
					i.putExtra("id", id);
					i.putExtra("type", type);
					
					startActivity(i);
					finish();
				}  else {
					mIsNewPwd = false;
					inputPwd();
				}
			} else {
				if (mIsScreenOn) {
					mOldPwd = SharedPreferenceUtil.getString(this,
							Constants.PREF,
							Constants.PREF_LOCAL_PWD_LOCPWD,
							null);
					if (s.toString().trim().equals(mOldPwd)) {
						finish();
					} else {
						mIsNewPwd = false;
						inputPwd();
					}
				} else {
					// Change flow in three steps: check the old password, then enter the new one,
					// then confirm it. mIsFrist was set true by initData, so the first entry after
					// the old password passes is taken as the new one.
					if (mIsModifyLocalPassword) {
						mOldPwd = SharedPreferenceUtil.getString(this,
								Constants.PREF,
								Constants.PREF_LOCAL_PWD_LOCPWD,
								null);
						// 更改手势密码
						if (mIsNewPwd) {
							if (mIsFrist) {
								// 记录状态label变更
								mTvPwdTitle.setText(getString(R.string.activity_local_password_label_two));
								mFristPwd = s.toString().trim();
								mIsFrist = false;
								mEtPwd.setText("");
							} else {
								mTwoPwd = s.toString().trim();
								// On a mismatch mIsFrist stays false, so each later entry is
								// compared against the saved first entry until one matches.
								if (mFristPwd.equals(mTwoPwd)) {
									SharedPreferenceUtil.putBoolean(this,
											Constants.PREF,
											Constants.PREF_LOCAL_PWD_SETLOCPWD,
											true);
									// The flag and the password are both written before finishing;
									// the other modes read this same key when checking.
									SharedPreferenceUtil.putString(Constants.PREF,
											this,
											Constants.PREF_LOCAL_PWD_LOCPWD,
											mTwoPwd);
									finish();
								} else {
									mEtPwd.setText("");
									ToastUtil.showShortToast(this, getString(R.string.activity_local_password_toast_erro_one));
								}
							}
						} else {
							// mIsNewPwd is set only after the stored password matches; a wrong old
							// password counts against mTryCount like any other failed check.
							if (s.toString().trim().equals(mOldPwd)) {
								mTvPwdTitle.setText(getString(R.string.activity_local_password_label_three));
								mIsNewPwd = true;
								mEtPwd.setText("");
							} else {
								mIsNewPwd = false;
								inputPwd();
							}
						}
					} else if (mSetLocalPasswordOn) {
						//首次设置手势密码
						if (mIsFrist) {
							mFristPwd = s.toString().trim();
							mIsFrist = false;
							mEtPwd.setText("");
							mTvPwdTitle.setText(getString(R.string.activity_local_password_label_two));
						} else {
							mTwoPwd = s.toString().trim();
							if (mFristPwd.equals(mTwoPwd)) {
								SharedPreferenceUtil.putBoolean(this,
										Constants.PREF,
										Constants.PREF_LOCAL_PWD_SETLOCPWD,
										true);
								SharedPreferenceUtil.putString(Constants.PREF,
										this,
										Constants.PREF_LOCAL_PWD_LOCPWD,
										mTwoPwd);
								finish();
							} else {
								mEtPwd.setText("");
								ToastUtil.showShortToast(this, getString(R.string.activity_local_password_toast_erro_one));
							}
						}
					} else {
						// 校验通过后关闭本地密码
						String locPwd = SharedPreferenceUtil.getString(this,
								Constants.PREF,
								Constants.PREF_LOCAL_PWD_LOCPWD,
								null);
						// If no password is stored, four typed characters do nothing and the
						// screen stays open.
						if (!TextUtils.isEmpty(locPwd)) {
							if (s.toString().trim().equals(locPwd)) {
								// Only the on/off flag is cleared; the stored password itself is
								// kept.
								SharedPreferenceUtil.putBoolean(this,
										Constants.PREF,
										Constants.PREF_LOCAL_PWD_SETLOCPWD,
										false);
								finish();
							} else {
								inputPwd();
							}
						}
					}
				}
			}
		}
	}

	private void initView() {
		setContentView(R.layout.activity_local_password);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(getString(R.string.activity_local_password_title));
		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		mBtnRight.setVisibility(View.GONE);
		mTvPwdTitle = (TextView) findViewById(R.id.tv_pwd_title);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		// Focus is requested so the input receives keystrokes as soon as the screen opens.
		mEtPwd.setFocusable(true);
		mEtPwd.setFocusableInTouchMode(true);
		mEtPwd.requestFocus();

		mEtPwd.addTextChangedListener(this);
	}

	/**
	 * 从Intent里初始化Activity数据。
	 */
	private void initData() {
		// Every flag is reset before the extras are read, so nothing carries over from an earlier
		// Intent when onNewIntent reuses this instance.
		mIsFromPush = false;
		mIsFromSplash = false;
		mIsScreenOn = false;
		mIsModifyLocalPassword = false;
		mSetLocalPasswordOn = false;
		mIsNewPwd = false;
		mIsFrist = false;
		mTryCount = 4;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsFromPush = bundle.getBoolean("isfrompush");
			mIsFromSplash = bundle.getBoolean("isfromSplash");
			mIsScreenOn = bundle.getBoolean("isScreenOn");
			
			// In screen-lock mode no label is set and mIsFrist stays false, since only the check
			// of the existing password applies.
			if (!mIsScreenOn) {
				mIsModifyLocalPassword = bundle.getBoolean("isModifyLocalPassword");
				if (mIsModifyLocalPassword) {
					mTvPwdTitle.setText(getString(R.string.activity_local_password_label_four));
				} else {
					mSetLocalPasswordOn = bundle.getBoolean("setLocalPasswordOn");
					if (mSetLocalPasswordOn) {
						mTvPwdTitle.setText(getString(R.string.activity_local_password_label_three));
					} else {
						mTvPwdTitle.setText(getString(R.string.activity_local_password_label_one));
					}
				}
				mIsFrist = true;
			}
		}
	}

	/**
	 * 验证密码错误提示。并自动减少验证次数，次数用完后弹出重置对话框
	 */
	private void inputPwd() {
		// Starting from 4, the first four wrong entries show a toast and lower the count to 0. The
		// fifth opens the reset dialog, and it opens again on each wrong entry after that until
		// Cancel restores the count.
		if (mTryCount > 0) {
			// 输入验证密码错误
			mEtPwd.setText("");
			ToastUtil.showShortToast(this, getString(R.string.activity_local_password_toast_erro_two));
			mTryCount--;
		} else {
			// 输入错误次数用完，输入登录密码
			resetLocalPwdDialog(this, null);
		}
	}

	/**
	 * 重置手势，对话框
	 * 
	 * @param context
	 *            上下文
	 * @param mssage
	 *            提示
	 */
	@SuppressWarnings("deprecation")
	private void resetLocalPwdDialog(final Context context, String mssage) {
		// app的登录密码
		LinearLayout parent = new LinearLayout(context);
		// The container holds a hint line above a masked text field for the login password.
		parent.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(context);
		tv.setText(getString(R.string.activity_local_password_dialog_erro_one));
		parent.addView(tv);
		
		final EditText et = new EditText(context);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		parent.addView(et);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.common_dialog_title_one));
		builder.setView(parent);
		builder.setPositiveButton(getString(R.string.common_dialog_title_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String loginPwdPref = SharedPreferenceUtil.getString(context,
								Constants.PREF,
								Constants.PREF_PWD,
								null);
						// The typed login password is hashed together with the stored username and
						// compared with the stored login hash, so the plain login password is
						// never read from storage.
						String loginPwd = MobiEncrptionUtil.passwordHash(SharedPreferenceUtil.getString(context,
								Constants.PREF, Constants.PREF_USERNAME, ""), et.getText().toString().trim());
						if (!TextUtils.isEmpty(loginPwdPref)&& loginPwd.equals(loginPwdPref)) {
							// 登录密码正确，跳转回首页并重置手势密码
							Intent i = new Intent();
							i.setClass(LocalPasswordActivity.this, SideSlipActivity.class);
							LocalPasswordActivity.this.startActivity(i);
							// Removing both keys turns the local password off, so the next launch
							// does not ask for it.
							LocalPasswordActivity.this.finish();
							// 将重置的状态和重置的密码剔除
							SharedPreferenceUtil.remove(context, Constants.PREF,
									Constants.PREF_LOCAL_PWD_SETLOCPWD);
							SharedPreferenceUtil.remove(context, Constants.PREF,
									Constants.PREF_LOCAL_PWD_LOCPWD);
						} else {
							// On a wrong login password the dialog still closes and mTryCount
							// stays at 0, so the next wrong local entry reopens it.
							mEtPwd.setText("");
							ToastUtil.showShortToast(context, R.string.activity_local_password_toast_erro_three);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.common_dialog_title_cancel),
				new DialogInterface.OnClickListener() {

					// Cancel gives four more attempts at the local password and leaves the stored
					// password unchanged.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						dialog.dismiss();
						// 清空密码输入框
						mEtPwd.setText("");
						// 重新开始几次机会
						mTryCount = 4;
					}

				});
		AlertDialog d = builder.create();
		d.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
