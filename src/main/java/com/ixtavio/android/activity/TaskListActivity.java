package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.TaskAdapter;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.FilterDialog;
import com.ixtavio.android.view.SortDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 计划任务（主界面菜单页）：任务列表，按 FilterDialog 的任务筛选（TaskFilterViewModel，没筛选时只列未完成的）、
 * SortDialog 的任务排序（TaskSortViewModel）和按内容搜索列出；勾选完成、长按查看/修改/删除（按 TaskBusiness 的权限），
 * 下拉同步，“新增”打开任务编辑。带 id 打开时（任务提醒、推送）直接打开该任务。
 */
public class TaskListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final int TASK_EDIT_REQUESTCODE = 291;
	private static final int LONG_MENU_EDIT = 0;
	private static final int LONG_MENU_DELETE = 1;
	private static final int LONG_MENU_VIEW = 2;

	private XListView mListView;
	private SharedPreferences sharedPrefs;
	private TextView searchButton;
	private LinearLayout filterTool;
	private EditText searchText;
	private LinearLayout searchView;
	private RelativeLayout searchTool;
	private Button searchX;
	private LinearLayout filterView;
	private LinearLayout sortView;
	private ImageView filterIco;
	private FilterDialog filterDialog;
	private SortDialog sortDialog;
	/**
	 * 用户选的筛选条件（不含搜索词）；为空时列未完成的任务，同筛选框里默认勾选的“未完成”。
	 */
	private String sFilterwhere = "";
	private String sortOrder = " dueat desc ";
	private int firstItem;
	private Cursor listCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.task_list);
		setTitleBar(1, getString(R.string.title_menu), "计划任务", "新增");

		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		UserCache.getInstance(this).getUserData();

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(sharedPrefs.getString(Constants.PREF_TASK_SYNCTIME, "2010-10-01 00:00:00"));

		initUI();

		// 任务提醒或推送带来的任务 id：直接打开该任务
		String id = getIntent().getStringExtra("id");
		if (!StringUtil.isEmpty(id) && new TaskBusiness(this).isExist(id)) {
			viewTask(id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doList(searchText.getText().toString().trim(), sFilterwhere);
	}

	private void initUI() {
		searchButton = (TextView) findViewById(R.id.searchButton);
		filterTool = (LinearLayout) findViewById(R.id.filterTool);
		searchText = (EditText) findViewById(R.id.searchText);
		searchView = (LinearLayout) findViewById(R.id.searchView);
		searchTool = (RelativeLayout) findViewById(R.id.searchTool);
		searchX = (Button) findViewById(R.id.search_x);
		filterView = (LinearLayout) findViewById(R.id.filterView);
		sortView = (LinearLayout) findViewById(R.id.sortView);
		filterIco = (ImageView) findViewById(R.id.filterIco);

		findViewById(R.id.task_blank_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newTask();
			}
		});

		filterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterDialog == null) {
					filterDialog = new FilterDialog(TaskListActivity.this, FilterDialog.TASK_FILTER);
				}
				filterDialog.addFilterListener(new FilterDialog.FilterListener() {
					@Override
					public void onFilter(String where) {
						doList(searchText.getText().toString().trim(), where);
					}
				});
				filterDialog.show(filterView, 0, 2);
			}
		});

		sortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortDialog == null) {
					sortDialog = new SortDialog(TaskListActivity.this, SortDialog.TASK_SORT);
				}
				sortDialog.addClickItem(new SortDialog.ClickItem() {
					@Override
					public void onSelect(String order) {
						sortOrder = order;
						doList(searchText.getText().toString().trim(), sFilterwhere);
					}
				});
				sortDialog.show(sortView, 0, 2);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTool.setVisibility(View.GONE);
				filterTool.setVisibility(View.VISIBLE);
				searchText.setText("");
			}
		});
		searchTool.setVisibility(View.GONE);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButton.setText("取消");
				searchTool.setVisibility(View.VISIBLE);
				filterTool.setVisibility(View.GONE);
				searchText.requestFocus();
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyWord = searchText.getText().toString().trim();
				searchX.setVisibility(TextUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
				doList(keyWord, sFilterwhere);
			}
		});
		searchX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchText.setText("");
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Cursor item = (Cursor) mListView.getAdapter().getItem(position);
				if (item != null) {
					viewTask(item.getString(18));
				}
			}
		});

		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				TaskAdapter.TaskViewHolder holder = (TaskAdapter.TaskViewHolder) info.targetView.getTag();
				UserCache userCache = UserCache.getInstance(TaskListActivity.this);
				TaskBusiness taskBusiness = new TaskBusiness(TaskListActivity.this);

				menu.setHeaderTitle(holder.body);
				menu.add(Menu.NONE, LONG_MENU_VIEW, Menu.NONE, "查看");
				if (taskBusiness.getTaskUpdateAuthority(holder.ownerId, holder.createUserId,
						userCache.getUserId(), userCache.getIsAdmin())) {
					menu.add(Menu.NONE, LONG_MENU_EDIT, Menu.NONE, "修改");
				}
				if (taskBusiness.getTaskDeleteAuthority(holder.ownerId, holder.createUserId,
						userCache.getUserId(), userCache.getIsDel(), userCache.getIsAdmin())) {
					menu.add(Menu.NONE, LONG_MENU_DELETE, Menu.NONE, "删除");
				}
			}
		});
	}

	public void doList(String searchKeyword, String filterWhere) {
		sFilterwhere = filterWhere;
		filterIco.setImageResource(TextUtils.isEmpty(filterWhere) ? R.drawable.filter_ico_normal
				: R.drawable.filter_ico_select);

		List<String> args = new ArrayList<String>();
		String sql;
		if (StringUtil.isEmpty(filterWhere)) {
			sql = "status = ?";
			args.add("unfinish");
		} else {
			sql = "(" + filterWhere + ")";
		}
		boolean fromSearch = !TextUtils.isEmpty(searchKeyword);
		if (fromSearch) {
			sql += " and body like ?";
			args.add("%" + searchKeyword + "%");
		}

		mListView.setEmptyView(findViewById(fromSearch ? R.id.empty_action_list_view_search
				: R.id.empty_action_list_view));
		Cursor cursor = getContentResolver().query(TaskEntity.CONTENT_URI, null, sql,
				args.toArray(new String[args.size()]), sortOrder);
		boolean filtered = !StringUtil.isEmpty(sFilterwhere);
		((TextView) findViewById(R.id.empty_task_list_title)).setText(filtered ? "没有符合筛选条件的任务" : "还没有未完成的任务");
		((TextView) findViewById(R.id.empty_task_list_content)).setText(filtered ? "换个筛选条件试试" : "把要做的事记成任务，到期前提醒你");
		findViewById(R.id.task_blank_btn).setVisibility(filtered ? View.INVISIBLE : View.VISIBLE);

		mListView.setAdapter(new TaskAdapter(this, cursor, new TaskAdapter.FinishListener() {
			@Override
			public void onFinish(String taskid) {
				new TaskBusiness(TaskListActivity.this).completeTask(taskid);
				doList(searchText.getText().toString().trim(), sFilterwhere);
			}
		}));
		if (listCursor != null && !listCursor.isClosed()) {
			listCursor.close();
		}
		listCursor = cursor;
		mListView.setSelection(firstItem);
	}

	/**
	 * 新增任务（不关联对象）；编辑界面返回后按 networkStateFlag 同步
	 */
	private void newTask() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_INSERT);
		i.setData(TaskEntity.CONTENT_URI);
		i.putExtra("subjectid", "");
		i.putExtra("subjecttype", "");
		i.putExtra("subjectname", "");
		startActivityForResult(i, TASK_EDIT_REQUESTCODE);
	}

	private void viewTask(String id) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(TaskEntity.CONTENT_URI);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
		i.putExtra("id", id);
		i.putExtra("from", "task_list");
		startActivity(i);
	}

	private void editTask(String id) {
		Cursor c = getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ?", new String[] { id }, null);
		c.moveToFirst();
		TaskEntity entity = new TaskEntity(c);
		c.close();
		Intent i = new Intent();
		i.setAction(Intent.ACTION_EDIT);
		i.setData(TaskEntity.CONTENT_URI);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
		i.putExtra("id", id);
		i.putExtra("subjectid", entity.getSubjectid());
		i.putExtra("subjecttype", entity.getSubjectType());
		i.putExtra("subjectname", entity.getSubjectName());
		startActivityForResult(i, TASK_EDIT_REQUESTCODE);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor cursor = (Cursor) mListView.getAdapter().getItem(menuInfo.position);
		final String taskid = cursor.getString(18);
		switch (item.getItemId()) {
		case LONG_MENU_EDIT:
			editTask(taskid);
			break;
		case LONG_MENU_DELETE:
			new AlertDialog.Builder(this).setMessage("确认要删除此任务吗?").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new DelSyncTask().execute(taskid);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create().show();
			break;
		case LONG_MENU_VIEW:
			viewTask(taskid);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 删除任务（TaskBusiness：本地新建的只删本地，已同步的先删服务器）
	 */
	private class DelSyncTask extends AsyncTask<String, String, Result> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(TaskListActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected Result doInBackground(String... params) {
			return new TaskBusiness(TaskListActivity.this).deleteTask(params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pDialog.dismiss();
			Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			doList(searchText.getText().toString().trim(), sFilterwhere);
		}
	}

	/**
	 * 同步任务分类、任务和任务回复（同 SubTaskListActivity 在任务编辑后的同步），再同步动态
	 * （完成任务时记下的动态，同 TaskBusiness 完成任务后的同步），然后刷新列表。
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			new CategorySyncAPI(getApplicationContext()).syncCategory(ticketId);
			Result result = new TaskSyncAPI(getApplicationContext()).syncTask(ticketId);
			if (result.isSuccess()) {
				result = new TaskCommentSyncAPI(getApplicationContext()).syncTaskComment(ticketId);
			}
			if (result.isSuccess()) {
				result = new ActionSyncAPI(getApplicationContext()).syncAction(ticketId);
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
			}
			mListView.stopRefresh();
			mListView.setRefreshTime(DateTimeUtil.format(new Date()));
			doList(searchText.getText().toString().trim(), sFilterwhere);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 任务编辑返回 from "taskedit"；networkStateFlag 为真（按同步设置此时可联网）就同步
		if (requestCode == TASK_EDIT_REQUESTCODE && resultCode == RESULT_OK && data != null
				&& "taskedit".equals(data.getStringExtra("from"))
				&& data.getBooleanExtra("networkStateFlag", false)) {
			new GetDataTask().execute();
		}
	}

	@Override
	protected void handleTitleBarEvent(TitleBar bar) {
		if (bar == TitleBar.LEFT)
			backNav(true);
		else if (bar == TitleBar.RIGHT)
			newTask();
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
}
