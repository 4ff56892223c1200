/*
 * Builds a screen where the user picks one value in each of four task filters (status, category,
 * owner, sync) and returns the choice as an activity result. Options start checked according to a
 * TaskFilterParameter passed in the launching intent. onCreate reads that extra before initView,
 * so the four string fields already hold the prior choices when the option lists are built.
 * Category and owner options come from content-provider queries, while status and sync options are
 * fixed. The header right button runs save, which reads the checked option of each view's list,
 * and the bottom button resets every list to its default.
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
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TaskFilterParameter;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.view.FilterOptionView;

import java.util.ArrayList;

public class TaskListFilterActivity extends ShowLocalPwdBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "TaskListFilterActivity";

	private Button mBtnLeft;
	private Button mBtnRight;
	private Button mBtnReset;
	private TextView mTvTitle;

	private FilterOptionView fovStatus;
	private FilterOptionView fovCategory;
	private FilterOptionView fovOwner;
	private FilterOptionView fovSync;

	/**
	 * The incoming filter stays null when the activity is started without extras, and then the
	 * four string fields stay null.
	 */
	private TaskFilterParameter mTaskFilterParameter;
	/**
	 * Option lists are kept as fields so resetData can rewrite their checked flags and bind the
	 * same lists again.
	 */
	ArrayList<OptionFilter> alUsers;
	ArrayList<OptionFilter> alCategory;
	ArrayList<OptionFilter> alStatus;
	ArrayList<OptionFilter> alSync;

	/**
	 * Prior selections copied from the incoming filter. A null value makes initView check "all"
	 * for category, owner and sync, and "unfinish" for status.
	 */
	String owner = null, status = null, category = null, sync = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads the fields this fills.
		getIntentData();
		initView();
	}

	/**
	 * The extra key "TaskFilterParameter" is the same one save writes back, so a caller can pass a
	 * returned filter straight back in.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTaskFilterParameter = (TaskFilterParameter) bundle
					.getSerializable("TaskFilterParameter");
		}
	}

	private void initView() {
		setContentView(R.layout.task_list_filter);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(R.string.activity_taskfilter_head_title);
		mBtnLeft = (Button) findViewById(R.id.header_left_btn);
		mBtnLeft.setText(R.string.activity_taskfilter_head_left_btn);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		mBtnRight.setText(R.string.activity_taskfilter_right_btn);
		mBtnRight.setOnClickListener(this);

		mBtnReset = (Button) findViewById(R.id.bottom_left);
		mBtnReset.setOnClickListener(this);

		if (mTaskFilterParameter != null) {
			owner = mTaskFilterParameter.getOwner();
			status = mTaskFilterParameter.getStatus();
			category = mTaskFilterParameter.getCategory();
			sync = mTaskFilterParameter.getSync();
			LogUtil.d(TAG, category);
		}

		OptionFilter o;

		alStatus = new ArrayList<OptionFilter>();
		o = new OptionFilter();
		o.setId("unfinish");
		o.setName(getString(R.string.activity_taskfilter_filterstatus_lable_unfinish));
		// "unfinish" is checked both when status is null and when it equals "unfinish", so a fresh
		// filter shows it as the default. For example, status "finish" checks only the second
		// option. A status matching none of the three ids leaves nothing checked, and save then
		// returns a null status.
		if (status == null || status.equals(o.getId()))
			o.setChecked(true);
		alStatus.add(o);
		o = new OptionFilter();
		o.setId("finish");
		o.setName(getString(R.string.activity_taskfilter_filterstatus_lable_finish));
		if (status != null && status.equals(o.getId()))
			o.setChecked(true);
		alStatus.add(o);
		o = new OptionFilter();
		o.setId("me");
		o.setName(getString(R.string.activity_taskfilter_filterstatus_lable_me));
		if (status != null && status.equals(o.getId()))
			o.setChecked(true);
		alStatus.add(o);

		fovStatus = (FilterOptionView) findViewById(R.id.ll_filterstatus);
		// Each view gets setSingle(true); save also keeps only the first checked option of each
		// list.
		fovStatus.setSingle(true);
		fovStatus.setDataList(alStatus);
		fovStatus.initView();

		{
			// The cursor is closed in finally. If anything in the block throws, the stack trace is
			// printed and the rest of the block's setup is skipped.
			Cursor cursorTmp = null;
			try {
				// Only rows whose categorytype is "taskType" become category options.
				cursorTmp = getContentResolver()
						.query(CategoryEntity.CONTENT_URI, null,
								"categorytype = ?",
								new String[] { "taskType" }, null);

				alCategory = new ArrayList<OptionFilter>();

				// A synthetic "all" option always comes first and is checked when no category was
				// stored; save turns it back into null.
				OptionFilter oc = new OptionFilter();
				oc.setId("all");
				oc.setName(getString(R.string.activity_taskfilter_filtercategory_lable_all));
				if (category == null)
					oc.setChecked(true);
				alCategory.add(oc);
				if (cursorTmp != null) {
					// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is
					// skipped and only "all" is offered.
					cursorTmp.moveToFirst();
					while (!cursorTmp.isAfterLast()) {
						final CategoryEntity categoryEntity = new CategoryEntity(
								cursorTmp);

						OptionFilter oc1 = new OptionFilter();
						oc1.setId(categoryEntity.getCategoryid());
						oc1.setName(categoryEntity.getCategoryname());
						// Matches by equality, so only the category whose id equals the stored
						// value starts out checked.
						if (category != null && category.equals(oc1.getId()))
							oc1.setChecked(true);
						alCategory.add(oc1);

						cursorTmp.moveToNext();
					}
				}
				fovCategory = (FilterOptionView) findViewById(R.id.ll_filtercategory);
				fovCategory.setSingle(true);
				fovCategory.setDataList(alCategory);
				fovCategory.initView();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursorTmp != null) {
					cursorTmp.close();
				}
			}
		}

		alSync = new ArrayList<OptionFilter>();
		o = new OptionFilter();
		o.setId("all");
		o.setName(getString(R.string.activity_taskfilter_filtersync_lable_all));
		if (sync == null)
			o.setChecked(true);
		alSync.add(o);
		o = new OptionFilter();
		// Sync values are the strings "1" and "0", and these are what save stores.
		o.setId("1");
		o.setName(getString(R.string.activity_taskfilter_filtersync_lable_yes));
		if (sync != null && sync.equals(o.getId()))
			o.setChecked(true);
		alSync.add(o);
		o = new OptionFilter();
		o.setId("0");
		o.setName(getString(R.string.activity_taskfilter_filtersync_lable_no));
		if (sync != null && sync.equals(o.getId()))
			o.setChecked(true);
		alSync.add(o);

		fovSync = (FilterOptionView) findViewById(R.id.ll_filtersync);
		fovSync.setSingle(true);
		fovSync.setDataList(alSync);
		fovSync.initView();

		{
			Cursor cursorTmp = null;
			try {
				cursorTmp = getContentResolver().query(UserEntity.CONTENT_URI,
						null, null, null, null);

				alUsers = new ArrayList<OptionFilter>();

				o = new OptionFilter();
				o.setId("all");
				o.setName(getString(R.string.activity_taskfilter_filterowner_lable_all));
				if (owner == null)
					o.setChecked(true);
				alUsers.add(o);
				// The login name is read from shared preferences only to pick which user row gets
				// the "self" label.
				SharedPreferences settings = getSharedPreferences(
						Constants.PREF, 0);
				String loginName = settings.getString(
						Constants.PREF_USERNAME, "");
				if (cursorTmp != null) {
					cursorTmp.moveToFirst();
					while (!cursorTmp.isAfterLast()) {
						final UserEntity usersEntity = new UserEntity(cursorTmp);

						o = new OptionFilter();
						o.setId(usersEntity.getUserid());
						// The user whose name equals the login name is labelled with the "self"
						// string; every other user shows their real name. The option id is the
						// user id in both cases.
						if (!loginName.equals(usersEntity.getName())) {
							o.setName(usersEntity.getRealname());
						} else {
							o.setName(getString(R.string.activity_taskfilter_filterowner_lable_self));
						}
						if (owner != null && owner.equals(o.getId()))
							o.setChecked(true);
						alUsers.add(o);

						cursorTmp.moveToNext();
					}
				}
				fovOwner = (FilterOptionView) findViewById(R.id.ll_filterowner);
				fovOwner.setSingle(true);
				fovOwner.setDataList(alUsers);
				fovOwner.initView();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursorTmp != null) {
					cursorTmp.close();
				}
			}
		}
	}

	private void save() {
		TaskFilterParameter filterParameter = null;
		filterParameter = new TaskFilterParameter();
		// These locals shadow the fields, so the fields keep the values that came in with the
		// intent.
		String owner = null, status = null, category = null, sync = null;
		ArrayList<OptionFilter> alSel = fovOwner.getDataList();
		ArrayList<OptionFilter> alCat = fovCategory.getDataList();
		ArrayList<OptionFilter> alSta = fovStatus.getDataList();
		ArrayList<OptionFilter> alSy = fovSync.getDataList();

		// The first checked option wins. Status has no "all" option, so its id is copied
		// unchanged.
		for (OptionFilter o : alSta) {
			if (o.isChecked()) {
				status = o.getId();
				break;
			}
		}
		filterParameter.setStatus(status);

		for (OptionFilter o : alCat) {
			if (o.isChecked()) {
				// "all" maps back to null, mirroring how initView treats null. For example, with
				// "all" checked the category stays null, and with a category row checked its
				// category id is stored.
				if (!o.getId().equals("all")) {
					category = o.getId();
				}
				break;
			}
		}
		filterParameter.setCategory(category);

		for (OptionFilter o : alSel) {
			if (o.isChecked()) {
				if (!o.getId().equals("all")) {
					owner = o.getId();
				}
				break;
			}
		}
		filterParameter.setOwner(owner);

		for (OptionFilter o : alSy) {
			if (o.isChecked()) {
				if (!o.getId().equals("all")) {
					sync = o.getId();
				}
				break;
			}

		}
		filterParameter.setSync(sync);
		Intent i = new Intent();
		i.putExtra("TaskFilterParameter", filterParameter);
		// The result carries the new filter under the same "TaskFilterParameter" key that
		// getIntentData reads.
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_btn:
			// The left button finishes without calling setResult, so the caller receives
			// RESULT_CANCELED and no filter.
			finish();
			break;
		case R.id.header_right_btn:
			save();
			break;
		case R.id.bottom_left:
			resetData();
			break;
		default:
			break;
		}

	}

	/**
	 * Restores the defaults in place: "unfinish" for status and "all" for the other three lists.
	 * Each view then has its children removed, gets the same list again, and runs initView to
	 * rebuild them. The category and owner lists keep the rows loaded in initView, so no query
	 * runs again.
	 */
	private void resetData() {

		for (OptionFilter o : alStatus) {
			if (o.getId().equals("unfinish")) {
				o.setChecked(true);
			} else {
				o.setChecked(false);
			}
		}
		fovStatus.removeAllViews();
		fovStatus.setDataList(alStatus);
		fovStatus.initView();

		for (OptionFilter o : alCategory) {
			if (o.getId().equals("all")) {
				o.setChecked(true);
			} else {
				o.setChecked(false);
			}
		}
		fovCategory.removeAllViews();
		fovCategory.setDataList(alCategory);
		fovCategory.initView();

		for (OptionFilter o : alUsers) {
			if (o.getId().equals("all")) {
				o.setChecked(true);
			} else {
				o.setChecked(false);
			}
		}
		fovOwner.removeAllViews();
		fovOwner.setDataList(alUsers);
		fovOwner.initView();

		for (OptionFilter o : alSync) {
			if (o.getId().equals("all")) {
				o.setChecked(true);
			} else {
				o.setChecked(false);
			}
		}
		fovSync.removeAllViews();
		fovSync.setDataList(alSync);
		fovSync.initView();
	}
}
