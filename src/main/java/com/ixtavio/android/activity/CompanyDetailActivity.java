/*
 * 公司详情，做法同 ContactDetailActivity：按 "id"（partyid）每次 onResume 重读公司，显示头像、名称、
 * 相关任务/项目/记录/销售机会/联系人的数目，下面是记录列表、详细资料或本公司的联系人。标题栏的
 * 编辑（有修改权限时）打开公司编辑，“写记录”新建一条记录，菜单里删除（有删除权限时）。从编辑
 * 界面回来（或保存后直接打开）带着 networkStateFlag 时在后台同步。
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.CompanyContactSyncAPI;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.PhotoSyncAPI;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.view.ContactDetailView;
import com.ixtavio.android.view.NoteView;
import com.ixtavio.android.viewmodel.ContactDetailViewModel;
import com.ixtavio.android.viewmodel.DetailNoteViewModel;
import com.ixtavio.android.viewmodel.DetailTaskViewModel;

public class CompanyDetailActivity extends ShowLocalPwdBaseActivity {

	private static final int COMPANYDETAIL_REQUEST_CODE = 39;
	private static final int COMPANYDETAIL_NOTE_REQUESTCODE = 390;

	private String partyId;
	/**
	 * onResume 读到的公司；没找到时为 null
	 */
	private CompanyEntity entity;
	private boolean isUpdateName;

	private TextView title;
	private Button editButton;
	private ImageView iconView;
	private TextView nameTextView;
	private TextView taskCaption;
	private TextView cases;
	private TextView puCaption;
	private TextView dealCaption;
	private TextView inCaption;
	private ToggleButton recordListButton;
	private ToggleButton detailButton;
	private NoteView noteView;
	private ContactDetailView detailView;
	private LinearLayout contactList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_detail);
		UserCache.getInstance(this).getUserData();
		initUI();

		Bundle b = getIntent().getExtras();
		partyId = b.get("id").toString();
		// 编辑界面保存后直接打开本界面时，带着和返回结果一样的参数
		if ("companyedit".equals(b.getString("from"))) {
			isUpdateName = b.getBoolean("isUpdateName", false);
			if (b.getBoolean("networkStateFlag", false)) {
				new WifiSyncTaskForEdit().execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(CompanyEntity.CONTENT_URI, null, "partyid = ?", new String[] { partyId }, null);
		if (cursor.moveToFirst()) {
			entity = new CompanyEntity(cursor);
			Cursor photo = cr.query(PhotoEntity.CONTENT_URI, null, "name = ?",
					new String[] { String.valueOf(entity.getPartyface()) }, null);
			if (photo.moveToFirst()) {
				byte[] datas = Base64.decode(photo.getString(4), Base64.DEFAULT);
				Bitmap icon = BitmapFactory.decodeByteArray(datas, 0, datas.length);
				iconView.setImageBitmap(icon);
			} else {
				iconView.setImageResource(R.drawable.company_icon);
			}
			photo.close();

			UserCache uc = UserCache.getInstance(this);
			editButton.setVisibility(new CompanyBusiness(this).getCompanyUpdateAuthority(entity.getOwnerid(),
					uc.getUserId(), uc.getIsAdmin()) ? View.VISIBLE : View.GONE);
			title.setText("0".equals(entity.getIssync()) ? entity.getName() + getString(R.string.common_issync_label)
					: entity.getName());
			nameTextView.setText(entity.getName());
			noteView.loadData(entity.getPartyid(), "company", entity.getName());
			detailView.loadData(entity);
			loadCountData();
			loadContacts();
		}
		cursor.close();
	}

	/**
	 * 任务、记录按主题类型 "company" 数；项目、销售机会按关联的 partyid
	 */
	private void loadCountData() {
		ContactDetailViewModel viewModel = new ContactDetailViewModel(this);
		taskCaption.setText(getString(R.string.task_relation_title) + "\n"
				+ new DetailTaskViewModel(this).getCount(partyId, "company"));
		cases.setText(getString(R.string.case_relation_title) + "\n" + viewModel.getCaseCount(partyId));
		puCaption.setText(getString(R.string.detail_pu_caption,
				new DetailNoteViewModel(this).loadData(partyId, "company").size()));
		dealCaption.setText(getString(R.string.deal_relation_title) + "\n" + viewModel.getDealCount(partyId));
	}

	/**
	 * 本公司的联系人（companyid），点一个打开联系人详情
	 */
	private void loadContacts() {
		contactList.removeAllViews();
		Cursor cursor = getContentResolver().query(ContactEntity.CONTENT_URI, null,
				"companyid = ? and partytype = ?", new String[] { partyId, "contact" }, "sort_key COLLATE NOCASE asc");
		inCaption.setText("联系人\n" + cursor.getCount());
		while (cursor.moveToNext()) {
			final String contactId = cursor.getString(19);
			View row = getLayoutInflater().inflate(R.layout.company_contact_list_item, contactList, false);
			((TextView) row.findViewById(R.id.company_contact_name)).setText(cursor.getString(1));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setType(ContactEntity.CONTENT_ITEM_TYPE);
					i.putExtra("id", contactId);
					startActivity(i);
				}
			});
			contactList.addView(row);
		}
		if (cursor.getCount() == 0) {
			TextView empty = new TextView(this);
			empty.setPadding(24, 24, 24, 24);
			empty.setText("还没有联系人");
			contactList.addView(empty);
		}
		cursor.close();
	}

	/**
	 * 0 记录，1 详细资料，2 联系人
	 */
	private void showPage(int page) {
		noteView.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		detailView.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		contactList.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
		recordListButton.setChecked(page == 0);
		detailButton.setChecked(page == 1);
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.header_title);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		Button leftButton = (Button) findViewById(R.id.header_left_btn);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editButton = (Button) findViewById(R.id.header_right_btn);
		editButton.setBackgroundResource(R.drawable.edit_shape);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_EDIT);
				i.setType(CompanyEntity.CONTENT_ITEM_TYPE);
				i.putExtra("id", partyId);
				startActivityForResult(i, COMPANYDETAIL_REQUEST_CODE);
			}
		});

		iconView = (ImageView) findViewById(R.id.contact_icon);
		nameTextView = (TextView) findViewById(R.id.contact_name);
		nameTextView.getPaint().setFakeBoldText(true);
		taskCaption = (TextView) findViewById(R.id.taskCaption);
		cases = (TextView) findViewById(R.id.cases);
		puCaption = (TextView) findViewById(R.id.puCaption);
		dealCaption = (TextView) findViewById(R.id.dealCaption);
		inCaption = (TextView) findViewById(R.id.inCaption);
		recordListButton = (ToggleButton) findViewById(R.id.recordListButton);
		detailButton = (ToggleButton) findViewById(R.id.detailButton);
		noteView = (NoteView) findViewById(R.id.noteView);
		detailView = (ContactDetailView) findViewById(R.id.detailView);
		contactList = (LinearLayout) findViewById(R.id.contactList);
		showPage(0);

		taskCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity == null) {
					return;
				}
				Intent i = new Intent(CompanyDetailActivity.this, SubTaskListActivity.class);
				i.putExtra("subjectid", partyId);
				i.putExtra("subjecttype", "company");
				i.putExtra("subjectname", entity.getName());
				startActivity(i);
			}
		});
		dealCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity == null) {
					return;
				}
				Intent i = new Intent(CompanyDetailActivity.this, SubDealActivity.class);
				i.putExtra("subjectid", partyId);
				i.putExtra("subjecttype", "company");
				i.putExtra("subjectname", entity.getName());
				startActivity(i);
			}
		});
		cases.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CompanyDetailActivity.this, SubCaseListActivity.class);
				i.putExtra("subjectid", partyId);
				startActivity(i);
			}
		});
		puCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(0);
			}
		});
		recordListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(0);
			}
		});
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(1);
			}
		});
		inCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(2);
			}
		});

		findViewById(R.id.addRecord).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity == null) {
					return;
				}
				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(NoteEntity.CONTENT_URI);
				i.putExtra("subjectid", partyId);
				i.putExtra("subjecttype", "company");
				i.putExtra("subjectname", entity.getName());
				i.putExtra("subjectface", entity.getPartyface());
				startActivityForResult(i, COMPANYDETAIL_NOTE_REQUESTCODE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		UserCache uc = UserCache.getInstance(this);
		if (entity != null && new CompanyBusiness(this).getCompanyDeleteAuthority(entity.getOwnerid(),
				uc.getUserId(), uc.getIsDel(), uc.getIsAdmin())) {
			getMenuInflater().inflate(R.menu.company_detail_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_delete_company) {
			new AlertDialog.Builder(this)
					.setMessage("所有与此公司直接关联的记录和计划任务、销售机会都会被删除掉。此删除操作不可以恢复")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new DelSyncTask().execute(partyId);
						}
					}).setNegativeButton("取消", null).create().show();
		}
		return super.onOptionsItemSelected(item);
	}

	private class DelSyncTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(CompanyDetailActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			Result delresult = new CompanyBusiness(CompanyDetailActivity.this).deleteCompany(params[0]);
			publishProgress(delresult.getMsg());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			finish();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String from = data.getStringExtra("from");
		boolean networkStateFlag = data.getBooleanExtra("networkStateFlag", false);
		if (requestCode == COMPANYDETAIL_REQUEST_CODE && "companyedit".equals(from)) {
			isUpdateName = data.getBooleanExtra("isUpdateName", false);
			if (networkStateFlag) {
				new WifiSyncTaskForEdit().execute();
			}
		} else if (requestCode == COMPANYDETAIL_NOTE_REQUESTCODE && "noteedit".equals(from) && networkStateFlag) {
			new WifiSyncTaskForNoteEdit().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showSyncError(Result result) {
		if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
			Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 公司修改后同步公司、头像、标签；改了名还同步名称连带改过的销售机会、动态、任务和记录
	 */
	private class WifiSyncTaskForEdit extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(CompanyDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
			Result syncResult = new CompanyContactSyncAPI(getApplicationContext()).syncCompany(ticketId);
			Result photoResult = new PhotoSyncAPI(getApplicationContext()).syncPhoto(ticketId);
			Result tagsResult = new TagsSyncAPI(getApplicationContext()).syncTags(ticketId);
			if (syncResult.isSuccess()) {
				syncResult = !photoResult.isSuccess() ? photoResult : tagsResult;
			}
			if (isUpdateName) {
				new DealSyncAPI(getApplicationContext()).syncDeal(ticketId);
				new ActionSyncAPI(getApplicationContext()).syncAction(ticketId);
				new TaskSyncAPI(getApplicationContext()).syncTask(ticketId);
				Result noteResult = new NoteSyncAPI(getApplicationContext()).syncNote(ticketId);
				if (syncResult.isSuccess()) {
					syncResult = noteResult;
				}
			}
			return syncResult;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				showSyncError(result);
			} else if (entity != null) {
				title.setText(entity.getName());
			}
			mNotificationHelper.completed();
		}
	}

	/**
	 * 写了记录后同步记录、评论和动态，成功后重载记录
	 */
	private class WifiSyncTaskForNoteEdit extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(CompanyDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
			new NoteSyncAPI(getApplicationContext()).syncNote(ticketId);
			new CommentSyncAPI(getApplicationContext()).syncComment(ticketId);
			return new ActionSyncAPI(getApplicationContext()).syncAction(ticketId);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				showSyncError(result);
			} else if (entity != null) {
				noteView.loadData(partyId, "company", entity.getName());
			}
			mNotificationHelper.completed();
		}
	}
}
