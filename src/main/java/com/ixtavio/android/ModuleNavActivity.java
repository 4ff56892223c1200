package com.ixtavio.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;
import com.ixtavio.android.activity.ActionListActivity;
import com.ixtavio.android.activity.CaseListActivity;
import com.ixtavio.android.activity.CompanyListActivity;
import com.ixtavio.android.activity.ContactListActivity;
import com.ixtavio.android.activity.DealListActivity;
import com.ixtavio.android.activity.MyDetailActivity;
import com.ixtavio.android.activity.NoticeInfoListActivity;
import com.ixtavio.android.activity.SettingActivity;
import com.ixtavio.android.activity.TaskListActivity;
import com.ixtavio.android.activity.WorkMateListActivity;
import com.ixtavio.android.entity.RefreshDraftEntity;
import com.ixtavio.android.entity.RefreshHead;
import com.ixtavio.android.entity.RefreshNoticeEntity;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.slidemenu.MenuAdapter;
import com.ixtavio.android.slidemenu.MenuItem;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.viewmodel.DraftViewModel;
import com.ixtavio.android.viewmodel.NoticeViewModel;
import com.ixtavio.android.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 主导航
 *
 */
public class ModuleNavActivity extends BaseActivity {

	/** 系统消息. */
	public final static int MESSAGE = 1;
	/** 任务. */
	private final static int TASK = 5;
	/** 联系人. */
	private final static int CONTACT = 3;
	/** 公司. */
	private final static int COMPANY = 4;
	/**
	 * PRODUCT, BUY, ACTION, INOUT and STORY have no menu entry or click case.
	 */
	private final static int PRODUCT = 12;
	/** 项目. */
	private final static int PROJECT = 7;
	/** 同事. */
	private final static int FRIEND = 8;
	/** 设置. */
	private final static int SETTING = 9;
	/** 销售机会. */
	private final static int SALE = 6;
	private final static int BUY = 14;
	private final static int ACTION = 2;
	/**
	 * RECORD opens ActionListActivity, not a record list.
	 */
	private final static int RECORD = 10;
	private final static int INOUT = 11;
	private final static int STORY = 13;
	/**
	 * Filled by ButterKnife.inject in onCreate, so it stays null before that call.
	 */
	@InjectView(R.id.module_nav_usericon)
	ImageView moduleNavUsericon;
	private static final String TAG = "ModuleNavActivity";
	private ListView mLvLeft;
	private MenuAdapter viewAdapter;
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * 用户呢称或真实姓名
	 */
	private TextView uName;
	private SharedPreferences sharedPrefs;
	private NoticeViewModel noticeViewModel;
	private DraftViewModel draftViewModel;

	@InjectView(R.id.draftCount)
	TextView draftCount;
	@InjectView(R.id.module_nav_head)
	RelativeLayout moduleNavHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modulenav);
		// Must follow setContentView, because injection looks the views up in the current layout.
		ButterKnife.inject(this);
		// Registered here and unregistered in onDestroy; the onEventMainThread methods then
		// refresh the counts and the user head.
		EventBus.getDefault().register(this);
		draftViewModel = new DraftViewModel(this);
		noticeViewModel = new NoticeViewModel(this);
		moduleNavHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ModuleNavActivity.this, MyDetailActivity.class);
				startActivity(intent);
			}
		});
		mLvLeft = (ListView) findViewById(R.id.lvLeft);
		uName = (TextView) findViewById(R.id.module_nav_username);
		// List order sets the menu order; each id must match a case in the click listener or the
		// tap opens SideSlipActivity with no destination.
		menuItems.add(new MenuItem(ModuleNavActivity.RECORD,
				R.drawable.menu_ico_1,
				getString(R.string.note_list_title), null));
		menuItems.add(new MenuItem(ModuleNavActivity.TASK,
				R.drawable.menu_ico_2, "计划任务", null));
		menuItems.add(new MenuItem(ModuleNavActivity.MESSAGE,
				R.drawable.menu_ico_4, "消息", null));

		menuItems.add(new MenuItem(ModuleNavActivity.CONTACT,
				R.drawable.menu_ico_5, "联系人", null));
		menuItems.add(new MenuItem(ModuleNavActivity.COMPANY,
				R.drawable.menu_ico_6, "公司", null));
		menuItems.add(new MenuItem(ModuleNavActivity.SALE,
				R.drawable.menu_ico_8, "销售机会", null));
		menuItems.add(new MenuItem(ModuleNavActivity.PROJECT,
				R.drawable.menu_ico_11, "项目", null));
		menuItems.add(new MenuItem(ModuleNavActivity.FRIEND,
				R.drawable.menu_ico_12, "同事", null));
		menuItems.add(new MenuItem(ModuleNavActivity.SETTING,
				R.drawable.menu_ico_13, "设置", null));
		viewAdapter = new MenuAdapter(this, menuItems);
		mLvLeft.setAdapter(viewAdapter);
		mLvLeft.setOnItemClickListener(listener);
		sharedPrefs = this.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);

		String user = null;
		String uname = "";
		// An empty name when nobody is stored matches no row, which leaves the name blank.
		user = this.sharedPrefs.getString(Constants.PREF_USERNAME, "");
		LogUtil.d(TAG, TAG + ":user:" + user);

		String[] user_from = new String[] { "realname", "userid" };
		ContentResolver cr = getContentResolver();
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { user }, null);
		if (user_cursor != null) {
			try {
				if (user_cursor.moveToFirst()) {
					LogUtil.d(TAG, TAG + ":user_cursor");
					uname = user_cursor.getString(0);
					// The projection has only two columns, so index 14 throws; the catch keeps
					// that from ending onCreate, and uname is read before it.
					user_cursor.getString(14);

				}
			} catch (Exception e) {
				LogUtil.d(TAG, TAG + ":" + e.toString());
				e.printStackTrace();
			}
		}
		// Closed outside the try so the cursor is released even after an exception.
		if (user_cursor != null) {
			user_cursor.close();
		}
		uName.setText(uname);
		// Runs after the adapter is set, since loadNoticeCount writes into viewAdapter.
		loadDraftCount();
		loadNoticeCount();
		loadUserData();
	}

	private void loadUserData() {

		UserViewModel userViewModel = new UserViewModel(this);
		UserData userData = userViewModel.loadLoginUserData();
		// loadLoginUserData's result is used without a null check.
		uName.setText(userData.realName);
		IxtaVioUtil.showUserHead(userData.userFace, moduleNavUsericon);
	}

	/**
	 * 列表项点击事件 跳转至相应业务
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MenuItem menuItem = (MenuItem) parent.getAdapter().getItem(
					position);
			Intent mainIntent = new Intent(ModuleNavActivity.this,
					SideSlipActivity.class);
			mainIntent.addCategory("android.intent.category.CENTER_PANEL");
			// An id without a case opens SideSlipActivity with no destIntent.
			switch (menuItem.getId()) {
			case ModuleNavActivity.TASK:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, TaskListActivity.class));
				break;
			case ModuleNavActivity.MESSAGE:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, NoticeInfoListActivity.class));
				break;

			case ModuleNavActivity.CONTACT:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, ContactListActivity.class));
				break;
			case ModuleNavActivity.COMPANY:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, CompanyListActivity.class));
				break;
			case ModuleNavActivity.SALE:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, DealListActivity.class));
				break;
			case ModuleNavActivity.PROJECT:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, CaseListActivity.class));
				break;
			case ModuleNavActivity.FRIEND:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, WorkMateListActivity.class));
				break;
			case ModuleNavActivity.SETTING:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, SettingActivity.class));
				break;
			case ModuleNavActivity.RECORD:
				mainIntent.putExtra("destIdentify", "identify_hot");
				mainIntent.putExtra("destIntent", new Intent(
						ModuleNavActivity.this, ActionListActivity.class));
				break;

			}
			startActivity(mainIntent);
		}
	};

	/**
	 * 基本类中的事件监听的委托
	 */
	@Override
	protected void handleTitleBarEvent(TitleBar position) {
	}

	public void onEventMainThread(RefreshDraftEntity refreshDraftEntity) {
		loadDraftCount();
	}

	public void onEventMainThread(RefreshNoticeEntity event) {
		loadNoticeCount();
	}

	public void onEventMainThread(RefreshHead refreshHead) {
		loadUserData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loadDraftCount() {
		long count = draftViewModel.getDraftCount();
		if (count > 0) {
			draftCount.setVisibility(View.VISIBLE);
			// Counts above 99 are capped at "99" so the badge stays two digits; zero or less hides
			// it.
			if (count > 99) {
				draftCount.setText("99");
			} else {
				draftCount.setText(count + "");
			}
		} else {
			draftCount.setVisibility(View.GONE);
		}
	}

	private void loadNoticeCount() {
		Integer count = noticeViewModel.getNoticeCount();
		viewAdapter.setNoticeCount(count);
	}

}
