/*
 * 联系人列表（主界面中间页）。公司列表 CompanyListActivity 是它的子类，只换 partytype。
 * 列表是 party 表中该 partytype 的行，可按关键字（名称或拼音）搜索，用 FilterDialog 筛选、
 * SortDialog 排序，右边的字母索引跳到该首字母的第一行；下拉同步联系人、公司和头像。
 * “新增”打开编辑界面，点一行打开详情，长按可查看、修改、删除（按权限）；“更多”里有群发短信
 * 和（联系人）从通讯录导入。从重要日期提醒进来时带着 id，直接打开那个联系人/公司。
 */
package com.ixtavio.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.PartyAdapter;
import com.ixtavio.android.api.CompanyContactSyncAPI;
import com.ixtavio.android.api.PhotoSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.view.ActionSheetDialog;
import com.ixtavio.android.view.FilterDialog;
import com.ixtavio.android.view.MyLetterListView;
import com.ixtavio.android.view.SortDialog;
import com.ixtavio.android.viewmodel.ContactSortViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class ContactListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final int LONG_MENU_EDIT = 0;
	private static final int LONG_MENU_DELETE = 1;
	private static final int LONG_MENU_VIEW = 2;
	private static final int IMPORT_REQUEST_CODE = 30;

	private XListView mListView;
	private PartyAdapter adapter;
	private ImageView filterIco;
	private LinearLayout filterTool;
	private RelativeLayout searchTool;
	private EditText searchText;
	private Button searchX;
	private FilterDialog filterDialog;
	private SortDialog sortDialog;
	/**
	 * 筛选条件（FilterDialog 给的 where）、搜索关键字和排序，每次 doList 都用
	 */
	private String sFilterwhere = "";
	private String keyWord = "";
	private String sortOrder;
	/**
	 * onStop 时第一个可见行，重新查询后回到这里
	 */
	private int firstItem;

	/**
	 * 本列表的 partytype；公司列表返回 "company"
	 */
	protected String getPartyType() {
		return "contact";
	}

	private boolean isCompany() {
		return "company".equals(getPartyType());
	}

	private Uri getUri() {
		return isCompany() ? CompanyEntity.CONTENT_URI : ContactEntity.CONTENT_URI;
	}

	private String getItemType() {
		return isCompany() ? CompanyEntity.CONTENT_ITEM_TYPE : ContactEntity.CONTENT_ITEM_TYPE;
	}

	private String getTypeName() {
		return isCompany() ? "公司" : "联系人";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.party_list);
		setTitleBar(1, getString(R.string.title_menu), getTypeName(), "新增");
		UserCache.getInstance(this).getUserData();
		sortOrder = new ContactSortViewModel(this).getSortSql("spell");

		SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(sharedPrefs.getString(Constants.PREF_COMPANY_SYNCTIME, "2010-10-01 00:00:00"));
		mListView.setEmptyView(findViewById(R.id.empty_list_view));
		adapter = new PartyAdapter(this, null, true);
		mListView.setAdapter(adapter);

		initUI();

		// 重要日期提醒进来时 id 是联系人/公司的 partyid
		String id = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(id)) {
			viewParty(id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doList();
	}

	private void initUI() {
		filterIco = (ImageView) findViewById(R.id.filterIco);
		filterTool = (LinearLayout) findViewById(R.id.filterTool);
		searchTool = (RelativeLayout) findViewById(R.id.searchTool);
		searchText = (EditText) findViewById(R.id.searchText);
		searchX = (Button) findViewById(R.id.search_x);

		findViewById(R.id.party_blank_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newParty();
			}
		});

		final View filterView = findViewById(R.id.filterView);
		filterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterDialog == null) {
					filterDialog = new FilterDialog(ContactListActivity.this,
							isCompany() ? FilterDialog.COMPANY_FILTER : FilterDialog.CONTACT_FILTER);
				}
				filterDialog.addFilterListener(new FilterDialog.FilterListener() {
					@Override
					public void onFilter(String where) {
						sFilterwhere = where;
						doList();
					}
				});
				filterDialog.show(filterView, 0, 2);
			}
		});

		// 公司没有自己的排序，和联系人一样按 party 表的列排序
		final View sortView = findViewById(R.id.sortView);
		sortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortDialog == null) {
					sortDialog = new SortDialog(ContactListActivity.this, SortDialog.CONTACT_SORT);
				}
				sortDialog.addClickItem(new SortDialog.ClickItem() {
					@Override
					public void onSelect(String order) {
						sortOrder = order;
						doList();
					}
				});
				sortDialog.show(sortView, 0, 2);
			}
		});

		searchTool.setVisibility(View.GONE);
		findViewById(R.id.searchView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTool.setVisibility(View.VISIBLE);
				filterTool.setVisibility(View.GONE);
				searchText.requestFocus();
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTool.setVisibility(View.GONE);
				filterTool.setVisibility(View.VISIBLE);
				searchText.setText("");
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				keyWord = searchText.getText().toString().trim();
				searchX.setVisibility(TextUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
				doList();
			}
		});
		searchX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchText.setText("");
			}
		});

		findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreSheet();
			}
		});

		((MyLetterListView) findViewById(R.id.MyLetterListView01)).setOnTouchingLetterChangedListener(
				new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						select(s);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor item = (Cursor) mListView.getAdapter().getItem(position);
				if (item != null) {
					viewParty(item.getString(19));
				}
			}
		});

		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				if (!(info.targetView.getTag() instanceof PartyAdapter.PartyViewHolder)) {
					return;
				}
				PartyAdapter.PartyViewHolder holder = (PartyAdapter.PartyViewHolder) info.targetView.getTag();
				UserCache uc = UserCache.getInstance(ContactListActivity.this);
				boolean update;
				boolean delete;
				if (isCompany()) {
					CompanyBusiness cb = new CompanyBusiness(ContactListActivity.this);
					update = cb.getCompanyUpdateAuthority(holder.ownerId, uc.getUserId(), uc.getIsAdmin());
					delete = cb.getCompanyDeleteAuthority(holder.ownerId, uc.getUserId(), uc.getIsDel(), uc.getIsAdmin());
				} else {
					ContactBusiness cb = new ContactBusiness(ContactListActivity.this);
					update = cb.getContactUpdateAuthority(holder.ownerId, uc.getUserId(), uc.getIsAdmin());
					delete = cb.getContactDeleteAuthority(holder.ownerId, uc.getUserId(), uc.getIsDel(), uc.getIsAdmin());
				}
				menu.setHeaderTitle(holder.name);
				menu.add(Menu.NONE, LONG_MENU_VIEW, Menu.NONE, "查看");
				if (update) {
					menu.add(Menu.NONE, LONG_MENU_EDIT, Menu.NONE, "修改");
				}
				if (delete) {
					menu.add(Menu.NONE, LONG_MENU_DELETE, Menu.NONE, "删除");
				}
			}
		});
	}

	/**
	 * 按关键字、筛选和排序重新查询；关键字同时匹配名称和拼音（sort_key）
	 */
	public void doList() {
		filterIco.setImageResource(TextUtils.isEmpty(sFilterwhere) ? R.drawable.filter_ico_normal
				: R.drawable.filter_ico_select);
		String sql = "partytype = ?";
		List<String> args = new ArrayList<String>();
		args.add(getPartyType());
		if (!TextUtils.isEmpty(keyWord)) {
			sql += " and (name like ? or sort_key like ?)";
			args.add("%" + keyWord + "%");
			args.add("%" + keyWord + "%");
		}
		if (!TextUtils.isEmpty(sFilterwhere)) {
			sql += " and (" + sFilterwhere + ")";
		}
		Cursor cursor = getContentResolver().query(getUri(), null, sql,
				args.toArray(new String[args.size()]), sortOrder);

		TextView emptyTitle = (TextView) findViewById(R.id.empty_list_title);
		boolean narrowed = !TextUtils.isEmpty(keyWord) || !TextUtils.isEmpty(sFilterwhere);
		emptyTitle.setText(narrowed ? getString(R.string.empty_search_result) : "还没有" + getTypeName());
		findViewById(R.id.party_blank_btn).setVisibility(narrowed ? View.GONE : View.VISIBLE);

		// 只有按字母排序时分组头才成组
		adapter.setShowAlpha(sortOrder.contains(ContactEntity.KEY_SORT_KEY));
		adapter.changeCursor(cursor);
		mListView.setSelection(firstItem);
	}

	/**
	 * 跳到拼音首字母是 letter 的第一行；“#”是非字母开头的行
	 */
	private void select(String letter) {
		Cursor cursor = adapter.getCursor();
		if (cursor == null) {
			return;
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			if (letter.equals(PartyAdapter.getAlpha(cursor.getString(2)))) {
				mListView.setSelection(i + mListView.getHeaderViewsCount());
				return;
			}
		}
	}

	private void showMoreSheet() {
		ActionSheetDialog sheet = new ActionSheetDialog(this).builder();
		sheet.setCancelable(true);
		sheet.setCanceledOnTouchOutside(true);
		sheet.addSheetItem("群发短信", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent i = new Intent(ContactListActivity.this, BatchSendSmsActivity.class);
						i.putExtra("partytype", getPartyType());
						startActivity(i);
					}
				});
		if (!isCompany()) {
			sheet.addSheetItem("从通讯录导入", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							importContact();
						}
					});
		}
		sheet.show();
	}

	/**
	 * 从手机通讯录选一个联系人导入。没有读通讯录的权限时先要权限（页面放在主界面里，由主界面来要），
	 * 同意后再点一次导入。
	 */
	private void importContact() {
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			Activity host = getParent() != null ? getParent() : this;
			host.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, IMPORT_REQUEST_CODE);
			return;
		}
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
				IMPORT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMPORT_REQUEST_CODE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			new ImportTask().execute(data.getData().getLastPathSegment());
		}
	}

	/**
	 * 同名同号码的联系人已存在时不导入，提示其姓名
	 */
	private class ImportTask extends AsyncTask<String, Void, Result> {
		@Override
		protected Result doInBackground(String... params) {
			ContactBusiness cb = new ContactBusiness(ContactListActivity.this);
			return cb.ImportContact(params[0], UserCache.getInstance(ContactListActivity.this).getUserId(), 0);
		}

		@Override
		protected void onPostExecute(Result result) {
			Toast.makeText(getApplicationContext(), result.isSuccess() ? result.getMsg()
					: "联系人已存在：" + result.getMsg(), Toast.LENGTH_SHORT).show();
			doList();
		}
	}

	private void newParty() {
		Intent i = new Intent(Intent.ACTION_INSERT, getUri());
		startActivity(i);
	}

	private void viewParty(String id) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setType(getItemType());
		i.putExtra("id", id);
		startActivity(i);
	}

	/**
	 * 编辑保存后打开详情（from 列表）
	 */
	private void editParty(String id) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_EDIT);
		i.setType(getItemType());
		i.putExtra("id", id);
		i.putExtra("from", isCompany() ? "companylist" : "contactlist");
		startActivity(i);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor cursor = (Cursor) mListView.getAdapter().getItem(menuInfo.position);
		String partyId = cursor.getString(19);
		switch (item.getItemId()) {
		case LONG_MENU_EDIT:
			editParty(partyId);
			break;
		case LONG_MENU_DELETE:
			showDeleteDialog(partyId);
			break;
		case LONG_MENU_VIEW:
			viewParty(partyId);
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void showDeleteDialog(final String partyId) {
		String msg = isCompany() ? "所有与此公司直接关联的记录和计划任务、销售机会都会被删除掉。此删除操作不可以恢复"
				: "所有与此联系人直接关联的记录和计划任务、销售机会都会被删除掉。此删除操作不可以恢复";
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new DelSyncTask().execute(partyId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	private class DelSyncTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(ContactListActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			Result delresult;
			if (isCompany()) {
				delresult = new CompanyBusiness(ContactListActivity.this).deleteCompany(params[0]);
			} else {
				delresult = new ContactBusiness(ContactListActivity.this).deleteContact(params[0]);
			}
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
			doList();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	/**
	 * 下拉同步：联系人和公司，再同步头像
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			String ticketId = getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
			Result result = new CompanyContactSyncAPI(getApplicationContext()).syncCompany(ticketId);
			new PhotoSyncAPI(getApplicationContext()).syncPhoto(ticketId);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			mListView.stopRefresh();
			if (result.isSuccess()) {
				mListView.setRefreshTime(DateTimeUtil.format(new Date()));
				doList();
			} else if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
				Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		if (!NetworkStateUtil.checkNetworkInfo(this)) {
			mListView.stopRefresh();
		} else {
			new GetDataTask().execute();
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void handleTitleBarEvent(TitleBar position) {
		if (position == TitleBar.LEFT) {
			backNav(true);
		} else if (position == TitleBar.RIGHT) {
			newParty();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		firstItem = mListView.getFirstVisiblePosition();
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
