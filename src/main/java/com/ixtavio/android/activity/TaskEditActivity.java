package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.DialogUtils;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增（INSERT TaskEntity.CONTENT_URI）或修改（EDIT …item/vnd.ixtavio.plans，带 id）计划任务：内容、分类、
 * 到期时间、负责人、相关对象、提醒（RemindActivity，保存后 RemindBusiness 设闹钟）、谁可以看到（tasks_users 行）。
 * 新增时由 subjectid/subjecttype/subjectname 带入相关对象。保存后返回 RESULT_OK {from "taskedit",
 * networkStateFlag}；formtype 为 "phone_sms"（通话/短信后记任务）时不返回，而是自己同步并转到相关对象。
 */
public class TaskEditActivity extends ShowLocalPwdBaseActivity {

	private static final int SUBJECT_DDATA_REQUEST = 150;
	private static final int REMIND_DDATA_REQUEST = 151;
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;

	private int mState;
	private TaskEntity entity;
	private String rid;
	private String formType = "";

	private EditText bodyView;
	private TextView categorySpinner, dueatView, ownerView, subjectView, remindView;
	private TextView selectedGroupView, selectedUserView;
	private ImageView all, myself, group, user;

	private String userid = "";
	private String realName = "";
	private String categoryId = "";
	private String categoryName = "";
	private String dueat = "";
	private String ownerId = "";
	private String ownerName = "";
	private String subjectId = "";
	private String subjectType = "";
	private String subjectName = "";
	/**
	 * RemindActivity 返回的提醒 JSON {frequency, time, athead}；"" 为不提醒。
	 */
	private String alertat = "";
	private String visibleTo = "OWNER";
	private String groupID;
	/**
	 * 指定人可见时选中的 userid。
	 */
	private List<String> selectIds = new ArrayList<String>();

	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	private boolean networkStateFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_edit);

		UserEntity me = UserCache.getInstance(this).getUserData();
		userid = me.getUserid() == null ? "" : me.getUserid();
		realName = me.getRealname() == null ? "" : me.getRealname();
		SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);

		initUI();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && !Intent.ACTION_INSERT.equals(intent.getAction()) && bundle.get("id") != null) {
			mState = STATE_EDIT;
		} else {
			mState = STATE_INSERT;
		}
		if (bundle != null && bundle.getString("formtype") != null) {
			formType = bundle.getString("formtype");
		}

		TextView title = (TextView) findViewById(R.id.header_title);
		if (mState == STATE_EDIT) {
			title.setText("修改任务");
			rid = bundle.get("id").toString();
			Cursor c = getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ?", new String[] { rid }, null);
			c.moveToFirst();
			entity = new TaskEntity(c);
			c.close();
			bodyView.setText(entity.getBody());
			categoryId = entity.getTasktypeid();
			categoryName = entity.getTasktype();
			dueat = entity.getDueat();
			ownerId = entity.getOwnerid();
			ownerName = entity.getOwnername();
			subjectId = entity.getSubjectid();
			subjectType = entity.getSubjectType();
			subjectName = entity.getSubjectName();
			alertat = entity.getAlertat() == null ? "" : entity.getAlertat();
			loadVisible(entity.getVisibleto());
		} else {
			title.setText("新增任务");
			entity = new TaskEntity();
			dueat = DateTimeUtil.format(new Date());
			ownerId = userid;
			ownerName = realName;
			if (bundle != null) {
				subjectId = StringUtil.isEmpty(bundle.getString("subjectid")) ? "" : bundle.getString("subjectid");
				subjectType = StringUtil.isEmpty(bundle.getString("subjecttype")) ? "" : bundle.getString("subjecttype");
				subjectName = StringUtil.isEmpty(bundle.getString("subjectname")) ? "" : bundle.getString("subjectname");
			}
		}
		categorySpinner.setText(StringUtil.isEmpty(categoryName) ? "无" : categoryName);
		dueatView.setText(dueat);
		ownerView.setText(ownerName);
		subjectView.setText(subjectName);
		showRemind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setBackgroundDrawable(null);
		right.setText("保存");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bodyView = (EditText) findViewById(R.id.task_body);
		categorySpinner = (TextView) findViewById(R.id.task_category_spinner);
		categorySpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCategory();
			}
		});
		dueatView = (TextView) findViewById(R.id.task_dueat);
		dueatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDataTimeDialog(TaskEditActivity.this, new DialogUtils.DateTimeListener() {
					@Override
					public void done(String dateTime) {
						dueat = dateTime;
						dueatView.setText(dueat);
					}
				}, "到期时间");
			}
		});
		ownerView = (TextView) findViewById(R.id.task_owner);
		ownerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseOwner();
			}
		});
		subjectView = (TextView) findViewById(R.id.task_subject);
		subjectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TaskEditActivity.this, TaskSubjectActivity.class), SUBJECT_DDATA_REQUEST);
			}
		});
		remindView = (TextView) findViewById(R.id.task_remind);
		remindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Remind remind = new Remind();
				remind.setType(1);
				if (TextUtils.isEmpty(alertat)) {
					remind.setDateTime(dueat);
				} else {
					try {
						JSONObject jo = new JSONObject(alertat);
						remind.setFlateRate(jo.optString("frequency"));
						remind.setTime(jo.optString("athead"));
						remind.setDateTime(jo.optString("time"));
					} catch (JSONException e) {
						remind.setDateTime(dueat);
					}
				}
				Intent intent = new Intent(TaskEditActivity.this, RemindActivity.class);
				intent.putExtra(Constants.BUNDLE_KEY_REMIND, remind);
				intent.putExtra(Constants.BUNDLE_KEY_REMIND_POSTION, 0);
				startActivityForResult(intent, REMIND_DDATA_REQUEST);
			}
		});

		// 谁可以看到（同项目编辑界面）
		all = (ImageView) findViewById(R.id.all_selected_img);
		myself = (ImageView) findViewById(R.id.myself_selected_img);
		group = (ImageView) findViewById(R.id.group_selected_img);
		user = (ImageView) findViewById(R.id.user_selected_img);
		selectedGroupView = (TextView) findViewById(R.id.plan_edit_selected_group_value);
		selectedUserView = (TextView) findViewById(R.id.plan_edit_selected_user_value);
		findViewById(R.id.all_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisible("EVERYONE");
			}
		});
		findViewById(R.id.myself_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisible("OWNER");
			}
		});
		findViewById(R.id.plan_edit_selected_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseGroup();
			}
		});
		findViewById(R.id.plan_edit_selected_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseUsers();
			}
		});
		// 只有一个用户时不用选，所有人可见
		Cursor users = getContentResolver().query(UserEntity.CONTENT_URI, null, null, null, null);
		if (users.getCount() == 1) {
			findViewById(R.id.who_layout).setVisibility(View.GONE);
			visibleTo = "EVERYONE";
		}
		users.close();
	}

	private void setVisible(String visible) {
		visibleTo = visible;
		all.setVisibility("EVERYONE".equals(visible) ? View.VISIBLE : View.GONE);
		myself.setVisibility("OWNER".equals(visible) ? View.VISIBLE : View.GONE);
		group.setVisibility("NAMEDGROUP".equals(visible) ? View.VISIBLE : View.GONE);
		user.setVisibility("ADHOCGROUP".equals(visible) ? View.VISIBLE : View.GONE);
		if (!"NAMEDGROUP".equals(visible)) {
			selectedGroupView.setText("");
		}
		if (!"ADHOCGROUP".equals(visible)) {
			selectedUserView.setText("");
		}
	}

	/**
	 * 修改时按任务的 tasks_users 行显示原来的授权
	 */
	private void loadVisible(String visible) {
		if (StringUtil.isEmpty(visible)) {
			return;
		}
		setVisible(visible);
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(AuthorityEntity.CONTENT_URI, null, "dataId = ?", new String[] { rid }, null);
		String names = "";
		while (c.moveToNext()) {
			String owners = new AuthorityEntity(c).getOwners();
			if ("NAMEDGROUP".equals(visible)) {
				Cursor g = cr.query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { owners }, null);
				if (g.moveToFirst()) {
					groupID = new GroupEntity(g).getGroupid();
					selectedGroupView.setText(new GroupEntity(g).getName());
				}
				g.close();
			} else if ("ADHOCGROUP".equals(visible) && !userid.equals(owners)) {
				Cursor u = cr.query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { owners }, null);
				if (u.moveToFirst()) {
					selectIds.add(owners);
					names += (names.length() == 0 ? "" : ",") + new UserEntity(u).getRealname();
				}
				u.close();
			}
		}
		c.close();
		if ("ADHOCGROUP".equals(visible)) {
			selectedUserView.setText(names);
		}
	}

	private void showRemind() {
		String text = "不提醒";
		if (!TextUtils.isEmpty(alertat)) {
			try {
				text = new JSONObject(alertat).optString("time");
			} catch (JSONException e) {
			}
		}
		remindView.setText(text);
	}

	/**
	 * 任务分类（category 表 taskType），末尾可添加新分类或进分类管理
	 */
	private void chooseCategory() {
		Cursor c = getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categorytype = ?",
				new String[] { "taskType" }, null);
		final String[] ids = new String[c.getCount() + 3];
		final String[] names = new String[c.getCount() + 3];
		ids[0] = "";
		names[0] = "无";
		int i = 1;
		while (c.moveToNext()) {
			CategoryEntity category = new CategoryEntity(c);
			ids[i] = category.getCategoryid();
			names[i] = category.getCategoryname();
			i++;
		}
		c.close();
		names[i] = "添加新分类...";
		names[i + 1] = "编辑分类...";
		final int add = i;
		new AlertDialog.Builder(this).setTitle("请选择分类：")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == add) {
							newCategory();
						} else if (which == add + 1) {
							Intent i = new Intent(getApplicationContext(), CategoryListActivity.class);
							i.putExtra("categorytype", "taskType");
							startActivity(i);
						} else {
							categoryId = ids[which];
							categoryName = which == 0 ? "" : names[which];
							categorySpinner.setText(names[which]);
						}
					}
				}).show();
	}

	private void newCategory() {
		final View customDialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
		final EditText customView = (EditText) customDialogView.findViewById(R.id.custom_label_value);
		new AlertDialog.Builder(this).setTitle("请输入新分类").setView(customDialogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = customView.getText().toString();
						if (StringUtil.isEmpty(name)) {
							Toast.makeText(getApplicationContext(), "请输入新分类名称", Toast.LENGTH_SHORT).show();
							return;
						}
						CategoryEntity category = new CategoryEntity();
						category.setCategoryid(UUIDUtil.getUUID());
						category.setCategoryname(name);
						category.setCategorytype("taskType");
						category.setCategorycolor("#000000");
						category.setCreatedat(DateTimeUtil.format(new Date()));
						category.setOwnerid(userid);
						category.setIssync("0");
						getContentResolver().insert(CategoryEntity.CONTENT_URI, category.toContentValues());
						categoryId = category.getCategoryid();
						categoryName = name;
						categorySpinner.setText(name);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void chooseOwner() {
		Cursor c = getContentResolver().query(UserEntity.CONTENT_URI, null, null, null, null);
		final String[] ids = new String[c.getCount()];
		final String[] names = new String[c.getCount()];
		int checked = -1;
		for (int i = 0; c.moveToNext(); i++) {
			UserEntity u = new UserEntity(c);
			ids[i] = u.getUserid();
			names[i] = u.getRealname();
			if (ids[i] != null && ids[i].equals(ownerId)) {
				checked = i;
			}
		}
		c.close();
		new AlertDialog.Builder(this).setTitle("请选择负责人：")
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ownerId = ids[which];
						ownerName = names[which];
						ownerView.setText(ownerName);
					}
				}).show();
	}

	private void chooseGroup() {
		Cursor c = getContentResolver().query(GroupEntity.CONTENT_URI, null, null, null, null);
		final String[] ids = new String[c.getCount()];
		final String[] names = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			GroupEntity g = new GroupEntity(c);
			ids[i] = g.getGroupid();
			names[i] = g.getName();
		}
		c.close();
		new AlertDialog.Builder(this).setTitle("请选择组：")
				.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setVisible("NAMEDGROUP");
						groupID = ids[which];
						selectedGroupView.setText(names[which]);
					}
				}).show();
	}

	private void chooseUsers() {
		Cursor c = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid <> ?", new String[] { userid }, null);
		final String[] ids = new String[c.getCount()];
		final String[] names = new String[c.getCount()];
		final boolean[] checked = new boolean[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			UserEntity u = new UserEntity(c);
			ids[i] = u.getUserid();
			names[i] = u.getRealname();
			checked[i] = selectIds.contains(ids[i]);
		}
		c.close();
		new AlertDialog.Builder(this).setTitle("请选择人员：")
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectIds.clear();
						String s = "";
						for (int i = 0; i < ids.length; i++) {
							if (checked[i]) {
								selectIds.add(ids[i]);
								s += (s.length() == 0 ? "" : ",") + names[i];
							}
						}
						if (selectIds.isEmpty()) {
							Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
						} else {
							setVisible("ADHOCGROUP");
							selectedUserView.setText(s);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void save() {
		String body = bodyView.getText().toString();
		if (TextUtils.isEmpty(body.trim())) {
			Toast.makeText(getApplicationContext(), "任务内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("NAMEDGROUP".equals(visibleTo) && StringUtil.isEmpty(groupID)) {
			Toast.makeText(getApplicationContext(), "请选择组", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("ADHOCGROUP".equals(visibleTo) && selectIds.isEmpty()) {
			Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
			return;
		}

		String now = DateTimeUtil.format(new Date());
		if (mState == STATE_INSERT) {
			rid = UUIDUtil.getUUID();
			entity.setTaskid(rid);
			entity.setCreatedat(now);
			entity.setCreateUserId(userid);
			entity.setStatus("unfinish");
		}
		entity.setBody(body);
		entity.setSubjectid(subjectId);
		entity.setSubjectType(subjectType);
		entity.setSubjectName(subjectName);
		entity.setTasktypeid(categoryId);
		entity.setTasktype(categoryName);
		entity.setDueat(dueat);
		entity.setOwnerid(ownerId);
		entity.setOwnername(ownerName);
		entity.setVisibleto(visibleTo);
		entity.setAlertat(alertat);
		entity.setUpdatedat(now);
		entity.setIssync("0");

		ContentResolver cr = getContentResolver();
		if (mState == STATE_INSERT) {
			cr.insert(TaskEntity.CONTENT_URI, entity.toContentValues());
		} else {
			cr.update(TaskEntity.CONTENT_URI, entity.toContentValues(), "taskid = ?", new String[] { rid });
		}
		saveTaskUser();

		// 提醒：先取消原来的闹钟；只给自己负责的未完成任务设闹钟（同 RemindBusiness.getAllReminders）
		RemindBusiness remindBusiness = new RemindBusiness(this);
		remindBusiness.cancelAlarmsForTask(rid);
		if (!TextUtils.isEmpty(alertat) && userid.equals(ownerId) && "unfinish".equals(entity.getStatus())) {
			remindBusiness.createAlarmsForTask(rid, alertat);
		}

		wifiAutoSync();
	}

	/**
	 * 重写任务的 tasks_users 行（同项目编辑界面的 saveCaseUser）
	 */
	private void saveTaskUser() {
		ContentResolver cr = getContentResolver();
		cr.delete(AuthorityEntity.CONTENT_URI, "dataId = ?", new String[] { rid });
		List<String> owners = new ArrayList<String>();
		if ("EVERYONE".equals(visibleTo)) {
			owners.add("ALL");
		} else if ("OWNER".equals(visibleTo)) {
			owners.add(ownerId);
		} else if ("NAMEDGROUP".equals(visibleTo)) {
			owners.add(groupID);
		} else if ("ADHOCGROUP".equals(visibleTo)) {
			owners.addAll(selectIds);
			// 自己总能看到
			owners.add(userid);
		}
		for (int i = 0; i < owners.size(); i++) {
			AuthorityEntity taskUser = new AuthorityEntity();
			taskUser.setAuthId(UUIDUtil.getUUID());
			taskUser.setDataId(rid);
			taskUser.setOwners(owners.get(i));
			taskUser.setVisibleto(visibleTo);
			cr.insert(AuthorityEntity.CONTENT_URI, taskUser.toContentValues());
		}
	}

	/**
	 * 按同步设置（默认仅 wifi）看现在能否自动同步，再返回或转到相关对象
	 */
	private void wifiAutoSync() {
		if (wifiAutoFlag && noWifiAutoFlag) {
			networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
		} else if (wifiAutoFlag) {
			networkStateFlag = NetworkStateUtil.checkWifi(getApplicationContext());
		} else if (noWifiAutoFlag) {
			networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
		} else {
			networkStateFlag = false;
		}
		viewTask();
		finish();
	}

	private void viewTask() {
		if ("phone_sms".equals(formType)) {
			// 通话/短信后记的任务没有调用方来同步，自己同步
			if (networkStateFlag) {
				new TaskSyncTask().execute();
			}
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.putExtra("id", subjectId);
			i.putExtra("from", "phonesms");
			if (!StringUtil.isEmpty(subjectId) && "contact".equals(subjectType)) {
				i.setData(ContactEntity.CONTENT_URI);
				i.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
			} else if (!StringUtil.isEmpty(subjectId) && "company".equals(subjectType)) {
				i.setData(CompanyEntity.CONTENT_URI);
				i.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
			} else if (!StringUtil.isEmpty(subjectId) && "deal".equals(subjectType)) {
				i.setData(DealEntity.CONTENT_URI);
				i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
				i.putExtra("fromid", "");
			} else {
				i = new Intent(this, SideSlipActivity.class);
				i.addCategory("android.intent.category.CENTER_PANEL");
				i.putExtra("destIdentify", "identify_hot");
				i.putExtra("destIntent", new Intent(this, TaskListActivity.class));
			}
			startActivity(i);
		} else {
			Intent i = new Intent();
			i.putExtra("from", "taskedit");
			i.putExtra("networkStateFlag", networkStateFlag);
			setResult(RESULT_OK, i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case SUBJECT_DDATA_REQUEST:
			subjectId = data.getStringExtra("subjectId");
			subjectName = data.getStringExtra("subjectName");
			subjectType = data.getStringExtra("subjectType");
			subjectView.setText(subjectName);
			break;
		case REMIND_DDATA_REQUEST:
			alertat = data.getStringExtra("alertSet") == null ? "" : data.getStringExtra("alertSet");
			showRemind();
			break;
		}
	}

	/**
	 * 任务同步，通知栏显示进度（界面已关闭）
	 */
	private class TaskSyncTask extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(getApplicationContext());
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
			return new TaskSyncAPI(getApplicationContext()).syncTask(ticketId);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
			mNotificationHelper.completed();
		}
	}
}
