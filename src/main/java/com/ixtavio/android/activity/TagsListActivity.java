/*
 * Lists the tags of one object type, given by the "objtype" intent extra, from the local content
 * provider, newest first. From the list the user can add, rename or delete a tag, or open the
 * objects filed under it. onCreate reads the last sync time and the current user's isdel flag,
 * then initUI calls doList, which builds a cursor adapter; onResume rebuilds it again. Adds and
 * renames are written locally with issync "0" and then may start WifiSyncTask, depending on the
 * auto-sync preferences. Deletion runs in DelSyncTask off the UI thread. firstItem, saved in
 * onStop, restores the scroll position whenever the list is rebuilt.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.TagsAdapter;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.business.TagsBusiness;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.Date;

import me.maxwin.view.XListView;

/**
 * 标签列表
 */
public class TagsListActivity extends ShowLocalPwdBaseActivity implements
		XListView.IXListViewListener {
	private XListView mListView;
	private String objtype;
	/**
	 * Shown as the list's refresh time; falls back to the fixed default when no sync time is
	 * stored.
	 */
	String pref_syncTime;
	Bundle bundle;
	private SharedPreferences sharedPrefs;

	private static final int LONG_MENU_EDIT = 0;
	private static final int LONG_MENU_DELETE = 1;
	private static final int LONG_MENU_MANAGER = 2;
	private String userName;
	/**
	 * "Y" (case-insensitive) enables the delete menu entry; it stays empty when no user row is
	 * found, which hides deletion.
	 */
	private String isDel = "";
	/**
	 * Index of the first visible row, captured in onStop and applied by doList.
	 */
	private int firstItem;
	private SimpleCursorAdapter mAdapter;

	// 新增、自动同步
	private boolean wifiAutoFlag;
	/**
	 * Both auto-sync flags are reloaded from preferences before each insert or update and then
	 * read by wifiAutoSync; the defaults are true for Wi-Fi and false for mobile.
	 */
	private boolean noWifiAutoFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tags_list);

		sharedPrefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

		pref_syncTime = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME,
				"2010-10-01 00:00:00");

		String[] user_from = { "isdel" };

		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

		ContentResolver cr = getContentResolver();

		// Looks up the logged-in user by the name stored in preferences, only to read the isdel
		// column.
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { userName }, null);
		if (user_cursor != null && user_cursor.moveToFirst()) {
			isDel = user_cursor.getString(0);
		}
		user_cursor.close();
		mListView = (XListView) findViewById(R.id.xListView);
		// Pull-to-refresh and load-more are disabled, so the empty onRefresh and onLoadMore are
		// not reached by gestures.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(pref_syncTime);
		Intent intent = getIntent();
		bundle = intent.getExtras();

		// The "objtype" extra is required; it filters every tag query and is stamped onto new
		// tags.
		objtype = bundle.get("objtype").toString();

		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.header_title)).setText("标签管理");

		TextView right = (TextView) findViewById(R.id.header_right_btn);
		right.setBackgroundResource(R.drawable.header_right_button_selector);

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTagsEditDialog(true, null, null);
			}

		});

		Button left = (Button) findViewById(R.id.header_left_btn);

		left.setVisibility(View.VISIBLE);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TagsListActivity.this.finish();
			}

		});
		// Because onResume also calls doList, a fresh start builds the list twice.
		doList(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doList(null);
	}

	/**
	 * Runs a new query and replaces the adapter each time. The context-menu and click listeners
	 * are reattached on every call.
	 */
	public void doList(String searchKeyword) {

		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The row's view holder from TagsAdapter supplies the tag name used as the menu
				// header.
				TagsAdapter.TagsViewHolder vo = (TagsAdapter.TagsViewHolder) adapterInfo.targetView
						.getTag();
				String name = vo.name;
				menu.setHeaderTitle(name);
				menu.add(0, LONG_MENU_EDIT, 0, "修改");
				if ("Y".equalsIgnoreCase(isDel))
					menu.add(0, LONG_MENU_DELETE, 0, "删除");
				menu.add(0, LONG_MENU_MANAGER, 0, "对象管理");
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A plain tap opens the same context menu as a long press.
				view.showContextMenu();
			}

		});

		String selection = "objtype = ?";

		String[] from = new String[] { "tagname" };

		ContentResolver cr = getContentResolver();
		// Sorted by createdate descending, so newly inserted tags appear at the top.
		Cursor cursor = cr.query(TagsEntity.CONTENT_URI, null, selection,
				new String[] { objtype }, "createdate desc");

		int[] to = new int[] { R.id.name };
		SimpleCursorAdapter adapter = new TagsAdapter(this,
				R.layout.tags_list_item, cursor, from, to);
		mListView.setAdapter(adapter);
		// changeCursor(null) on the previous adapter closes its cursor, so each rebuild releases
		// the old query.
		if (mAdapter != null)
			mAdapter.changeCursor(null);
		mAdapter = adapter;
		// Returns the list to the position saved in onStop; it is 0 on the first build.
		mListView.setSelection(firstItem);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		Cursor citem = (Cursor) mListView.getAdapter().getItem(position);
		// Columns 1 and 2 are read as tagsid and tagname, so this depends on the provider's column
		// order for a null projection.
		String tagsid = citem.getString(1);
		String tagsName = citem.getString(2);

		switch (item.getItemId()) {

		case LONG_MENU_EDIT:
			showTagsEditDialog(false, tagsName, tagsid);

			break;
		case LONG_MENU_DELETE:
			showDeleteDialog(tagsid);

			break;

		case LONG_MENU_MANAGER:
			// The data screen receives the tag's name and objtype, not its id.
			Intent i = new Intent(getApplicationContext(),
					TagsDataListActivity.class);

			i.putExtra("objtype", objtype);

			i.putExtra("tagsName", tagsName);

			startActivity(i);

			break;
		}
		return super.onContextItemSelected(item);
	}

	private void showDeleteDialog(final String tagsid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确认要删除此标签吗？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						// The confirmation dialog closes first; the task then shows its own
						// progress dialog.
						new DelSyncTask().execute(tagsid);

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}

				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void showTagsEditDialog(boolean isNew, String name, String id) {

		View customDialogView = getLayoutInflater().inflate(
				R.layout.custom_alert_dialog, null);
		final EditText customView = (EditText) customDialogView
				.findViewById(R.id.custom_label_value);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(customDialogView);

		final boolean isNewItem = isNew;

		final String tagsId = id;

		if (!isNew)
			customView.setText(name);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// A blank name only shows a toast; nothing is inserted or updated.
						if (StringUtil.isEmpty(customView.getText().toString())) {

							Toast.makeText(getApplicationContext(),
									R.string.tags_dialog_name_err,
									Toast.LENGTH_SHORT).show();

						} else {
							if (isNewItem)
								insert(customView.getText().toString());
							else
								update(customView.getText().toString(), tagsId);
							dialog.dismiss();
						}

					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
					}
				});

		Dialog dialog = builder.create();

		dialog.show();

	}

	private void insert(String tagsName) {

		// 新增标签后，按网络设置进行自动同步
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO,
				false);

		TagsEntity entity = new TagsEntity();
		// New tags get a fresh UUID and issync "0", which marks them unsynced. The createdate
		// string gives the list its sort order.
		entity.setTagsid(UUIDUtil.getUUID());
		entity.setObjtype(objtype);
		entity.setTagname(tagsName);
		entity.setIssync("0");
		entity.setCreatedate(DateTimeUtil.format(new Date()));
		getContentResolver().insert(TagsEntity.CONTENT_URI,
				entity.toContentValues());

		wifiAutoSync();

		doList(null);
	}

	private void update(String tagsName, String tagsId) {
		Cursor mCursor = null;
		try {
			mCursor = getContentResolver().query(TagsEntity.CONTENT_URI, null,
					"tagsid = ?", new String[] { tagsId }, null);
			// If no tag has this tagsid, nothing is written and the list is not refreshed.
			if (mCursor != null && mCursor.moveToFirst()) {
				TagsEntity entity = new TagsEntity(mCursor);

				// 编辑标签后，按网络设置进行自动同步
				wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO,
						true);
				noWifiAutoFlag = sharedPrefs.getBoolean(
						Constants.PREF_NO_WIFI_AUTO, false);

				// Update tag under objtype
				ContentValues values = new ContentValues();
				values.put("tagname", tagsName);
				getContentResolver().update(
						TagsDataEntity.CONTENT_URI,
						values,
						"tagname = ? and objtype = ?",
						new String[] { entity.getTagname(), objtype });
				entity.setTagname(tagsName);
				entity.setUpdatedate(DateTimeUtil.format(new Date()));
				entity.setIssync("0");
				// The tag itself is then saved with the new name, a new updatedate and issync
				// reset to "0", so it is synced again.
				getContentResolver().update(TagsEntity.CONTENT_URI,
						entity.toContentValues(),
						"tagsid = ? ", new String[] { tagsId });
				wifiAutoSync();

				doList(null);
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed; the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

	}

	// 根据 wifi / 移动网络的自动同步设置决定是否同步
	private void wifiAutoSync() {
		// Worked cases: Wi-Fi on and mobile off checks only checkWifi; both on use
		// checkNetworkInfo2; Wi-Fi off and mobile on use checkMobile; both off start no sync.
		if (wifiAutoFlag || noWifiAutoFlag) {
			boolean networkStateFlag;
			if (wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkNetworkInfo2(this);
			} else if (wifiAutoFlag && !noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkWifi(this);
			} else if (!wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkMobile(this);
			} else {
				networkStateFlag = false;
			}
			if (networkStateFlag) {
				new WifiSyncTask().execute();
			}
		}
	}

	/**
	 * Deletes one tag through TagsBusiness behind a cancellable progress dialog, then rebuilds the
	 * list on the UI thread.
	 */
	private class DelSyncTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(TagsListActivity.this, "",
					"删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			String tagsid = params[0];

			TagsBusiness tb = new TagsBusiness(TagsListActivity.this);

			com.ixtavio.android.async.Result delresult = tb.deleteTags(tagsid);

			// The result message replaces the dialog text, and the one-second sleep keeps it
			// readable before onPostExecute dismisses it.
			publishProgress(delresult.getMsg());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return delresult.getMsg();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			doList(null);
		}
	}

	/**
	 * Uploads the tags through TagsSyncAPI while a status-bar notification is shown; the ticket id
	 * comes from preferences and may be null.
	 */
	private class WifiSyncTask extends
			AsyncTask<Void, Void, com.ixtavio.android.async.Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {

			// 显示通知栏
			mNotificationHelper = new NotificationHelper(TagsListActivity.this);
			mNotificationHelper.createNotification();

		}

		@Override
		protected com.ixtavio.android.async.Result doInBackground(
				Void... params) {
			TagsSyncAPI service = new TagsSyncAPI(TagsListActivity.this);
			SharedPreferences sharedPrefs = getSharedPreferences(
					Constants.PREF, MODE_PRIVATE);
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID,
					null);
			return service.syncTags(ticketId);
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {

			if (!result.isSuccess()) {
				// Codes "2002" and "2003" show the generic sync-error string; any other failure
				// shows the message returned in the result.
				if ("2002".equals(result.getCode())
						|| "2003".equals(result.getCode()))
					Toast.makeText(TagsListActivity.this,
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(TagsListActivity.this, result.getMsg(),
							Toast.LENGTH_SHORT).show();
			}
			// The notification is marked completed whether the sync succeeded or not.
			mNotificationHelper.completed();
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
		// Saved here and applied by setSelection on the next doList, so returning from another
		// screen keeps the scroll position.
		firstItem = mListView.getFirstVisiblePosition();

	}
}
