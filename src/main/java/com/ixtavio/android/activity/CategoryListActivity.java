/*
 * Lists the categories of one category type and lets the user add, edit or delete them. onCreate
 * looks up the signed-in user's id and delete/admin flags, reads the required "categorytype"
 * extra, then initUI wires the header and calls doList. doList re-queries the categories and
 * rebinds the adapter; it also runs from onResume and after each delete. Tapping or long-pressing
 * a row opens a context menu whose Edit and Delete entries depend on CategoryBusiness permission
 * checks. onContextItemSelected routes Edit to the color picker dialog and Delete to a
 * confirmation dialog, then DelSyncTask.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.CategoryAdapter;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CategoryBusiness;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.ColorPickerDialog;

import me.maxwin.view.XListView;

/**
 * 分类列表
 */

public class CategoryListActivity extends ShowLocalPwdBaseActivity implements XListView.IXListViewListener{
	/**
	 * Menu item ids; onContextItemSelected switches on these to tell edit from delete.
	 */
	private static final int LONG_MENU_EDIT = 0;
	private static final int LONG_MENU_DELETE = 1;
	private String userName;
	/**
	 * userid, isDel and isAdmin stay empty strings if no user row matches the stored user name,
	 * and are passed as-is to the permission checks.
	 */
	private String userid = "";
	private String isDel = "";
	private String isAdmin = "";
	
	private XListView mListView;	
    /**
     * Saved by onStop and restored by doList, so the list keeps its scroll position after
     * returning from another screen.
     */
    private int firstItem;
    String pref_syncTime;
    private String categorytype;
	private SharedPreferences sharedPrefs;
	/**
	 * Cursor currently bound to the list; kept so doList can close it once a new cursor replaces
	 * it.
	 */
	private Cursor listCursor;
 
    Bundle bundle;           

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.category_list);
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		// The stored sync time, or the fallback value, is only shown as the list's refresh time.
		pref_syncTime = sharedPrefs.getString(
				Constants.PREF_ACTION_SYNCTIME, "2010-10-01 00:00:00");
		
		String[] user_from = { "realname", "userid",
				"isdel", "isadmin"};
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		ContentResolver cr = getContentResolver();
		// The projection order makes columns 1, 2 and 3 below userid, isdel and isadmin; only the
		// first matching row is read.
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { userName }, null);
		if (user_cursor != null) {
			if (user_cursor.moveToFirst()) {
				userid = user_cursor.getString(1);
				isDel = user_cursor.getString(2);
				isAdmin = user_cursor.getString(3);
			}
			user_cursor.close();
		}
		
		// 注册事件
		mListView = (XListView)findViewById(R.id.xListView);			
		// Pull-to-refresh and load-more are both off, so the empty onRefresh and onLoadMore
		// callbacks are not expected to run.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);	
		mListView.setRefreshTime(pref_syncTime);
       
        
        // 接收参数
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // The extra must be present: it filters the category query and is the type given to new
        // categories.
        categorytype = bundle.get("categorytype").toString();
        
		initUI();
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		//设置页标题
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("分类");
		//添加新分类
		TextView add = (TextView) findViewById(R.id.header_right_btn);
		add.setBackgroundResource(R.drawable.header_right_button_selector);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A null name, color and id with isNew true opens the dialog in create mode; the
				// empty color becomes black in onClickColorPickerDialog.
				onClickColorPickerDialog(true,null,null,categorytype,null);
			}
		});
		//返回上层页
		Button headerleft = (Button) findViewById(R.id.header_left_btn);
		headerleft.setVisibility(Button.VISIBLE);
		headerleft.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});		
		doList(null);
	}
	
	@Override
    protected void onResume(){
		super.onResume();
	    MobclickAgent.onResume(this);
		// Runs on every resume, including the first right after onCreate, so edits made in the
		// color picker dialog show up on return.
		doList(null);
	}
	
	/**
	 * ListView 列表控制
	 */
	public void doList(String searchKeyword) {
		// 注册上下文选取菜单
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() 
		{
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) 
			{
				AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The row's view holder, set by CategoryAdapter, supplies the title and owner id
				// without reading the cursor.
				String name = ((CategoryAdapter.CategoryViewHolder)menuInfo2.targetView.getTag()).name;
				String ownerId = ((CategoryAdapter.CategoryViewHolder)menuInfo2.targetView.getTag()).ownerId;
				menu.setHeaderTitle(name);
				CategoryBusiness categoryBusiness = new CategoryBusiness(CategoryListActivity.this);
				// Either entry can be missing; if neither permission holds, the menu has only a
				// header.
				boolean updateAuthority = categoryBusiness.getCategoryUpdateAuthority(ownerId, userid, isAdmin);
				if (updateAuthority) {
					menu.add(0, LONG_MENU_EDIT, 0, "修改");	
				}
				boolean deleteAuthority = categoryBusiness.getCategoryDeleteAuthority(ownerId, userid, isDel, isAdmin);
				if (deleteAuthority) {
					menu.add(0, LONG_MENU_DELETE, 0, "删除");	
				}				
			}
		});
		
		// 设置项目的Click监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 弹出上下文注册菜单
				view.showContextMenu();
			}
		});

		
		String selection = "categorytype = ?";
		
		//取出显示的数据
		String[] from = new String[]{"categoryname","categorycolor","issync"};
		ContentResolver cr = getContentResolver();
		//设置查询条件
		Cursor cursor = cr.query(CategoryEntity.CONTENT_URI, null, selection, new String[] { categorytype }, "createdat desc");
		
		// 设置ListAdapter
		SimpleCursorAdapter adapter = new CategoryAdapter(this,R.layout.category_list_item,cursor,from,new int[]{R.id.name,R.id.type});
		
		mListView.setAdapter(adapter);
		// The old cursor is closed only after the new adapter is attached, so the list never reads
		// from a closed cursor.
		if (listCursor != null) {
			listCursor.close();
		}
		listCursor = cursor;
		mListView.setSelection(firstItem);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		// The adapter item at the menu position is the shared cursor, already moved to that row.
		Cursor citem = (Cursor) mListView.getAdapter().getItem(position);
		// Column indexes 5, 2, 4 and 3 are read as id, name, color and type.
		final String categoryid = citem.getString(5);
		final String categoryName = citem.getString(2);
		final String categoryColor = citem.getString(4);
		final String categoryType = citem.getString(3);
		switch (item.getItemId()) {
			case LONG_MENU_EDIT:
				//修改Category
				editCategory(categoryid,categoryName,categoryColor,categoryType);
				break;
			case LONG_MENU_DELETE:
				//删除category
				showDeleteDialog(categoryid);
				break;
			
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 显示删除确认提示框
	 */
	private void showDeleteDialog(final String categoryid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要删除此分类吗？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Deletion runs off the UI thread; the dialog closes first so the progress
						// dialog can replace it.
						new DelSyncTask().execute(categoryid);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows a progress dialog, deletes the category in the background, shows the result message
	 * for about a second, then reloads the list.
	 */
	private class DelSyncTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(CategoryListActivity.this, "",
					"删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			String categoryid=params[0];
			CategoryBusiness cb=new CategoryBusiness(CategoryListActivity.this);
			Result delresult =cb.deleteCategory(categoryid);
			publishProgress(delresult.getMsg());
			try {
				// The pause keeps the published result message visible before onPostExecute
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
			//更新数据
			doList(null);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	/**
     * 修改Category
     * @param categoryId
     */
    private void editCategory(String categoryId,String categoryName,String categoryColor,String categoryType) {
        onClickColorPickerDialog(false,categoryName,categoryColor,categoryType,categoryId);
	}
	
    public void onClickColorPickerDialog(final boolean isNew,String categoryName,String categoryColor,String categoryType,String categoryId) {
    	// An empty or missing color defaults to black.
    	if(StringUtil.isEmpty(categoryColor)){
    		categoryColor="#000000";
    	}
        int mColor;
    	// A color string Color.parseColor rejects, such as "red2", also falls back to black, so
    	// the dialog always gets a valid color.
    	try {
    		mColor= Color.parseColor(categoryColor);
		} catch (Exception e) {
			mColor= Color.BLACK;
			e.printStackTrace();
		}    	
        // The parsed color is passed as both the initial and the current color.
        ColorPickerDialog colorDialog = new ColorPickerDialog(this,mColor,mColor,isNew,categoryName,categoryType,categoryId);
        colorDialog.show();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Captured here and applied by the next doList call.
		firstItem = mListView.getFirstVisiblePosition();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}	
}
