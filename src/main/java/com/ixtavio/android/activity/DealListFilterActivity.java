/*
 * Lets the user pick deal filters in seven option groups (status, category, tags, time, owner, won
 * date and sync) and hands the choices back to the calling activity. onCreate first reads an
 * incoming DealFilterParameter extra. initView then copies its values into fields and builds one
 * OptionFilter list per group, checking the entries that match. Category, tag and owner entries
 * come from content provider queries; the other groups are fixed lists. The lists are kept in the
 * al* fields so resetData can re-check the "all" entries in place and re-initialise each
 * FilterOptionView. save reads each view's data list back, turns the checked ids into a new
 * DealFilterParameter and returns it with RESULT_OK.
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
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.DealFilterParameter;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.view.FilterOptionView;

import java.util.ArrayList;

/**
 * Each group makes the same round trip. A null value, or a null or empty tag list, in the incoming
 * parameter checks the "all" entry. A checked "all" entry turns back into null, or an empty tag
 * list, in save.
 */
public class DealListFilterActivity extends ShowLocalPwdBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "DealListFilterActivity";
	private TextView mTvTitle;
	private Button mBtnLeft;
	private Button mBtnRight;
	private Button mBtnReset;
	private Button mBtnBottomRight;
	private FilterOptionView fovStatus;
	private FilterOptionView fovCategory;
	private FilterOptionView fovTag;
	private FilterOptionView fovTime;
	private FilterOptionView fovOwner;
	private FilterOptionView fovWondate;
	private FilterOptionView fovSync;

	/**
	 * Copies of the incoming filter values. initView sets them and is the only method that reads
	 * them, to decide which entries start checked. They all stay null when no parameter was
	 * passed.
	 */
	ArrayList<String> tag = null;
	String time = null;
	String owner = null;
	String status = null;
	String category = null;
	String wondate = null;
	String sync = null;
	private DealFilterParameter mDealFilterParameter;
	/**
	 * Option lists built once in initView and kept so resetData can change their checked flags and
	 * give the same lists back to the views.
	 */
	ArrayList<OptionFilter> alTag;
	ArrayList<OptionFilter> alTime;
	ArrayList<OptionFilter> alUsers;
	ArrayList<OptionFilter> alStatus;
	ArrayList<OptionFilter> alCategory;
	ArrayList<OptionFilter> alWondate;
	ArrayList<OptionFilter> alSync;

	/**
	 * getIntentData must run before initView, because initView reads mDealFilterParameter to
	 * pre-check entries.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
	}

	/**
	 * mDealFilterParameter stays null when the intent has no extras or no "DealFilterParameter"
	 * entry, so every group then starts on "all".
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
			mDealFilterParameter = (DealFilterParameter) bundle
					.getSerializable("DealFilterParameter");
	}

	private void initView() {
		setContentView(R.layout.deal_list_filter);

		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(R.string.activity_dealfilter_head_title);
		mBtnLeft = (Button) findViewById(R.id.header_left_btn);
		mBtnLeft.setText(R.string.activity_dealfilter_head_left_btn);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		mBtnRight.setText(R.string.activity_dealfilter_right_btn);
		mBtnRight.setOnClickListener(this);
		mBtnReset = (Button) findViewById(R.id.bottom_left);
		mBtnReset.setOnClickListener(this);
		mBtnBottomRight = (Button) findViewById(R.id.bottom_right);
		mBtnBottomRight.setOnClickListener(this);

		// Without a parameter the fields keep their null defaults.
		if (mDealFilterParameter != null) {
			tag = mDealFilterParameter.getTags();
			time = mDealFilterParameter.getTime();
			owner = mDealFilterParameter.getOwner();
			status = mDealFilterParameter.getStatus();
			category = mDealFilterParameter.getCategory();
			wondate = mDealFilterParameter.getWondate();
			sync = mDealFilterParameter.getSync();
			LogUtil.d(TAG, category);
		}

		// status
		alStatus = new ArrayList<OptionFilter>();
		// The "all" entry always comes first and is checked only when no status came in; a status
		// matching none of the three ids leaves every entry unchecked. Example: status "won"
		// leaves "all" and "pending" unchecked and checks only the third entry.
		OptionFilter allStatus = new OptionFilter();
		allStatus.setId("all");
		allStatus.setName(getString(R.string.activity_dealfilter_filterstatus_lable_all));
		if (status == null)
			allStatus.setChecked(true);
		alStatus.add(allStatus);

		OptionFilter pendingStatus = new OptionFilter();
		pendingStatus.setId("pending");
		pendingStatus
				.setName(getString(R.string.activity_dealfilter_filterstatus_lable_pending));
		if (status != null && status.equals(pendingStatus.getId()))
			pendingStatus.setChecked(true);
		alStatus.add(pendingStatus);

		OptionFilter wonStatus = new OptionFilter();
		wonStatus.setId("won");
		wonStatus.setName(getString(R.string.activity_dealfilter_filterstatus_lable_won));
		if (status != null && status.equals(wonStatus.getId()))
			wonStatus.setChecked(true);
		alStatus.add(wonStatus);

		OptionFilter lostStatus = new OptionFilter();
		lostStatus.setId("lost");
		lostStatus
				.setName(getString(R.string.activity_dealfilter_filterstatus_lable_lost));
		if (status != null && status.equals(lostStatus.getId()))
			lostStatus.setChecked(true);
		alStatus.add(lostStatus);

		// In every group the list is complete, checked flags included, before setDataList and
		// initView are called on the view.
		fovStatus = (FilterOptionView) findViewById(R.id.ll_filterstatus);
		fovStatus.setSingle(true);
		fovStatus.setDataList(alStatus);
		fovStatus.initView();

		// deal['status'] = 'pending' (进行中) | 'won' (已赢单) | 'lost' (已放弃)

		// category
		Cursor cursor = null;
		try {
			// Only categories of type "dealType" are listed; the value is bound through the
			// selection arguments rather than written into the selection text.
			cursor = getContentResolver().query(CategoryEntity.CONTENT_URI,
					null, "categorytype = ?", new String[] { "dealType" }, null);
			alCategory = new ArrayList<OptionFilter>();
			OptionFilter allcategory = new OptionFilter();
			allcategory.setId("all");
			allcategory
					.setName(getString(R.string.activity_dealfilter_filtercategory_lable_all));
			if (category == null)
				allcategory.setChecked(true);
			alCategory.add(allcategory);
			if (null != cursor) {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop is
				// skipped and the list holds only "all".
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CategoryEntity categoryEntity = new CategoryEntity(cursor);
					OptionFilter of = new OptionFilter();
					// The entry id is the category id, not the displayed name, so save returns the
					// id.
					of.setId(categoryEntity.getCategoryid());
					of.setName(categoryEntity.getCategoryname());
					// compare
					if (category != null) {
						// Only an exact id match marks the entry as checked, so at most one entry
						// starts out checked in this single-choice view.
						if (category.equals(of.getId()))
							of.setChecked(true);
					}
					alCategory.add(of);
					cursor.moveToNext();
				}
			}
			fovCategory = (FilterOptionView) findViewById(R.id.ll_filtercategory);
			fovCategory.setSingle(true);
			fovCategory.setDataList(alCategory);
			fovCategory.initView();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}

		// Tag
		cursor = null;
		try {
			// Tags are read for object type "deal", the same type the bottom-right button passes
			// to TagsListActivity.
			cursor = getContentResolver().query(TagsEntity.CONTENT_URI, null,
					"objtype = ?", new String[] { "deal" }, null);
			alTag = new ArrayList<OptionFilter>();
			OptionFilter all = new OptionFilter();
			all.setId("all");
			all.setName(getString(R.string.activity_dealfilter_filtertags_lable_all));
			// A null and an empty tag list both count as "all". This matches save, which always
			// passes a list that is empty when only "all" is checked.
			if (tag == null || tag.size() == 0)
				all.setChecked(true);
			alTag.add(all);
			if (null != cursor) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TagsEntity tagsEntity = new TagsEntity(cursor);
					OptionFilter of = new OptionFilter();
					// Tags use their name as both id and label, so the filter carries tag names. A
					// name that appears twice in the incoming list still checks its entry only
					// once through contains.
					of.setId(tagsEntity.getTagname());
					of.setName(tagsEntity.getTagname());
					// compare
					if (tag != null && tag.contains(of.getId()))
						of.setChecked(true);
					alTag.add(of);
					cursor.moveToNext();
				}
			}
			// Unlike the other six views, this one never gets setSingle(true), and save collects
			// every checked tag instead of stopping at the first.
			fovTag = (FilterOptionView) findViewById(R.id.ll_filtertags);
			fovTag.setDataList(alTag);
			fovTag.initView();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}

		// time
		alTime = new ArrayList<OptionFilter>();

		// Time ids are fixed strings that save passes back unchanged. The same eleven ids, from
		// "all" to "lastyear", are used for the won-date group below.
		OptionFilter allTime = new OptionFilter();
		allTime.setId("all");
		allTime.setName(getString(R.string.activity_dealfilter_filtertime_lable_all));
		if (time == null)
			allTime.setChecked(true);
		alTime.add(allTime);

		OptionFilter todayTime = new OptionFilter();
		todayTime.setId("today");
		todayTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_today));
		if (time != null && time.equals(todayTime.getId()))
			todayTime.setChecked(true);
		alTime.add(todayTime);

		OptionFilter yesterdayTime = new OptionFilter();
		yesterdayTime.setId("yesterday");
		yesterdayTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_yesterday));
		if (time != null && time.equals(yesterdayTime.getId()))
			yesterdayTime.setChecked(true);
		alTime.add(yesterdayTime);

		OptionFilter weekTime = new OptionFilter();
		weekTime.setId("week");
		weekTime.setName(getString(R.string.activity_dealfilter_filtertime_lable_week));
		if (time != null && time.equals(weekTime.getId()))
			weekTime.setChecked(true);
		alTime.add(weekTime);

		OptionFilter lastweekTime = new OptionFilter();
		lastweekTime.setId("lastweek");
		lastweekTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_lastweek));
		if (time != null && time.equals(lastweekTime.getId()))
			lastweekTime.setChecked(true);
		alTime.add(lastweekTime);

		OptionFilter monthTime = new OptionFilter();
		monthTime.setId("month");
		monthTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_month));
		if (time != null && time.equals(monthTime.getId()))
			monthTime.setChecked(true);
		alTime.add(monthTime);

		OptionFilter lastmonthTime = new OptionFilter();
		lastmonthTime.setId("lastmonth");
		lastmonthTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_lastmonth));
		if (time != null && time.equals(lastmonthTime.getId()))
			lastmonthTime.setChecked(true);
		alTime.add(lastmonthTime);

		OptionFilter quarterlyTime = new OptionFilter();
		quarterlyTime.setId("quarterly"); // 本季度
		quarterlyTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_quarterly));
		if (time != null && time.equals(quarterlyTime.getId()))
			quarterlyTime.setChecked(true);
		alTime.add(quarterlyTime);

		OptionFilter lastquarterlyTime = new OptionFilter();
		lastquarterlyTime.setId("lastquarterly");
		lastquarterlyTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_lastquarterly));
		if (time != null && time.equals(lastquarterlyTime.getId()))
			lastquarterlyTime.setChecked(true);
		alTime.add(lastquarterlyTime);

		OptionFilter yearTime = new OptionFilter();
		yearTime.setId("year");
		yearTime.setName(getString(R.string.activity_dealfilter_filtertime_lable_year));
		if (time != null && time.equals(yearTime.getId()))
			yearTime.setChecked(true);
		alTime.add(yearTime);

		OptionFilter lastyearTime = new OptionFilter();
		lastyearTime.setId("lastyear");
		lastyearTime
				.setName(getString(R.string.activity_dealfilter_filtertime_lable_lastyear));
		if (time != null && time.equals(lastyearTime.getId()))
			lastyearTime.setChecked(true);
		alTime.add(lastyearTime);

		fovTime = (FilterOptionView) findViewById(R.id.ll_filtertime);
		fovTime.setSingle(true);
		fovTime.setDataList(alTime);
		fovTime.initView();

		// wondate
		alWondate = new ArrayList<OptionFilter>();
		// Same ids and checking rule as the time group, but driven by wondate and using its own
		// labels.
		OptionFilter allWondate = new OptionFilter();
		allWondate.setId("all");
		allWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_all));
		if (wondate == null)
			allWondate.setChecked(true);
		alWondate.add(allWondate);

		OptionFilter todayWondate = new OptionFilter();
		todayWondate.setId("today");
		todayWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_today));
		if (wondate != null && wondate.equals(todayWondate.getId()))
			todayWondate.setChecked(true);
		alWondate.add(todayWondate);

		OptionFilter yesterdayWondate = new OptionFilter();
		yesterdayWondate.setId("yesterday");
		yesterdayWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_yesterday));
		if (wondate != null && wondate.equals(yesterdayWondate.getId()))
			yesterdayWondate.setChecked(true);
		alWondate.add(yesterdayWondate);

		OptionFilter weekWondate = new OptionFilter();
		weekWondate.setId("week");
		weekWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_week));
		if (wondate != null && wondate.equals(weekWondate.getId()))
			weekWondate.setChecked(true);
		alWondate.add(weekWondate);

		OptionFilter lastweekWondate = new OptionFilter();
		lastweekWondate.setId("lastweek");
		lastweekWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_lastweek));
		if (wondate != null && wondate.equals(lastweekWondate.getId()))
			lastweekWondate.setChecked(true);
		alWondate.add(lastweekWondate);

		OptionFilter monthWondate = new OptionFilter();
		monthWondate.setId("month");
		monthWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_month));
		if (wondate != null && wondate.equals(monthWondate.getId()))
			monthWondate.setChecked(true);
		alWondate.add(monthWondate);

		OptionFilter lastmonthWondate = new OptionFilter();
		lastmonthWondate.setId("lastmonth");
		lastmonthWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_lastmonth));
		if (wondate != null && wondate.equals(lastmonthWondate.getId()))
			lastmonthWondate.setChecked(true);
		alWondate.add(lastmonthWondate);

		OptionFilter quarterlyWondate = new OptionFilter();
		quarterlyWondate.setId("quarterly"); // 本季度
		quarterlyWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_quarterly));
		if (wondate != null && wondate.equals(quarterlyWondate.getId()))
			quarterlyWondate.setChecked(true);
		alWondate.add(quarterlyWondate);

		OptionFilter lastquarterlyWondate = new OptionFilter();
		lastquarterlyWondate.setId("lastquarterly");
		lastquarterlyWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_lastquarterly));
		if (wondate != null && wondate.equals(lastquarterlyWondate.getId()))
			lastquarterlyWondate.setChecked(true);
		alWondate.add(lastquarterlyWondate);

		OptionFilter yearWondate = new OptionFilter();
		yearWondate.setId("year");
		yearWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_year));
		if (wondate != null && wondate.equals(yearWondate.getId()))
			yearWondate.setChecked(true);
		alWondate.add(yearWondate);

		OptionFilter lastyearWondate = new OptionFilter();
		lastyearWondate.setId("lastyear");
		lastyearWondate
				.setName(getString(R.string.activity_dealfilter_filterwondate_lable_lastyear));
		if (wondate != null && wondate.equals(lastyearWondate.getId()))
			lastyearWondate.setChecked(true);
		alWondate.add(lastyearWondate);

		fovWondate = (FilterOptionView) findViewById(R.id.ll_filterwondate);
		fovWondate.setSingle(true);
		fovWondate.setDataList(alWondate);
		fovWondate.initView();

		// sync
		alSync = new ArrayList<OptionFilter>();
		OptionFilter allSync = new OptionFilter();
		allSync.setId("all");
		allSync.setName(getString(R.string.activity_dealfilter_filtersync_lable_all));
		if (sync == null)
			allSync.setChecked(true);
		alSync.add(allSync);

		OptionFilter yesSync = new OptionFilter();
		// Sync ids are the strings "1" and "0", so a returned sync value is one of those two, or
		// null for "all".
		yesSync.setId("1");
		yesSync.setName(getString(R.string.activity_dealfilter_filtersync_lable_yes));
		if (sync != null && sync.equals(yesSync.getId()))
			yesSync.setChecked(true);
		alSync.add(yesSync);

		OptionFilter noSync = new OptionFilter();
		noSync.setId("0");
		noSync.setName(getString(R.string.activity_dealfilter_filtersync_lable_no));
		if (sync != null && sync.equals(noSync.getId()))
			noSync.setChecked(true);
		alSync.add(noSync);
		fovSync = (FilterOptionView) findViewById(R.id.ll_filtersync);
		fovSync.setSingle(true);
		fovSync.setDataList(alSync);
		fovSync.initView();

		// users onwers
		cursor = null;
		try {
			// Every user row is listed; the query has no selection.
			cursor = getContentResolver().query(UserEntity.CONTENT_URI, null,
					null, null, null);
			alUsers = new ArrayList<OptionFilter>();
			OptionFilter allUsers = new OptionFilter();
			allUsers.setId("all");
			allUsers.setName(getString(R.string.activity_dealfilter_filterowner_lable_all));
			if (owner == null)
				allUsers.setChecked(true);
			alUsers.add(allUsers);
			// The stored user name decides which row is labelled as the current user instead of by
			// real name; getString falls back to the given default when no name is stored.
			SharedPreferences sharedPrefs = getSharedPreferences(
					Constants.PREF, MODE_PRIVATE);
			String userName = sharedPrefs
					.getString(Constants.PREF_USERNAME, "");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserEntity usersEntity = new UserEntity(cursor);
					OptionFilter of = new OptionFilter();
					// The id is the user id even for the self entry, so choosing it returns that
					// user's id, not a special marker.
					of.setId(usersEntity.getUserid());
					if (!userName.equals(usersEntity.getName()))
						of.setName(usersEntity.getRealname());
					else
						of.setName(getString(R.string.activity_dealfilter_filterowner_lable_self));
					// Owner matching compares user ids, so an owner id with no row in the user
					// table leaves every entry, "all" included, unchecked.
					if (owner != null && owner.equals(of.getId()))
						of.setChecked(true);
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
			if (null != cursor)
				cursor.close();
		}
	}

	// 保存选择并传回上一个activity 筛选数据库
	private void save() {
		// These locals shadow the fields of the same names, so each call starts from null values
		// and an empty tag list, and the incoming parameter is never reused.
		DealFilterParameter filterParameter = new DealFilterParameter();
		ArrayList<String> tag = new ArrayList<String>();
		String owner = null;
		String category = null;
		String time = null;
		String status = null;
		String wondate = null;
		String sync = null;
		// Values are read from each view's getDataList, not from the al* fields.
		ArrayList<OptionFilter> tags = fovTag.getDataList();
		ArrayList<OptionFilter> times = fovTime.getDataList();
		ArrayList<OptionFilter> owenrs = fovOwner.getDataList();
		ArrayList<OptionFilter> categorys = fovCategory.getDataList();
		ArrayList<OptionFilter> statuss = fovStatus.getDataList();
		ArrayList<OptionFilter> wondates = fovWondate.getDataList();
		ArrayList<OptionFilter> syncs = fovSync.getDataList();

		// The loop stops at the first checked entry, and if that entry is "all", status stays
		// null. Example: with only "lost" checked, the loop skips "all", "pending" and "won", and
		// status becomes "lost". If "all" and "won" were both checked, "all" is met first and
		// status stays null. With nothing checked, status also stays null. Category, time, owner,
		// won date and sync use the same loop.
		for (OptionFilter of : statuss) {
			if (of.isChecked() == false)
				continue;
			if (!of.getId().equals("all"))
				status = of.getId();
			break;
		}
		filterParameter.setStatus(status);

		for (OptionFilter of : categorys) {
			if (of.isChecked() == false)
				continue;
			if (!of.getId().equals("all"))
				category = of.getId();
			break;
		}
		filterParameter.setCategory(category);

		// Every checked tag except "all" is added in list order, so checking "all" together with
		// other tags still returns those tags.
		for (OptionFilter of : tags) {
			if (of.isChecked() == true && !of.getId().equals("all"))
				tag.add(of.getId());
		}
		filterParameter.setTags(tag);

		for (OptionFilter of : times) {
			if (of.isChecked() == false)
				continue;
			if (!of.getId().equals("all"))
				time = of.getId();
			break;
		}
		filterParameter.setTime(time);

		for (OptionFilter of : owenrs) {
			if (of.isChecked() == false)
				continue;
			if (!of.getId().equals("all"))
				owner = of.getId();
			break;
		}
		filterParameter.setOwner(owner);

		for (OptionFilter of : wondates) {
			if (of.isChecked() == false)
				continue;
			if (!of.getId().equals("all"))
				wondate = of.getId();
			break;
		}
		filterParameter.setWondate(wondate);

		for (OptionFilter of : syncs) {
			if (of.isChecked() == false)
				continue;
			if (!of.getId().equals("all"))
				sync = of.getId();
			break;
		}
		filterParameter.setSync(sync);

		// The result is sent under the same "DealFilterParameter" key that getIntentData reads.
		Intent intent = new Intent();
		intent.putExtra("DealFilterParameter", filterParameter);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left header button closes without calling setResult, so no new parameter is
		// returned.
		case R.id.header_left_btn:
			this.finish();
			break;
		case R.id.header_right_btn:
			save();
			break;
		case R.id.bottom_left:
			resetData();
			break;
		// Opens the tag list for deals. In this activity, tags are loaded only in initView.
		case R.id.bottom_right:
			Intent i = new Intent(getApplicationContext(),
					TagsListActivity.class);
			i.putExtra("objtype", "deal");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets only the on-screen choices: each list's "all" entry is checked, all other entries are
	 * cleared, and the view is set up again. Nothing goes back to the caller until save runs.
	 */
	private void resetData() {
		for (OptionFilter of : alStatus) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		// removeAllViews drops the view's current child views before the list is set and initView
		// runs again.
		fovStatus.removeAllViews();
		fovStatus.setDataList(alStatus);
		fovStatus.initView();

		for (OptionFilter of : alCategory) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		fovCategory.removeAllViews();
		fovCategory.setDataList(alCategory);
		fovCategory.initView();

		// Tags are reset the same way, even though their view was never set single.
		for (OptionFilter of : alTag) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		fovTag.removeAllViews();
		fovTag.setDataList(alTag);
		fovTag.initView();

		for (OptionFilter of : alTime) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		fovTime.removeAllViews();
		fovTime.setDataList(alTime);
		fovTime.initView();

		for (OptionFilter of : alWondate) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		fovWondate.removeAllViews();
		fovWondate.setDataList(alWondate);
		fovWondate.initView();

		// An owner list with only "all" after a failed query resets to that one entry.
		for (OptionFilter of : alUsers) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		fovOwner.removeAllViews();
		fovOwner.setDataList(alUsers);
		fovOwner.initView();

		for (OptionFilter of : alSync) {
			if (of.getId().equals("all"))
				of.setChecked(true);
			else
				of.setChecked(false);
		}
		fovSync.removeAllViews();
		fovSync.setDataList(alSync);
		fovSync.initView();
	}

}
