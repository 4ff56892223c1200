package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.ActionAdapter;
import com.ixtavio.android.api.CommonSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.ActionBusiness;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.view.FilterDialog;
import com.ixtavio.android.view.SortDialog;

import java.util.Date;

import me.maxwin.view.XListView;

/**
 * 记录：最新动态（activity 表），可筛选、排序，下拉同步；主界面的默认页。
 * 同一用户再次登录（LoginActivity 置 PREF_IS_COMMON_SYNC）后，在这里做一次增量同步。
 */
public class ActionListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final int LONG_MENU_DELETE = 1;
	private static final int LONG_MENU_VIEW = 2;

	private XListView mListView;
	private ActionAdapter adapter;
	private ImageView filterIco;
	private SharedPreferences sharedPrefs;
	private FilterDialog filterDialog;
	private SortDialog sortDialog;
	/** 筛选框给出的条件，空为不筛选 */
	private String sFilterwhere = "";
	/** 排序框给出的排序，默认按时间（ActionSortViewModel 的默认项） */
	private String sortOrder = " activitydate desc ";
	private int firstItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.action_list);
		setTitleBar(1, getString(R.string.title_menu), getString(R.string.note_list_title), "新增");

		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		UserCache.getInstance(this).getUserData();

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME, "2010-10-01 00:00:00"));
		mListView.setEmptyView(findViewById(R.id.empty_action_list_view));
		filterIco = (ImageView) findViewById(R.id.filterIco);

		initUI();

		// 同一用户再次登录、没有清数据：增量同步一次
		if (sharedPrefs.getBoolean(Constants.PREF_IS_COMMON_SYNC, false)) {
			sharedPrefs.edit().putBoolean(Constants.PREF_IS_COMMON_SYNC, false).commit();
			onRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doList(sFilterwhere);
	}

	private void initUI() {
		findViewById(R.id.filterView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterDialog == null) {
					filterDialog = new FilterDialog(ActionListActivity.this, FilterDialog.ACTION_FILTER);
					filterDialog.addFilterListener(new FilterDialog.FilterListener() {
						@Override
						public void onFilter(String where) {
							doList(where);
						}
					});
				}
				filterDialog.show(v, 0, 2);
			}
		});
		findViewById(R.id.sortView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortDialog == null) {
					sortDialog = new SortDialog(ActionListActivity.this, SortDialog.ACTION_SORT);
					sortDialog.addClickItem(new SortDialog.ClickItem() {
						@Override
						public void onSelect(String order) {
							sortOrder = order;
							doList(sFilterwhere);
						}
					});
				}
				sortDialog.show(v, 0, 2);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor item = (Cursor) mListView.getAdapter().getItem(position);
				if (item != null) {
					viewAction(new ActionEntity(item));
				}
			}
		});

		// 长按：查看；有删除权限时删除这条动态
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				ActionAdapter.ActionViewHolder holder = (ActionAdapter.ActionViewHolder) info.targetView.getTag();
				if (holder == null) {
					return;
				}
				menu.setHeaderTitle(holder.title);
				menu.add(Menu.NONE, LONG_MENU_VIEW, Menu.NONE, "查看");
				UserCache user = UserCache.getInstance(ActionListActivity.this);
				if (new NoteBusiness(ActionListActivity.this).getNoteDeleteAuthority(holder.ownerId,
						user.getUserId(), user.getIsDel(), user.getIsAdmin())) {
					menu.add(Menu.NONE, LONG_MENU_DELETE, Menu.NONE, "删除");
				}
			}
		});
	}

	/**
	 * 按筛选条件和排序查询动态
	 */
	public void doList(String filterWhere) {
		sFilterwhere = filterWhere;
		if (!TextUtils.isEmpty(filterWhere)) {
			filterIco.setImageResource(R.drawable.filter_ico_select);
		} else {
			filterIco.setImageResource(R.drawable.filter_ico_normal);
		}
		Cursor cursor = getContentResolver().query(ActionEntity.CONTENT_URI, null,
				TextUtils.isEmpty(filterWhere) ? null : filterWhere, null, sortOrder);
		TextView title = (TextView) findViewById(R.id.empty_action_list_title);
		TextView content = (TextView) findViewById(R.id.empty_action_list_content);
		if (TextUtils.isEmpty(filterWhere)) {
			title.setText(R.string.records_empty_title);
			content.setText(R.string.records_empty_content);
		} else {
			title.setText(R.string.records_empty_title_filter);
			content.setText(R.string.records_empty_content_filter);
		}
		// 换上新游标，旧游标由 changeCursor 关闭
		if (adapter == null) {
			adapter = new ActionAdapter(this, cursor);
			mListView.setAdapter(adapter);
		} else {
			adapter.changeCursor(cursor);
		}
		mListView.setSelection(firstItem);
	}

	/**
	 * 记录和回复打开记录详情，销售机会打开销售机会详情，完成任务打开任务详情
	 */
	private void viewAction(ActionEntity action) {
		String type = action.getActivitytype();
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		if ("deal".equals(type)) {
			i.setData(DealEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
			i.putExtra("fromid", "");
		} else if ("task".equals(type)) {
			i.setData(TaskEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
			i.putExtra("subjectid", action.getSubjectid());
			i.putExtra("subjecttype", action.getSubjecttype());
			i.putExtra("subjectname", action.getSubjectname());
		} else {
			i.setData(NoteEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
		}
		i.putExtra("id", action.getParentid());
		i.putExtra("from", "action_list");
		startActivity(i);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor cursor = (Cursor) mListView.getAdapter().getItem(menuInfo.position);
		final ActionEntity action = new ActionEntity(cursor);
		switch (item.getItemId()) {
		case LONG_MENU_VIEW:
			viewAction(action);
			break;
		case LONG_MENU_DELETE:
			new AlertDialog.Builder(this).setMessage("确定要删除这条动态吗？")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new DelSyncTask().execute(action.getLatestactivityid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create().show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 删除一条动态（ActionBusiness：未同步的只删本地，已同步的先删服务器）
	 */
	private class DelSyncTask extends AsyncTask<String, Void, Result> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(ActionListActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected Result doInBackground(String... params) {
			return new ActionBusiness(ActionListActivity.this).deleteAction(params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pDialog.dismiss();
			Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			doList(sFilterwhere);
		}
	}

	/**
	 * 同步数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			return new CommonSyncAPI(getApplicationContext()).sync();
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			mListView.stopRefresh();
			mListView.setRefreshTime(DateTimeUtil.format(new Date()));
			doList(sFilterwhere);
		}
	}

	@Override
	public void onRefresh() {
		if (!NetworkStateUtil.checkNetworkInfo(ActionListActivity.this)) {
			mListView.stopRefresh();
		} else {
			new GetDataTask().execute();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 新增记录：不带对象（NoteEditActivity 要求这三个参数存在）
	 */
	private void newNote() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_INSERT);
		i.setData(NoteEntity.CONTENT_URI);
		i.putExtra("subjectid", "");
		i.putExtra("subjecttype", "");
		i.putExtra("subjectname", "");
		startActivity(i);
	}

	@Override
	protected void handleTitleBarEvent(TitleBar position) {
		if (position == TitleBar.LEFT) {
			backNav(true);
		} else if (position == TitleBar.RIGHT) {
			newNote();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		firstItem = mListView.getFirstVisiblePosition();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}
}
