package com.ixtavio.android.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.NoticeInfoDetailListAdapter;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.NoticeInfoSyncAPI;
import com.ixtavio.android.api.NoticeReceiveSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.GroupsUsersEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class NoticeInfoDetailListActivity extends ShowLocalPwdBaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private String noticeType;
	Bundle bundle;
	private String userid = "";
	private String ticketId = "";
	String pref_syncTime;
	private SharedPreferences sharedPrefs;
	public TextView title;
	public ImageView arrowView;
	private String userName;
	private int firstItem;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.noticeinfodetail_list);
		sharedPrefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		pref_syncTime = sharedPrefs.getString(Constants.PREF_NOTICEINFO_SYNCTIME, "2010-10-01 00:00:00");
		ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
		String[] user_from = new String[] { "realname", "userid", "isdel", "isadmin" };
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		// 当前用户:登陆人信息
		ContentResolver cr = getContentResolver();
		// Resolves the logged-in user's id from the stored user name; it stays "" when no row
		// matches, and every later query filters on it.
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[] { userName }, null);
		if (user_cursor != null) {
			if (user_cursor.moveToFirst())
				userid = user_cursor.getString(1); // userid
		}
		user_cursor.close();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(pref_syncTime);
		Intent intent = this.getIntent();
		bundle = intent.getExtras();
		// The caller must pass a "noticeType" extra; it selects title, sync steps, query and
		// detail screen. An unknown value leaves the title unset and the list empty.
		noticeType = bundle.get("noticeType").toString();
		initUI();
		new GetDataTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.header_title);
		if ("@note".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_atnote));
		} else if ("@comment".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_atcomment));
		} else if ("tasks_allot".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_allottask));
		} else if ("note".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_notecomment));
		} else if ("taskscomment".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_taskcomment));
		} else if ("@taskscomment".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_attaskcomment));
		} else if ("sysnotice".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_sysnotice));
		} else if ("tasks_finish".equals(noticeType)) {
			title.setText(this.getString(R.string.activity_noticeinfo_tasksfinish));
		}
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the header button marks every unread notice of this type as read
				// before finishing; leaving by other means does not.
				ContentValues iv_noticeinfo = new ContentValues();
				iv_noticeinfo.put("updateTime", DateTimeUtil.format(new Date()));
				iv_noticeinfo.put("updateUserId", userid);
				iv_noticeinfo.put("status", "READ");
				String selection = "status='UNREAD' and noticeType=?";
				getContentResolver().update(NoticeInfoEntity.CONTENT_URI, iv_noticeinfo, selection, new String[] { noticeType });
				finish();
			}
		});
		TextView searchEdt = (TextView) findViewById(R.id.header_right_btn);
		searchEdt.setVisibility(View.INVISIBLE);
	}

	public void doList() {
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				if (map != null) {
					TextView tipCountView = (TextView) view.findViewById(R.id.tipCount);
					tipCountView.setVisibility(View.INVISIBLE);
					Uri uri = null;
					Intent i = null;
					String detailId = map.get("detailId").toString();
					if ("@note".equals(noticeType)) {
						uri = NoteEntity.CONTENT_URI;
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(uri);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("@comment".equals(noticeType)) {
						uri = NoteEntity.CONTENT_URI;
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(uri);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("tasks_allot".equals(noticeType)) {
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(TaskEntity.CONTENT_URI);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("note".equals(noticeType)) {
						uri = NoteEntity.CONTENT_URI;
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(uri);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("taskscomment".equals(noticeType)) {
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(TaskEntity.CONTENT_URI);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("@taskscomment".equals(noticeType)) {
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(TaskEntity.CONTENT_URI);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("sysnotice".equals(noticeType)) {
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(NoticeInfoEntity.CONTENT_URI);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.noticeInfo");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					} else if ("tasks_finish".equals(noticeType)) {
						i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(TaskEntity.CONTENT_URI);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
						i.putExtra("id", detailId);
						i.putExtra("from", "noticeinfo_detail");
						startActivity(i);
					}
				}
			}
		});
		LinearLayout emptyView = (LinearLayout) this.findViewById(R.id.empty_noticeinfodetail_list_view);
		mListView.setEmptyView(emptyView);
		// Runs the type's local query on the calling thread; an empty result swaps in the
		// filter-specific empty title.
		List<Map<String, Object>> dataList = getData();
		if (dataList.isEmpty()) {
			TextView empty_action_list_title = (TextView) this.findViewById(R.id.empty_noticeinfodetail_list_title);
			empty_action_list_title.setText(this.getString(R.string.empty_noticeinfodetail_list_title_filter));
		}
		NoticeInfoDetailListAdapter adapter = new NoticeInfoDetailListAdapter(this, dataList);
		mListView.setAdapter(adapter);
		// Restores the scroll position saved in onStop so a refresh or return keeps the user's
		// place.
		mListView.setSelection(firstItem);
	}

	/**
	 * Syncs notices first, then the data tables that feed this notice type, and rebuilds the list
	 * on the UI thread. The returned result is the last sync step assigned for the type, so an
	 * earlier step's failure is not reported.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			NoticeInfoSyncAPI noticeInfoApi = new NoticeInfoSyncAPI(getApplicationContext());
			Result result = noticeInfoApi.syncAction(ticketId);
			// 按通知类型同步相关数据
			if ("@note".equals(noticeType)) {
				// 更新全量原创信息
				NoteSyncAPI service = new NoteSyncAPI(getApplicationContext());
				service.syncNote(ticketId);
				// 更新全量发送消息
				NoticeReceiveSyncAPI msgsend_service = new NoticeReceiveSyncAPI(getApplicationContext());
				msgsend_service.syncAction(ticketId);
				ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
				// Only the action sync's result is kept for @note; failures of the note and
				// receive syncs are ignored.
				result = actionS.syncAction(ticketId);
			} else if ("@comment".equals(noticeType) || "note".equals(noticeType)) {
				// 更新全量原创信息
				NoteSyncAPI service = new NoteSyncAPI(getApplicationContext());
				service.syncNote(ticketId);
				// 更新评论信息
				CommentSyncAPI comments = new CommentSyncAPI(getApplicationContext());
				comments.syncComment(ticketId);
				// 更新全量发送消息
				NoticeReceiveSyncAPI msgsend_service = new NoticeReceiveSyncAPI(getApplicationContext());
				msgsend_service.syncAction(ticketId);
				ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
				result = actionS.syncAction(ticketId);
			} else if ("tasks_allot".equals(noticeType)) {
				// 更新全量计划信息
				TaskSyncAPI servicet = new TaskSyncAPI(getApplicationContext());
				result = servicet.syncTask(ticketId);
			} else if ("tasks_finish".equals(noticeType)) {
				// 更新全量计划信息
				TaskSyncAPI servicet = new TaskSyncAPI(getApplicationContext());
				result = servicet.syncTask(ticketId);
			} else if ("taskscomment".equals(noticeType) || "@taskscomment".equals(noticeType)) {
				// 更新全量计划信息
				TaskSyncAPI servicet = new TaskSyncAPI(getApplicationContext());
				// Task sync result is discarded here; the message receive sync result decides the
				// toast.
				servicet.syncTask(ticketId);
				// 更新评论信息
				TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
				tcs.syncTaskComment(ticketId);
				// 更新全量发送消息
				NoticeReceiveSyncAPI msgsend_service = new NoticeReceiveSyncAPI(getApplicationContext());
				result = msgsend_service.syncAction(ticketId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The list is rebuilt even when sync failed, so local data is still shown.
			onLoad();
			doList();
			if (!result.isSuccess()) {
				// These two codes show a generic sync error text; any other failure shows the
				// server's message.
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode()))
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// Without a network the pull spinner is just stopped and no sync starts, so the old
		// refresh time stays.
		if (!NetworkStateUtil.checkNetworkInfo(NoticeInfoDetailListActivity.this)) {
			mListView.stopRefresh();
		} else {
			new GetDataTask().execute();
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		// Displayed refresh time is updated on both success and failure of the sync.
		mListView.setRefreshTime(DateTimeUtil.format(new Date()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saved here and applied on the next doList, since the adapter is replaced on every
		// rebuild.
		firstItem = mListView.getFirstVisiblePosition();
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

		if ("@note".equals(noticeType)) {
			mList = getAtNoteData();
		} else if ("@comment".equals(noticeType)) {
			mList = getAtCommentData();
		} else if ("tasks_allot".equals(noticeType)) {
			mList = getTasksAllotData();
		} else if ("note".equals(noticeType)) {
			mList = getNoteData();
		} else if ("taskscomment".equals(noticeType)) {
			mList = getTasksCommentData();
		} else if ("@taskscomment".equals(noticeType)) {
			mList = getAtTasksCommentData();
		} else if ("sysnotice".equals(noticeType)) {
			mList = getSysNoitceData();
		} else if ("tasks_finish".equals(noticeType)) {
			mList = getTasksFinishData();
		}

		return mList;
	}

	private List<Map<String, Object>> getAtNoteData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("@note");
		ContentResolver cr = this.getContentResolver();
		List<String> groupIds = getGroupIdList();
		Cursor note_cursor = null;
		// The IN list gets one "?" per group id and the args list is built in the same order
		// (userid first, then group ids), so selection and args must stay in step. With no groups
		// the list is "in ()", which SQLite accepts as matching nothing.
		String selection = "noteid  in  (select sendSourceId from msg_send  where (sendSourceType='NOTE' AND receiverType='USER' AND receiverId=?) or (sendSourceType='NOTE' AND receiverType='GROUP' AND receiverId in (" + placeholders(groupIds.size()) + ") ))";
		List<String> args = new ArrayList<String>();
		args.add(userid);
		args.addAll(groupIds);
		try {
			note_cursor = cr.query(NoteEntity.CONTENT_URI, null, selection, args.toArray(new String[args.size()]), "dueat desc");
			if (note_cursor != null) {
				note_cursor.moveToFirst();
				while (!note_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务Id
					String detailId = note_cursor.getString(12);
					map.put("detailId", detailId);
					// 标题
					map.put("detailName", note_cursor.getString(1));
					String subjectType = note_cursor.getString(3);
					String sDate = note_cursor.getString(5);
					String userFace = getUserFace(note_cursor.getString(8));
					map.put("userFace", userFace);
					if (!StringUtil.isEmpty(sDate)) {
						sDate = DateTimeUtil.friendly_datetime(sDate);
					}
					map.put("detailDate", sDate);
					// 关联对象:联系人、公司、机会
					if ("contact".equals(subjectType)) {
						map.put("detailImg", R.drawable.contact_icon);
					} else if ("company".equals(subjectType)) {
						map.put("detailImg", R.drawable.company_icon);
					} else if ("cases".equals(subjectType)) {
						map.put("detailImg", R.drawable.action_type_case);
					} else {
						map.put("detailImg", R.drawable.norelationobj);
					}
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					note_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (note_cursor != null)
				note_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getAtCommentData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("@comment");
		ContentResolver cr = this.getContentResolver();
		List<String> groupIds = getGroupIdList();
		Cursor comment_cursor = null;
		String selection = "commentid  in  (select sendSourceId from msg_send  where (sendSourceType='COMMENT' AND receiverType='USER' AND receiverId=?) or (sendSourceType='COMMENT' AND receiverType='GROUP' AND receiverId in (" + placeholders(groupIds.size()) + ") ))";
		List<String> args = new ArrayList<String>();
		args.add(userid);
		args.addAll(groupIds);
		try {
			comment_cursor = cr.query(CommentEntity.CONTENT_URI, null, selection, args.toArray(new String[args.size()]), "createdat desc");
			if (comment_cursor != null) {
				comment_cursor.moveToFirst();
				while (!comment_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Read state is matched on the comment's own id, but the row opens its parent
					// record, so detailId in the map is the parent while the unread check uses the
					// comment id.
					String detailId = comment_cursor.getString(1);
					String parentId = comment_cursor.getString(2);
					// 业务Id
					map.put("detailId", parentId);
					// 标题
					map.put("detailName", comment_cursor.getString(5));
					map.put("detailImg", R.drawable.action_type_comment);
					String userFace = getUserFace(comment_cursor.getString(3));
					map.put("userFace", userFace);
					// 日期
					String sDate = comment_cursor.getString(4);
					if (!StringUtil.isEmpty(sDate)) {
						sDate = DateTimeUtil.friendly_datetime(sDate);
					}
					map.put("detailDate", sDate);
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					comment_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (comment_cursor != null)
				comment_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getTasksAllotData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("tasks_allot");
		ContentResolver cr = this.getContentResolver();
		Cursor task_cursor = null;
		// Tasks owned by the user but created by someone else, that is tasks assigned to the user.
		String selection = "ownerid = ? and ownerid<>createuserid";
		try {
			task_cursor = cr.query(TaskEntity.CONTENT_URI, null, selection, new String[] { userid }, "dueat desc");
			if (task_cursor != null) {
				task_cursor.moveToFirst();
				while (!task_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务Id
					String detailId = task_cursor.getString(18);
					map.put("detailId", detailId);
					// 标题
					map.put("detailName", task_cursor.getString(1));
					map.put("detailImg", R.drawable.action_type_plan);
					String userFace = getUserFace(task_cursor.getString(14));
					map.put("userFace", userFace);
					// 日期
					String sDate = task_cursor.getString(8);
					if (!StringUtil.isEmpty(sDate)) {
						sDate = DateTimeUtil.friendly_datetime(sDate);
					}
					map.put("detailDate", sDate);
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					task_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (task_cursor != null)
				task_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getNoteData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("note");
		ContentResolver cr = this.getContentResolver();
		Cursor note_cursor = null;
		// The user's own notes that have at least one comment from another owner.
		String selection = "ownerid=?  and  noteid in (select parentid  from comment where ownerid <>?)";
		try {
			note_cursor = cr.query(NoteEntity.CONTENT_URI, null, selection, new String[] { userid, userid }, "dueat desc");
			if (note_cursor != null) {
				note_cursor.moveToFirst();
				while (!note_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务Id
					String detailId = note_cursor.getString(12);
					map.put("detailId", detailId);
					// 标题
					map.put("detailName", note_cursor.getString(1));
					String userFace = getUserFace(note_cursor.getString(8));
					map.put("userFace", userFace);
					String sDate = note_cursor.getString(5);
					if (!StringUtil.isEmpty(sDate)) {
						sDate = DateTimeUtil.friendly_datetime(sDate);
					}
					map.put("detailDate", sDate);
					String subjectType = note_cursor.getString(3);
					// 关联对象:联系人、公司、机会
					if ("contact".equals(subjectType)) {
						map.put("detailImg", R.drawable.contact_icon);
					} else if ("company".equals(subjectType)) {
						map.put("detailImg", R.drawable.company_icon);
					} else if ("cases".equals(subjectType)) {
						map.put("detailImg", R.drawable.action_type_case);
					} else {
						map.put("detailImg", R.drawable.norelationobj);
					}
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					note_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (note_cursor != null)
				note_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getTasksCommentData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("taskscomment");
		ContentResolver cr = this.getContentResolver();
		Cursor task_cursor = null;
		// The user's own tasks that have at least one comment from another owner.
		String selection = "ownerid=?  and  taskid in (select parentid  from task_comment where ownerid <>?)";
		try {
			task_cursor = cr.query(TaskEntity.CONTENT_URI, null, selection, new String[] { userid, userid }, "dueat desc");
			if (task_cursor != null) {
				task_cursor.moveToFirst();
				while (!task_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务Id
					String detailId = task_cursor.getString(18);
					map.put("detailId", detailId);
					// 标题
					map.put("detailName", task_cursor.getString(1));
					String userFace = getUserFace(task_cursor.getString(9));
					map.put("userFace", userFace);
					map.put("detailImg", R.drawable.action_type_plan);
					// 日期
					String sDate = task_cursor.getString(8);
					if (!StringUtil.isEmpty(sDate)) {
						sDate = DateTimeUtil.friendly_datetime(sDate);
					}
					map.put("detailDate", sDate);
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					task_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (task_cursor != null)
				task_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getSysNoitceData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("sysnotice");
		ContentResolver cr = this.getContentResolver();
		Cursor sysnotice_cursor = null;
		// System notices addressed to the current user; the date is shown as stored, not made
		// friendly.
		String selection = "receiveUserId=? and  noticeType='sysnotice'";
		try {
			sysnotice_cursor = cr.query(NoticeInfoEntity.CONTENT_URI, null, selection, new String[] { userid }, "createTime desc");
			if (sysnotice_cursor != null) {
				sysnotice_cursor.moveToFirst();
				while (!sysnotice_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务Id
					String detailId = sysnotice_cursor.getString(4);
					map.put("detailId", detailId);
					// 标题
					map.put("detailName", sysnotice_cursor.getString(2));
					map.put("detailDate", sysnotice_cursor.getString(9));
					map.put("detailImg", R.drawable.notice_sysnotice);
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					sysnotice_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (sysnotice_cursor != null)
				sysnotice_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getAtTasksCommentData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("@taskscomment");
		ContentResolver cr = this.getContentResolver();
		List<String> groupIds = getGroupIdList();
		Cursor taskscomment_cursor = null;
		String selection = "taskcommentid  in  (select sendSourceId from msg_send  where (sendSourceType='TASKSCOMMENT' AND receiverType='USER' AND receiverId=?) or (sendSourceType='TASKSCOMMENT' AND receiverType='GROUP' AND receiverId in (" + placeholders(groupIds.size()) + ") ))";
		List<String> args = new ArrayList<String>();
		args.add(userid);
		args.addAll(groupIds);
		try {
			taskscomment_cursor = cr.query(TaskCommentEntity.CONTENT_URI, null, selection, args.toArray(new String[args.size()]), "createdat desc");
			if (taskscomment_cursor != null) {
				taskscomment_cursor.moveToFirst();
				while (!taskscomment_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// As with @comment rows, the map's detailId is the parent task (used to open
					// it), while unread state is keyed on the task comment's own id.
					String detailId = taskscomment_cursor.getString(1);
					String parentId = taskscomment_cursor.getString(2);
					// 业务Id
					map.put("detailId", parentId);
					// 标题
					map.put("detailName", taskscomment_cursor.getString(5));
					// 日期
					map.put("detailDate", taskscomment_cursor.getString(4));
					String userFace = getUserFace(taskscomment_cursor.getString(3));
					map.put("userFace", userFace);
					map.put("detailImg", R.drawable.action_type_plan);
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					taskscomment_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_task:", e);
		} finally {
			if (taskscomment_cursor != null)
				taskscomment_cursor.close();
		}
		return mList;
	}

	private List<Map<String, Object>> getTasksFinishData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		String unReadIds = getUnReadIds("tasks_finish");
		ContentResolver cr = this.getContentResolver();
		Cursor task_cursor = null;
		// Tasks the user created for someone else that have reached status 'finish'.
		String selection = "ownerid<>?  and  createuserid=? and status='finish'";
		try {
			task_cursor = cr.query(TaskEntity.CONTENT_URI, null, selection, new String[] { userid, userid }, "dueat desc");
			if (task_cursor != null) {
				task_cursor.moveToFirst();
				while (!task_cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务Id
					String detailId = task_cursor.getString(18);
					map.put("detailId", detailId);
					// 标题
					map.put("detailName", task_cursor.getString(1));
					map.put("detailImg", R.drawable.action_type_plan);
					String userFace = getUserFace(task_cursor.getString(9));
					map.put("userFace", userFace);
					// 日期
					String sDate = task_cursor.getString(8);
					if (!StringUtil.isEmpty(sDate)) {
						sDate = DateTimeUtil.friendly_datetime(sDate);
					}
					map.put("detailDate", sDate);
					// 是否已读
					if (!StringUtil.isEmpty(unReadIds) && unReadIds.contains(detailId)) {
						map.put("isUnRead", "1");
					} else {
						map.put("isUnRead", "0");
					}
					mList.add(map);
					task_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail_taskfinish:", e);
		} finally {
			if (task_cursor != null)
				task_cursor.close();
		}
		return mList;
	}

	/**
	 * Joins the source ids (column 4) of every UNREAD notice of the given type into one
	 * comma-separated string, for example "a1,b2,c3". Returns "" when there are none or the query
	 * fails, which callers treat as "nothing unread".
	 */
	private String getUnReadIds(String type) {
		StringBuffer unReadIds = new StringBuffer();
		Cursor notice_cursor = null;
		String selection = "status='UNREAD' and noticeType=?";
		ContentResolver cr = getContentResolver();
		try {
			notice_cursor = cr.query(NoticeInfoEntity.CONTENT_URI, null, selection, new String[] { type }, null);
			if (notice_cursor != null) {
				notice_cursor.moveToFirst();
				while (!notice_cursor.isAfterLast()) {
					if (unReadIds.length() == 0)
						unReadIds.append(notice_cursor.getString(4));
					else
						unReadIds.append("," + notice_cursor.getString(4));
					notice_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.d("noticedetail:", e);
		} finally {
			if (notice_cursor != null)
				notice_cursor.close();
		}
		return unReadIds.toString();
	}

	/**
	 * Groups the current user belongs to, taken from column 3 of the group-user rows; null ids are
	 * skipped so they never become bind arguments. Any query failure yields an empty list.
	 */
	private List<String> getGroupIdList() {
		Cursor groupuser_cursor = null;
		String selection = "userId = ?";
		List<String> groupIdList = new ArrayList<String>();
		ContentResolver cr = this.getContentResolver();
		try {
			groupuser_cursor = cr.query(GroupsUsersEntity.CONTENT_URI, null, selection, new String[] { userid }, null);
			if (groupuser_cursor != null) {
				groupuser_cursor.moveToFirst();
				while (!groupuser_cursor.isAfterLast()) {
					String groupId = groupuser_cursor.getString(3);
					if (groupId != null)
						groupIdList.add(groupId);
					groupuser_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (groupuser_cursor != null) {
				groupuser_cursor.close();
			}
		}
		return groupIdList;
	}

	/**
	 * Builds "?,?,?" for count 3 and "" for 0 or less; the caller must bind exactly count values
	 * after any earlier arguments.
	 */
	private String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Produces the group ids as one comma-joined string passed through StringUtil.addQuotes; an
	 * empty list gives "".
	 */
	private String getGroupIds() {
		StringBuffer groupIdBuf = new StringBuffer();
		for (String groupId : getGroupIdList()) {
			if (groupIdBuf.length() == 0)
				groupIdBuf.append(groupId);
			else
				groupIdBuf.append("," + groupId);
		}
		String groupIds = groupIdBuf.toString();
		if (!StringUtil.isEmpty(groupIds)) {
			groupIds = StringUtil.addQuotes(groupIds);
		}
		return groupIds;
	}

	/**
	 * Looks up column 14 of the user row for the given id. If no row matches, getString on an
	 * empty cursor throws, which is caught, so the result stays "".
	 */
	private String getUserFace(String userId) {
		Cursor user_cursor = null;
		String selection = "userid = ?";
		ContentResolver cr = this.getContentResolver();
		String userFace = "";
		try {
			user_cursor = cr.query(UserEntity.CONTENT_URI, null, selection, new String[] { userId }, null);
			if (user_cursor != null) {
				user_cursor.moveToFirst();
				userFace = user_cursor.getString(14);
			}
		} catch (Exception e) {
		} finally {
			if (user_cursor != null)
				user_cursor.close();
		}
		return userFace;
	}
}
