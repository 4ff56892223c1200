package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.view.AttachmentControl;

import java.io.File;
import java.util.ArrayList;

/**
 * 记录详情（VIEW vnd.android.cursor.item/vnd.ixtavio.records，extras id[, from]）：记录本身、附件和回复；
 * 回复（CommentEditActivity）、编辑（EDIT records）、删除（NoteBusiness）。
 */
public class NoteDetailActivity extends ShowLocalPwdBaseActivity {

	private static final int NOTEDETAIL_REPLY_REQUESTCODE = 241;

	private String rid;
	private NoteEntity entity;
	private TextView title, ownerView, dateView, subjectView, typeView, bodyView, placeView, commentTitle;
	private ImageView head;
	private Button right, attachmentListBtn;
	private AttachmentControl attachmentControl;
	private LinearLayout commentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail);
		UserCache.getInstance(this).getUserData();
		rid = getIntent().getExtras().get("id").toString();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		loadNote();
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
		right.setText("编辑");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_EDIT);
				i.setData(NoteEntity.CONTENT_URI);
				i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
				i.putExtra("id", rid);
				i.putExtra("subjectid", entity.getSubjectid());
				i.putExtra("subjecttype", entity.getSubjecttype());
				i.putExtra("subjectname", entity.getSubjectname());
				i.putExtra("subjectface", entity.getSubjectface());
				startActivity(i);
			}
		});
		head = (ImageView) findViewById(R.id.head);
		ownerView = (TextView) findViewById(R.id.note_owner);
		dateView = (TextView) findViewById(R.id.note_date);
		subjectView = (TextView) findViewById(R.id.note_subject);
		typeView = (TextView) findViewById(R.id.note_type);
		bodyView = (TextView) findViewById(R.id.note_body);
		placeView = (TextView) findViewById(R.id.note_placemark);
		attachmentControl = (AttachmentControl) findViewById(R.id.attachmentControl);
		attachmentControl.setMode(AttachmentControl.VIEW_MODE);
		attachmentListBtn = (Button) findViewById(R.id.attachment_list_btn);
		attachmentListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewAttachmentList();
			}
		});
		commentTitle = (TextView) findViewById(R.id.comment_title);
		commentList = (LinearLayout) findViewById(R.id.comment_list);
		findViewById(R.id.reply_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply("", "");
			}
		});
	}

	/**
	 * 每次回到本页都重读记录和回复（编辑、回复、删附件、同步之后）
	 */
	private void loadNote() {
		Cursor cursor = getContentResolver().query(NoteEntity.CONTENT_URI, null, "noteid = ?", new String[] { rid }, null);
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			Toast.makeText(getApplicationContext(), "记录不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		entity = new NoteEntity(cursor);
		cursor.close();

		if ("0".equals(entity.getIssync())) {
			title.setText(getString(R.string.records_detail_title) + getString(R.string.common_issync_label));
		} else {
			title.setText(R.string.records_detail_title);
		}
		UserCache user = UserCache.getInstance(this);
		NoteBusiness noteBusiness = new NoteBusiness(this);
		right.setVisibility(noteBusiness.getNoteUpdateAuthority(entity.getOwnerid(), user.getUserId(), user.getIsAdmin())
				? View.VISIBLE : View.GONE);

		IxtaVioUtil.showUserHead(getUserFace(entity.getOwnerid()), head);
		ownerView.setText(entity.getOwnerName());
		dateView.setText(DateTimeUtil.getDateString(entity.getDueat(), "yyyy-MM-dd HH:mm"));
		showText(subjectView, TextUtils.isEmpty(entity.getSubjectname()) ? null
				: subjectLabel(entity.getSubjecttype()) + entity.getSubjectname());
		showText(typeView, TextUtils.isEmpty(entity.getNoteTypeName()) ? null : "分类：" + entity.getNoteTypeName());
		bodyView.setText(entity.getBody());
		showText(placeView, TextUtils.isEmpty(entity.getPlaceMark()) ? null : "记录于：" + entity.getPlaceMark());

		attachmentControl.setAttachment(rid, entity.getAttachment());
		attachmentListBtn.setVisibility(attachmentControl.getList().isEmpty() ? View.GONE : View.VISIBLE);

		loadComments();
		invalidateOptionsMenu();
	}

	private void loadComments() {
		commentList.removeAllViews();
		Cursor cursor = getContentResolver().query(CommentEntity.CONTENT_URI, null, "parentid = ? ", new String[] { rid }, "createdat asc");
		commentTitle.setText("回复（" + cursor.getCount() + "）");
		while (cursor.moveToNext()) {
			final CommentEntity comment = new CommentEntity(cursor);
			View row = getLayoutInflater().inflate(R.layout.comment_list_item, commentList, false);
			((TextView) row.findViewById(R.id.comment_owner)).setText(comment.getOwnerName());
			((TextView) row.findViewById(R.id.comment_date)).setText(DateTimeUtil.friendly_datetime(comment.getCreatedat()));
			((TextView) row.findViewById(R.id.comment_body)).setText(comment.getBody());
			showText((TextView) row.findViewById(R.id.comment_placemark),
					TextUtils.isEmpty(comment.getPlaceMark()) ? null : "记录于：" + comment.getPlaceMark());
			// 点一条回复：回复这个人
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reply(comment.getOwnerName(), comment.getOwnerid());
				}
			});
			commentList.addView(row);
		}
		cursor.close();
	}

	private static void showText(TextView view, String text) {
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	private static String subjectLabel(String subjectType) {
		if ("contact".equals(subjectType)) {
			return "联系人：";
		} else if ("company".equals(subjectType)) {
			return "公司：";
		} else if ("deal".equals(subjectType)) {
			return "销售机会：";
		} else if ("cases".equals(subjectType)) {
			return "项目：";
		}
		return "";
	}

	private String getUserFace(String userId) {
		String face = null;
		Cursor c = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(userId) }, null);
		if (c.moveToFirst()) {
			face = new UserEntity(c).getUserFace();
		}
		c.close();
		return face;
	}

	/**
	 * 回复记录；replyto/replyid 为空时回复记录本身
	 */
	private void reply(String replyto, String replyid) {
		Intent i = new Intent(this, CommentEditActivity.class);
		i.putExtra("parentid", rid);
		i.putExtra("replyto", replyto);
		i.putExtra("replyid", replyid);
		startActivityForResult(i, NOTEDETAIL_REPLY_REQUESTCODE);
	}

	/**
	 * 附件列表（可打开、删除），参数与 NoteEditActivity 读已存附件时相同
	 */
	private void viewAttachmentList() {
		ArrayList<AttachmentEntity> files = new ArrayList<AttachmentEntity>();
		for (AttachmentData data : attachmentControl.getList()) {
			AttachmentEntity att = new AttachmentEntity();
			att.setFileUri(Uri.fromFile(new File(data.fileName)).toString());
			att.setIsFromEdit("1");
			att.setFileId(data.filePath);
			att.setFileExt(data.fileExt);
			att.setIsSuccess(data.isSuccess);
			files.add(att);
		}
		Intent i = new Intent(this, AttachmentListActivity.class);
		i.putParcelableArrayListExtra("selectFiles", files);
		i.putExtra("from", "note");
		i.putExtra("id", rid);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (entity != null) {
			UserCache user = UserCache.getInstance(this);
			if (new NoteBusiness(this).getNoteDeleteAuthority(entity.getOwnerid(), user.getUserId(), user.getIsDel(), user.getIsAdmin())) {
				getMenuInflater().inflate(R.menu.note_detail_menu, menu);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_delete_note) {
			new AlertDialog.Builder(this).setMessage("记录的回复和附件会一起删除，此删除操作不可以恢复")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new DelSyncTask().execute(rid);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create().show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 删除记录（NoteBusiness：回复、动态、附件一起删；已同步的先删服务器）；成功后关闭本页
	 */
	private class DelSyncTask extends AsyncTask<String, Void, Result> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(NoteDetailActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected Result doInBackground(String... params) {
			return new NoteBusiness(NoteDetailActivity.this).deleteNote(params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pDialog.dismiss();
			Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			if (result.isSuccess()) {
				finish();
			}
		}
	}

	/**
	 * 回复之后同步记录、回复和动态，再重读本页
	 */
	private class WifiSyncTaskForComment extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(NoteDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			SharedPreferences pref = getSharedPreferences(Constants.PREF, 0);
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);
			new CommentSyncAPI(getApplicationContext()).syncComment(ticketId);
			new NoteSyncAPI(getApplicationContext()).syncNote(ticketId);
			return new ActionSyncAPI(getApplicationContext()).syncAction(ticketId);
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
				loadNote();
			}
			mNotificationHelper.completed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == NOTEDETAIL_REPLY_REQUESTCODE && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("networkStateFlag", false)) {
			new WifiSyncTaskForComment().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
