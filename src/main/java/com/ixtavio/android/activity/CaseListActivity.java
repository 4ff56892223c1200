/*
 * Shows a pull-to-refresh list of case records from the content provider, narrowed by a keyword
 * search, a filter clause and a sort order. Every path that changes what is shown funnels into
 * doList: resume, typing in the search box, the filter and sort dialogs, sync completion and
 * deletion. doList rebuilds the selection SQL, queries CaseEntity.CONTENT_URI and swaps in a new
 * adapter. The state these paths share is sFilterwhere, sortOrder, filterStatusAll and firstItem,
 * the scroll position saved in onStop and restored after each query. A long-press offers view,
 * edit and delete, with edit and delete added only when CaseBusiness grants authority for the
 * row's owner.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.CaseAdapter;
import com.ixtavio.android.api.CommonSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CaseBusiness;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CaseFilterParameter;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.FilterDialog;
import com.ixtavio.android.view.SortDialog;

import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

/**
 * Of the list callbacks only onRefresh does work, because onCreate disables pull-to-load-more.
 */
public class CaseListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	public TextView title;
	private SharedPreferences sharedPrefs;
	/**
	 * Holds the filter clause last passed to doList, so the search, sort, sync and delete reloads
	 * keep the current filter. When it is empty, doList substitutes an open-status default unless
	 * filterStatusAll is set.
	 */
	private String sFilterwhere = "";
	/**
	 * Set when the list came from a non-empty keyword; it picks which empty view doList attaches.
	 */
	private boolean fromSearch;
	/**
	 * Texts of the normal empty view as laid out, restored when a query is not filtered to nothing.
	 */
	private CharSequence emptyCaseListTitle;
	private CharSequence emptyCaseListContent;
	/**
	 * Adapter currently shown; its cursor is closed when doList installs a new one.
	 */
	private SimpleCursorAdapter mAdapter;
	//手风琴菜单搜索部分
	@InjectView(R.id.searchButton)
    TextView searchButton;
	@InjectView(R.id.sortIco)
    ImageView sortIco;
	@InjectView(R.id.filterTool)
    LinearLayout filterTool;
	@InjectView(R.id.searchText)
    EditText searchText;
	@InjectView(R.id.searchIco)
    ImageView searchIco;
	@InjectView(R.id.searchView)
	LinearLayout searchView;
	@InjectView(R.id.searchTool)
	RelativeLayout searchTool;
	@InjectView(R.id.search_x)
    Button searchX;
	@InjectView(R.id.filterView)
	LinearLayout filterView;
	@InjectView(R.id.sortView)
	LinearLayout sortView;
	@InjectView(R.id.filterIco)
    ImageView filterIco;
	private FilterDialog filterDialog;
	private SortDialog sortDialog;
	private CaseFilterParameter mCaseFilterParameter;
    /**
     * Index of the first visible row, saved in onStop and passed to setSelection after every
     * query, so returning to this screen keeps the scroll position.
     */
    private int firstItem;
	/**
	 * Request code matched in onActivityResult to accept a CaseFilterParameter result.
	 */
	private static final int CASE_FILTER_REQUEST_CODE = 10;
    /**
     * Set once the filter dialog is applied (its status "全部" adds no clause) and by
     * getFilterWhere when the chosen status is "all"; it stops doList from adding status='open'
     * when the filter is empty.
     */
    private boolean filterStatusAll = false;
    /**
     * ORDER BY text handed to the provider query; it is newest-created first until the sort dialog
     * replaces it.
     */
    private String sortOrder = "createdat desc";
	/**
	 * Item ids for the long-press menu; they must stay distinct because onContextItemSelected
	 * switches on them.
	 */
	private static final int LONG_MENU_EDIT = 0;
	private static final int LONG_MENU_DELETE = 1;
	private static final int LONG_MENU_VIEW = 2;
	/**
	 * Last sync time from preferences, with a fixed fallback when none is stored; it is shown as
	 * the list's refresh time.
	 */
	String pref_syncTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.case_list);
        // Injection must follow setView so the annotated ids exist, and precede initUI, which uses
        // those fields.
        ButterKnife.inject(this);
        setTitleBar(1, getString(R.string.title_menu), "项目", "新增");

        sharedPrefs = getSharedPreferences(Constants.PREF, 0);
    	pref_syncTime = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME,"2010-10-01 00:00:00");
        // The long-press menu later reads the user id and the admin and delete flags from this
        // cache.
        UserCache.getInstance(this).getUserData();

        mListView = (XListView) findViewById(R.id.xListView);
        // Only pull-down refresh is enabled, which is why onLoadMore is empty.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(pref_syncTime);

        initUI();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// Runs on every resume, including the first one after onCreate, with no keyword but the
    	// saved filter. Records changed on other screens therefore appear on return, and a filter
    	// set in onActivityResult takes effect here.
    	doList(null, sFilterwhere);
    }

    private void initUI()    {

        title = (TextView) findViewById(R.id.tvInfo);
        emptyCaseListTitle = ((TextView)findViewById(R.id.empty_case_list_title)).getText();
        emptyCaseListContent = ((TextView)findViewById(R.id.empty_case_list_content)).getText();

    	// Both the empty-list button and the title's right text open the editor with no id extra.
    	Button case_blank_new = (Button)findViewById(R.id.case_blank_btn);
        case_blank_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),CaseEditActivity.class);
				startActivity(i);

			}
        });
    	TextView right = (TextView)findViewById(R.id.tvRight);
    	right.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent(getApplicationContext(),CaseEditActivity.class);
    			startActivity(i);
    		}
    	});

    	 //手风琴菜单
    	 filterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(filterDialog==null){
					filterDialog = new FilterDialog(CaseListActivity.this,FilterDialog.CASE_FILTER);
				}
				// The listener reloads with an empty keyword, so applying a filter drops any
				// search term from the query. The dialog leaves "全部" out of its clause, so once
				// it is applied no status='open' default is added.
				filterDialog.addFilterListener(new FilterDialog.FilterListener() {
					@Override
					public void onFilter(String where) {
						filterStatusAll = true;
						doList("",where);
					}
				});
				filterDialog.show(CaseListActivity.this.filterView,0,2);
			}
		});

    	sortView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(sortDialog==null){
					sortDialog = new SortDialog(CaseListActivity.this,SortDialog.CASE_SORT);
				}
				
				sortDialog.addClickItem(new SortDialog.ClickItem() {

                    @Override
                    public void onSelect(String order) {
                        // The chosen order is stored first so that this reload and every later one
                        // use it.
                        sortOrder = order;
                        doList("",sFilterwhere);
                    }
                });
				
				sortDialog.show(CaseListActivity.this.sortView,0,2);
			}
		});
    	 
    	 
    	 // Acts as a cancel button: it hides the search bar and restores the filter toolbar.
    	 // Clearing the text also fires afterTextChanged, which reloads as well.
    	 this.searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchTool.setVisibility(View.GONE);
				filterTool.setVisibility(View.VISIBLE);
				searchText.setText("");
				doList("",sFilterwhere);
			}
		});
    	// The search bar starts hidden; tapping searchView reveals it and focuses the input.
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
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the query with the trimmed text. An empty keyword shows the
				// whole filtered list and hides the clear button.
				String keyWord = searchText.getText().toString().trim();
				
				if(!TextUtils.isEmpty(keyWord)){
					searchX.setVisibility(View.VISIBLE);
				}else{
					searchX.setVisibility(View.GONE);
				}
				
				doList(keyWord,sFilterwhere);
			}
		});
    	
    	searchX.setOnClickListener(new Button.OnClickListener() {  
            public void onClick(View view) {  
            	// Clearing the text reloads through the text watcher above, with no direct doList
            	// call.
            	searchText.setText("");
            }  
        });
    	
    }

    public void doList(String searchKeyword,String filterWhere) {
    	// The clause is stored before the open-status default is substituted, so the default never
    	// enters sFilterwhere and the filter icon only reflects what the user picked.
    	sFilterwhere = filterWhere;
    	
    	if(!TextUtils.isEmpty(filterWhere)){
			filterIco.setImageResource(R.drawable.filter_ico_select);
    	}else{
    		filterIco.setImageResource(R.drawable.filter_ico_normal);
    	}

    	// The menu is built on each long-press: view is always offered, while edit and delete
    	// depend on authority checks against the row owner's id.
    	mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Name and owner come from the holder that CaseAdapter attaches as the row view's
				// tag.
				String name = ((CaseAdapter.CaseViewHolder) info.targetView.getTag()).name;
				String ownerId = ((CaseAdapter.CaseViewHolder) info.targetView.getTag()).ownerId;

				menu.setHeaderTitle(name);
				menu.add(Menu.NONE, LONG_MENU_VIEW, Menu.NONE, "查看");

				CaseBusiness caseBusiness = new CaseBusiness(CaseListActivity.this);
				boolean b = caseBusiness.getCaseUpdateAuthority(ownerId,UserCache.getInstance(CaseListActivity.this).getUserId(),UserCache.getInstance(CaseListActivity.this).getIsAdmin());
				if(b)
				{
					menu.add(Menu.NONE, LONG_MENU_EDIT, Menu.NONE, "修改");
				}

				b = caseBusiness.getCaseDeleteAuthority(ownerId,UserCache.getInstance(CaseListActivity.this).getUserId()
						,UserCache.getInstance(CaseListActivity.this).getIsDel(),UserCache.getInstance(CaseListActivity.this).getIsAdmin());
				if(b)
				{
					menu.add(Menu.NONE, LONG_MENU_DELETE, Menu.NONE, "删除");
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The query uses a null projection, so column index 1 depends on the provider's
				// column order; it is read as the id passed to the detail screen.
				Cursor item = (Cursor)mListView.getAdapter().getItem(position);
				if (item != null) {
                    String rid = item.getString(1);

                    Intent i = new Intent(getApplicationContext(),CaseDetailActivity.class);
                    i.putExtra("id", rid);
                	i.putExtra("from", "case_list");
                	i.putExtra("fromid", "");
                    startActivity(i);
				}
			}
		});
		
		// Stays null when there is neither a keyword nor a filter, so the provider is then queried
		// without a selection.
		String sql = null;
		if(TextUtils.isEmpty(searchKeyword)){
			fromSearch = false;
		}else{
			sql = "name like '%" + StringUtil.escapesQuotes(searchKeyword) + "%'";
			fromSearch = true;
		}

        // An empty filter becomes status='open' until a filter with status "all" is applied.
        if(StringUtil.isEmpty(filterWhere)){
        	if(!filterStatusAll)
        	{
        		filterWhere = "status='open'";
        	}
        }else{
        	if("status='open'".equals(filterWhere))
        	{
        	}
        }

		// Example: keyword ab with an empty filter and filterStatusAll false gives "name like
		// '%ab%' and (status='open' )".
		if(!StringUtil.isEmpty(filterWhere)){
			if(!StringUtil.isEmpty(sql)){
				sql += " and ("+filterWhere+" )";
			}else{
				sql = " ("+filterWhere+" )";
			}
		}
		
		LinearLayout empltyView;
    	// Search results and the normal list have separate empty layouts.
    	if(fromSearch){
    		empltyView = (LinearLayout)findViewById(R.id.empty_action_list_view_search);
    	}else{
    		empltyView = (LinearLayout)findViewById(R.id.empty_action_list_view);
    	}
    	mListView.setEmptyView(empltyView);
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(CaseEntity.CONTENT_URI,null,sql,null,sortOrder);
		// Tests sFilterwhere, the user's own filter, rather than the default; the filter-specific
		// empty text and the hidden create button therefore apply only when the user filtered.
		if(cursor.getCount()<=0&&!StringUtil.isEmpty(sFilterwhere)){
			TextView empty_case_list_title = (TextView)findViewById(R.id.empty_case_list_title);
			empty_case_list_title.setText(getString(R.string.empty_case_list_title_filter));
			TextView empty_case_list_content = (TextView)findViewById(R.id.empty_case_list_content);
			empty_case_list_content.setText(getString(R.string.empty_case_list_content_filter));
			Button case_blank_new = (Button)findViewById(R.id.case_blank_btn);
			case_blank_new.setVisibility(View.INVISIBLE);
		}else{
			((TextView)findViewById(R.id.empty_case_list_title)).setText(emptyCaseListTitle);
			((TextView)findViewById(R.id.empty_case_list_content)).setText(emptyCaseListContent);
			((Button)findViewById(R.id.case_blank_btn)).setVisibility(View.VISIBLE);
		}

        // Maps the name and casestype columns onto the row's name and type views.
        String[] from = new String[] {
        		"name",
        		"casestype"
        };        
        
        int[] to = new int[] { R.id.name, R.id.type };

        SimpleCursorAdapter adapter =
                new CaseAdapter(this, R.layout.case_list_item, cursor, from, to);
        mListView.setAdapter(adapter);
        if (mAdapter != null) {
            mAdapter.getCursor().close();
        }
        mAdapter = adapter;
        // Restores the scroll position saved in onStop, because a new adapter resets the list to
        // the top.
        mListView.setSelection(firstItem);

    }

	/*
	 * 同步数据
	 * */
	 private class GetDataTask extends AsyncTask<Void,Void,Result> {

			/**
			 * Runs the full sync off the UI thread; the result is handled in onPostExecute.
			 */
			@Override
			protected Result doInBackground(Void... params) {

				CommonSyncAPI common = new CommonSyncAPI(getApplicationContext());
				return common.sync();
			}
	
			@Override
			protected void onPostExecute(Result result) {
				if (result.isSuccess()) {

					// On success the refresh header is stopped and stamped with the current time
					// before the list reloads with the current filter.
					onLoad();
					
					doList(null, sFilterwhere);

				}else{
					// These two codes show a fixed sync error string and any other failure shows
					// the result's message; either way the refresh header is stopped.
					if("2002".equals(result.getCode())||"2003".equals(result.getCode())){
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
	public void onRefresh() {
    	// With no network the header is stopped at once and no sync task starts.
    	if(!NetworkStateUtil.checkNetworkInfo(CaseListActivity.this)){
    		mListView.stopRefresh();
    	}else{
    		new GetDataTask().execute();
    	}
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Stops the pull-down header and shows the current time formatted by DateTimeUtil as the last
	 * refresh.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.setRefreshTime(DateTimeUtil.format(new Date()));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = menuInfo.position;
		// Reads the id from column 1 of the long-pressed row, the same column the item click uses.
		Cursor  cursor = (Cursor)mListView.getAdapter().getItem(position);
		String caseid = cursor.getString(1);

		switch (item.getItemId()) {
			case LONG_MENU_EDIT: {
				editCase(caseid);
				break;
			}
			case LONG_MENU_DELETE: {
				showDeleteDialog(caseid);
				break;
			}
			case LONG_MENU_VIEW: {
				viewCase(caseid);
				break;
			}
		}

		// Returns the superclass's result after dispatching to the chosen action.
		return super.onContextItemSelected(item);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only confirming starts DelSyncTask
	 * with the given id.
	 */
	private void showDeleteDialog(final String caseid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("所有与此项目直接关联的记录和文件都会被删除掉。与此项目关联的联系人信息不会被删除。此删除操作不可以恢复")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				new DelSyncTask().execute(caseid);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 删除
	 * 
	 * */
	private class DelSyncTask extends AsyncTask<String, String, String > {

		/**
		 * Shown in onPreExecute, updated with the deletion message and dismissed in onPostExecute.
		 */
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(CaseListActivity.this, "", "删除中请稍等...", true, true); 
		}
		
		@Override
		protected String doInBackground(String... params) {

			String caseid = params[0];
			CaseBusiness cb = new CaseBusiness(CaseListActivity.this);
			// Deletes on the background thread and publishes the result message to the progress
			// dialog.
			Result delresult = cb.deleteCase(caseid);

			publishProgress(delresult.getMsg());
			
			try {
				// Pauses one second so the published message stays readable before the dialog
				// closes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Reloads with the current filter so the deleted row disappears.
			doList(null, sFilterwhere);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
		
	}

	/**
	 * Starts the editor through an implicit intent matched by the edit action and the case item
	 * MIME type; its "from" extra differs from viewCase's.
	 */
	private void editCase(final String id) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_EDIT);
        i.setData(CaseEntity.CONTENT_URI);
        i.setType("vnd.android.cursor.item/vnd.ixtavio.cases");
        i.putExtra("id", id);
		i.putExtra("from", "caselist");
        startActivity(i);
    }

	/**
	 * Same implicit pattern with the view action, plus the empty fromid extra that the detail
	 * screen also receives from a row tap.
	 */
	private void viewCase(final String id) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(CaseEntity.CONTENT_URI);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.cases");
		i.putExtra("id", id);
		i.putExtra("from", "case_list");
		i.putExtra("fromid", "");
		startActivity(i);
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
	        case CASE_FILTER_REQUEST_CODE:

	            if (resultCode == RESULT_OK) {
	            	// Only the stored clause changes here; the reload happens in onResume, which
	            	// follows this callback when returning from the filter screen.
	            	mCaseFilterParameter = (CaseFilterParameter)data.getExtras().get("CaseFilterParameter");
	            	sFilterwhere =getFilterWhere(mCaseFilterParameter);
	            }
	            break;

        }
    }

    /**
     * Builds an AND-joined clause from the filter fields. The first part is appended bare and
     * later parts are wrapped as " and ( ... )". Example: owner u1 with status open gives
     * "ownerid='u1' and (status='open')". Status "all" sets filterStatusAll and contributes
     * nothing. A null parameter yields an empty string.
     */
    private String getFilterWhere(CaseFilterParameter mCaseFilterParameter) {
    	StringBuffer swhere = new StringBuffer();
    	sFilterwhere = "";
    	if(mCaseFilterParameter!=null){
    		String owner = mCaseFilterParameter.getOwner();
    		if(!StringUtil.isEmpty(owner)){
    			swhere.append("ownerid='"+owner+"' ");
    		}
    		
    		String category = mCaseFilterParameter.getCategory();
    		if(!StringUtil.isEmpty(category)){
    			if(swhere.length()==0){
    				swhere.append("casestypeid='"+category+"' ");
    			}else{
    				swhere.append(" and ( casestypeid='"+category+"' )");
    			}
    		}
    		
    		String status = mCaseFilterParameter.getStatus();

			// "all" is turned into no status condition, and the flag tells doList not to fall back
			// to open cases.
			if("all".equals(status)){
				filterStatusAll = true;
				status = null;
			}else{
				filterStatusAll = false;
			}

            if(!StringUtil.isEmpty(status)){
            	if(swhere.length()==0){
    				swhere.append("status='"+status+"'");
    			}else{
    				swhere.append(" and (status='"+status+"')");
    			}
    		}
    		
    		String stime = mCaseFilterParameter.getTime();
    		
			// Time ranges use SQLite datetime modifiers relative to 'now' in local time, the time
			// createdat is stored in, as half-open intervals: createdat is at or after the lower
			// bound and before the upper one. Weeks run Monday to Sunday.
			if(!StringUtil.isEmpty(stime))
			{
				if("today".equals(stime))
				{
					// Today covers the start of today up to, but not including, the start of
					// tomorrow.
					if(swhere.length()==0){
    					swhere.append("( createdat>=datetime('now','localtime','start of day','+0 day') "
    							+"and createdat<datetime('now','localtime','start of day','+1 day') )");
					} else {
						swhere.append(" and ( "
    							+"createdat>=datetime('now','localtime','start of day','+0 day') "
    							+"and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				}
				else if("yesterday".equals(stime))
				{
					if(swhere.length()==0){
						swhere.append("( "
    							+"createdat>=datetime('now','localtime','start of day','-1 day') "
    							+"and createdat<datetime('now','localtime','start of day','+0 day') )");
					} else {
						swhere.append(" and ( "
    							+"createdat>=datetime('now','localtime','start of day','-1 day') "
    							+"and createdat<datetime('now','localtime','start of day','+0 day') )");
					}
				}
				else if("week".equals(stime))
				{
					// 'weekday 1' moves forward to a Monday. On a Wednesday, the lower bound
					// becomes this week's Monday and the upper bound next Monday.
					if(swhere.length()==0){
						swhere.append("( "
	    						+"createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') "
	    						+"AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}else{
						swhere.append(" and ( "
	    						+"createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') "
	    						+"AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}
					
				}
				else if("lastweek".equals(stime))
				{
					if(swhere.length()==0){
						swhere.append("( "
	    						+"createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') "
	    						+"AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					} else {
						swhere.append(" and ( "
	    						+"createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') "
	    						+"AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					}
				}
				else if("month".equals(stime))
				{
					// Covers the start of this month up to the start of next month.
					if(swhere.length()==0){
						swhere.append("( "
	    						+"createdat>=datetime('now','localtime','start of month','+0 month','-0 day') "
	    						+"AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					} else {
						swhere.append(" and ( "
	    						+"createdat>=datetime('now','localtime','start of month','+0 month','-0 day') "
	    						+"AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					}
				}
				else if("lastmonth".equals(stime))
				{
					if(swhere.length()==0){
						swhere.append("( "
	    						+"createdat>=datetime('now','localtime','start of month','-1 month','-0 day') "
	    						+"AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					} else {
						swhere.append(" and ( "
	    						+"createdat>=datetime('now','localtime','start of month','-1 month','-0 day') "
	    						+"AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					}
				}
				else if("quarterly".equals(stime))
				{
						// (month + 2) / 3 maps a month to its quarter, for example May gives
						// (5+2)/3 = 2; the same year is also required.
						if(swhere.length()==0){
							swhere.append("(  "
									+"(cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 "
									+"=  "
									+"(cast(strftime('%m', createdat) as integer) + 2) / 3  "
									+"and strftime('%Y', 'now','localtime')=strftime('%Y', createdat) "
									+" )");
						} else {
							swhere.append(" and ( "
									+"(cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 "
									+"=  "
									+"(cast(strftime('%m', createdat) as integer) + 2) / 3  "
									+"and strftime('%Y', 'now','localtime')=strftime('%Y', createdat) "
									+" )");
						}
				}
				else if("lastquarterly".equals(stime))
				{
						// Matches the quarter before the current one, counting quarters across
						// years, for example August (quarter 3) selects April to June and
						// February selects last year's October to December.
						if(swhere.length()==0){
							swhere.append("(  "
									+"cast(strftime('%Y', 'now','localtime') as integer) * 4 + (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 - 1 "
									+"=  "
									+"cast(strftime('%Y', createdat) as integer) * 4 + (cast(strftime('%m', createdat) as integer) + 2) / 3  "
									+" )");
						} else {
							swhere.append(" and ( "
									+"cast(strftime('%Y', 'now','localtime') as integer) * 4 + (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 - 1 "
									+"=  "
									+"cast(strftime('%Y', createdat) as integer) * 4 + (cast(strftime('%m', createdat) as integer) + 2) / 3  "
									+" )");
						}
				}
				else if("year".equals(stime))
				{
					// Covers the start of this year up to the start of next year.
					if(swhere.length()==0){
    					swhere.append("( "
    							+"createdat>=datetime('now','localtime','start of year','+0 year','-0 day') "
    							+"AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					} else {
						swhere.append(" and ( "
    							+"createdat>=datetime('now','localtime','start of year','+0 year','-0 day') "
    							+"AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					}
				}
				else if("lastyear".equals(stime))
				{
					if(swhere.length()==0){
						swhere.append("( "
    							+"createdat>=datetime('now','localtime','start of year','-1 year','-0 day') "
    							+"AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					}else{
						swhere.append(" and ( "
    							+"createdat>=datetime('now','localtime','start of year','-1 year','-0 day') "
    							+"AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					}
				}
			}
    		
			//tags
			ArrayList<String> atag = mCaseFilterParameter.getTags();
			StringBuffer sbf = new StringBuffer();
			String objType = "cases";
			// Each tag adds an EXISTS test on tags_data for this case with objtype 'cases', joined
			// with "and", so a case must carry every selected tag.
			if(atag.size()>0){
				for (int i=0;i<atag.size();i++) {
					// quotes in tag names are doubled so they stay inside the SQL literal
					String tagName = atag.get(i) == null ? null : atag.get(i).replace("'", "''");
					if(sbf.length()==0){
						sbf.append(" exists(select td.tagsdataid from tags_data td "
								 + "where td.objid=casesid and td.objtype='"+objType+"' "
								 + "and td.tagname = '"+tagName+"') ");
					}else{
						sbf.append(" and exists(select td.tagsdataid from tags_data td "
								 + "where td.objid=casesid and td.objtype='"+objType+"' "
								 + "and td.tagname = '"+tagName+"') ");
					}
				
				}
				if(swhere.length()==0){
					swhere.append(" ("+sbf.toString()+") ");
				}else{
					swhere.append(" and  ("+sbf.toString()+") ");
				}
			}

			
            String sync = mCaseFilterParameter.getSync(); 
	        	// Adds an equality test on issync when a sync value was chosen.
	        	if(!StringUtil.isEmpty(sync)){
	        		if(swhere.length()==0){
	        			swhere.append("issync='"+sync+"' ");
	        		}else{
	        			swhere.append(" and ( issync='"+sync+"' )");
	        		}
	        	}

    	}
		return swhere.toString();
	}

	@Override
	protected void handleTitleBarEvent(TitleBar bar) {
		// Left and right title-bar taps both go through backNav, with a different flag for each.
		if (bar == TitleBar.LEFT)
			backNav(true);
		else if (bar == TitleBar.RIGHT)
			backNav(false);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Paired with the analytics call in onResume.
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    // Saved here and applied by doList's setSelection on the next load.
	    firstItem = mListView.getFirstVisiblePosition();
	}

}
