/*
 * Downloads the signed-in account's data from the server, one kind at a time, then either moves on
 * to the main screen or rolls back to login. onCreate finds the progress bars and starts a worker
 * thread that runs updateProgress, which calls each sync API with the ticket stored in shared
 * preferences. Each gated step only runs if the previous gated step succeeded. View changes are
 * posted to the UI thread. On success the login name and a password hash are saved, the device is
 * registered, alarms are created and SideSlipActivity opens. On any gated failure clearData wipes
 * preferences and tables, LoginActivity opens and the error is toasted.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CaseSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.CompanyContactSyncAPI;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.DeviceRegSyncAPI;
import com.ixtavio.android.api.GroupSyncAPI;
import com.ixtavio.android.api.GroupsUsersSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.NoticeReceiveSyncAPI;
import com.ixtavio.android.api.PhotoSyncAPI;
import com.ixtavio.android.api.ProductSyncAPI;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.api.UserPhotoSyncAPI;
import com.ixtavio.android.api.UserSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.SharedPreferenceUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.ToastUtil;
import com.ixtavio.android.util.IxtaVioUtil;

/**
 * 进行初始化数据同步
 * 
 */
public class InitSyncActivity extends Activity {

	/**
	 * Each sync step uses a pair of bars: the "v" bar is filled to 100 when the step finishes, its
	 * "pb" bar is hidden, and the next step's "pb" bar is shown (see updateUIInThread).
	 */
	private ProgressBar vContactCompany;
	private ProgressBar pbContactCompany;
	/**
	 * Reassigned by updateProgress on success and by clearData on failure, so it holds whichever
	 * preferences object was fetched last.
	 */
	private SharedPreferences sharedPrefs;

	private ProgressBar vOperator;
	private ProgressBar pbOperator;

	private ProgressBar vGroupInfo;
	private ProgressBar pbGroupInfo;

	private ProgressBar vRecord;
	private ProgressBar pbRecord;

	private ProgressBar vRecordMemo;
	private ProgressBar pbRecordMemo;

	private ProgressBar vTask;
	private ProgressBar pbTask;

	private ProgressBar vTaskMemo;
	private ProgressBar pbTaskMemo;

	private ProgressBar vAction;
	private ProgressBar pbAction;

	private ProgressBar vTag;
	private ProgressBar pbTag;

	private ProgressBar vProduct;
	private ProgressBar pbProduct;

	private ProgressBar vDeal;
	private ProgressBar pbDeal;

	private ProgressBar vCase;
	private ProgressBar pbCase;

	/**
	 * The keep-screen-on flag is set before super.onCreate and stays on for as long as this window
	 * exists, so the sync is not interrupted by the display sleeping.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_sync);
		vContactCompany = (ProgressBar) this.findViewById(R.id.v_contact_company);
		pbContactCompany = (ProgressBar) this.findViewById(R.id.pb_contact_company);

		vOperator = (ProgressBar) this.findViewById(R.id.v_operator);
		pbOperator = (ProgressBar) this.findViewById(R.id.pb_operator);

		vGroupInfo = (ProgressBar) this.findViewById(R.id.v_group_info);
		pbGroupInfo = (ProgressBar) this.findViewById(R.id.pb_group_info);

		vTask = (ProgressBar) this.findViewById(R.id.v_task);
		pbTask = (ProgressBar) this.findViewById(R.id.pb_task);

		vTaskMemo = (ProgressBar) this.findViewById(R.id.v_task_memo);
		pbTaskMemo = (ProgressBar) this.findViewById(R.id.pb_task_memo);

		vRecord = (ProgressBar) this.findViewById(R.id.v_record);
		pbRecord = (ProgressBar) this.findViewById(R.id.pb_record);

		vRecordMemo = (ProgressBar) this.findViewById(R.id.v_record_memo);
		pbRecordMemo = (ProgressBar) this.findViewById(R.id.pb_record_memo);

		vAction = (ProgressBar) this.findViewById(R.id.v_action);
		pbAction = (ProgressBar) this.findViewById(R.id.pb_action);

		vTag = (ProgressBar) this.findViewById(R.id.v_tag);
		pbTag = (ProgressBar) this.findViewById(R.id.pb_tag);

		vProduct = (ProgressBar) this.findViewById(R.id.v_product);
		pbProduct = (ProgressBar) this.findViewById(R.id.pb_product);

		vDeal = (ProgressBar) this.findViewById(R.id.v_deal);
		pbDeal = (ProgressBar) this.findViewById(R.id.pb_deal);

		vCase = (ProgressBar) this.findViewById(R.id.v_case);
		pbCase = (ProgressBar) this.findViewById(R.id.pb_case);

		// The caller passes the plain password in the "password" extra. It is only used after
		// every step succeeds, when it is hashed together with the login name.
		final String password = getIntent().getStringExtra("password");

		final Context context = this;
		// Network sync runs off the main thread, so updateProgress must reach views only through
		// post.
		new Thread() {

			@Override
			public void run() {
				updateProgress(context, password);
				// The anonymous Thread has no Runnable target, so super.run() does nothing after
				// updateProgress returns.
				super.run();
			}

		}.start();
	}

	/**
	 * Runs on the worker thread. Photo, user-photo, groups-users, notice and device-registration
	 * calls are not checked; only the Result assigned to rt decides whether the chain goes on. The
	 * gated order is company, user, category, group, note, task, action, comment, task comment,
	 * case, deal, tags, product.
	 */
	private void updateProgress(Context context, String password) {
		// These defaults are written before any network call. A failure later removes them again,
		// because clearData clears the whole preferences file.
		initSp();

		Result rt = null;

		SharedPreferences sp = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		// The ticket is read once and passed to every API; it is null if no ticket is stored.
		String ticketId = sp.getString(Constants.PREF_TICKETID, null);

		// 同步头像
		PhotoSyncAPI photoService = new PhotoSyncAPI(context);
		// Its result is not kept, so a failed photo sync does not stop the chain.
		photoService.syncPhoto(ticketId);

		// 同步联系人 或是公司
		CompanyContactSyncAPI companyService = new CompanyContactSyncAPI(context);

		rt = companyService.syncCompany(ticketId);
		if (rt.isSuccess()) {
			// For example, once the company sync succeeds, the contact bar reaches 100, its
			// spinner hides and the operator spinner appears.
			updateUIInThread(vContactCompany, pbContactCompany, pbOperator);

			// 用户数据同步
			UserSyncAPI dataService = new UserSyncAPI(context);
			rt = dataService.syncUser(ticketId);

			// 同步头像
			UserPhotoSyncAPI userPhotoService = new UserPhotoSyncAPI(context);
			// The user photo sync runs between syncUser and the check of its result, whatever that
			// result was.
			userPhotoService.syncUserPhoto(ticketId);

			if (rt.isSuccess()) {
				updateUIInThread(vOperator, pbOperator, pbGroupInfo);

				// 同步类型
				CategorySyncAPI categoryService = new CategorySyncAPI(context);
				// A successful category sync updates no bar; the group spinner shown earlier keeps
				// turning until the group sync finishes.
				rt = categoryService.syncCategory(ticketId);

				if (rt.isSuccess()) {
					// 同步公私榜
					GroupSyncAPI groupService = new GroupSyncAPI(context);
					rt = groupService.syncGroup(ticketId);

					// 同步公私榜用户
					GroupsUsersSyncAPI groupsUsersService = new GroupsUsersSyncAPI(context);
					// The groups-users result is ignored; rt still holds the group result checked
					// next.
					groupsUsersService.syncGroupsUsers(ticketId);

					if (rt.isSuccess()) {
						updateUIInThread(vGroupInfo, pbGroupInfo, pbRecord);

						// 同步备忘录
						NoteSyncAPI noteService = new NoteSyncAPI(context);
						rt = noteService.syncNote(ticketId);

						// 同步接收的通知
						NoticeReceiveSyncAPI msgsend_service = new NoticeReceiveSyncAPI(context);
						// Received notices are synced before the note result is checked, and their
						// result is discarded.
						msgsend_service.syncAction(ticketId);

						if (rt.isSuccess()) {
							updateUIInThread(vRecord, pbRecord, pbTask);

							TaskSyncAPI senderApi = new TaskSyncAPI(context);
							rt = senderApi.syncTask(ticketId);

							if (rt.isSuccess()) {
								updateUIInThread(vTask, pbTask, pbAction);

								// 同步行动
								ActionSyncAPI actionService = new ActionSyncAPI(context);
								rt = actionService.syncAction(ticketId);

								if (rt.isSuccess()) {
									// The record-memo bar tracks the comment sync, and the
									// task-memo bar tracks the task comment sync after it.
									updateUIInThread(vAction, pbAction, pbRecordMemo);
									CommentSyncAPI commentApi = new CommentSyncAPI(context);
									rt = commentApi.syncComment(ticketId);

									if (rt.isSuccess()) {
										updateUIInThread(vRecordMemo, pbRecordMemo, pbTaskMemo);
										TaskCommentSyncAPI taskComment = new TaskCommentSyncAPI(context);
										rt = taskComment.syncTaskComment(ticketId);

										if (rt.isSuccess()) {
											updateUIInThread(vTaskMemo, pbTaskMemo, pbCase);
											CaseSyncAPI caseApi = new CaseSyncAPI(context);
											rt = caseApi.syncCase(ticketId);

											if (rt.isSuccess()) {
												updateUIInThread(vCase, pbCase, pbDeal);
												DealSyncAPI dealApi = new DealSyncAPI(context);
												rt = dealApi.syncDeal(ticketId);

												if (rt.isSuccess()) {
													updateUIInThread(vDeal, pbDeal, pbTag);
													TagsSyncAPI tagsApi = new TagsSyncAPI(context);
													rt = tagsApi.syncTags(ticketId);

													if (rt.isSuccess()) {
														updateUIInThread(vTag, pbTag, pbProduct);
														ProductSyncAPI productApi = new ProductSyncAPI(context);
														rt = productApi.syncProduct(ticketId);
														if (rt.isSuccess()) {
															// A null pb2 means no further spinner is shown after
															// the last step.
															updateUIInThread(vProduct, pbProduct, null);
															String[] user_from = new String[] { "name" };
															String loginName = "";
															ContentResolver cr = this.getContentResolver();
															Uri uri = UserEntity.CONTENT_URI;
															// 查询用户数据
															Cursor user_cursor = cr.query(uri, user_from, "islogin = '1'", null, null);
															if (user_cursor != null && user_cursor.moveToFirst()) {
																loginName = user_cursor.getString(0);
															}
															// The cursor is closed in a separate check, so it is
															// closed whether or not it had a row.
															if (user_cursor != null) {
																user_cursor.close();
															}
															// An empty name means the synced data held no
															// logged-in user. This is handled like a failed
															// step, with an empty error code.
															if (!StringUtil.isEmpty(loginName)) {

																// 所有数据同步成功后保存用户信息
																sharedPrefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
																SharedPreferences.Editor editor = sharedPrefs.edit();
																// 把用户名存放在sharedPre里面
																editor.putString(Constants.PREF_USERNAME, loginName);
																// Only the hash of the name and password is stored,
																// not the plain password.
																editor.putString(Constants.PREF_PWD, MobiEncrptionUtil.passwordHash(loginName, password));
																editor.commit();

																String tId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
																// 设备注册
																DeviceRegSyncAPI deviceRegApi = new DeviceRegSyncAPI(context);
																// The device registration result is ignored; alarms
																// and navigation follow either way.
																deviceRegApi.syncDeviceReg(tId, "login");
																
																//设置提醒
																RemindBusiness rb = new RemindBusiness(context);
																rb.createAllAlarms();
																
																// 跳转到登陆成功后的主页面
																Intent i = new Intent();
																i.setClass(this, SideSlipActivity.class);
																startActivity(i);
																// finish removes this screen, so going back from the
																// main page does not return to the sync.
																finish();
															} else {
																// Every failure branch runs the same three calls:
																// wipe the local data, open the login screen, then
																// post the toast.
																clearData(context);
																goBacek();
																toastErroMsg(context, vContactCompany, "", "同步失败！");
															}
														} else {
															clearData(context);
															goBacek();
															// rt holds the Result of the step that just failed,
															// so its code and message are shown.
															toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
														}
													} else {
														clearData(context);
														goBacek();
														toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
													}
												} else {
													clearData(context);
													goBacek();
													toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
												}
											} else {
												clearData(context);
												goBacek();
												toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
											}
										} else {
											clearData(context);
											goBacek();
											toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
										}
									} else {
										clearData(context);
										goBacek();
										toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
									}
								} else {
									clearData(context);
									goBacek();
									toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
								}
							} else {
								clearData(context);
								goBacek();
								toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
							}
						} else {
							clearData(context);
							goBacek();
							toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
						}
					} else {
						clearData(context);
						goBacek();
						toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
					}
				} else {
					clearData(context);
					goBacek();
					toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
				}
			} else {
				clearData(context);
				goBacek();
				toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
			}
		} else {
			clearData(context);
			goBacek();
			toastErroMsg(context, vContactCompany, rt.getCode(), rt.getMsg());
		}
	}

	/**
	 * Snapshots the private host and the two shortcut flags, clears the whole preferences file,
	 * then writes them back. If the host is empty, neither host key is written. A missing shortcut
	 * flag comes back as false, and a missing autocreate flag as true.
	 */
	private void clearData(Context context) {
		sharedPrefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		String private_host = sharedPrefs.getString(Constants.PREF_PRIVATE_HOST, "");
		Boolean shortcut_created = sharedPrefs.getBoolean(Constants.PREF_IS_SHORTCUT_CREATED, false);
		Boolean autocreate_shortcut = sharedPrefs.getBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, true);

		// commit writes synchronously, so the clear has finished before the kept values are put
		// back.
		sharedPrefs.edit().clear().commit();

		// 保留私有服务器及快捷方式设置
		sharedPrefs = this.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		// A non-empty host is written to both the selected-host key and the host key.
		if (!StringUtil.isEmpty(private_host)) {
			editor.putString(Constants.PREF_PRIVATE_HOST_SELECT, private_host);
			editor.putString(Constants.PREF_PRIVATE_HOST, private_host);
		}

		editor.putBoolean(Constants.PREF_IS_SHORTCUT_CREATED, shortcut_created);
		editor.putBoolean(Constants.PREF_IS__AUTOCREATE_SHORTCUT, autocreate_shortcut);
		editor.commit();

		// 清空相关的表
		IxtaVioUtil.deleteAllTable(context);
	}

	/**
	 * Opens the login screen through the application context and finishes this one. It is called
	 * from the worker thread.
	 */
	private void goBacek() {
		Intent i = new Intent();
		i.setClass(this.getApplicationContext(), LoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Posts the work to the UI thread of view. view is set to 100, pb1 is hidden and pb2 is shown;
	 * a null pb1 or pb2 is skipped.
	 */
	private void updateUIInThread(final ProgressBar view, final ProgressBar pb1, final ProgressBar pb2) {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setProgress(100);
				if (pb1 != null) {
					pb1.setVisibility(View.GONE);
				}
				if (pb2 != null) {
					pb2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The message has no separator between its parts; for example, code "" and message "同步失败！"
	 * show as "erroCode:erroMsg:同步失败！".
	 */
	private void toastErroMsg(final Context context, final ProgressBar view, final String erroCode, final String erroMsg) {
		view.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShortToast(context, "erroCode:" + erroCode + "erroMsg:" + erroMsg);
			}
		});
	}

	// 初始化Sharedpreferences
	private void initSp() {

		// 初始化接受来电提醒
		SharedPreferenceUtil.putBoolean(this, Constants.PREF, Constants.PREF_SETTING_RECEIVE_PHONE, true);
		// The off-hook call-state flag is turned on together with the incoming-call setting, and
		// both are set to true each time a sync starts.
		SharedPreferenceUtil.putBoolean(this, Constants.PREF, Constants.CALL_STATE_OFFHOOK, true);

		// 初始化接收短信提醒
		SharedPreferenceUtil.putBoolean(this, Constants.PREF, Constants.PREF_SETTING_RECEIVE_SMS, true);

		// 初始化发送短信提醒
		SharedPreferenceUtil.putBoolean(this, Constants.PREF, Constants.PREF_SETTING_SEND_SMS, true);
	}

	/**
	 * Back returns false without calling super, so back presses do nothing during the sync. Other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
