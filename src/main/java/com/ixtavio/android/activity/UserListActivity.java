/*
 * Shows the users stored in the local user content provider and lets the signed-in user open an
 * edit screen for a chosen user when permitted. onCreate looks up the signed-in user's row by the
 * login name saved in shared preferences and keeps its id and admin flag for permission checks. It
 * then lets initUI wire the header buttons and call doList. doList installs the tap and
 * context-menu handlers and calls loadData, which builds a new cursor adapter each time. onResume
 * repeats doList, and onStop records the scroll position that loadData restores.
 */
package com.ixtavio.android.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.UserAdapter;
import com.ixtavio.android.business.UserBusiness;
import com.ixtavio.android.entity.RefreshHead;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NetworkStateUtil;

import me.maxwin.view.XListView;

public class UserListActivity extends ShowLocalPwdBaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Index of the first visible row, recorded in onStop and reapplied by loadData after each
	 * rebuild of the adapter.
	 */
	private int firstItem;
	/**
	 * Fields copied from the signed-in user's row in onCreate; they keep their defaults when no
	 * row matches the saved login name.
	 */
	private String userid = "";
	private String userName;
	private String isDel = "";
	private String isAdmin = "";
	/**
	 * Adapter currently attached to the list, kept so loadData can release its cursor when it
	 * installs a replacement.
	 */
	private SimpleCursorAdapter mAdapter;

	Bundle bundle;
	private SharedPreferences sharedPrefs;
	private static final int LONG_MENU_EDIT = 0;
	String pref_syncTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		ContentResolver cr = this.getContentResolver();
		sharedPrefs = this.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		// Last sync time shown as the list's refresh time; the fixed fallback is used when no sync
		// time has been saved.
		pref_syncTime = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME, "2010-10-01 00:00:00");
		String[] user_from = new String[] { "realname", "userid", "isdel", "isadmin" };

		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

		// Finds the signed-in user by login name; the indices 1 to 3 read below follow the order
		// of user_from, so changing that array means changing them too.
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { userName }, null);

		if (user_cursor != null && user_cursor.moveToFirst()) {
			userid = user_cursor.getString(1);
			isDel = user_cursor.getString(2);
			isAdmin = user_cursor.getString(3);
		}
		// Closed whether or not a row matched, since only the three copied values are needed after
		// this point.
		if (user_cursor != null) {
			user_cursor.close();
		}
		
		mListView = (XListView) findViewById(R.id.xListView);
		// Pull-to-refresh and load-more are both switched off, which is why onRefresh and
		// onLoadMore can stay empty.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

		mListView.setRefreshTime(pref_syncTime);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.header_title)).setText("用户管理"); 
		TextView headerRightBtn = ((TextView) findViewById(R.id.header_right_btn)); 
		headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
		headerRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkStateUtil.checkNetworkInfo2(UserListActivity.this)) {
					Toast.makeText(UserListActivity.this,
							"网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(getApplicationContext(), UserAddActivity.class);
					startActivity(i);
				}
			}
		});
		
		Button left = (Button) findViewById(R.id.header_left_btn); 
		left.setVisibility(View.VISIBLE); 
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.this.finish();
			}
		});
		doList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// doList runs here on every resume as well as from initUI, so the list is rebuilt on first
		// start and again whenever the user comes back from the add or edit screen.
		doList();
	}

	public void doList() {
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Each row view's tag is the adapter's view holder, which carries the chosen
				// user's name, id and admin flag.
				String name = ((UserAdapter.UserViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
						.getTag()).name;
								
				String suserId = ((UserAdapter.UserViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
						.getTag()).userId;
				
				String sisAdmin = ((UserAdapter.UserViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
						.getTag()).isAdmin;
				menu.setHeaderTitle(name);				
												
				// The signed-in user's admin flag and id from onCreate are weighed against the
				// chosen row's values; when this is refused, the menu gets only its header title
				// and no items.
				UserBusiness userBusiness = new UserBusiness(UserListActivity.this);
				
				// Only offer editing when the current user may update the selected user
				if (userBusiness.getUserUpdateAuthority(isAdmin, userid, sisAdmin, suserId)) {
					menu.add(0, LONG_MENU_EDIT, 0, "修改");					
				}
			}
		});

		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
				// A plain tap opens the same context menu that a long press would.
				view.showContextMenu();
			}
		});
		
		loadData();
	}

	private void loadData() {
		ContentResolver cr = this.getContentResolver();

		String[] from = new String[] { "realname", "name", "isadmin", "createdat" };
		// The null projection reads every column, which onContextItemSelected relies on to fetch
		// the user id by index; rows come ordered by isadmin ascending.
		Cursor cursor = cr.query(UserEntity.CONTENT_URI, null, null, null, "isadmin asc");
		SimpleCursorAdapter adapter = new UserAdapter(this, R.layout.user_list_item, cursor, from, new int[] {
				R.id.realname, R.id.name, R.id.isadmin, R.id.createdat });
		mListView.setAdapter(adapter);
		// The new adapter is attached first, and only then is the old one's cursor swapped for
		// null; changeCursor closes the cursor it replaces, so the previous query is released once
		// nothing shows it.
		SimpleCursorAdapter oldAdapter = mAdapter;
		mAdapter = adapter;
		if (oldAdapter != null) {
			oldAdapter.changeCursor(null);
		}
		mListView.setSelection(firstItem);
	}
	
	public void onEventMainThread(RefreshHead refreshHead){
		loadData();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		// The adapter item is its cursor moved to that row; column 6 comes from loadData's
		// all-column query, so it depends on the table's column order.
		Cursor cursor = (Cursor) mListView.getAdapter().getItem(position);
		
		String userid = cursor.getString(6);
		
		switch (item.getItemId()) {
		case LONG_MENU_EDIT:
			editUser(userid);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private void editUser(String userid) {
		if (!NetworkStateUtil.checkNetworkInfo2(UserListActivity.this)) {
			Toast.makeText(UserListActivity.this,
					"网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(getApplicationContext(), UserEditActivity.class);
			i.putExtra("id", userid);
			// Edits started from this list always send update_self as N alongside the chosen
			// user's id.
			i.putExtra("update_self", "N");
			startActivity(i);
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
		// Recorded here so the rebuild in onResume can scroll back to where the user was.
		firstItem = mListView.getFirstVisiblePosition();
	}
}
