/*
 * Edits a reminder passed in the launching intent: its date-time, a repeat frequency chosen from
 * five rows and an advance time chosen from eight rows. initData reads the serialized Remind and a
 * list position from the extras, attaches row listeners and pre-checks the matching boxes. Row
 * clicks and the date dialog then update mRemindDateTime, mRemindRate and mRemindTime. The right
 * header button packs these into a JSON string returned with the position, and for types 2 and 3
 * adds the id of the user matching the stored username; the left button returns an empty string
 * instead.
 */
package com.ixtavio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DialogUtils;
import com.ixtavio.android.util.DialogUtils.DateTimeListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindActivity extends ShowLocalPwdBaseActivity implements
		OnClickListener {
	private static final String TAG = "RemindAcivity";
	private TextView mTvTitle, mTvDateTime;
	private Button mBtnLeft, mBtnRight;
	private LinearLayout mLLDateTime;
	private SharedPreferences sharedPrefs;

	/**
	 * Stays null until initData handles type 1, 2 or 3 or the date dialog reports a value.
	 */
	private String mRemindDateTime;
	/**
	 * These defaults match index 0 of both checkbox groups, so they are saved unchanged when the
	 * Remind has no rate or time.
	 */
	private String mRemindRate = "FIX";
	private String mRemindTime = "0";
	/**
	 * Frequency indexes follow the order of mCbFlateRates and mRlFlateRates, 0 to 4.
	 */
	private static final int FIX = 0;
	private static final int DAY = 1;
	private static final int WEEK = 2;
	private static final int MONTH = 3;
	private static final int YEAR = 4;
	/**
	 * Advance-time indexes follow the order of mCbTimes and mRlTimes, 0 to 7.
	 */
	private static final int ZERO = 0;
	private static final int FIVE = 1;
	private static final int TEN = 2;
	private static final int THIRTY = 3;
	private static final int HOUR = 4;
	private static final int Time_DAY = 5;
	private static final int THREE_DAY = 6;
	private static final int Time_WEEK = 7;
	private Remind remind;
	/**
	 * Read from the extras and echoed back in the result so the caller can tell which entry was
	 * edited.
	 */
	private int position = -1;

	/**
	 * Parallel arrays: checkbox j belongs to row j, and the click listeners rely on the shared
	 * index.
	 */
	private int[] mCbFlateRates = new int[] { R.id.cb_flate_rate_one,
			R.id.cb_flate_rate_two, R.id.cb_flate_rate_three,
			R.id.cb_flate_rate_four, R.id.cb_flate_rate_five };
	private int[] mRlFlateRates = new int[] { R.id.rl_flate_rate_one,
			R.id.rl_flate_rate_two, R.id.rl_flate_rate_three,
			R.id.rl_flate_rate_four, R.id.rl_flate_rate_five };

	private int[] mCbTimes = new int[] { R.id.cb_time_one, R.id.cb_time_two,
			R.id.cb_time_three, R.id.cb_time_four, R.id.cb_time_five,
			R.id.cb_time_six, R.id.cb_time_seven, R.id.cb_time_eight };
	private int[] mRlTimes = new int[] { R.id.rl_time_one, R.id.rl_time_two,
			R.id.rl_time_three, R.id.rl_time_four, R.id.rl_time_five,
			R.id.rl_time_six, R.id.rl_time_seven, R.id.rl_time_eight };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_remind);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(R.string.activity_remind_head_title);
		mBtnLeft = (Button) findViewById(R.id.header_left_btn);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		mBtnRight.setText(R.string.activity_remind_head_right_btn);
		mBtnRight.setOnClickListener(this);
		mLLDateTime = (LinearLayout) findViewById(R.id.ll_date_time);
		mTvDateTime = (TextView) findViewById(R.id.tv_remind_date);
		mLLDateTime.setOnClickListener(this);
	}

	private void initData() {
		remind = (Remind) getIntent().getExtras().getSerializable(
				Constants.BUNDLE_KEY_REMIND);
		// Bundle.getInt yields 0 when the key is absent.
		position = getIntent().getExtras().getInt("position");
		int type = remind.getType();
		// Only type 1 makes the rows visible; types 2 and 3 attach the same listeners, and any
		// other type leaves all fields at their defaults.
		switch (type) {
		case 1:
			for (int x = 0; x < mRlFlateRates.length; x++) {
				findViewById(mRlFlateRates[x]).setOnClickListener(
						mRlFlateRateOnClickListener);
				findViewById(mRlFlateRates[x]).setVisibility(View.VISIBLE);
			}
			for (int x = 0; x < mRlTimes.length; x++) {
				findViewById(mRlTimes[x]).setOnClickListener(
						mRlTimeOnClickListener);
				findViewById(mRlTimes[x]).setVisibility(View.VISIBLE);
			}
			String time = remind.getTime();
			String rate = remind.getFlateRate();
			// Boxes are pre-checked only when both values exist; otherwise the FIX and "0"
			// defaults stay in effect.
			if (time != null && rate != null) {
				checkRate(remind.getFlateRate());
				checkTime(remind.getTime());
			}
			// A value shorter than 11 characters, such as a bare yyyy-MM-dd date, has no time
			// part. Type 1 replaces it with the current moment; types 2 and 3 append " 08:00:00".
			if (remind.getDateTime().length() < 11) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				mTvDateTime.setText(date);
				setRemaindDateTime(date);
			} else {
				mTvDateTime.setText(remind.getDateTime());
				setRemaindDateTime(remind.getDateTime());
			}
			break;
		case 2:
			for (int x = 0; x < mRlFlateRates.length; x++)
				findViewById(mRlFlateRates[x]).setOnClickListener(
						mRlFlateRateOnClickListener);
			for (int x = 0; x < mRlTimes.length; x++)
				findViewById(mRlTimes[x]).setOnClickListener(
						mRlTimeOnClickListener);
			if (remind.getDateTime().length() < 11) {
				mTvDateTime.setText(remind.getDateTime() + " 08:00:00");
			} else {
				mTvDateTime.setText(remind.getDateTime());
			}
			// Read back from the view so the saved value matches what is shown, including any
			// appended time.
			mRemindDateTime = mTvDateTime.getText().toString();
			String time1 = remind.getTime();
			String rate1 = remind.getFlateRate();
			if (time1 != null && rate1 != null) {
				checkRate(remind.getFlateRate());
				checkTime(remind.getTime());
			}
			break;
		case 3:
			for (int x = 0; x < mRlFlateRates.length; x++)
				findViewById(mRlFlateRates[x]).setOnClickListener(
						mRlFlateRateOnClickListener);
			for (int x = 0; x < mRlTimes.length; x++)
				findViewById(mRlTimes[x]).setOnClickListener(
						mRlTimeOnClickListener);
			if (remind.getDateTime().length() < 11) {
				mTvDateTime.setText(remind.getDateTime() + " 08:00:00");
			} else {
				mTvDateTime.setText(remind.getDateTime());
			}
			mRemindDateTime = mTvDateTime.getText().toString();
			String time2 = remind.getTime();
			String rate2 = remind.getFlateRate();
			if (time2 != null && rate2 != null) {
				checkRate(remind.getFlateRate());
				checkTime(remind.getTime());
			}
			break;
		}
	}

	/**
	 * 日期时间
	 */
	private DateTimeListener mDateTimeListener = new DateTimeListener() {
		// Called by DialogUtils with the chosen string, which updates both the display and the
		// value that save writes.
		@Override
		public void done(String dateTime) {
			mTvDateTime.setText(dateTime);
			setRemaindDateTime(dateTime);
		}
	};

	private void showDateTimeDialog() {
		DialogUtils.showDataTimeDialog(this, mDateTimeListener,
				getString(R.string.activity_remind_start_date_lable));
	}

	// 设置日期
	private void setRemaindDateTime(String dateTime) {
		mRemindDateTime = dateTime;
	}

	private String getRemaindDateTime() {
		return mRemindDateTime;
	}

	private void setRemaindRate(int index) {
		switch (index) {
		case FIX:
			mRemindRate = "FIX";
			break;
		case DAY:
			mRemindRate = "DAY";
			break;
		case WEEK:
			mRemindRate = "WEEK";
			break;
		case MONTH:
			mRemindRate = "MONTH";
			break;
		case YEAR:
			mRemindRate = "YEAR";
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a stored rate name to its index, checks that box, clears the rest and syncs
	 * mRemindRate. For example, "MONTH" gives 3, so the fourth box is checked and mRemindRate
	 * becomes "MONTH"; an unknown name falls back to index 0 (FIX). The local position hides the
	 * field of the same name.
	 */
	private void checkRate(String data) {
		int position = 0;
		if (data.equals("FIX")) {
			position = FIX;
		} else if (data.equals("DAY")) {
			position = DAY;
		} else if (data.equals("WEEK")) {
			position = WEEK;
		} else if (data.equals("MONTH")) {
			position = MONTH;
		} else if (data.equals("YEAR")) {
			position = YEAR;
		}
		for (int j = 0; j < mCbFlateRates.length; j++) {
			if (j == position) {
				((CheckBox) findViewById(mCbFlateRates[j])).setChecked(true);
			} else {
				((CheckBox) findViewById(mCbFlateRates[j])).setChecked(false);
			}
		}
		setRemaindRate(position);
	}

	/**
	 * Same mapping for the advance time: "1440" gives index 5, so mRemindTime is "1440" and the
	 * sixth box is checked. Any unmatched string selects index 0 ("0"). The strings 60, 1440, 4320
	 * and 10080 equal the minutes in an hour, a day, three days and a week.
	 */
	private void checkTime(String data) {
		int position = 0;
		if (data.equals("0")) {
			position = ZERO;
		} else if (data.equals("5")) {
			position = FIVE;
		} else if (data.equals("10")) {
			position = TEN;
		} else if (data.equals("30")) {
			position = THIRTY;
		} else if (data.equals("60")) {
			position = HOUR;
		} else if (data.equals("1440")) {
			position = Time_DAY;
		} else if (data.equals("4320")) {
			position = THREE_DAY;
		} else if (data.equals("10080")) {
			position = Time_WEEK;
		}
		setRemaindTime(position);
		for (int j = 0; j < mCbTimes.length; j++) {
			if (j == position) {
				((CheckBox) findViewById(mCbTimes[j])).setChecked(true);
			} else {
				((CheckBox) findViewById(mCbTimes[j])).setChecked(false);
			}
		}
	}

	private String getRemaindRate() {
		return mRemindRate;
	}

	private void setRemaindTime(int index) {
		switch (index) {
		case ZERO:
			mRemindTime = "0";
			break;
		case FIVE:
			mRemindTime = "5";
			break;
		case TEN:
			mRemindTime = "10";
			break;
		case THIRTY:
			mRemindTime = "30";
			break;
		case HOUR:
			mRemindTime = "60";
			break;
		case Time_DAY:
			mRemindTime = "1440";
			break;
		case THREE_DAY:
			mRemindTime = "4320";
			break;
		case Time_WEEK:
			mRemindTime = "10080";
			break;
		default:
			break;
		}
	}

	private String getRemaidTime() {
		return mRemindTime;
	}

	/**
	 * The JSON keys are frequency, time (the date-time string) and athead (the advance time).
	 */
	private void save() {
		Intent intent = new Intent();
		JSONObject jo = new JSONObject();
		try {
			jo.put("frequency", getRemaindRate());
			jo.put("time", getRemaindDateTime());
			jo.put("athead", getRemaidTime());
			int type = remind.getType();
			// Only types 2 and 3 look up the creator's user id.
			if (type == 3 || type == 2) {
				String[] user_from = new String[] { "realname",
						"userid", "isdel", "isadmin" };
				sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
				// The username defaults to an empty string when it was never stored, and the query
				// then matches no row.
				String userName = sharedPrefs.getString(
						Constants.PREF_USERNAME, "");
				Cursor user_cursor = getContentResolver().query(
						UserEntity.CONTENT_URI, // 使用默认URI
						user_from, // 返回真实姓名、userid、是否删除、是否管理员
						"name = ?", // 以用户名为凭据
						new String[] { userName }, // 用户名
						null // 使用默认排序
						);
				// If no user row matches, no user id is added.
				String userid = null;
				if (user_cursor.moveToFirst()) { // 移动到第一行
					// Column 1 is userid because of its place in user_from.
					userid = user_cursor.getString(1);
				}
				user_cursor.close();// 关闭Cursor
				jo.put("createUserId", userid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("alertSet", jo.toString());
		intent.putExtra("position", position);
		// Both save and cancel return RESULT_OK, so the caller tells them apart by whether
		// alertSet is empty.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reports an empty alertSet with the original position, which discards any edits made here.
	 */
	private void cancel() {
		Intent intent = new Intent();
		intent.putExtra("alertSet", "");
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 固定频率
	 */
	private OnClickListener mRlFlateRateOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			for (int j = 0; j < mRlFlateRates.length; j++) {
				if (id == mRlFlateRates[j]) {
					for (int i = 0; i < mCbFlateRates.length; i++) {
						CheckBox cb = (CheckBox) findViewById(mCbFlateRates[i]);
						if (i == j) {
							cb.setChecked(true);
							setRemaindRate(i);
						} else
							cb.setChecked(false);
					}
				}

			}

		}
	};

	/**
	 * 提前时间
	 */
	private OnClickListener mRlTimeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			for (int j = 0; j < mRlTimes.length; j++) {
				if (id == mRlTimes[j]) {
					for (int i = 0; i < mCbTimes.length; i++) {
						CheckBox cb = (CheckBox) findViewById(mCbTimes[i]);
						if (i == j) {
							cb.setChecked(true);
							setRemaindTime(i);
						} else
							cb.setChecked(false);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The header buttons and the date row share this handler, while the option rows use the
		// two listeners above.
		switch (v.getId()) {
		case R.id.ll_date_time:
			showDateTimeDialog();
			break;
		case R.id.header_left_btn:
			cancel();
			finish();
			break;
		case R.id.header_right_btn:
			save();
			break;
		}
	}
}
