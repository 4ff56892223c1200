/*
 * Lets the user create a product record or edit an existing one through the content provider, and
 * then may start an upload to the server. onCreate picks edit mode when the launching intent has
 * any extras, loading the row named by the "id" extra into the entity and the fields, and picks
 * insert mode otherwise. The save button checks that name and price are filled in, then calls
 * update() or save(). Both methods copy the fields into the entity, set the sync flag to "0",
 * stamp the current user's id and write the row before calling wifiAutoSync. wifiAutoSync finishes
 * the activity in every branch and may run WifiSyncTask first.
 */
package com.ixtavio.android.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.ProductSyncAPI;
import com.ixtavio.android.business.ProductBusiness;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.Date;

public class ProductEditActivity extends ShowLocalPwdBaseActivity {
	/**
	 * Mode values for mState, chosen once in onCreate from whether the intent carries extras.
	 */
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;

	private int mState;
	private Cursor mCursor;
	private Bundle extras;

	private EditText productName;
	private EditText noteView;
	private EditText productStandard;
	private EditText productPrice;

	/**
	 * Product id used as the where argument in update() and the name cascade; save() sets it to
	 * the new UUID.
	 */
	private String rid;
	private ProductEntity entity;

	private SharedPreferences sharedPrefs;

	/**
	 * The Wi-Fi flag defaults to true and the mobile flag to false; wifiAutoSync combines the two.
	 */
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;

	/**
	 * Product name as loaded in edit mode and null in insert mode; update() compares the new name
	 * against it.
	 */
	private String nameOld;
	/**
	 * Set by update() before the sync task starts and read in doInBackground to decide whether
	 * deals are synced too.
	 */
	private boolean isUpdateName;

	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_edit);
		ContentResolver cr = getContentResolver();
		initUI();

		Intent intent = getIntent();
		extras = intent.getExtras();
		// Any extras at all select edit mode, so the editor must be opened with no extras to
		// insert; edit mode requires an "id" extra.
		if (extras != null) {
			mState = STATE_EDIT;
		} else {
			mState = STATE_INSERT;
		}
		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		wifiAutoFlag = sharedPrefs
				.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(
				Constants.PREF_NO_WIFI_AUTO, false);
		switch (mState) {
		case STATE_EDIT: {
			title.setText("修改产品");
			rid = extras.get("id").toString();
			mCursor = cr.query(ProductEntity.CONTENT_URI, null,
					"productid = ?", new String[] { rid }, null);
			mCursor.moveToFirst();
			// The entity is kept until save, so values loaded from the row that the form does not
			// show stay on it for update().
			entity = new ProductEntity(mCursor);
			mCursor.close();
			productName.setText(entity.getName());
			productPrice.setText(entity.getPrice());
			productStandard.setText(entity.getStandard());
			noteView.setText(entity.getNote());
			nameOld = entity.getName();
			break;
		}
		case STATE_INSERT:
			title.setText("新增产品");
			entity = new ProductEntity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initUI() {
		title = (TextView)findViewById(R.id.header_title);
		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setText("保存");
		right.setBackgroundDrawable(null);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Name is checked before price, so only the first missing field is reported; note
				// and standard may be left empty.
				if (TextUtils.isEmpty(productName.getText().toString())) {
					Toast.makeText(getApplicationContext(), "产品名称不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(productPrice.getText()
						.toString())) {
					Toast.makeText(getApplicationContext(), "产品价格不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					switch (mState) {
					case STATE_EDIT:
						update();
						break;
					case STATE_INSERT:
						save();
						break;
					default:
						break;
					}
				}
			}
		});
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		productName = (EditText) findViewById(R.id.product_name);
		noteView = (EditText) findViewById(R.id.note);
		productStandard = (EditText) findViewById(R.id.product_standard);
		productPrice = (EditText) findViewById(R.id.product_price);
	}

	private void save() {
		// Each insert gets a fresh UUID as its product id.
		entity.setProductid(UUIDUtil.getUUID());
		rid = entity.getProductid();
		entity.setName(productName.getText().toString());
		entity.setNote(noteView.getText().toString());
		entity.setPrice(productPrice.getText().toString());
		entity.setStandard(productStandard.getText().toString());
		// Creation time formatted by DateTimeUtil; the product list orders rows by this column,
		// newest first.
		entity.setCreatedate(DateTimeUtil.format(new Date()));
		entity.setIssync("0");

		//获取当前用户
		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		// getString(1) reads "userid", the second column of this projection.
		final String[] user_from = { "realname", "userid" };
		final ContentResolver cr = getContentResolver();
		final Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { userName }, null);
		// With no matching user row, no user id is set.
		String userid = user_cursor.moveToFirst() ? user_cursor.getString(1) : null;
		user_cursor.close();

		entity.setCreateuserid(userid);

		// The insert runs only after every field, the user id and the sync flag are on the entity.
		getContentResolver().insert(ProductEntity.CONTENT_URI,
				entity.toContentValues());

		// 判断是否需要自动上传到远程
		wifiAutoSync();
	}

	private void update() {
		// Name captured so it can be compared with nameOld after the row is written.
		String name = productName.getText().toString();
		entity.setName(productName.getText().toString());
		entity.setNote(noteView.getText().toString());
		entity.setPrice(productPrice.getText().toString());
		entity.setStandard(productStandard.getText().toString());
		entity.setUpdatedate(DateTimeUtil.format(new Date()));
		entity.setIssync("0");
		//获取当前用户
		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		final String[] user_from = { "realname", "userid" };
		final ContentResolver cr = getContentResolver();
		final Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { userName }, null);
		String userid = user_cursor.moveToFirst() ? user_cursor.getString(1) : null;
		user_cursor.close();

		entity.setUpdateuserid(userid);
		// Only the row whose productid equals rid is updated.
		getContentResolver().update(ProductEntity.CONTENT_URI,
				entity.toContentValues(), "productid = ? ",
				new String[] { rid });

		// The cascade runs only when a name was loaded and has changed, for example "A" to "B";
		// saving the same name skips it and leaves isUpdateName false.
		if (!StringUtil.isEmpty(nameOld)) {
			if (!name.equals(nameOld)) {
				isUpdateName = true;
				ProductBusiness productBusiness = new ProductBusiness(this);
				productBusiness.updateProductNameCascade(name, rid);
			}
		}

		// 是否需要自动同步
		wifiAutoSync();
	}

	/**
	 * Both flags true uses checkNetworkInfo2, Wi-Fi only uses checkWifi, and mobile only uses
	 * checkMobile. When both are false no check runs and nothing syncs. With the defaults (true,
	 * false) the task runs only when checkWifi returns true.
	 */
	private void wifiAutoSync() {
		boolean networkStateFlag = false;
		if (wifiAutoFlag || noWifiAutoFlag) {
			if (wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil
						.checkNetworkInfo2(getApplicationContext());
			} else if (wifiAutoFlag && !noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil
						.checkWifi(getApplicationContext());
			} else if (!wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil
						.checkMobile(getApplicationContext());
			}
			if (networkStateFlag) {
				// The activity finishes before the task runs; the task keeps using this activity
				// for the notification and sharedPrefs.
				finish();
				new WifiSyncTask().execute();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Uploads products, and deals after a name change, off the UI thread, with a status bar
	 * notification shown for the whole run.
	 */
	private class WifiSyncTask extends
			AsyncTask<Void, Void, com.ixtavio.android.async.Result> {

		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(
					ProductEditActivity.this); // 调用工具类 NotificationHelper
			// 建立状态栏通知
			mNotificationHelper.createNotification();
		}

		@Override
		protected com.ixtavio.android.async.Result doInBackground(Void... params) {
			ProductSyncAPI service = new ProductSyncAPI(
					getApplicationContext());
			// The ticket id is passed as is, and is null if none was ever stored.
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID,
					null);
			com.ixtavio.android.async.Result result = service
					.syncProduct(ticketId);
			if (isUpdateName) {
				DealSyncAPI dealservice = new DealSyncAPI(
						getApplicationContext());
				// When deals are synced too, a product sync failure is reported in preference to
				// the deal result.
				com.ixtavio.android.async.Result dealResult = dealservice
						.syncDeal(ticketId);
				if (result.isSuccess()) {
					result = dealResult;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			// A successful result shows nothing. Codes "2002" and "2003" show the shared sync
			// error string, and any other failure shows the result's own message.
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode())
						|| "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			// The notification is closed whether the sync succeeded or failed.
			mNotificationHelper.completed(); // 同步完成收起通知
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
