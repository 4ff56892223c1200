/*
 * Shows the signed-in user's sales deals from the local content provider in a pull-to-refresh
 * list, grouped into pending, won and lost sections, each with a count and a total amount. Resume,
 * filter, sort, keyword search, deletion and a finished sync all lead into doList, which builds
 * the SQL selection from the stored filter clause plus the live keyword, queries
 * DealEntity.CONTENT_URI and installs a new adapter. The shared state is sFilterwhere, strKeyWord
 * and sortOrder, and every reload reads all three. Long-press offers view, edit and delete, gated
 * by DealBusiness authority checks.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.DealAdapter;
import com.ixtavio.android.api.CommonSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.DealBusiness;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealFilterParameter;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.FilterDialog;
import com.ixtavio.android.view.SortDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * Implementing IXListViewListener lets the list's pull gestures call onRefresh and onLoadMore.
 */
public class DealListActivity extends BaseActivity implements XListView.IXListViewListener{ 
	
	/**
	 * These views are bound by ButterKnife.inject in onCreate and are null before that call.
	 */
	@InjectView(R.id.filterIco)
	ImageView filterIco;
	@InjectView(R.id.searchIco)
	ImageView searchIco;
	@InjectView(R.id.filterTool)
	LinearLayout filterTool;
	@InjectView(R.id.sortView)
	LinearLayout sortView;
	@InjectView(R.id.searchText)
	EditText searchText;
	@InjectView(R.id.searchView)
	LinearLayout searchView;
	@InjectView(R.id.searchTool)
	RelativeLayout searchTool;
	@InjectView(R.id.filterView)
	LinearLayout filterView;
	@InjectView(R.id.searchButton)
	TextView searchButton;
	@InjectView(R.id.sortIco)
	ImageView sortIco;
	@InjectView(R.id.search_x)
	Button searchX;
	
	/**
	 * Item ids for the long-press context menu; onContextItemSelected switches on them.
	 */
	private static final int LONG_MENU_EDIT = 0;
	private static final int LONG_MENU_DELETE = 1;
	private static final int LONG_MENU_VIEW = 2;
	private XListView mListView;
	private String strKeyWord;
	private FilterDialog filterDialog;
	private SortDialog sortDialog;
	/**
	 * ORDER BY text passed unchanged to every deal query; the sort dialog replaces it.
	 */
	private String sortOrder ="createdat desc";
	public TextView title;
	/**
	 * Rows backing the current DealAdapter; doList clears and refills this list, in pending, won,
	 * lost order, on every reload.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Last sync time read from preferences; the list shows it as its refresh time until a refresh
	 * finishes.
	 */
	String pref_syncTime ;
	private SharedPreferences sharedPrefs;
	private String userName;
	List<String> listTag = new ArrayList<String>();
	/**
	 * First visible row, saved in onStop and restored at the end of doList so the scroll position
	 * survives leaving the screen.
	 */
	private int firstItem;
	private DealFilterParameter mDealFilterParameter;
	/**
	 * Matched only in onActivityResult.
	 */
	private static final int DEAL_FILTER_REQUEST_CODE = 10;
	/**
	 * The current user's id and permission flags are loaded once in onCreate and passed to the
	 * DealBusiness authority checks on every long-press.
	 */
	private String userid = "";
	private String isDel = "";
	private String isAdmin = "";
	/**
	 * Holds the filter clause last passed to doList, without the search keyword; the resume,
	 * search, delete and sync reloads reuse it.
	 */
	private String sFilterwhere ="";
	private CharSequence emptyTitleDefault;
	private CharSequence emptyContentDefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, or the required views cannot be found.
		setView(R.layout.deal_list);
		ButterKnife.inject(this);
		setTitleBar(1, getString(R.string.title_menu), "销售机会", "新增");
		
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		pref_syncTime = sharedPrefs.getString(Constants.PREF_DEAL_SYNCTIME, "2010-10-01 00:00:00");
		
		String[] user_from = {"realname", "userid", "isdel", "isadmin"};
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		ContentResolver contentResolver = this.getContentResolver();
		// Looks up the row for the stored user name. The getString indexes below follow the
		// user_from order, so index 0, realname, is not read. A matching row is expected to exist.
		Cursor user_cursor = contentResolver.query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[]{userName}, null);
		user_cursor.moveToFirst();
		userid = user_cursor.getString(1);
		isDel = user_cursor.getString(2);
		isAdmin =  user_cursor.getString(3);
		user_cursor.close();
		
		mListView = (XListView) findViewById(R.id.xListView);
		// Only pull-down refresh is enabled; onLoadMore does nothing.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(pref_syncTime);
		
		View emptyView = findViewById(R.id.empty_list_view);  
		// The list shows empty_list_view whenever its adapter has no rows.
		mListView.setEmptyView(emptyView);
		emptyTitleDefault = ((TextView)findViewById(R.id.empty_deal_list_title)).getText();
		emptyContentDefault = ((TextView)findViewById(R.id.empty_deal_list_content)).getText();
		
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume so changes made in other screens appear, keeping the stored
		// filter.
		doList(sFilterwhere);
	}

	private void initUI() {
		title = (TextView)findViewById(R.id.tvInfo);
		filterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created lazily once. Its callback hands a where clause to doList,
				// which also stores it as sFilterwhere.
				if(filterDialog == null){
					filterDialog = new FilterDialog(DealListActivity.this,FilterDialog.DEAL_FILTER);
				}
				filterDialog.addFilterListener(new FilterDialog.FilterListener(){
					@Override
					public void onFilter(String where) {
						doList(where);
					}
				});
				
				filterDialog.show(filterView, 0, 2);
			}
		});
		sortView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sortDialog == null){
					sortDialog = new SortDialog(DealListActivity.this,SortDialog.DEAL_SORT);
				}
				sortDialog.addClickItem(new SortDialog.ClickItem(){
					@Override
					public void onSelect(String order) {
						// Keeps the new order for later reloads; the current filter stays.
						sortOrder = order;
						doList(sFilterwhere);
					}
				});
				sortDialog.show(sortView, 0, 2);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the filter toolbar. setText("") fires the text watcher, which
				// reloads; the keyword is then cleared and the list reloads again with the stored
				// filter.
				searchTool.setVisibility(View.GONE);
				filterTool.setVisibility(View.VISIBLE);
				
				searchText.setText("");
				strKeyWord ="";
				doList(sFilterwhere);
			}
		});
		// The search toolbar starts hidden; searchView's click shows it.
		searchTool.setVisibility(View.GONE);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButton.setText("取消");
				searchTool.setVisibility(View.VISIBLE);
				filterTool.setVisibility(View.GONE);
				
				searchText.requestFocus();
				
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// On every edit, the trimmed text becomes the keyword, the clear button shows only
			// when that text is non-empty, and the list is requeried.
			public void afterTextChanged(Editable s) {
				//当前输入框内容
				String keyWord = searchText.getText().toString().trim();
				if(!TextUtils.isEmpty(keyWord)){
					searchX.setVisibility(View.VISIBLE);
				}else{
					searchX.setVisibility(View.GONE);
				}
				strKeyWord = keyWord;
				doList(sFilterwhere);
			}
		});
		
		searchX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text goes through the watcher, which resets the keyword and
				// reloads.
				searchText.setText("");
			}
		});
		
		// Both this empty-view button and the title bar's right text open the insert screen with
		// blank party extras and formtype "list_new".
		Button deal_blank_new = (Button) findViewById(R.id.deal_blank_btn); 	
		deal_blank_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(DealEntity.CONTENT_URI);			
				i.putExtra("partyid", "");
				i.putExtra("partytype", "");
				i.putExtra("partyname", "");
				i.putExtra("formtype", "list_new");
				startActivity(i);
				
			}
		});
		
		TextView right = (TextView)findViewById(R.id.tvRight);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(DealEntity.CONTENT_URI);			
				i.putExtra("partyid", "");
				i.putExtra("partytype", "");
				i.putExtra("partyname", "");
				i.putExtra("formtype", "list_new");
				startActivity(i);
			}
		});
	}

	/**
	 * Rebuilds the whole list for a filter clause, an empty clause meaning no filter. It also
	 * stores the clause, appends the keyword, splits rows by status, totals the amounts and
	 * installs a new DealAdapter.
	 */
	public void doList(String selection){
		
		// The clause is stored before the keyword is appended, so the keyword never becomes part
		// of the saved filter.
		sFilterwhere = selection;
		
		// The filter icon shows the selected state whenever a filter clause is present.
		if(!TextUtils.isEmpty(selection)){
			filterIco.setImageResource(R.drawable.filter_ico_select);
		}else{
			filterIco.setImageResource(R.drawable.filter_ico_normal);
		}
		
		// Both listeners are attached again on each reload. The menu header is the row's deal
		// name, taken from its view holder. View is always offered; edit and delete appear only
		// when DealBusiness allows them for the row's owner and the current user.
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String name = ((DealAdapter.DealViewHolder) (info.targetView.getTag())).name;
				String ownerId = ((DealAdapter.DealViewHolder) (info.targetView.getTag())).ownerId;
				
				menu.setHeaderTitle(name);
        		menu.add(0, LONG_MENU_VIEW, 0, "查看");
        		DealBusiness dealBusiness = new DealBusiness(DealListActivity.this);
        		if(dealBusiness.getDealUpdateAuthority(ownerId, userid, isAdmin)){
        			menu.add(0, LONG_MENU_EDIT, 0, "修改");
        		}
        		if(dealBusiness.getDealDeleteAuthority(ownerId, userid, isDel, isAdmin)){
        			menu.add(0, LONG_MENU_DELETE, 0, "删除");
        		}
			}
		});
		
		// Tapping a row opens DealDetailActivity with the row's dealid; rows whose item is null
		// are ignored.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
    			Map<String, Object> map = (Map<String, Object>) mListView.getAdapter().getItem(position);
    			if(map != null){
    				String rid =(String) map.get("dealid");
    				Intent i = new Intent(getApplicationContext(), DealDetailActivity.class);
    				i.putExtra("id", rid);
    				i.putExtra("from", "deal_list");
    				i.putExtra("fromid", "");
    				startActivity(i); 
    			}
            }
        });
		
		// An empty selection becomes null so the provider receives no WHERE clause.
		if(StringUtil.isEmpty(selection)){
    		selection = null;
		}
    	// The keyword is ANDed onto the filter. For example, filter "ownerid='7' " and keyword abc
    	// give "ownerid='7'  and (partyName like '%abc%')".
    	if(!TextUtils.isEmpty(strKeyWord)){
    		if(!TextUtils.isEmpty(selection)){
    			String keyWord = StringUtil.escapesQuotes(strKeyWord);
    			selection = selection + " and (partyName like '%" + keyWord + "%')";
    		}else{
    			String keyWord = StringUtil.escapesQuotes(strKeyWord);
    			selection = " (partyName like '%" + keyWord + "%')";
    		}
    	}
    	list.clear();
    	Double pengdingamount = 0.0;
    	Double wonamount = 0.0;
    	Double lostamount = 0.0;
    	List<Map<String, Object>> pending_list = new ArrayList<Map<String, Object>>();
    	List<Map<String, Object>> won_list = new ArrayList<Map<String, Object>>();
    	List<Map<String, Object>> lost_list = new ArrayList<Map<String, Object>>();
		ContentResolver cr = getContentResolver();
		// The projection is null, so the numeric column indexes below depend on the provider's
		// column order; changing that order shifts every field.
		Cursor deal_cursor = cr.query(
				DealEntity.CONTENT_URI, 
				null, 
				selection,
				null,
				sortOrder
				);

		deal_cursor.moveToFirst();
		while (!deal_cursor.isAfterLast()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", deal_cursor.getString(2));
			map.put("dealid", deal_cursor.getString(1));
			map.put("partyid", deal_cursor.getString(13));
			map.put("dealtype", deal_cursor.getString(7));
			map.put("partyName", deal_cursor.getString(14));
			map.put("ownerid", deal_cursor.getString(4));
			map.put("dealtypeid", deal_cursor.getString(6));
			map.put("amountplan", deal_cursor.getString(5));
			// Keeps only the date part of the creation timestamp for display.
			map.put("createdat", DateTimeUtil.getDateString(deal_cursor.getString(11), "yyyy-MM-dd"));
			map.put("wonDate",deal_cursor.getString(17));
			map.put("issync",deal_cursor.getString(18));
			// The status column decides the section. Rows whose status is none of pending, won or
			// lost are built but added to no list, so they are not shown. A non-empty amountplan
			// other than a lone point is parsed and added to that section's total.
			String deal_status = deal_cursor.getString(9);
			if("pending".equals(deal_status)){
				map.put("tag","进行中");
				if(!StringUtil.isEmpty(deal_cursor.getString(5)) && !".".equals(deal_cursor.getString(5))){
					pengdingamount = pengdingamount + Double.parseDouble(deal_cursor.getString(5));
				}
				pending_list.add(map);
			}else if("won".equals(deal_status)){
				map.put("tag", "已成单");
				if(!StringUtil.isEmpty(deal_cursor.getString(5)) && !".".equals(deal_cursor.getString(5))){
					wonamount = wonamount + Double.parseDouble(deal_cursor.getString(5));
				}
				won_list.add(map);
			}if("lost".equals(deal_status)){
				map.put("tag", "已丢单");
				if(!StringUtil.isEmpty(deal_cursor.getString(5)) && !".".equals(deal_cursor.getString(5))){
					lostamount = lostamount + Double.parseDouble(deal_cursor.getString(5));
				}
				lost_list.add(map);
			}
			deal_cursor.moveToNext();
		}
		
		// Formats totals with two decimals, for example 150.5 becomes "150.50".
		DecimalFormat decimalFormat = new DecimalFormat("###0.00");
		String tagname = "";
		// Every row in a section carries the same tagname. For example, two pending deals of 100
		// and 50.5 give a count of 2 and a total of 150.50.
		if(pending_list.size() > 0){
			String pendingamount_str = decimalFormat.format(pengdingamount);
			tagname = "进行中的" + pending_list.size() + "个" + "   合计:￥" + pendingamount_str;
			for (Map<String, Object> map : pending_list) {
				map.put("tagname", tagname);
			}
		}
		if(won_list.size() > 0){
			String wonamount_str = decimalFormat.format(wonamount);
			tagname = "已成单的" + won_list.size() + "个" + "   合计:￥" + wonamount_str;
			for (Map<String, Object> map : won_list) {
				map.put("tagname", tagname);
			}
		}
		if(lost_list.size() > 0){
			String lostamount_str = decimalFormat.format(lostamount);
			tagname = "已丢单的" + lost_list.size() + "个" + "   合计:￥" + lostamount_str;
			for (Map<String, Object> map : lost_list) {
				map.put("tagname", tagname);
			}
		}
		
		// Section order in the list is pending, then won, then lost, and within each section rows
		// keep the cursor's sortOrder.
		list.addAll(pending_list);
		list.addAll(won_list);
		list.addAll(lost_list);
		
		if(deal_cursor != null)
			deal_cursor.close();
	
		String[] from = new String[] { "body" };
		int[] to = new int[] { R.id.name };

		DealAdapter adapter = new DealAdapter(
				this,  
				R.layout.deal_list_item, 
				list, from, to);
		
		
		// When a filter is active and nothing matches, the empty view switches to the
		// filter-specific strings and the add button is hidden.
		if(!StringUtil.isEmpty(sFilterwhere) && list.size() <= 0){
			TextView empty_deal_list_title = (TextView)findViewById(R.id.empty_deal_list_title);
			empty_deal_list_title.setText(getString(R.string.empty_deal_list_title_filter));
			TextView empty_deal_list_content = (TextView)findViewById(R.id.empty_deal_list_content);
			empty_deal_list_content.setText(getString(R.string.empty_deal_list_content_filter));
			Button deal_blank_new = (Button)findViewById(R.id.deal_blank_btn);
			deal_blank_new.setVisibility(View.INVISIBLE);
		}else{
			((TextView)findViewById(R.id.empty_deal_list_title)).setText(emptyTitleDefault);
			((TextView)findViewById(R.id.empty_deal_list_content)).setText(emptyContentDefault);
			findViewById(R.id.deal_blank_btn).setVisibility(View.VISIBLE);
		}
		
		mListView.setAdapter(adapter);
		// Restores the scroll position saved in onStop; it is 0 until the first stop.
		mListView.setSelection(firstItem);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saved here and reapplied by the next doList, normally the one in onResume.
		firstItem = mListView.getFirstVisiblePosition();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Without a network connection the refresh spinner stops at once and no sync is started.
		if(!NetworkStateUtil.checkNetworkInfo(DealListActivity.this)){
			mListView.stopRefresh();
		}else{
			new GetDataTask().execute();
		}
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Ends the pull-refresh state and shows the current time as the last refresh.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.setRefreshTime(DateTimeUtil.format(new Date()));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes the same list adapter used in onItemClick, so getItem returns
		// the long-pressed row's map.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = menuInfo.position;
		
		Map<String, Object> map = (Map<String, Object>) mListView.getAdapter().getItem(position);
		String dealid = (String) map.get("dealid");

		switch (item.getItemId()) {
		case LONG_MENU_EDIT:
			editDeal(dealid);
			break;
		case LONG_MENU_DELETE:
			showDeleteDialog(dealid);
			break;
		case LONG_MENU_VIEW:
			viewDeal(dealid);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The confirmation cannot be dismissed with back; confirming runs DelSyncTask with the deal
	 * id.
	 */
	private void showDeleteDialog(final String dealid) {
		new AlertDialog.Builder(this)
				.setMessage("所有与此销售机会直接关联的记录和文件都会被删除掉。与此销售机会关联的联系人信息不会被删除。此删除操作不可以恢复")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new DelSyncTask().execute(dealid);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}
	
	/**
	 * Deletes one deal off the UI thread while a progress dialog is shown, then reloads the list
	 * with the stored filter.
	 */
	private class DelSyncTask extends AsyncTask<String, String, String>{
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable, with an empty title.
			pDialog = ProgressDialog.show(DealListActivity.this, "", "删除中请稍等...", true, true);
		}
		@Override
		protected String doInBackground(String ... params) {
			String dealid = params[0];
			DealBusiness cb = new DealBusiness(DealListActivity.this);
			// The message returned by deleteDeal is published to the dialog before the task
			// finishes.
			Result delresult = cb.deleteDeal(dealid);
			publishProgress(delresult.getMsg());
			try {
				// Holds the result message on screen for about a second before onPostExecute
				// dismisses the dialog.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return delresult.getMsg();
		}
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			doList(sFilterwhere);
		}
		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
		
	}
	
	/**
	 * Opens the deal editor via ACTION_EDIT and the deal item MIME type, passing the id and
	 * formtype "list_edit" with blank party extras.
	 */
	private void editDeal(String id) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_EDIT);
		i.setData(DealEntity.CONTENT_URI);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
		i.putExtra("id", id);
		i.putExtra("partyid", "");
		i.putExtra("partytype", "");
		i.putExtra("partyname", "");
		i.putExtra("formtype", "list_edit");
		startActivity(i);
	}
	
	/**
	 * Opens the deal viewer via ACTION_VIEW, passing the id and marking the deal list as the
	 * origin.
	 */
	private void viewDeal(String id) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(DealEntity.CONTENT_URI);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
		i.putExtra("id", id);
		i.putExtra("from", "deal_list");
		i.putExtra("fromid", "");
		startActivity(i);
	}
	
	/**
	 * Runs CommonSyncAPI.sync in the background and reports the Result on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			CommonSyncAPI common = new CommonSyncAPI(getApplicationContext());
			return common.sync();
		}
		@Override
		protected void onPostExecute(Result result) {
			// On success, the refresh time is updated and the list is reloaded so synced rows
			// appear.
			if(result.isSuccess()){
				onLoad();
				doList(sFilterwhere);
			}else{
				// These two result codes show a fixed sync-error string; any other failure shows
				// the Result's own message. Either way onLoad ends the refresh.
				if("2002".equals(result.getCode()) || "2003".equals(result.getCode())){
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DEAL_FILTER_REQUEST_CODE:	
			if(resultCode == RESULT_OK){
				mDealFilterParameter =(DealFilterParameter) data.getExtras().get("DealFilterParameter");
				sFilterwhere = getFilterWhere(mDealFilterParameter);
			}
			break;
		default:
			break;
		}
	}
	
	// Builds the SQL where clause for the deal query from the chosen filter values
	private String getFilterWhere(DealFilterParameter mDealFilterParameter){
		
		// The first clause is added bare, and later ones are added as " and ( ... )". For example,
		// owner 7 and status won give "ownerid='7'  and ( status='won' )".
		StringBuffer swhere = new StringBuffer();
		// Clears the shared field; the caller overwrites it with this method's return value.
		sFilterwhere="";
		
		// A null parameter yields an empty string, meaning no filter.
		if(mDealFilterParameter != null){
		
			String owner = mDealFilterParameter.getOwner();
			if(!StringUtil.isEmpty(owner)){
				// sqlEscapeString wraps the value in single quotes and doubles any quotes inside
				// it.
				swhere.append("ownerid=" + DatabaseUtils.sqlEscapeString(owner) + " ");
			}
			
			String category = mDealFilterParameter.getCategory();
			if(!StringUtil.isEmpty(category)){
				if(swhere.length() == 0){
					swhere.append("dealtypeid=" + DatabaseUtils.sqlEscapeString(category) + " ");
				}else{
					swhere.append(" and ( dealtypeid=" + DatabaseUtils.sqlEscapeString(category) + " )");
				}
			}
			
			String sync = mDealFilterParameter.getSync();
			if(!StringUtil.isEmpty(sync)){
				if(swhere.length() == 0){
					swhere.append("issync=" + DatabaseUtils.sqlEscapeString(sync) + " ");
				}else{
					swhere.append(" and ( issync=" + DatabaseUtils.sqlEscapeString(sync) + " )");
				}
			}
			
			String status = mDealFilterParameter.getStatus();
			if(!StringUtil.isEmpty(status)){
				if(swhere.length() == 0){
					swhere.append("status=" + DatabaseUtils.sqlEscapeString(status) + " ");
				}else{
					swhere.append(" and ( status=" + DatabaseUtils.sqlEscapeString(status) + " )");
				}
			}
			
			String stime = mDealFilterParameter.getTime();
			if(!StringUtil.isEmpty(stime)){
				
				// Creation-time windows use SQLite datetime modifiers relative to 'now' in local
				// time, the time createdat is stored in, as ranges with an inclusive start and an
				// exclusive end. Weeks run Monday to Sunday.
				if("today".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				}else if("yesterday".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					}
				}else if("week".equals(stime)){
					if(swhere.length() == 0){
						// The 'weekday 1' modifier moves a date forward to the next Monday, or
						// leaves it unchanged if it is already Monday.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}
				}else if("lastweek".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					}
				}else if("month".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					}
				}else if("lastmonth".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of month','-1 month','-0 day') AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of month','-1 month','-0 day') AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					}
				}else if("quarterly".equals(stime)){
					if(swhere.length() == 0){
						// (month + 2) / 3 with integer division gives the quarter number; for
						// example, May gives (5 + 2) / 3 = 2. The same year is required too.
						swhere.append("(  (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					}else{
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					}
				}else if("lastquarterly".equals(stime)){
					if(swhere.length() == 0){
						// Targets the quarter and year of the date three months back, so from
						// January to March it is last year's fourth quarter.
						swhere.append("(  (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', createdat)  )");
					}else{
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', createdat)  )");
					}
				}else if("year".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					}else{					
						swhere.append(" and ( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					}	
				}else if("lastyear".equals(stime)){
					if(swhere.length() == 0){
						swhere.append("( createdat>=datetime('now','localtime','start of year','-1 year','-0 day') AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of year','-1 year','-0 day') AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					}
				}
			}
			
			String swondate = mDealFilterParameter.getWondate();
			if(!StringUtil.isEmpty(swondate)){
				// The won-date filters use date() instead of datetime() and mirror the
				// creation-time options above.
				if("today".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of day','+0 day') and wonDate<date('now','localtime','start of day','+1 day') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','+0 day') and wonDate<date('now','localtime','start of day','+1 day') )");
					}
				}else if("yesterday".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of day','-1 day') and wonDate<date('now','localtime','start of day','+0 day') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','-1 day') and wonDate<date('now','localtime','start of day','+0 day') )");
					}
				}else if("week".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of day','-6 day','weekday 1') AND wonDate<date('now','localtime','start of day','+1 day','weekday 1') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','-6 day','weekday 1') AND wonDate<date('now','localtime','start of day','+1 day','weekday 1') )");
					}
				}else if("lastweek".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of day','-13 day','weekday 1') AND wonDate<date('now','localtime','start of day','-6 day','weekday 1') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','-13 day','weekday 1') AND wonDate<date('now','localtime','start of day','-6 day','weekday 1') )");
					}
				}else if("month".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of month','+0 month','-0 day') AND wonDate < date('now','localtime','start of month','+1 month','0 day') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of month','+0 month','-0 day') AND wonDate < date('now','localtime','start of month','+1 month','0 day') )");
					}
				}else if("lastmonth".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of month','-1 month','-0 day') AND wonDate <date('now','localtime','start of month','+0 month','-0 day') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of month','-1 month','-0 day') AND wonDate <date('now','localtime','start of month','+0 month','-0 day') )");
					}
				}else if("quarterly".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("(  (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', wonDate)  )");
					}else{
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', wonDate)  )");
					}
				}else if("lastquarterly".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("(  (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', wonDate)  )");
					}else{
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', wonDate)  )");
					}
				}else if("year".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of year','+0 year','-0 day') AND wonDate < date('now','localtime','start of year','+1 year','0 day') )");
					}else{					
						swhere.append(" and ( wonDate>=date('now','localtime','start of year','+0 year','-0 day') AND wonDate < date('now','localtime','start of year','+1 year','0 day') )");
					}	
				}else if("lastyear".equals(swondate)){
					if(swhere.length() == 0){
						swhere.append("( wonDate>=date('now','localtime','start of year','-1 year','-0 day') AND wonDate <date('now','localtime','start of year','+0 year','-0 day') )");
					}else{
						swhere.append(" and ( wonDate>=date('now','localtime','start of year','-1 year','-0 day') AND wonDate <date('now','localtime','start of year','+0 year','-0 day') )");
					}
				}
			}
			
			// Each chosen tag adds an EXISTS subquery on tags_data for this deal, joined by and,
			// so a deal must carry every chosen tag to match.
			ArrayList<String> atag = mDealFilterParameter.getTags();
			StringBuffer sbf = new StringBuffer();
			String objType = "deal";
			if(atag.size() > 0){
				for(int i = 0; i < atag.size(); i++) {
					if(sbf.length() == 0){
						sbf.append(" exists(select td.tagsdataid from tags_data td where td.objid=dealid and td.objtype='" + objType + "' and td.tagname = " + DatabaseUtils.sqlEscapeString(atag.get(i)) + ") ");
					}else{
						sbf.append(" and exists(select td.tagsdataid from tags_data td where td.objid=dealid and td.objtype='" + objType + "' and td.tagname = " + DatabaseUtils.sqlEscapeString(atag.get(i)) + ") ");
					}
				}
				if(swhere.length() ==0){
					swhere.append(" (" + sbf.toString() + ") ");
				}else{
					swhere.append(" and  (" + sbf.toString() + ") ");
				}
			}
		
		}
		
		// Returns an empty string when no filter field was set.
		return swhere.toString();
	}
	
	@Override
	protected void handleTitleBarEvent(TitleBar bar){
    	// The left title button calls backNav(true) and the right one calls backNav(false).
    	if(bar == TitleBar.LEFT){
    		backNav(true);
    	}else if(bar == TitleBar.RIGHT){
    		backNav(false);
    	}
    }

}
