/*
 * Shows the companies and contacts linked to one deal, lets the user link another company by
 * picking it from an auto-complete field, and unlinks a party through a long-press menu and a
 * confirm dialog. onCreate reads the auto-sync preferences, builds the company auto-complete
 * adapter, wires the views in initUi, reads the deal and origin extras in getData, and then calls
 * loadPartyListData. That order matters: initUi hands autoAdapter to the edit field and inflates
 * the edit row, and loadPartyListData reads dealEntity and re-adds that row. Every add or delete
 * writes the deal back with a new updatedat, rebuilds the list and may start a background sync.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.business.DealBusiness;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.ToastUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.Date;

public class SubPartyListActivity extends Activity {
	@InjectView(R.id.header_title)
	TextView headerTitle;
	@InjectView(R.id.body)
	LinearLayout bodyView;
	@InjectView(R.id.emptyAdd)
	Button emptyAdd;
	@InjectView(R.id.header_right_btn)
	Button headerRightBtn;
	@InjectView(R.id.header_left_btn)
	Button headerLeftBtn;
	@InjectView(R.id.emptyCaption)
	TextView emptyCaption;
	@InjectView(R.id.emptyView)
	RelativeLayout emptyView;
	/**
	 * Edit row holding companyEditText, inflated once in initUi; loadPartyListData re-adds it as
	 * the first child of bodyView on every rebuild.
	 */
	View view;

	/**
	 * Read once in onCreate (default true); wifiAutoSync combines it with noWifiAutoFlag to choose
	 * which network check gates a sync.
	 */
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	SharedPreferences sharedPrefs;

	private AutoCompleteTextView companyEditText;

	/**
	 * Request code for the task-insert screen started by the header right button; onActivityResult
	 * only reacts to this code.
	 */
	private static final int CONTACTDETAIL_TASK_REQUESTCODE = 0x123;

	/**
	 * Column order matters: index 1 (name) is what the auto-complete shows, and index 2 (partyid)
	 * is read when a suggestion is picked.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
			"_id", "name", "partyid" };

	private AutoCompanyListAdapter autoAdapter;

	private static final int COLUMN_DISPLAY_NAME = 1;

	private String from;
	private String fromid;
	private DealEntity dealEntity;
	private String rid;

	/**
	 * Set to the record id of the row whose context menu was built last, because the delete menu
	 * item itself carries no id.
	 */
	private String longPressId = "";

	private static final int LONG_MENU_DELETE_FILE = 2;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		autoAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_party_activity);
		ButterKnife.inject(this);

		// Mode 0 is Context.MODE_PRIVATE; by default auto-sync is on for Wi-Fi and off for other
		// networks.
		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs
				.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);


		// Unfiltered company cursor that fills the adapter at first; typing replaces it with the
		// cursor from runQueryOnBackgroundThread.
		Cursor cursor = getContentResolver().query(CompanyEntity.CONTENT_URI,
				CONTACT_PROJECTION, null, null, null);

		autoAdapter = new AutoCompanyListAdapter(this, cursor);

		initUi();
		getData();

		loadPartyListData();
	}

	/**
	 * Rebuilds the whole body: for each deal-party row of this deal it looks up the party id in
	 * ContactEntity, and a party with no matching row is skipped without a list item. It runs at
	 * startup, after a link is added or deleted, and after a successful task sync.
	 */
	private void loadPartyListData() {
		// Clearing everything and re-adding the edit row first keeps the search field on top and
		// stops rows from doubling on each reload.
		bodyView.removeAllViews();
		bodyView.addView(view);

		ContentResolver cr = getContentResolver();

		Cursor cursor = cr
				.query(DealPartyEntity.CONTENT_URI, null, "dealid = ?",
						new String[] { dealEntity.getDealid() }, null);

		// With no links the empty caption appears, but the edit row stays so a first party can
		// still be added.
		if (cursor.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// Column index 2 of the deal-party row is used as the party id.
				String partyid = cursor.getString(2);
				Cursor partyCursor = cr
						.query(ContactEntity.CONTENT_URI,
								null,
								"partyid = ?",
								new String[] { partyid }, null);
				// PARTYTYPE（类型，company：公司，contact：联系人）
				if (partyCursor.getCount() >= 1) {
					partyCursor.moveToFirst();
					// Columns used from the party row: 1 is the shown name, 19 the id used to open
					// details and to compare with fromid, 13 the photo name and 10 the party type.
					final String body = partyCursor.getString(1);
					final String rid = partyCursor.getString(19);
					String subjectFace = partyCursor.getString(13);
					final String partyType = partyCursor.getString(10);

					RelativeLayout itemLayout = (RelativeLayout) this
							.getLayoutInflater().inflate(
									R.layout.company_contact_list_item, null);
					itemLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A click does nothing only when this screen was opened from a
									// deal detail and this row is that same record; in every other
									// case the row opens its detail screen.
									if (!"deal_detail".equals(from)
											|| !rid.equals(fromid)) {
										if (partyType.equals("contact")) {
											ContactBusiness contactBusiness = new ContactBusiness(
													SubPartyListActivity.this);
											// When isExist returns false a no-permission toast is
											// shown instead of opening the detail screen.
											if (contactBusiness.isExist(rid)) {
												Uri uri = ContactEntity.CONTENT_URI;
												Intent i = new Intent();
												i.setAction(Intent.ACTION_VIEW);
												i.setData(uri);
												// The item MIME type lets intent resolution pick the
												// contact detail activity, which reads the id extra.
												i.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
												i.putExtra("id", rid);
												startActivity(i);
											} else {
												Toast.makeText(
														getApplicationContext(),
														"对不起，您没有查看该联系人的权限！",
														Toast.LENGTH_SHORT).show();
											}

										} else if (partyType.equals("company")) {
											CompanyBusiness companyBusiness = new CompanyBusiness(
													SubPartyListActivity.this);
											if (companyBusiness.isExist(rid)) {
												Uri uri = CompanyEntity.CONTENT_URI;
												Intent i = new Intent();
												i.setAction(Intent.ACTION_VIEW);
												i.setData(uri);
												i.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
												i.putExtra("id", rid);
												startActivity(i);
											} else {
												Toast.makeText(
														getApplicationContext(),
														"对不起，您没有查看该公司的权限！",
														Toast.LENGTH_SHORT).show();
											}
										}
									}
								}
							});

					String ownerId = dealEntity.getOwnerid();
					DealBusiness dealBusiness = new DealBusiness(this);

					// The delete menu is attached only when getDealUpdateAuthority grants the
					// current user (owner id, user id and admin flag) and the row's id differs
					// from the deal id; other rows get no long-press menu.
					if (dealBusiness.getDealUpdateAuthority(ownerId, UserCache
							.getInstance(this).getUserId(), UserCache
							.getInstance(this).getIsAdmin())
							&& !dealEntity.getDealid().equals(rid)) {
						itemLayout
								.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
									@Override
									public void onCreateContextMenu(
											ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
										// Runs when the menu is built, before
										// onContextItemSelected, so longPressId always matches the
										// row that was pressed.
										longPressId = rid;
										menu.setHeaderTitle("功能");
										menu.add(0, LONG_MENU_DELETE_FILE, 0,
												"删除");
									}
								});
					}

					ImageView rightArrowView = (ImageView) itemLayout
							.findViewById(R.id.company_contact_right_arrow);
					// The arrow is hidden under exactly the condition that makes the click handler
					// do nothing.
					if ("deal_detail".equals(from) && rid.equals(fromid)) {
						rightArrowView.setVisibility(View.INVISIBLE);
					} else {
						rightArrowView.setVisibility(View.VISIBLE);
					}

					TextView nameView = (TextView) itemLayout
							.findViewById(R.id.company_contact_name);
					nameView.setText(body);

					ImageView contactView = (ImageView) itemLayout
							.findViewById(R.id.company_contact_icon);
					// A photo name is looked up in PhotoEntity, and column 4 is decoded from
					// Base64 into a bitmap shrunk to 64x64; if no photo row matches, the layout's
					// default icon stays.
					if (!StringUtil.isEmpty(subjectFace)) {
						Cursor photoCursor = getContentResolver()
								.query(
										PhotoEntity.CONTENT_URI,
										null,
										"name = ?",
										new String[] { subjectFace }, null);
						if (photoCursor.moveToFirst()) {
							byte[] data = Base64.decode(photoCursor
									.getString(4), Base64.DEFAULT);
							Bitmap icon = BitmapFactory.decodeByteArray(data,
									0, data.length);
							contactView.setImageBitmap(scaleImg(icon));
						}
						photoCursor.close();
					} else {
						// Without a photo a company gets company_icon, while a contact keeps the
						// layout's default image.
						if ("company".equals(partyType)) {
							contactView.setImageDrawable(getResources()
									.getDrawable(R.drawable.company_icon));
						}
					}

					bodyView.addView(itemLayout);
				}
				partyCursor.close();
			}
		}

		cursor.close();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The menu item id is the only case handled; every other id falls through to the
		// superclass.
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
	 * On confirm it deletes this deal's link to the given party, stamps the deal's updatedat,
	 * writes the whole deal back, rebuilds the list
	 * and may sync. setCancelable(false) means only the two buttons can close the dialog.
	 */
	private void showDeletePartyDialog(final String partyId) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("确认要删除吗?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getContentResolver().delete(
										DealPartyEntity.CONTENT_URI,
										"partyid = ? and dealid = ? ",
										new String[] { partyId, dealEntity.getDealid() });

								dealEntity
										.setUpdatedat(DateTimeUtil
												.format(new Date()));
								getContentResolver()
										.update(
												DealEntity.CONTENT_URI,
												dealEntity.toContentValues(),
												"dealid = ? ",
												new String[] { dealEntity
														.getDealid() });

								loadPartyListData();
								wifiAutoSync();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Scales to exactly 64x64 whatever the aspect ratio: a 128x256 bitmap gets factors 0.5 and
	 * 0.25, so both sides become 64, and a non-square source is stretched.
	 */
	private Bitmap scaleImg(Bitmap bm) {
		// 获得图片的宽，高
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
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	/**
	 * Without extras all four fields stay null; loadPartyListData then dereferences dealEntity, so
	 * the screen needs at least the entity extra.
	 */
	private void getData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			from = bundle.getString("from");
			fromid = bundle.getString("fromid");
			dealEntity = (DealEntity) bundle.getSerializable("entity");
			rid = bundle.getString("rid");
		}
	}

	/**
	 * ui初始化
	 */
	private void initUi() {
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubPartyListActivity.this.finish();
			}
		});

		headerTitle.setText(getString(R.string.contact_company_title));

		// The button is hidden, so its task-insert handler below can only fire if something makes
		// it visible again.
		headerRightBtn.setVisibility(View.INVISIBLE);
		headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
		headerRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a new task with this deal as its subject; whatever the task screen returns
				// reaches onActivityResult under CONTACTDETAIL_TASK_REQUESTCODE.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(TaskEntity.CONTENT_URI);
				i.putExtra("subjectid", dealEntity.getDealid());
				i.putExtra("subjecttype", dealEntity.getDealtype());
				i.putExtra("subjectname", dealEntity.getName());
				startActivityForResult(i, CONTACTDETAIL_TASK_REQUESTCODE);
			}
		});

		emptyCaption
				.setText(getString(R.string.sub_no_companyandcontact_data));

		view = LayoutInflater.from(this).inflate(
				R.layout.company_contact_edit, null);
		companyEditText = (AutoCompleteTextView) view
				.findViewById(R.id.contact_company);

		companyEditText.setAdapter(autoAdapter);

		companyEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is its cursor moved to the picked row, so index 2 of
				// CONTACT_PROJECTION gives the party id.
				Cursor c = (Cursor) companyEditText.getAdapter().getItem(
						position);
				String partyid = c.getString(2);

				// The duplicate check matches dealid against the rid extra, while the insert below
				// uses dealEntity's own deal id.
				Cursor cs = getContentResolver().query(
						DealPartyEntity.CONTENT_URI,
						null,
						"partyid = ?  and dealid = ? ",
						new String[] { partyid, rid }, null);

				boolean exists = cs.getCount() > 0;
				cs.close();
				if (exists) {
					companyEditText.setText("");
					ToastUtil.showShortToast(SubPartyListActivity.this,
							"已经存在于该销售机会中！");
				} else {
					// A new link gets a fresh UUID as its own id and points at this deal and the
					// picked party.
					DealPartyEntity cp = new DealPartyEntity();
					cp.setDealpartyid(UUIDUtil.getUUID());
					cp.setDealid(dealEntity.getDealid());
					cp.setPartyid(partyid);

					getContentResolver().insert(DealPartyEntity.CONTENT_URI,
							cp.toContentValues());

					// The deal row is rewritten with a new updatedat each time its party list
					// changes, just as on delete.
					dealEntity
							.setUpdatedat(DateTimeUtil.format(new Date()));
					getContentResolver().update(DealEntity.CONTENT_URI,
							dealEntity.toContentValues(),
							"dealid = ? ",
							new String[] { dealEntity.getDealid() });
					loadPartyListData();
					// The field is cleared after the rebuild, so it is empty for the next search.
					companyEditText.setText("");
					wifiAutoSync();
				}
			}
		});
	}

	/**
	 * Flags map to checks: both on uses checkNetworkInfo2, Wi-Fi only uses checkWifi, non-Wi-Fi
	 * only uses checkMobile, and both off skips sync. A sync starts only when the chosen check
	 * returns true.
	 */
	private void wifiAutoSync() {
		if (wifiAutoFlag || noWifiAutoFlag) {
			boolean networkStateFlag = false;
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
				new WifiSyncTask().execute();
			}
		}
	}

    /**
     * Syncs only for a RESULT_OK from the task screen whose extras carry from = "taskedit"; a
     * missing networkStateFlag counts as false, so the returning screen decides whether a task
     * sync runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CONTACTDETAIL_TASK_REQUESTCODE:
            if (resultCode == RESULT_OK) {
            	Bundle b = data.getExtras();
				if(b != null && b.get("from") != null && b.getString("from").equals("taskedit")){
					boolean networkStateFlag = false;
					if (b.get("networkStateFlag") != null) {
						networkStateFlag = b.getBoolean("networkStateFlag");
					}
					
					if(networkStateFlag){
						new WifiSyncTaskForTaskEdit(SubPartyListActivity.this).execute();	
					}
				}
            }
            break;
            
        default:
            break;
        }
    }	
	
	/**
	 * Company-name suggestions for the edit field; it is static, so it reaches content only
	 * through the resolver it stores.
	 */
	public static class AutoCompanyListAdapter extends CursorAdapter implements
	Filterable {
		private ContentResolver mContent;

		public AutoCompanyListAdapter(Context context, Cursor c) {
			super(context, c);
			mContent = context.getContentResolver();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
			// newView already fills the text, and bindView fills it again whenever a view is
			// reused for another row.
			view.setText(cursor.getString(COLUMN_DISPLAY_NAME));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final TextView tv = (TextView) view;
			tv.setText(cursor.getString(COLUMN_DISPLAY_NAME));
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(COLUMN_DISPLAY_NAME);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			String constraintEscape = StringUtil.escapesQuotes(constraint
					.toString());
			Cursor c = mContent.query(CompanyEntity.CONTENT_URI,
					CONTACT_PROJECTION,
					"name like '%" + constraintEscape + "%' ",
					null, null);

			return c;
		}
	}
	
    /**
     * Posts a progress notification, syncs deals and then actions with the stored ticket id; only
     * the action sync's Result is reported.
     */
    private class WifiSyncTask extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(
					SubPartyListActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			DealSyncAPI service = new DealSyncAPI(getApplicationContext());
			// The ticket id comes from the same preferences as the auto-sync flags and is null if
			// it was never stored.
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID,
					null);
			service.syncDeal(ticketId);

			ActionSyncAPI actionApi = new ActionSyncAPI(getApplicationContext());
			return actionApi.syncAction(ticketId);
		}

		@Override
		protected void onPostExecute(Result result) {
			// On failure, the two matched codes show the generic sync-error string and every other
			// code shows the result's own message; the notification completes either way.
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
			mNotificationHelper.completed();
		}
	}
	
		
	/**
	 * Syncs categories, tasks and task comments after a task was edited; only the comment sync's
	 * Result decides the outcome.
	 */
	private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;
		private SubPartyListActivity activity;
		
	    public   WifiSyncTaskForTaskEdit(SubPartyListActivity act){
		     activity = act;
	    }

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(
					SubPartyListActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			// Opens the same Constants.PREF file as sharedPrefs, so the ticket id read here is the
			// same value.
			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences(Constants.PREF, 0);
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);

			CategorySyncAPI categoryservice = new CategorySyncAPI(
					getApplicationContext());
			categoryservice.syncCategory(ticketId);

			TaskSyncAPI service = new TaskSyncAPI(getApplicationContext());
		
			service.syncTask(ticketId);
			
			TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
			return tcs.syncTaskComment(ticketId);	
		}

		@Override
		protected void onPostExecute(Result result) {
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
			} else {
				// A successful sync rebuilds the list from the updated local data; after a failure
				// the list is left as it is.
				loadPartyListData();
			}

			mNotificationHelper.completed();
		}
	}
}
