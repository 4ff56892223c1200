/*
 * Filter screen for the company list: it shows four option groups (tags, time, owner and sync
 * state) and returns the chosen filter to the caller. getIntentData reads any current
 * CompanyFilterParameter, initView pre-checks the matching options, and FilterOptionView lets the
 * user change them. save collects the checked options into a new CompanyFilterParameter, where
 * "all" means no filter, and returns it with RESULT_OK. resetData checks only the "all" option in
 * each group. The bottom-right button opens the company tag list.
 */
package com.ixtavio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.CompanyFilterParameter;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.view.FilterOptionView;

import java.util.ArrayList;

public class CompanyListFilterActivity extends ShowLocalPwdBaseActivity
		implements View.OnClickListener {
	private static final String TAG = "CompanyListFilterActivity";
	/**
	 * Null when the caller passes no extras; then every group starts with "all" checked.
	 */
	private CompanyFilterParameter mCompanyFilterParameter;
	private TextView mTvTitle;
	private Button mBtnLeft;
	private Button mBtnReset;
	private Button mBtnBottomRight;
	private Button mBtnRight;
	private FilterOptionView fovTag;
	private FilterOptionView fovTime;
	private FilterOptionView fovOwner;
	private FilterOptionView fovSync;
	ArrayList<OptionFilter> alTag;
	ArrayList<OptionFilter> alTime;
	ArrayList<OptionFilter> alUsers;
	ArrayList<OptionFilter> alSync;

	/**
	 * Current selections copied from the incoming parameter; null, or an empty tag list, means
	 * unfiltered.
	 */
	ArrayList<String> tag = null;
	String time = null;
	String owner = null;
	String sync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Bundle mBundle = getIntent().getExtras();

		if (mBundle != null) {
			mCompanyFilterParameter = (CompanyFilterParameter) mBundle
					.getSerializable("CompanyFilterParameter");

		}
	}

	private void initView() {
		setContentView(R.layout.company_list_filter);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(R.string.activity_companyfilter_head_title);
		mBtnLeft = (Button) findViewById(R.id.header_left_btn);
		mBtnLeft.setText(R.string.activity_companyfilter_head_left_btn);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(Button.VISIBLE);
		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		mBtnRight.setText(R.string.activity_companyfilter_right_btn);
		mBtnRight.setOnClickListener(this);

		mBtnReset = (Button) findViewById(R.id.bottom_left);
		mBtnReset.setOnClickListener(this);
		mBtnBottomRight = (Button) findViewById(R.id.bottom_right);
		mBtnBottomRight.setOnClickListener(this);

		Cursor cursor = null;

		if (mCompanyFilterParameter != null) {
			tag = mCompanyFilterParameter.getTags();
			time = mCompanyFilterParameter.getTime();
			owner = mCompanyFilterParameter.getOwner();
			sync = mCompanyFilterParameter.getSync();
			LogUtil.d(TAG, time);
		}

		try {

			// Tag options come from every tag whose objtype is "company"; the tag name is both the
			// option's id and its label.
			cursor = getContentResolver().query(TagsEntity.CONTENT_URI, null,
					"objtype = ?",
					new String[] { "company" }, null);
			alTag = new ArrayList<OptionFilter>();
			OptionFilter ofTagAll = new OptionFilter();
			ofTagAll.setId("all");
			ofTagAll.setName(getString(R.string.activity_companyfilter_filtertags_lable_all));
			// "All" starts checked only when no tags were selected, so several specific tags can
			// be pre-checked together.
			if (tag == null || tag.size() == 0) {
				ofTagAll.setChecked(true);
			}
			alTag.add(ofTagAll);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TagsEntity tagsEntity = new TagsEntity(cursor);
					OptionFilter of = new OptionFilter();
					of.setId(tagsEntity.getTagname());
					of.setName(tagsEntity.getTagname());
					// A stored tag no longer in the table is not shown and is dropped on the next
					// save.
					if (tag != null && tag.contains(of.getId())) {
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
			// The finally block closes the cursor even if building the tag group throws.
			if (cursor != null)
				cursor.close();
		}

		alTime = new ArrayList<OptionFilter>();
		OptionFilter ofTimeAll = new OptionFilter();
		ofTimeAll.setId("all");
		ofTimeAll.setName(getString(R.string.activity_companyfilter_filtertime_lable_all));
		if (time == null) {
			ofTimeAll.setChecked(true);
		}
		alTime.add(ofTimeAll);

		OptionFilter ofTimeD = new OptionFilter();
		ofTimeD.setId("today");
		ofTimeD.setName(getString(R.string.activity_companyfilter_filtertime_lable_today));
		// Each fixed option is checked only when the stored value equals its id, such as "today"
		// or "threeday".
		if (time != null && time.equals(ofTimeD.getId())) {
			ofTimeD.setChecked(true);
		}
		alTime.add(ofTimeD);

		OptionFilter ofTimeM = new OptionFilter();
		ofTimeM.setId("threeday");
		ofTimeM.setName(getString(R.string.activity_companyfilter_filtertime_lable_threeday));
		if (time != null && time.equals(ofTimeM.getId())) {
			ofTimeM.setChecked(true);
		}
		alTime.add(ofTimeM);

		fovTime = (FilterOptionView) findViewById(R.id.ll_filtertime);
		// Time, sync and owner groups are single-choice; tags are not, so several tags can be
		// chosen.
		fovTime.setSingle(true);
		fovTime.setDataList(alTime);
		fovTime.initView();

		alSync = new ArrayList<OptionFilter>();
		OptionFilter ofAll = new OptionFilter();
		ofAll.setId("all");
		ofAll.setName(getString(R.string.activity_companyfilter_filtersync_lable_all));
		if (sync == null) {
			ofAll.setChecked(true);
		}
		alSync.add(ofAll);

		OptionFilter ofYes = new OptionFilter();
		// Sync ids "1" and "0" are returned as-is in the parameter's sync field.
		ofYes.setId("1");
		ofYes.setName(getString(R.string.activity_companyfilter_filtersync_lable_yes));
		if (sync != null && sync.equals(ofYes.getId())) {
			ofYes.setChecked(true);
		}
		alSync.add(ofYes);

		OptionFilter ofNo = new OptionFilter();
		ofNo.setId("0");
		ofNo.setName(getString(R.string.activity_companyfilter_filtersync_lable_no));
		if (sync != null && sync.equals(ofNo.getId())) {
			ofNo.setChecked(true);
		}
		alSync.add(ofNo);
		fovSync = (FilterOptionView) findViewById(R.id.ll_filtersync);
		fovSync.setSingle(true);
		fovSync.setDataList(alSync);
		fovSync.initView();

		// Resets the variable so the finally block below closes only the user cursor, not the one
		// already closed.
		cursor = null;
		try {
			cursor = getContentResolver().query(UserEntity.CONTENT_URI, null,
					null, null, null);
			alUsers = new ArrayList<OptionFilter>();
			OptionFilter ofAll1 = new OptionFilter();
			ofAll1.setId("all");
			ofAll1.setName(getString(R.string.activity_companyfilter_filterowner_lable_all));
			if (owner == null) {
				ofAll1.setChecked(true);
			}
			alUsers.add(ofAll1);
			SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF,
					MODE_PRIVATE);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserEntity usersEntity = new UserEntity(cursor);
					OptionFilter of = new OptionFilter();
					of.setId(usersEntity.getUserid());
					// The signed-in user is shown with the "self" label instead of their real
					// name; the option id is still their user id.
					if (!userName.equals(usersEntity.getName())) {
						of.setName(usersEntity.getRealname());
					} else {
						of.setName(getString(R.string.activity_companyfilter_filterowner_lable_self));
					}
					if (owner != null && owner.equals(of.getId())) {
						of.setChecked(true);
					}
					alUsers.add(of);
					cursor.moveToNext();
				}
			}

			fovOwner = (FilterOptionView) findViewById(R.id.ll_filterowner);
			fovOwner.setSingle(true);
			fovOwner.setDataList(alUsers);
			fovOwner.initView();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	private void save() {
		CompanyFilterParameter cfp = new CompanyFilterParameter();
		ArrayList<String> tag = new ArrayList<String>();
		String time = null;
		String owner = null;
		String sync = null;

		ArrayList<OptionFilter> tags = fovTag.getDataList();
		ArrayList<OptionFilter> times = fovTime.getDataList();
		ArrayList<OptionFilter> owenrs = fovOwner.getDataList();
		ArrayList<OptionFilter> syncs = fovSync.getDataList();
		// Every checked tag except "all" is collected, so with only "all" checked the list is
		// empty rather than null.
		for (OptionFilter of : tags) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					tag.add(of.getId());
				}
			}
		}
		cfp.setTags(tag);
		// The first checked option decides: "all" leaves time null, while "today" sets time to
		// "today"; later checked options are ignored.
		for (OptionFilter of : times) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					time = of.getId();
				}
				break;
			}
		}
		cfp.setTime(time);
		for (OptionFilter of : owenrs) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					owner = of.getId();
				}
				break;
			}
		}
		cfp.setOwner(owner);
		for (OptionFilter of : syncs) {
			if (of.isChecked()) {
				if (!of.getId().equals("all")) {
					sync = of.getId();
				}
				break;
			}
		}
		cfp.setSync(sync);
		Intent intent = new Intent();
		// The caller receives the filter in the result intent under the same key it used to send
		// it.
		intent.putExtra("CompanyFilterParameter", cfp);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			// Opens tag management for company tags; tags added there are not shown here until the
			// screen is rebuilt.
			Intent i = new Intent(getApplicationContext(), TagsListActivity.class);
			i.putExtra("objtype", "company"); 
			startActivity(i);
			break;

		default:
			break;
		}

	}

	private void resetData() {
		// Puts "all" back as the only checked option in each group.
		for (OptionFilter of : alTag) {
			if (of.getId().equals("all")) {
				of.setChecked(true);
			} else {
				of.setChecked(false);
			}
		}
		// Existing option views are removed before initView rebuilds them, so rows are not added
		// twice.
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
