/*
 * Shows one sales deal from the local content provider, selected by the "id" extra, and lets the
 * user set its state to pending, won or lost. From here the user can also open the deal's tasks,
 * parties, state history, notes and products, or delete the deal. onCreate binds the views, and
 * initUI attaches every click handler once. onResume re-queries the deal into the shared entity
 * and mCursor fields, fills the views, and starts the count, note and product loads, so every
 * handler that reads entity depends on onResume having found the row. Local changes are written
 * straight through the ContentResolver. The AsyncTask inner classes then push them to the server
 * through the sync APIs when the preferences and network allow, and afterwards refresh parts of
 * the screen.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.CompanyContactSyncAPI;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.business.DealBusiness;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.view.NoteView;
import com.ixtavio.android.viewmodel.DetailTaskViewModel;

import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DealDetailActivity extends ShowLocalPwdBaseActivity {

	/**
	 * Fields marked with InjectView are filled by ButterKnife.inject in onCreate. They are not
	 * private because DealDetailActivity$$ViewInjector assigns them directly.
	 */
	@InjectView(R.id.detailView) View detailView;
	@InjectView(R.id.task) TextView task;
	@InjectView(R.id.changeState) TextView changeState;
	@InjectView(R.id.noteView) NoteView noteView;
	@InjectView(R.id.recordListButton) ToggleButton recordListButton;
	@InjectView(R.id.contact) TextView contact;
	@InjectView(R.id.productCount) TextView productCount;
	@InjectView(R.id.detailButton) ToggleButton detailButton;
	@InjectView(R.id.productList) LinearLayout productList;
	@InjectView(R.id.dealproduct_edit) TextView dealproductedit;

	private static final String TAG = "DealDetailActivity";
	/**
	 * Request code for the edit screen started from the header button. onActivityResult matches on
	 * it to read whether a deal sync should run.
	 */
	private static final int DEALDETAIL_REQUEST_CODE = 209;
	/**
	 * Request code for the add-record screen. Its result can start WifiSyncTaskForNoteEdit.
	 */
	private static final int DEALDETAIL_NOTE_REQUESTCODE = 211;
	/**
	 * onActivityResult answers this code by starting WifiSyncTaskForTaskEdit when the returned
	 * extras ask for it.
	 */
	private static final int DEALDETAIL_TASK_REQUESTCODE = 212;
	private SharedPreferences sharedPrefs;
	/**
	 * Party id captured when a party row builds its context menu. onContextItemSelected reads it
	 * to know which party to delete. It stays empty until a menu has been opened.
	 */
	private String longPressId = "";
	/**
	 * Item id of the only context-menu entry, which deletes a party link.
	 */
	private static final int LONG_MENU_DELETE_FILE = Menu.FIRST + 1;
	/**
	 * Read in onCreate with default true. wifiAutoSync combines it with noWifiAutoFlag to choose
	 * which network check gates syncing.
	 */
	private boolean wifiAutoFlag;// 是否存在wifi自动更新标志位
	/**
	 * Read in onCreate with default false, so with untouched preferences only Wi-Fi allows auto
	 * sync.
	 */
	private boolean noWifiAutoFlag;// 是否存在非wifi自动更新标志位

	/**
	 * Set from the edit screen's extras. When true, WifiSyncTaskForEdit also syncs actions, tasks
	 * and notes, which carry the deal's name.
	 */
	private boolean isUpdateName;

	/**
	 * Deal id taken from the "id" extra. It is the key for the deal query in onResume and is
	 * passed to the edit screen and to DelSyncTask.
	 */
	private String rid;
	/**
	 * Together with from, identifies the screen that opened this one. When from is "deal_detail"
	 * and a party id equals fromid, navigating to that party is suppressed.
	 */
	private String fromid;
	private String from;
	private TextView title;
	private Button right;
	private ImageView rightArrow;
	/**
	 * The current deal row, rebuilt in onResume and in onCreateOptionsMenu. The status buttons
	 * change it in place and write it back by dealid.
	 */
	private DealEntity entity;
	/**
	 * The deal's primary party type and id, copied in onResume. The subject row uses them to pick
	 * the contact or company screen.
	 */
	private String subjecttype;
	private String subjectid;
	private TextView nameView;
	private TextView backgroundView;
	private TextView partyNameView;
	private TextView dateView;
	private TextView amountView;
	private TextView typeView;
	private TextView ownerView;
	private Button pendingBtn;
	private Button wonBtn;
	private Button lostBtn;
	private Button productBtn;
	private RelativeLayout subjectLayout;
	private TextView tagView;

	private TextView wondateView;
	/**
	 * Visible only while the status is "won". It shows the won date.
	 */
	LinearLayout wondate_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI must run after ButterKnife.inject, because it attaches listeners to injected
		// views such as task and contact.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_detail);
		ButterKnife.inject(this);
		final UserCache userCache = UserCache.getInstance(this);
		userCache.getUserData();
		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		initUI();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The "id", "from" and "fromid" extras must all be present, since toString is called on
		// each value.
		rid = b.get("id").toString();

		from = b.get("from").toString();
		fromid = b.get("fromid").toString();

		// When this screen opens straight after an edit, the edit screen reports whether the name
		// changed and whether the network allowed syncing. WifiSyncTaskForEdit starts only if
		// networkStateFlag is true.
		if (from.equals("dealedit")) {
			if (b.get("isUpdateName") != null) {
				isUpdateName = b.getBoolean("isUpdateName");
			} else {
				isUpdateName = false;
			}
			boolean networkStateFlag = false;
			if (b.get("networkStateFlag") != null) {
				networkStateFlag = b.getBoolean("networkStateFlag");
			}
			if (networkStateFlag) {
				new WifiSyncTaskForEdit(this).execute();
			}
		}

		// The defaults true and false mean a fresh install syncs automatically on Wi-Fi only.
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
	}

	/**
	 * Counts this deal's tasks through DetailTaskViewModel with subject type "deal". It shows the
	 * number in the task caption through the detail_task_caption format string.
	 */
	private void loadTaskCount() {
		Subscriber<Long> subscriber = new Subscriber<Long>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(Long count) {
				task.setText(getString(R.string.detail_task_caption, count));
			}
		};

		Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {
			@Override
			public void call(final Subscriber<? super Long> subscriber) {
				DetailTaskViewModel taskVM = new DetailTaskViewModel(DealDetailActivity.this);
				// entity must already be loaded by onResume, because the count is keyed by its
				// dealid.
				subscriber.onNext(taskVM.getCount(entity.getDealid(), "deal"));
			}
		});

		observable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());

		observable.subscribe(subscriber);
	}

	/**
	 * Refreshes the three counter captions for tasks, state changes and parties. It is called from
	 * onResume and after a failed WifiSyncTask.
	 */
	private void loadCountData() {
		loadTaskCount();
		loadChangeStateCount();
		loadContactCount();
	}

	/**
	 * Counts the DealStateEntity rows for this deal and shows the number under the state-change
	 * label. Each confirmed status change inserts one such row, so the number grows by one per
	 * change, and the status handlers call this again right after inserting.
	 */
	private void loadChangeStateCount() {
		Subscriber<Long> subscriber = new Subscriber<Long>() {
			@Override
			public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
			}

			@Override
			public void onNext(Long count) {
				changeState.setText("状态变更\n" + count);
			}
		};
		Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {
			@Override
			public void call(Subscriber<? super Long> subscriber) {
				ContentResolver cr = getContentResolver();
				// The sort order does not affect the count. Only getCount is used before the
				// cursor is closed.
				Cursor cursor = cr.query(DealStateEntity.CONTENT_URI, null, "dealid = ? ", new String[] { entity.getDealid() }, "dealstatedate desc");
				long taskCount = cursor.getCount();
				cursor.close();
				subscriber.onNext(taskCount);
			}
		});
		observable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());

		observable.subscribe(subscriber);
	}

	/**
	 * Counts the DealPartyEntity link rows for this deal and shows the number under the
	 * contact_company_title caption.
	 */
	private void loadContactCount() {
		Subscriber<Long> subscriber = new Subscriber<Long>() {
			@Override
			public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
			}

			@Override
			public void onNext(Long count) {
				contact.setText(getString(R.string.contact_company_title) + "\n" + count);
			}
		};
		Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {
			@Override
			public void call(Subscriber<? super Long> subscriber) {
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(DealPartyEntity.CONTENT_URI, null, "dealid = ? ", new String[] { entity.getDealid() }, null);
				long taskCount = cursor.getCount();
				cursor.close();
				subscriber.onNext(taskCount);
			}
		});
		observable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());

		observable.subscribe(subscriber);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ContentResolver cr = getContentResolver();
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = cr.query(DealEntity.CONTENT_URI, null, "dealid = ? ", new String[] { rid }, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			entity = new DealEntity(mCursor);
			String ownerId = entity.getOwnerid();
			subjecttype = entity.getPartyType();
			subjectid = entity.getPartyid();
			// An issync value of "0" appends common_issync_label to the title. WifiSyncTaskForEdit
			// clears the label on success through udpateTitle.
			if (entity.getIssync().equals("0")) {
				title.setText("销售机会" + getString(R.string.common_issync_label));
			} else {
				title.setText("销售机会");
			}
			Button right = (Button) findViewById(R.id.header_right_btn);
			DealBusiness dealBusiness = new DealBusiness(this);
			// The edit button and the three status buttons are usable only when DealBusiness
			// grants update rights for this owner to the current user. INVISIBLE rather than GONE
			// keeps the header layout unchanged.
			if (dealBusiness.getDealUpdateAuthority(ownerId, UserCache.getInstance(this).getUserId(), UserCache.getInstance(this).getIsAdmin())) {
				right.setVisibility(View.VISIBLE);
				pendingBtn.setEnabled(true);
				wonBtn.setEnabled(true);
				lostBtn.setEnabled(true);
			} else {
				right.setVisibility(View.INVISIBLE);
				pendingBtn.setEnabled(false);
				wonBtn.setEnabled(false);
				lostBtn.setEnabled(false);
			}
			// Hides the arrow when this deal was opened from its own primary party's detail
			// screen. The subjectLayout click listener applies the same test and does nothing in
			// that case.
			if ("deal_detail".equals(from) && subjectid.equals(fromid)) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				rightArrow.setVisibility(View.VISIBLE);
			}

			nameView.setText(entity.getName());
			String status = entity.getStatus();
			backgroundView.setText(entity.getBackground());
			partyNameView.setText(entity.getPartyName());
			amountView.setText(entity.getAmountplan());

			String expectedDate = entity.getExpecteddate();
			String wonDate = entity.getWonDate();
			// A stored value of 19 characters, a date followed by a time, is cut to its first 10
			// characters, the date part. Values of any other length are shown unchanged.
			if (!StringUtil.isEmpty(wonDate) && wonDate.length() == 19) {
				wonDate = wonDate.substring(0, 10);
			}
			LogUtil.d(TAG, "expectedDate = " + expectedDate.length());
			if (expectedDate.length() == 19) {
				expectedDate = expectedDate.substring(0, 10);
			}
			dateView.setText(expectedDate);
			ownerView.setText(entity.getOwnername());
			if ("won".equals(status)) {
				wondate_layout.setVisibility(View.VISIBLE);
				wondateView.setText(wonDate);
			} else {
				wondate_layout.setVisibility(View.GONE);
			}

			String type = entity.getDealtype();
			// Looks up the deal type's category row. Column 4 is read as a color string; when it
			// is non-empty, the label gets a rounded background and text in that color, and
			// otherwise it keeps its layout style.
			Cursor c = cr.query(CategoryEntity.CONTENT_URI, null, "categoryid = ?", new String[] { entity.getDealtypeid() }, null);
			if (c.moveToFirst()) {
				String categoryColor = c.getString(4);
				if (!StringUtil.isEmpty(categoryColor)) {
					typeView.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(categoryColor));
					typeView.setTextColor(Color.parseColor(categoryColor));
				}
			}
			c.close();
			typeView.setText(type);

			// Highlights only the button for the current status. The status button handlers set
			// all three backgrounds themselves when the status changes.
			if ("pending".equals(status)) {
				pendingBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_shape));
			} else if ("won".equals(status)) {
				wonBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_shape));
			} else if ("lost".equals(status)) {
				lostBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_shape));
			}
		} else {
			return;
		}

		// 获取Tag数据
		Cursor tagsDataCursor = getContentResolver().query(TagsDataEntity.CONTENT_URI, null, "objid  = ? and objtype = ?", new String[] { entity.getDealid(), "deal" }, null);
		// Joins the tag names from column 2 of this deal's TagsDataEntity rows with commas, then
		// drops the trailing comma. For example, tags A and B build "A,B," and become "A,B". With
		// no tags the label is left as it was.
		String stagName = "";
		tagsDataCursor.moveToFirst();
		while (!tagsDataCursor.isAfterLast()) {
			stagName += tagsDataCursor.getString(2) + ",";
			tagsDataCursor.moveToNext();
		}
		tagsDataCursor.close();
		if (!StringUtil.isEmpty(stagName)) {
			stagName = stagName.substring(0, stagName.length() - 1);
			tagView.setText(stagName);
		}

		// These loads all read entity, so they run only after the deal row has been read above.
		loadCountData();
		loadNoteListData();

		loadProductListData();
	}

	/**
	 * Attaches every click handler once. The handlers read entity, subjectid and the other fields
	 * at click time, so they work once onResume has filled them.
	 */
	private void initUI() {
		title = (TextView) findViewById(R.id.header_title);
		right = (Button) findViewById(R.id.header_right_btn);
		right.setBackgroundResource(R.drawable.edit_shape);
		// Opens DealEditActivity with formtype "view_edit" and empty party extras. The result
		// returns under DEALDETAIL_REQUEST_CODE so that a sync can start.
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DealEditActivity.class);
				i.setAction(Intent.ACTION_EDIT);
				i.putExtra("id", rid);
				i.putExtra("partyid", "");
				i.putExtra("partytype", "");
				i.putExtra("partyname", "");
				i.putExtra("formtype", "view_edit");
				startActivityForResult(i, DEALDETAIL_REQUEST_CODE);
			}
		});

		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		rightArrow = (ImageView) findViewById(R.id.record_arrow);
		nameView = (TextView) findViewById(R.id.name);
		nameView.getPaint().setFakeBoldText(true);
		backgroundView = (TextView) findViewById(R.id.background);
		tagView = (TextView) findViewById(R.id.tv_dealtag);
		typeView = (TextView) findViewById(R.id.type);
		partyNameView = (TextView) findViewById(R.id.subjectName);
		amountView = (TextView) findViewById(R.id.amountplan_view);
		dateView = (TextView) findViewById(R.id.expecteddate_view);
		ownerView = (TextView) findViewById(R.id.owner_view);

		wondateView = (TextView) findViewById(R.id.wondate_view);
		wondate_layout = (LinearLayout) findViewById(R.id.wondate_layout);
		Button record_btn = (Button) findViewById(R.id.addRecord);
		// Starts the record editor through an implicit ACTION_INSERT on the NoteEntity URI, with
		// this deal as subject. Its result returns under DEALDETAIL_NOTE_REQUESTCODE so that a
		// note sync can start.
		record_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(NoteEntity.CONTENT_URI);
				i.putExtra("subjectid", entity.getDealid());
				i.putExtra("subjecttype", "deal");
				i.putExtra("subjectname", entity.getName());
				i.putExtra("subjectface", "");
				startActivityForResult(i, DEALDETAIL_NOTE_REQUESTCODE);
			}
		});

		// Opens SubTaskListActivity, filtered to this deal by subject id and the type "deal".
		task.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(DealDetailActivity.this, SubTaskListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subjectid", entity.getDealid());
				bundle.putSerializable("subjecttype", "deal");
				bundle.putSerializable("subjectname", entity.getName());
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// Passes the whole entity plus from, fromid and rid, so the party list can apply the same
		// back-navigation rule.
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(DealDetailActivity.this, SubPartyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				bundle.putString("fromid", fromid);
				bundle.putString("from", from);
				bundle.putString("rid", rid);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// Opens the state history list for this deal, passing the same entity and origin extras.
		changeState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(DealDetailActivity.this, SubStateListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				bundle.putString("fromid", fromid);
				bundle.putString("from", from);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		// The two tabs switch between the detail panel and the note list. Each handler sets both
		// checked states explicitly so exactly one tab appears selected.
		recordListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				detailView.setVisibility(View.GONE);
				noteView.setVisibility(View.VISIBLE);
				recordListButton.setChecked(true);
				detailButton.setChecked(false);
			}
		});

		detailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				detailView.setVisibility(View.VISIBLE);
				noteView.setVisibility(View.GONE);
				recordListButton.setChecked(false);
				detailButton.setChecked(true);
			}
		});
		// Simulates a tap so the screen always starts on the detail tab.
		detailButton.performClick();

		// Opens the editor with formtype "view_edit_product" and no result, so product changes
		// show up only through the product reload in onResume.
		dealproductedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DealEditActivity.class);
				i.setAction(Intent.ACTION_EDIT);
				i.putExtra("id", rid);
				i.putExtra("partyid", "");
				i.putExtra("partytype", "");
				i.putExtra("partyname", "");
				i.putExtra("formtype", "view_edit_product");
				startActivity(i);
			}
		});

		// Opens the product catalogue, with no deal-specific extras.
		productBtn = (Button) findViewById(R.id.product_btn);
		productBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ProductListActivity.class);
				startActivity(i);
			}
		});

		pendingBtn = (Button) findViewById(R.id.pending_btn);
		// After confirmation, marks pending as selected and resets the other two buttons. It then
		// saves the status with a new updatedat, and inserts a DealStateEntity history row and an
		// ActionEntity activity row, each with a fresh UUID. Last, it may start a sync and
		// refreshes the state-change count. The won and lost buttons repeat these steps with their
		// own status.
		pendingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DealDetailActivity.this);
				builder.setMessage(
						"您确定要修改状态吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pendingBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_shape));
								wonBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_normal_shape));
								lostBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_normal_shape));
								entity.setStatus("pending");
								entity.setUpdatedat(DateTimeUtil.format(new Date()));
								// Only "won" carries a won date. Leaving any other state clears
								// it, so onResume hides the won-date row.
								entity.setWonDate(null);
								getContentResolver().update(DealEntity.CONTENT_URI, entity.toContentValues(), "dealid = ? ", new String[] { entity.getDealid() });

								DealStateEntity state = new DealStateEntity();
								state.setDealstateid(UUIDUtil.getUUID());
								state.setDealid(entity.getDealid());
								state.setDealname(entity.getName());
								state.setDealstatedate(DateTimeUtil.format(new Date()));
								state.setState("pending");
								state.setOwnerid(entity.getOwnerid());
								state.setOwnername(entity.getOwnername());
								getContentResolver().insert(DealStateEntity.CONTENT_URI, state.toContentValues());

								ActionEntity action = new ActionEntity();
								action.setLatestactivityid(UUIDUtil.getUUID());
								action.setActivitytype("deal");
								action.setActivitycontent(entity.getName());
								action.setOwnerid(entity.getOwnerid());
								action.setOwnername(entity.getOwnername());
								action.setActivitydate(DateTimeUtil.format(new Date()));
								action.setActivitystatus("pending");
								action.setSubjectid(entity.getDealid());
								action.setParentid(entity.getDealid());
								action.setSubjectname(entity.getName());
								action.setSubjecttype("deal");
								action.setCreatedat(DateTimeUtil.format(new Date()));
								action.setUpdatedat(DateTimeUtil.format(new Date()));
								getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
								// wifiAutoSync may start WifiSyncTask, which pushes the deal and
								// action tables. The count refresh follows so the caption includes
								// the history row just inserted.
								wifiAutoSync();
								loadChangeStateCount();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
			}
		});

		// The won variant also explains the won state in its confirmation message. It stores
		// today's date through format_ymd, which onResume then shows in wondate_layout.
		wonBtn = (Button) findViewById(R.id.won_btn);
		wonBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DealDetailActivity.this);
				builder.setMessage(
						"您确定要修改状态吗?\n本销售机会状态为“成单”后，可继续管理业务成单后相关事项。").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pendingBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_normal_shape));
								wonBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_shape));
								lostBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_normal_shape));
								entity.setStatus("won");
								entity.setUpdatedat(DateTimeUtil.format(new Date()));
								entity.setWonDate(DateTimeUtil.format_ymd(new Date()));
								getContentResolver().update(DealEntity.CONTENT_URI, entity.toContentValues(), "dealid = ? ", new String[] { entity.getDealid() });

								DealStateEntity state = new DealStateEntity();
								state.setDealstateid(UUIDUtil.getUUID());
								state.setDealid(entity.getDealid());
								state.setDealname(entity.getName());
								state.setDealstatedate(DateTimeUtil.format(new Date()));
								state.setState("won");
								state.setOwnerid(entity.getOwnerid());
								state.setOwnername(entity.getOwnername());
								getContentResolver().insert(DealStateEntity.CONTENT_URI, state.toContentValues());

								ActionEntity action = new ActionEntity();
								action.setLatestactivityid(UUIDUtil.getUUID());
								action.setActivitytype("deal");
								action.setActivitycontent(entity.getName());
								action.setOwnerid(entity.getOwnerid());
								action.setOwnername(entity.getOwnername());
								action.setActivitydate(DateTimeUtil.format(new Date()));
								action.setActivitystatus("won");
								action.setSubjectid(entity.getDealid());
								action.setParentid(entity.getDealid());
								action.setSubjectname(entity.getName());
								action.setSubjecttype("deal");
								action.setCreatedat(DateTimeUtil.format(new Date()));
								action.setUpdatedat(DateTimeUtil.format(new Date()));
								getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
								wifiAutoSync();
								loadChangeStateCount();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
			}
		});

		// Same sequence as pending, with status "lost" and the won date cleared.
		lostBtn = (Button) findViewById(R.id.lost_btn);
		lostBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DealDetailActivity.this);
				builder.setMessage(
						"您确定要修改状态吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pendingBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_normal_shape));
								wonBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_normal_shape));
								lostBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_shape));
								entity.setStatus("lost");
								entity.setUpdatedat(DateTimeUtil.format(new Date()));
								entity.setWonDate(null);
								getContentResolver().update(DealEntity.CONTENT_URI, entity.toContentValues(), "dealid = ? ", new String[] { entity.getDealid() });

								DealStateEntity state = new DealStateEntity();
								state.setDealstateid(UUIDUtil.getUUID());
								state.setDealid(entity.getDealid());
								state.setDealname(entity.getName());
								state.setDealstatedate(DateTimeUtil.format(new Date()));
								state.setState("lost");
								state.setOwnerid(entity.getOwnerid());
								state.setOwnername(entity.getOwnername());
								getContentResolver().insert(DealStateEntity.CONTENT_URI, state.toContentValues());

								ActionEntity action = new ActionEntity();
								action.setLatestactivityid(UUIDUtil.getUUID());
								action.setActivitytype("deal");
								action.setActivitycontent(entity.getName());
								action.setOwnerid(entity.getOwnerid());
								action.setOwnername(entity.getOwnername());
								action.setActivitydate(DateTimeUtil.format(new Date()));
								action.setActivitystatus("lost");
								action.setSubjectid(entity.getDealid());
								action.setParentid(entity.getDealid());
								action.setSubjectname(entity.getName());
								action.setSubjecttype("deal");
								action.setCreatedat(DateTimeUtil.format(new Date()));
								action.setUpdatedat(DateTimeUtil.format(new Date()));
								getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
								wifiAutoSync();
								loadChangeStateCount();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
			}
		});

		subjectLayout = (RelativeLayout) findViewById(R.id.subject_layout);
		// Ignores taps when this deal was opened from this same party's screen. Otherwise it opens
		// the contact or company detail through an implicit ACTION_VIEW with an item MIME type,
		// but only if isExist finds the party locally; if not, it shows a no-permission toast.
		// Other subject types do nothing.
		subjectLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("deal_detail".equals(from) && subjectid.equals(fromid)) {
					return;
				} else {
					if (subjecttype.equals("contact")) {
						ContactBusiness contactBusiness = new ContactBusiness(DealDetailActivity.this);
						if (contactBusiness.isExist(entity.getPartyid())) {
							Uri uri = ContactEntity.CONTENT_URI;
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(uri);
							i.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
							i.putExtra("id", entity.getPartyid());
							startActivity(i);
						} else {
							Toast.makeText(getApplicationContext(), "对不起，您没有查看该联系人的权限！", Toast.LENGTH_SHORT).show();
						}
					} else if (subjecttype.equals("company")) {
						CompanyBusiness companyBusiness = new CompanyBusiness(DealDetailActivity.this);
						if (companyBusiness.isExist(entity.getPartyid())) {
							Uri uri = CompanyEntity.CONTENT_URI;
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(uri);
							i.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
							i.putExtra("id", entity.getPartyid());
							startActivity(i);
						} else {
							Toast.makeText(getApplicationContext(), "对不起，您没有查看该公司的权限！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Hands the deal id, the type "deal" and the deal name to NoteView, which loads the notes.
	 * Afterwards input focus is moved to the task caption.
	 */
	private void loadNoteListData() {
		noteView.loadData(entity.getDealid(), "deal", entity.getName());

		task.setFocusableInTouchMode(true);
		task.setFocusable(true);
		task.requestFocus();
	}

	/**
	 * Builds one row view per task of this deal, newest due date first, reading fixed column
	 * indexes: 1 body, 5 type id, 6 type name, 9 owner, 11 status, 14 creator, 18 id, 19 comment
	 * count and 21 issync. It runs again after a task is completed or deleted, and after a
	 * successful task sync.
	 */
	private void loadTaskListData() {
		ContentResolver cr = getContentResolver();
		Cursor taskCursor = cr.query(TaskEntity.CONTENT_URI, null, "subjectid = ? and subjecttype = 'deal' ", new String[] { entity.getDealid() }, "dueat desc");
		// With no tasks, nothing is built and the cursor is just closed.
		if (taskCursor.getCount() != 0) {
			for (int i = 0; i < taskCursor.getCount(); i++) {
				taskCursor.moveToPosition(i);
				final String body = taskCursor.getString(1);
				final String rid = taskCursor.getString(18);
				final String taskType = taskCursor.getString(6);
				final String taskTypeId = taskCursor.getString(5);
				final String taskid = taskCursor.getString(18);
				final String status = taskCursor.getString(11);
				final int commentCount = taskCursor.getInt(19);
				final String ownerId = taskCursor.getString(9);
				final String createUserId = taskCursor.getString(14);
				final String issync = taskCursor.getString(21);

				RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.record_plan_list_item, null);
				layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(TaskEntity.CONTENT_URI);
						i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
						i.putExtra("id", rid);

						i.putExtra("subjectid", entity.getDealid());
						i.putExtra("subjecttype", "deal");
						i.putExtra("subjectname", entity.getName());
						i.putExtra("from", "task_detail");
						startActivity(i);
					}
				});
				TextView nameView = (TextView) layout.findViewById(R.id.name);
				nameView.setText(body);
				TextView typeView = (TextView) layout.findViewById(R.id.type);
				typeView.setText(taskType);
				// Looks up the task's category and uses column 4 as the row's type color.
				Cursor c = getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categoryid = ?", new String[] { taskTypeId }, null);
				if (c.moveToFirst()) {
					String categoryColor = c.getString(4);
					if (!StringUtil.isEmpty(categoryColor)) {
						typeView.setBackgroundColor(Color.parseColor(categoryColor));
					}
				}
				c.close();
				TextView dateView = (TextView) layout.findViewById(R.id.date);
				TaskBusiness taskBusiness = new TaskBusiness(this);
				// getDueatType supplies the due-date text. Tasks whose issync is "0" get the
				// unsynced label appended, matching the title logic in onResume.
				String dueatType = taskBusiness.getDueatType(taskid);
				if (!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")) {
					dueatType += " " + getString(R.string.common_issync_label);
				}
				dateView.setText(dueatType);
				ImageView iv = (ImageView) layout.findViewById(R.id.right_arrow);
				CheckBox cb = (CheckBox) layout.findViewById(R.id.done);

				// The completion checkbox appears only when TaskBusiness grants finish rights to
				// the current user, based on the task owner and creator.
				if (taskBusiness.getTaskFinishAuthority(ownerId, createUserId, UserCache.getInstance(this).getUserId(),
						UserCache.getInstance(this).getIsAdmin())) {
					cb.setVisibility(View.VISIBLE);
				} else {
					cb.setVisibility(View.GONE);
				}
				// For an unfinished task, checking the box completes it and rebuilds the list. For
				// any other status the checkbox is hidden, and the arrow image becomes a delete
				// button, shown only with delete rights.
				if ("unfinish".equals(status)) {
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								TaskBusiness taskBusiness = new TaskBusiness(DealDetailActivity.this);
								taskBusiness.completeTask(rid);
								loadTaskListData();
							}
						}
					});
				} else {
					cb.setVisibility(View.GONE);
					TaskBusiness tb = new TaskBusiness(this);
					if (tb.getTaskDeleteAuthority(ownerId, createUserId,
							UserCache.getInstance(this).getUserId(), UserCache.getInstance(this).getIsDel(),
							UserCache.getInstance(this).getIsAdmin())) {
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.GONE);
					}
					iv.setImageDrawable(getResources().getDrawable(R.drawable.delete));
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							showDeleteDialog(rid);
						}
					});
				}

				// The reply icon and the count appear only for tasks that have at least one
				// comment.
				if (commentCount > 0) {
					ImageView replyView = (ImageView) layout.findViewById(R.id.reply_img);
					replyView.setVisibility(View.VISIBLE);
					TextView commentCountView = (TextView) layout.findViewById(R.id.reply_count);
					commentCountView.setVisibility(View.VISIBLE);
					commentCountView.setText("" + commentCount);
				}
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 70);
			}
		}
		taskCursor.close();
	}

	/**
	 * For each DealPartyEntity row of the deal, takes the party id from column 2 and looks it up
	 * in ContactEntity. It reads column 1 as the name, 10 as the type, 13 as the face and 19 as
	 * the id. Parties with no matching row are skipped. This runs again after a party link is
	 * deleted.
	 */
	private void loadPartyListData() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(DealPartyEntity.CONTENT_URI, null, "dealid = ? ", new String[] { entity.getDealid() }, null);
		if (cursor.getCount() != 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String partyid = cursor.getString(2);
				Cursor partyCursor = cr.query(ContactEntity.CONTENT_URI, null, "partyid = ?", new String[] { partyid }, null);
				if (partyCursor.getCount() >= 1) {
					partyCursor.moveToFirst();
					final String body = partyCursor.getString(1);
					final String rid = partyCursor.getString(19);
					final String subjectFace = partyCursor.getString(13);
					final String partyType = partyCursor.getString(10);

					RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.company_contact_list_item, null);
					itemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Same rule as the subject row: a party that opened this screen is not
							// reopened.
							if ("deal_detail".equals(from) && rid.equals(fromid)) {
								return;
							} else {
								if (partyType.equals("contact")) {
									ContactBusiness contactBusiness = new ContactBusiness(DealDetailActivity.this);
									if (contactBusiness.isExist(rid)) {
										Uri uri = ContactEntity.CONTENT_URI;
										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										i.setData(uri);
										i.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
										i.putExtra("id", rid);
										startActivity(i);
									} else {
										Toast.makeText(getApplicationContext(), "对不起，您没有查看该联系人的权限！", Toast.LENGTH_SHORT).show();
									}
								} else if (partyType.equals("company")) {
									CompanyBusiness companyBusiness = new CompanyBusiness(DealDetailActivity.this);
									if (companyBusiness.isExist(rid)) {
										Uri uri = CompanyEntity.CONTENT_URI;
										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										i.setData(uri);
										i.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
										i.putExtra("id", rid);
										startActivity(i);
									} else {
										Toast.makeText(getApplicationContext(), "对不起，您没有查看该公司的权限！", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});

					String ownerId = entity.getOwnerid();
					DealBusiness dealBusiness = new DealBusiness(this);
					// The delete context menu is offered only with update rights, and never for
					// the deal's primary party (subjectid), so the main party cannot be removed
					// from here.
					if (dealBusiness.getDealUpdateAuthority(ownerId, UserCache.getInstance(this).getUserId(), UserCache.getInstance(this).getIsAdmin()) && !subjectid.equals(rid)) {
						itemLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
								longPressId = rid;
								menu.setHeaderTitle("功能");
								menu.add(0, LONG_MENU_DELETE_FILE, 0, "删除");
							}
						});
					}
					ImageView rightArrowView = (ImageView) itemLayout.findViewById(R.id.company_contact_right_arrow);
					if ("deal_detail".equals(from) && rid.equals(fromid)) {
						rightArrowView.setVisibility(View.INVISIBLE);
					} else {
						rightArrowView.setVisibility(View.VISIBLE);
					}
					TextView nameView = (TextView) itemLayout.findViewById(R.id.company_contact_name);
					nameView.setText(body);
					ImageView contactView = (ImageView) itemLayout.findViewById(R.id.company_contact_icon);
					// A non-empty face name selects a PhotoEntity row. Its column 4 holds Base64
					// image data, which is decoded and scaled to 64x64. Without a face, companies
					// get company_icon and contacts keep the layout's default image.
					if (!StringUtil.isEmpty(subjectFace)) {
						Cursor photoCursor = getContentResolver().query(PhotoEntity.CONTENT_URI, null, "name = ?", new String[] { subjectFace }, null);
						if (photoCursor.moveToFirst()) {
							byte[] data = null;
							data = Base64.decode(photoCursor.getString(4), Base64.DEFAULT);
							Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
							contactView.setImageBitmap(scaleImg(icon));
						}
						photoCursor.close();
					} else {
						if ("company".equals(partyType)) {
							contactView.setImageDrawable(getResources().getDrawable(R.drawable.company_icon));
						}
					}
				}
				partyCursor.close();
			}
		}
		cursor.close();
	}

	/**
	 * Sets the count header and the link text, and empties productList. With zero products the
	 * link invites adding them; otherwise it invites editing, and productList is rebuilt.
	 * removeAllViews keeps repeated onResume calls from duplicating or keeping old rows. Column 4
	 * is the name, 6 the price and 7 the quantity.
	 */
	private void loadProductListData() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(DealProductEntity.CONTENT_URI, null, "dealid = ?", new String[] { entity.getDealid() }, null);

		productCount.setText("销售产品：" + cursor.getCount());
		productList.removeAllViews();
		if (cursor.getCount() == 0) {
			String messageInfo = "暂无销售产品，可点击<font color='red'><b>[添加]</b></font>";
			dealproductedit.setText(Html.fromHtml(messageInfo));
		} else {
			String newMessageInfo = "您可以在此<font color='red'><b>[修改产品]</b></font>";
			dealproductedit.setText(Html.fromHtml(newMessageInfo));

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String productName = cursor.getString(4);
				String productPrice = cursor.getString(6);
				String productQuantity = cursor.getString(7);

				RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dealproduct_list_item, null);
				TextView nameView = (TextView) itemLayout.findViewById(R.id.productname);
				nameView.setText("产品名称：" + productName);
				TextView priceView = (TextView) itemLayout.findViewById(R.id.productprice);
				priceView.setText("价格：￥" + productPrice);
				TextView quantityView = (TextView) itemLayout.findViewById(R.id.productquantity);
				quantityView.setText("数量：" + productQuantity);

				productList.addView(itemLayout);
			}
		}
		cursor.close();
	}

	/**
	 * Scales any bitmap to exactly 64x64, with separate factors for each axis, so the aspect ratio
	 * is not kept. For example, a 128x32 image gets factors 0.5 and 2.0. The final true argument
	 * asks createBitmap to filter while scaling.
	 */
	private Bitmap scaleImg(Bitmap bm) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 设置想要的大小
		int newWidth = 64;
		int newHeight = 64;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String ownerId = "";
		if (mCursor != null && mCursor.moveToFirst()) {
			entity = new DealEntity(mCursor);
			ownerId = entity.getOwnerid();
		}
		DealBusiness dealBusiness = new DealBusiness(this);
		if (dealBusiness.getDealDeleteAuthority(ownerId, UserCache.getInstance(this).getUserId(), UserCache.getInstance(this).getIsDel(), UserCache.getInstance(this).getIsAdmin())) {
			getMenuInflater().inflate(R.menu.deal_detail_menu, menu);
		}

		// Returns true even when nothing was added.
		return true;
	}

	/**
	 * The delete item only opens the confirmation dialog. The call to super still runs for every
	 * item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_delete_deal:
				showDeleteDialog();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The confirmation warns that linked records and files are removed but contacts are kept.
	 * Confirming runs DelSyncTask with rid, which closes this screen when done.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"所有与此销售机会直接关联的记录和文件都会被删除掉。与此销售机会关联的联系人信息不会被删除。此删除操作不可以恢复").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new DelSyncTask().execute(new String[] { rid });
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).create().show();
	}

	// 自动更新
	private void wifiAutoSync() {
		// Picks the network check from the two preference flags: both set uses checkNetworkInfo2,
		// Wi-Fi only uses checkWifi, and mobile only uses checkMobile. With neither flag set,
		// nothing runs. For example, the defaults (true, false) start WifiSyncTask only when
		// checkWifi returns true.
		if (wifiAutoFlag || noWifiAutoFlag) {
			boolean networkStateFlag = false;
			if (wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());

			} else if (wifiAutoFlag && !noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkWifi(getApplicationContext());
			} else if (!wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
			}

			if (networkStateFlag) {
				new WifiSyncTask().execute();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case LONG_MENU_DELETE_FILE:
				showDeletePartyDialog(longPressId);
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * After confirmation, deletes this deal's DealPartyEntity rows with this party id, then writes the
	 * deal back with a new updatedat. It reloads the party rows and may start a sync.
	 */
	private void showDeletePartyDialog(final String partyId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要删除吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getContentResolver().delete(DealPartyEntity.CONTENT_URI, "dealid = ? and partyid = ? ", new String[] { entity.getDealid(), partyId });

				entity.setUpdatedat(DateTimeUtil.format(new Date()));
				getContentResolver().update(DealEntity.CONTENT_URI, entity.toContentValues(), "dealid = ? ", new String[] { entity.getDealid() });
				loadPartyListData();

				wifiAutoSync();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * After confirmation, runs DelSyncTaskForTask, which reloads the task list when it finishes.
	 */
	private void showDeleteDialog(final String taskid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要删除此任务吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				new DelSyncTaskForTask().execute(new String[] { taskid });
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * 公司名称自动补全的适配器
	 */
	public static class AutoCompanyListAdapter extends CursorAdapter implements Filterable {
		/**
		 * Resolver used by runQueryOnBackgroundThread for each filter query.
		 */
		private ContentResolver mContent;

		public AutoCompanyListAdapter(Context context, Cursor c) {
			super(context, c);
			mContent = context.getContentResolver();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			// Column 1 is "name" in CONTACT_PROJECTION. newView, bindView and convertToString all
			// read it, so the dropdown and the chosen text match.
			view.setText(cursor.getString(1));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view).setText(cursor.getString(1));
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Matches the typed text anywhere in the company name by wrapping it in % wildcards.
			// For example, typing ab queries name like %ab%.
			return mContent.query(CompanyEntity.CONTENT_URI, CONTACT_PROJECTION, "name like ? ", new String[] { "%" + constraint.toString() + "%" }, null);
		}
	}

	/**
	 * Index of "name" in CONTACT_PROJECTION.
	 */
	private static final int COLUMN_DISPLAY_NAME = 1;

	/**
	 * The column order matters, because the adapter reads the name at index 1.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
			"_id", // 0
			"name",// 1
			"partyid"// 2
	};

	/**
	 * The deal cursor from onResume. It is kept so onCreateOptionsMenu can read the owner again.
	 */
	private Cursor mCursor;

	/**
	 * Called by WifiSyncTaskForEdit after a successful sync to drop the unsynced label from the
	 * title.
	 */
	public void udpateTitle() {
		title.setText("销售机会");
	}

	/**
	 * Each request code expects a "from" extra from the started screen and an optional
	 * "networkStateFlag". The matching sync task starts only when the flag is true. A missing
	 * extras bundle or "from" value means nothing happens.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DEALDETAIL_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					if (b != null && b.get("from") != null) {
						// Overwrites the field from, which the back-navigation checks later
						// compare with "deal_detail".
						from = b.getString("from");

						if (from.equals("dealedit")) {
							if (b.get("isUpdateName") != null) {
								isUpdateName = b.getBoolean("isUpdateName");
							} else {
								isUpdateName = false;
							}
							boolean networkStateFlag = false;
							if (b.get("networkStateFlag") != null) {
								networkStateFlag = b.getBoolean("networkStateFlag");
							}
							if (networkStateFlag) {
								new WifiSyncTaskForEdit(this).execute();
							}
						}
					}
				}
				break;

			case DEALDETAIL_NOTE_REQUESTCODE:
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					if (b != null && b.get("from") != null) {
						// A local variable, so the field from keeps its value for note results.
						String from = b.getString("from");
						if (from.equals("noteedit")) {
							boolean networkStateFlag = false;
							if (b.get("networkStateFlag") != null) {
								networkStateFlag = b.getBoolean("networkStateFlag");
							}
							if (networkStateFlag) {
								new WifiSyncTaskForNoteEdit(this).execute();
							}
						}
					}
				}
				break;
			case DEALDETAIL_TASK_REQUESTCODE:
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					if (b != null && b.get("from") != null) {
						String from = b.getString("from");
						// The task branch also expects "dealedit" as the from value.
						if (from.equals("dealedit")) {
							boolean networkStateFlag = false;
							if (b.get("networkStateFlag") != null) {
								networkStateFlag = b.getBoolean("networkStateFlag");
							}
							if (networkStateFlag) {
								new WifiSyncTaskForTaskEdit(this).execute();
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Pairs with MobclickAgent.onResume so the analytics session covers only the time this screen
	 * is in front.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	/**
	 * Shows a cancelable progress dialog, deletes the deal through DealBusiness off the main
	 * thread, and shows the returned message. It then closes the activity whatever the result was.
	 */
	private class DelSyncTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(DealDetailActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			String dealid = params[0];
			DealBusiness cb = new DealBusiness(DealDetailActivity.this);
			Result delresult = cb.deleteDeal(dealid);
			publishProgress(delresult.getMsg());
			try {
				// Keeps the dialog with the result message on screen for about a second before
				// onPostExecute dismisses it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(final String result) {
			pDialog.dismiss();
			finish();
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	// 删除任务
	private class DelSyncTaskForTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(DealDetailActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			String taskid = params[0];
			TaskBusiness tb = new TaskBusiness(DealDetailActivity.this);
			Result delresult = tb.deleteTask(taskid);
			publishProgress(delresult.getMsg());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(final String result) {
			pDialog.dismiss();
			loadTaskListData();
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	/**
	 * Syncs deals, then actions, with the value stored under PREF_TICKETID. The deal result is
	 * overwritten, so only the action result is checked. Codes "2002" and "2003" show the generic
	 * common_sync_error text. Other failures show the returned message and refresh the counters
	 * and notes. The notification is created before the work and completed afterwards in every
	 * case.
	 */
	private class WifiSyncTask extends AsyncTask<Void, Void, Result> {

		private NotificationHelper mNotificationHelper;// Notification

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(DealDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			DealSyncAPI service = new DealSyncAPI(getApplicationContext());
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			Result result = service.syncDeal(ticketId);

			ActionSyncAPI actionApi = new ActionSyncAPI(getApplicationContext());
			result = actionApi.syncAction(ticketId);

			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {

				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
					loadCountData();
					loadNoteListData();
				}
			}
			mNotificationHelper.completed();
		}
	}

	// 编辑时
	private class WifiSyncTaskForEdit extends AsyncTask<Void, Void, Result> {

		/**
		 * WifiSyncTaskForEdit syncs deals, tags and companies, and, when isUpdateName is set,
		 * actions, tasks and notes too. The result it checks is the first failed one of the deal,
		 * company and (when the name changed) note syncs. On success the title's unsynced label is
		 * removed.
		 */
		private NotificationHelper mNotificationHelper;// Notification
		private DealDetailActivity activity;

		public WifiSyncTaskForEdit(DealDetailActivity act) {
			activity = act;
		}

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(DealDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			DealSyncAPI service = new DealSyncAPI(getApplicationContext());
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			Result result = service.syncDeal(ticketId);

			TagsSyncAPI tagsSyncAPI = new TagsSyncAPI(getApplicationContext());
			tagsSyncAPI.syncTags(ticketId);

			// company sync
			CompanyContactSyncAPI contactService = new CompanyContactSyncAPI(getApplicationContext());
			Result companyResult = contactService.syncCompany(ticketId);
			if (result.isSuccess()) {
				result = companyResult;
			}

			// 名称修改后，同步相关的动态、任务和记录
			if (isUpdateName) {
				ActionSyncAPI actionApi = new ActionSyncAPI(getApplicationContext());
				actionApi.syncAction(ticketId);

				TaskSyncAPI taskSyncAPI = new TaskSyncAPI(getApplicationContext());
				taskSyncAPI.syncTask(ticketId);

				NoteSyncAPI noteSyncAPI = new NoteSyncAPI(getApplicationContext());
				Result noteResult = noteSyncAPI.syncNote(ticketId);
				if (result.isSuccess()) {
					result = noteResult;
				}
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

			} else {
				activity.udpateTitle();
			}
			mNotificationHelper.completed();
		}
	}

	/**
	 * Syncs notes, then comments, then actions. Only the action result decides between an error
	 * toast and reloading the note list.
	 */
	private class WifiSyncTaskForNoteEdit extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;// Notification
		private DealDetailActivity activity;

		public WifiSyncTaskForNoteEdit(DealDetailActivity act) {
			activity = act;
		}

		@Override
		protected void onPreExecute() {

			mNotificationHelper = new NotificationHelper(DealDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);
			NoteSyncAPI service = new NoteSyncAPI(getApplicationContext());
			Result result = service.syncNote(ticketId);// NoteSyncAPI

			CommentSyncAPI comments = new CommentSyncAPI(getApplicationContext());
			comments.syncComment(ticketId);// 更新的时候，不判断

			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
			result = actionS.syncAction(ticketId);// ActionSyncAPI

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

			} else {
				activity.loadNoteListData();
			}
			mNotificationHelper.completed();
		}
	}

	/**
	 * Syncs categories, tasks and task comments in that order. Only the task-comment result
	 * decides between an error toast and rebuilding the task list.
	 */
	private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;// Notification
		private DealDetailActivity activity;

		public WifiSyncTaskForTaskEdit(DealDetailActivity act) {
			activity = act;
		}

		@Override
		protected void onPreExecute() {

			mNotificationHelper = new NotificationHelper(DealDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);

			// category同步
			CategorySyncAPI categoryservice = new CategorySyncAPI(getApplicationContext());
			Result result = categoryservice.syncCategory(ticketId);

			// task同步
			TaskSyncAPI service = new TaskSyncAPI(getApplicationContext());
			result = service.syncTask(ticketId);

			TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
			result = tcs.syncTaskComment(ticketId);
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

			} else {
				activity.loadTaskListData();
			}
			mNotificationHelper.completed();
		}
	}
}
