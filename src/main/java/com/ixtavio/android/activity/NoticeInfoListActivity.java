package com.ixtavio.android.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.api.NoticeInfoSyncAPI;
import com.ixtavio.android.api.NoticeReceiveSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.entity.RefreshNoticeEntity;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 消息：每类通知一行，显示未读数；点一行打开这一类的通知列表（NoticeInfoDetailListActivity）。
 * 推送进入时带 id（通知或业务数据的Id），同步后打开它所属的那一类。
 */
public class NoticeInfoListActivity extends BaseActivity implements XListView.IXListViewListener {

	/** 通知类型，顺序即行的顺序 */
	private static final String[] NOTICE_TYPES = { "@note", "@comment", "@taskscomment", "tasks_allot", "note",
			"taskscomment", "sysnotice", "tasks_finish" };
	private static final int[] NOTICE_TITLES = { R.string.activity_noticeinfo_atnote,
			R.string.activity_noticeinfo_atcomment, R.string.activity_noticeinfo_attaskcomment,
			R.string.activity_noticeinfo_allottask, R.string.activity_noticeinfo_notecomment,
			R.string.activity_noticeinfo_taskcomment, R.string.activity_noticeinfo_sysnotice,
			R.string.activity_noticeinfo_tasksfinish };

	private XListView mListView;
	private SharedPreferences sharedPrefs;
	/** 推送带来的Id，打开过一次后清空 */
	private String pushId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.noticeinfo_list);
		setTitleBar(1, getString(R.string.title_menu), "消息", "");
		setRightButtonVisible(View.INVISIBLE);
		sharedPrefs = getSharedPreferences(Constants.PREF, 0);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(sharedPrefs.getString(Constants.PREF_NOTICEINFO_SYNCTIME, "2010-10-01 00:00:00"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				if (map != null) {
					openDetailList(map.get("noticeType").toString());
				}
			}
		});

		pushId = getIntent().getStringExtra("id");
		if (NetworkStateUtil.checkNetworkInfo(this)) {
			new GetDataTask().execute();
		} else {
			openPushed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从某类通知的列表回来时那一类已读，菜单上的未读数跟着刷新
		doList();
		EventBus.getDefault().post(new RefreshNoticeEntity());
	}

	private void doList() {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		ContentResolver cr = getContentResolver();
		for (int i = 0; i < NOTICE_TYPES.length; i++) {
			int count = 0;
			Cursor cursor = cr.query(NoticeInfoEntity.CONTENT_URI, null, "status='UNREAD' and noticeType=?",
					new String[] { NOTICE_TYPES[i] }, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("noticeType", NOTICE_TYPES[i]);
			map.put("title", getString(NOTICE_TITLES[i]));
			map.put("count", count);
			dataList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.noticeinfo_list_item, new String[] {
				"title", "count" }, new int[] { R.id.noticeTitle, R.id.tipCount });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view.getId() == R.id.tipCount) {
					// 没有未读时不显示数字
					int count = (Integer) data;
					view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
					((TextView) view).setText(count > 99 ? "99" : String.valueOf(count));
					return true;
				}
				return false;
			}
		});
		mListView.setAdapter(adapter);
	}

	private void openDetailList(String noticeType) {
		Intent i = new Intent(this, NoticeInfoDetailListActivity.class);
		i.putExtra("noticeType", noticeType);
		startActivity(i);
	}

	/**
	 * 推送进入：按推送的Id找到通知，打开它那一类的列表
	 */
	private void openPushed() {
		if (TextUtils.isEmpty(pushId)) {
			return;
		}
		Cursor cursor = getContentResolver().query(NoticeInfoEntity.CONTENT_URI, new String[] { "noticeType" },
				"noticeInfoId = ? or dataId = ?", new String[] { pushId, pushId }, null);
		pushId = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				openDetailList(cursor.getString(0));
			}
			cursor.close();
		}
	}

	/**
	 * 同步通知和消息发送记录，然后重排列表
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			Result result = new NoticeInfoSyncAPI(getApplicationContext()).syncAction(ticketId);
			new NoticeReceiveSyncAPI(getApplicationContext()).syncAction(ticketId);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			mListView.stopRefresh();
			mListView.setRefreshTime(DateTimeUtil.format(new Date()));
			doList();
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			openPushed();
		}
	}

	@Override
	public void onRefresh() {
		if (!NetworkStateUtil.checkNetworkInfo(this)) {
			mListView.stopRefresh();
		} else {
			new GetDataTask().execute();
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void handleTitleBarEvent(TitleBar position) {
		if (position == TitleBar.LEFT) {
			backNav(true);
		}
	}
}
