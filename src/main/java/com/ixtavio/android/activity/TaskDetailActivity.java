package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.business.TaskCommentBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务信息（VIEW …item/vnd.ixtavio.plans，带 id）：任务内容和它的回复（task_comment，parentid = taskid）；
 * 回复打开 TaskCommentEditActivity，完成、修改、删除按 TaskBusiness 的权限显示。
 */
public class TaskDetailActivity extends ShowLocalPwdBaseActivity {

	private static final int TASKDETAIL_REQUEST_CODE = 249;
	private static final int TASKDETAIL_COMMENT_REQUESTCODE = 251;

	private String rid;
	private TaskEntity entity;
	private TaskBusiness taskBusiness;
	private UserCache userCache;

	private TextView title, bodyView, typeView, dueatView, ownerView, subjectView, remindView, visibleView,
			statusView, commentEmpty;
	private Button right, finishBtn;
	private LinearLayout commentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		taskBusiness = new TaskBusiness(this);
		userCache = UserCache.getInstance(this);
		userCache.getUserData();
		rid = getIntent().getExtras().get("id").toString();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.header_title);
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right = (Button) findViewById(R.id.header_right_btn);
		right.setBackgroundResource(R.drawable.edit_shape);
		right.setText("修改");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_EDIT);
				i.setData(TaskEntity.CONTENT_URI);
				i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
				i.putExtra("id", rid);
				i.putExtra("subjectid", entity.getSubjectid());
				i.putExtra("subjecttype", entity.getSubjectType());
				i.putExtra("subjectname", entity.getSubjectName());
				startActivityForResult(i, TASKDETAIL_REQUEST_CODE);
			}
		});

		bodyView = (TextView) findViewById(R.id.task_body);
		typeView = (TextView) findViewById(R.id.type);
		dueatView = (TextView) findViewById(R.id.task_dueat);
		ownerView = (TextView) findViewById(R.id.task_owner);
		subjectView = (TextView) findViewById(R.id.task_subject);
		remindView = (TextView) findViewById(R.id.task_remind);
		visibleView = (TextView) findViewById(R.id.task_visible);
		statusView = (TextView) findViewById(R.id.task_status);
		commentEmpty = (TextView) findViewById(R.id.task_comment_empty);
		commentList = (LinearLayout) findViewById(R.id.task_comment_list);

		finishBtn = (Button) findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskBusiness.completeTask(rid);
				loadData();
			}
		});
		findViewById(R.id.reply_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply("", "");
			}
		});
	}

	private void loadData() {
		Cursor c = getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ?", new String[] { rid }, null);
		if (!c.moveToFirst()) {
			// 任务已被删除（同步或别处删除）
			c.close();
			finish();
			return;
		}
		entity = new TaskEntity(c);
		c.close();

		title.setText("0".equals(entity.getIssync()) ? "任务信息" + getString(R.string.common_issync_label) : "任务信息");
		bodyView.setText(entity.getBody());

		if (TextUtils.isEmpty(entity.getTasktype()) || "无".equals(entity.getTasktype())) {
			typeView.setVisibility(View.GONE);
		} else {
			typeView.setVisibility(View.VISIBLE);
			typeView.setText(entity.getTasktype());
			Cursor cc = getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categoryid = ?",
					new String[] { entity.getTasktypeid() }, null);
			if (cc.moveToFirst() && !StringUtil.isEmpty(cc.getString(4))) {
				try {
					typeView.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(cc.getString(4)));
					typeView.setTextColor(Color.parseColor(cc.getString(4)));
				} catch (Exception e) {
				}
			}
			cc.close();
		}

		dueatView.setText(entity.getDueat() + " " + taskBusiness.getDueatType(rid));
		ownerView.setText(entity.getOwnername());
		subjectView.setText(StringUtil.isEmpty(entity.getSubjectName()) ? "无" : entity.getSubjectName());
		String remind = "不提醒";
		if (!TextUtils.isEmpty(entity.getAlertat())) {
			try {
				remind = new JSONObject(entity.getAlertat()).optString("time");
			} catch (JSONException e) {
			}
		}
		remindView.setText(remind);
		visibleView.setText(new VisibleBusiness(this).getVisibleDescAll(rid, "task", userCache.getUserId(),
				entity.getOwnerid(), entity.getVisibleto() == null ? "" : entity.getVisibleto()));

		boolean unfinish = "unfinish".equals(entity.getStatus());
		statusView.setText(unfinish ? "未完成" : "已完成 " + entity.getFinishat());
		right.setVisibility(taskBusiness.getTaskUpdateAuthority(entity.getOwnerid(), entity.getCreateUserId(),
				userCache.getUserId(), userCache.getIsAdmin()) ? View.VISIBLE : View.GONE);
		finishBtn.setVisibility(unfinish && taskBusiness.getTaskFinishAuthority(entity.getOwnerid(),
				entity.getCreateUserId(), userCache.getUserId(), userCache.getIsAdmin()) ? View.VISIBLE : View.GONE);

		loadComments();
		invalidateOptionsMenu();
	}

	/**
	 * 回复列表：点一条回复该人，长按删除（按回复的删除权限）
	 */
	private void loadComments() {
		commentList.removeAllViews();
		Cursor c = getContentResolver().query(TaskCommentEntity.CONTENT_URI, null, "parentid = ?",
				new String[] { rid }, "createdat DESC");
		while (c.moveToNext()) {
			final TaskCommentEntity comment = new TaskCommentEntity(c);
			View row = getLayoutInflater().inflate(R.layout.task_comment_item, commentList, false);
			((TextView) row.findViewById(R.id.comment_owner)).setText(comment.getOwnerName());
			((TextView) row.findViewById(R.id.comment_date)).setText(DateTimeUtil.friendly_datetime(comment.getCreatedat())
					+ ("0".equals(comment.getIssync()) ? " " + getString(R.string.common_issync_label) : ""));
			((TextView) row.findViewById(R.id.comment_body)).setText(comment.getBody());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reply(comment.getOwnerName(), comment.getOwnerid());
				}
			});
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (new TaskCommentBusiness(TaskDetailActivity.this).getTaskCommentDeleteAuthority(comment.getOwnerid(),
							userCache.getUserId(), userCache.getIsDel(), userCache.getIsAdmin())) {
						confirm("确认要删除此回复吗?", new DelSyncTask(false), comment.getTaskcommentid());
					}
					return true;
				}
			});
			commentList.addView(row);
		}
		commentEmpty.setVisibility(c.getCount() == 0 ? View.VISIBLE : View.GONE);
		c.close();
	}

	private void reply(String replyto, String replyid) {
		Intent i = new Intent(this, TaskCommentEditActivity.class);
		i.putExtra("parentid", rid);
		i.putExtra("replyto", replyto);
		i.putExtra("replyid", replyid);
		startActivityForResult(i, TASKDETAIL_COMMENT_REQUESTCODE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (entity != null && taskBusiness.getTaskDeleteAuthority(entity.getOwnerid(), entity.getCreateUserId(),
				userCache.getUserId(), userCache.getIsDel(), userCache.getIsAdmin())) {
			getMenuInflater().inflate(R.menu.task_detail_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_delete_task) {
			confirm("确认要删除此任务吗?", new DelSyncTask(true), rid);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void confirm(String message, final DelSyncTask task, final String id) {
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						task.execute(id);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 删除任务（成功后关闭本界面）或一条回复（成功后刷新）
	 */
	private class DelSyncTask extends AsyncTask<String, Void, Result> {
		private boolean isTask;
		private ProgressDialog pDialog;

		DelSyncTask(boolean isTask) {
			this.isTask = isTask;
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(TaskDetailActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected Result doInBackground(String... params) {
			if (isTask) {
				return taskBusiness.deleteTask(params[0]);
			}
			return new TaskCommentBusiness(TaskDetailActivity.this).deleteTaskComment(params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pDialog.dismiss();
			Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			if (isTask && result.isSuccess()) {
				finish();
			} else {
				loadData();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || !data.getBooleanExtra("networkStateFlag", false)) {
			return;
		}
		// 修改任务返回 from "taskedit"；回复返回时不带 from
		if (requestCode == TASKDETAIL_COMMENT_REQUESTCODE
				|| (requestCode == TASKDETAIL_REQUEST_CODE && "taskedit".equals(data.getStringExtra("from")))) {
			new WifiSyncTask().execute();
		}
	}

	/**
	 * 同步任务分类、任务和回复，成功后刷新；通知栏显示进度
	 */
	private class WifiSyncTask extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(TaskDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
			new CategorySyncAPI(getApplicationContext()).syncCategory(ticketId);
			Result result = new TaskSyncAPI(getApplicationContext()).syncTask(ticketId);
			if (result.isSuccess()) {
				result = new TaskCommentSyncAPI(getApplicationContext()).syncTaskComment(ticketId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} else if (!isFinishing()) {
				loadData();
			}
			mNotificationHelper.completed();
		}
	}
}
