/*
 * Lets the user narrow a contact list by tag, time window, sync state and owner, then hands the
 * choice back to the activity that started it. onCreate reads any earlier ContactFilterParameter
 * from the intent. initView then builds one OptionFilter list per group, querying tags and users
 * from content providers and pre-checking the entries that match the earlier choice. These lists
 * are shared with their FilterOptionView widgets. save reads the widgets' lists back into a new
 * parameter returned with RESULT_OK, and resetData rechecks only the all entries and rebuilds the
 * widgets. Every group puts an all entry first, and that entry is never included in the result.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.ContactFilterParameter;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.view.FilterOptionView;

import java.util.ArrayList;

public class ContactListFilterActivity extends ShowLocalPwdBaseActivity implements OnClickListener {

	private ContactFilterParameter mContactFilterParameter;
	private TextView mTvTitle;
	private Button mBtnLeft, mBtnRight, mBtnReset, mBtnBottomRight;

	private FilterOptionView fovTag;
	private FilterOptionView fovTime;
	private FilterOptionView fovOwner;
	private FilterOptionView fovSync;
	/**
	 * Built in initView and reused by resetData, so a reset depends on initView having filled them
	 * first.
	 */
	ArrayList<OptionFilter> alTime;
	ArrayList<OptionFilter> alTag;
	ArrayList<OptionFilter> alSync;
	/**
	 * Earlier selections taken from the incoming parameter. A null value means nothing was chosen,
	 * which checks that group's all entry instead.
	 */
	ArrayList<String> tag = null;
	ArrayList<OptionFilter> alUsers;
	String time = null;
	String owner = null;
	String sync = null;
	private static final String TAG = "ContactListFilterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
	}

	/**
	 * The extras may be absent, which leaves mContactFilterParameter null so that every group
	 * defaults to all.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			mContactFilterParameter = (ContactFilterParameter) bundle.getSerializable("ContactFilterParameter");
		}
	}

	private void initView() {
		setContentView(R.layout.contact_list_filter);

		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(R.string.activity_contactfilter_head_title);

		mBtnLeft = (Button) findViewById(R.id.header_left_btn);
		mBtnLeft.setText(R.string.activity_contactfilter_head_left_btn);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(Button.VISIBLE);

		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		mBtnRight.setText(R.string.activity_contactfilter_right_btn);
		mBtnRight.setOnClickListener(this);

		mBtnReset = (Button) findViewById(R.id.bottom_left);
		mBtnReset.setOnClickListener(this);
		mBtnBottomRight = (Button) findViewById(R.id.bottom_right);
		mBtnBottomRight.setOnClickListener(this);

		if (null != mContactFilterParameter) {
			tag = mContactFilterParameter.getTags();
			time = mContactFilterParameter.getTime();
			owner = mContactFilterParameter.getOwner();
			sync = mContactFilterParameter.getSync();
			LogUtil.d(TAG, time);
		}
		// 设置标签
		Cursor cursor = null;
		try {
			// Only tags whose objtype is contact are listed. Each tag name serves as both id and
			// label, so a saved filter refers to tags by name.
			cursor = getContentResolver().query(TagsEntity.CONTENT_URI, null, "objtype = ?", new String[] { "contact" }, null);
			alTag = new ArrayList<OptionFilter>();
			// 全部
			OptionFilter allOF = new OptionFilter();
			allOF.setId("all");
			allOF.setName(getString(R.string.activity_casefilter_filtertags_lable_all));
			// An empty tag list also counts as no filter. This matters because save always returns
			// a list, possibly empty, never null.
			if (tag == null || tag.size() == 0) {
				allOF.setChecked(true);
			}
			alTag.add(allOF);
			if (null != cursor) {
				// On an empty cursor moveToFirst leaves the position after the last row, so the
				// loop body never runs and only the all entry remains.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TagsEntity tagsEntity = new TagsEntity(cursor);//取数据
					OptionFilter of = new OptionFilter();
					of.setId(tagsEntity.getTagname());
					of.setName(tagsEntity.getTagname());
					if (null != tag && tag.contains(of.getId())) {
						of.setChecked(true);
					}
					alTag.add(of);
					cursor.moveToNext();
				}
			}

			fovTag = (FilterOptionView) findViewById(R.id.ll_filtertags);
			fovTag.setDataList(alTag);
			fovTag.initView();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// 设置时间
		alTime = new ArrayList<OptionFilter>();
		// 全部
		OptionFilter allOF = new OptionFilter();
		allOF.setId("all");
		allOF.setName(getString(R.string.activity_casefilter_filtertime_lable_all));
		// Time is matched only against the ids today and threeday, so any other incoming value
		// leaves no entry in this group checked.
		if (null == time) {
			allOF.setChecked(true);
		}
		alTime.add(allOF);

		OptionFilter OF_today = new OptionFilter();
		OF_today.setId("today");
		OF_today.setName(getString(R.string.activity_contactfilter_filtertime_lable_today));
		if (time != null && time.equals(OF_today.getId())) {
			OF_today.setChecked(true);
		}
		alTime.add(OF_today);
		OptionFilter OF_threeday = new OptionFilter();
		OF_threeday.setId("threeday");
		OF_threeday.setName(getString(R.string.activity_contactfilter_filtertime_lable_threeday));
		if (null != time && time.equals(OF_threeday.getId())) {
			OF_threeday.setChecked(true);
		}
		alTime.add(OF_threeday);
		fovTime = (FilterOptionView) findViewById(R.id.ll_filtertime);
		fovTime.setSingle(true);
		fovTime.setDataList(alTime);
		fovTime.initView();

		// 设置同步
		alSync = new ArrayList<OptionFilter>();
		// 全部
		OptionFilter allSyncOF = new OptionFilter();
		allSyncOF.setId("all");
		allSyncOF.setName(getString(R.string.activity_contactfilter_filtersync_lable_all));
		if (null == sync) {
			allSyncOF.setChecked(true);
		}
		alSync.add(allSyncOF);

		OptionFilter OF_Y = new OptionFilter();
		// Sync ids are the strings 1 and 0, matched by string equality against the incoming sync
		// value.
		OF_Y.setId("1");
		OF_Y.setName(getString(R.string.activity_contactfilter_filtersync_lable_yes));
		if (sync != null && sync.equals(OF_Y.getId())) {
			OF_Y.setChecked(true);
		}
		alSync.add(OF_Y);
		OptionFilter OF_N = new OptionFilter();
		OF_N.setId("0");
		OF_N.setName(getString(R.string.activity_contactfilter_filtersync_lable_no));
		if (null != sync && sync.equals(OF_N.getId())) {
			OF_N.setChecked(true);
		}
		alSync.add(OF_N);
		fovSync = (FilterOptionView) findViewById(R.id.ll_filtersync);
		fovSync.setSingle(true);
		fovSync.setDataList(alSync);
		fovSync.initView();

		// 拥有者 统一用userid 表示拥有者
		Cursor c = null;
		try {
			c = getContentResolver().query(UserEntity.CONTENT_URI, null,null, null, null);
			alUsers = new ArrayList<OptionFilter>();
			// all
			OptionFilter allownerOF = new OptionFilter();
			allownerOF.setId("all");
			allownerOF.setName(getString(R.string.activity_contactfilter_filterowner_lable_all));
			if (null == owner) {
				allownerOF.setChecked(true);
			}
			alUsers.add(allownerOF);
			// 用当前登录用户名识别自己
			SharedPreferences prefs = getSharedPreferences(Constants.PREF, Activity.MODE_PRIVATE);
			String username = prefs.getString(Constants.PREF_USERNAME, "");
			if (null != c) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					UserEntity usersEntity = new UserEntity(c);
					OptionFilter of = new OptionFilter();
					of.setId(usersEntity.getUserid());
					if (username.equals(usersEntity.getName())) {
						of.setName(getString(R.string.activity_contactfilter_filterowner_lable_self));
					} else {
						of.setName(usersEntity.getRealname());
					}
					if (null != owner && owner.equals(of.getId())) {
						of.setChecked(true);
					}
					alUsers.add(of);
					c.moveToNext();
				}
			}
			fovOwner = (FilterOptionView) findViewById(R.id.ll_filterowner);
			fovOwner.setSingle(true);
			fovOwner.setDataList(alUsers);
			fovOwner.initView();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void save() {
		// These locals shadow the fields of the same names. save builds a fresh parameter from the
		// widgets' current lists and leaves the values read at start-up untouched.
		ContactFilterParameter mContactFilterParameter = new ContactFilterParameter();
		ArrayList<String> tag = new ArrayList<String>();
		String time = null;
		String owner = null;
		String sync = null;

		ArrayList<OptionFilter> tags = fovTag.getDataList();
		ArrayList<OptionFilter> times = fovTime.getDataList();
		ArrayList<OptionFilter> owenrs = fovOwner.getDataList();
		ArrayList<OptionFilter> syncs = fovSync.getDataList();

		// Tags allow several choices: every checked entry except all is collected, so checked
		// entries A and B give the list [A, B].
		for (OptionFilter of : tags) {
			if (of.isChecked() && !of.getId().equals("all")) {
				tag.add(of.getId());
			}
		}
		mContactFilterParameter.setTags(tag);

		// Only the first checked entry counts. Because all comes first, a checked all yields null
		// before any later entry is reached; with all unchecked, today checked and threeday
		// unchecked, the result is today.
		for (OptionFilter of : times) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					time = of.getId();
				}
				break;
			}
		}
		mContactFilterParameter.setTime(time);

		// Same first-checked rule as time, giving a user id or null.
		for (OptionFilter of : owenrs) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					owner = of.getId();
				}
				break;
			}
		}
		mContactFilterParameter.setOwner(owner);

		// Same rule again, giving 1, 0 or null.
		for (OptionFilter of : syncs) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					sync = of.getId();
				}
				break;
			}
		}
		mContactFilterParameter.setSync(sync);

		Intent intentContactList = new Intent();
		// The result uses the same extra key this activity reads on start, so the caller can pass
		// it straight back in on the next launch.
		intentContactList.putExtra("ContactFilterParameter", mContactFilterParameter);
		setResult(Activity.RESULT_OK, intentContactList);
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// 关闭
			case R.id.header_left_btn:
				finish();
				break;
			case R.id.header_right_btn:
				save();
				break;
			case R.id.bottom_left:
				resetData();
				break;
			case R.id.bottom_right:
				// Opens tag management for contacts. Tags added there do not appear here until
				// this activity is created again, because the tag list is queried only in
				// initView.
				Intent intent = new Intent(this.getApplicationContext(), TagsListActivity.class);
				intent.putExtra("objtype", "contact");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void resetData() {
		// Changes the same OptionFilter objects the widgets already hold, then clears each
		// widget's child views before calling initView again so the rows reflect the new checked
		// states.
		for (OptionFilter of : alTag) {
			if (of.getId().equals("all")) {
				of.setChecked(true);
			} else {
				of.setChecked(false);
			}
		}
		fovTag.removeAllViews();
		fovTag.setDataList(alTag);
		fovTag.initView();

		for (OptionFilter of : alTime) {
			if (of.getId().equals("all")) {
				of.setChecked(true);
			} else {
				of.setChecked(false);
			}
		}
		fovTime.removeAllViews();
		fovTime.setDataList(alTime);
		fovTime.initView();

		for (OptionFilter of : alUsers) {
			if (of.getId().equals("all")) {
				of.setChecked(true);
			} else {
				of.setChecked(false);
			}
		}
		fovOwner.removeAllViews();
		fovOwner.setDataList(alUsers);
		fovOwner.initView();

		for (OptionFilter of : alSync) {
			if (of.getId().equals("all")) {
				of.setChecked(true);
			} else {
				of.setChecked(false);
			}
		}
		fovSync.removeAllViews();
		fovSync.setDataList(alSync);
		fovSync.initView();
	}

}
