/*
 * Shows products from the content provider, newest first, with a name filter that updates as the
 * user types and edit and delete actions gated per row by the user's rights. onCreate reads the
 * logged-in user's id and delete and admin flags by the stored user name. doList runs on each
 * resume, on every text change and after a delete; each call builds a new adapter over a fresh
 * cursor, closes the old cursor and restores the scroll position saved in onStop. Tapping a row
 * opens its context menu. Edit opens ProductEditActivity with the product id, and delete asks for
 * confirmation and then runs DelSyncTask.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.ProductAdapter;
import com.ixtavio.android.business.ProductBusiness;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.StringUtil;

public class ProductListActivity extends ShowLocalPwdBaseActivity {
	/**
	 * Menu item ids added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private final static int LONG_MENU_EDIT = 0;
	private final static int LONG_MENU_DELETE = 1;

	private EditText searchEditText;
	private Button searchX;

    ListView listView;

    /**
     * These stay empty strings when no user row matches; ProductBusiness receives them as they are
     * for the authority checks.
     */
    private String userid="";
    private String isDel = "";
    private String isAdmin = "";
    private String userName;

    String pref_syncTime;

    private SharedPreferences sharedPrefs;

    Bundle bundle;

    /** 列表位置 **/
	private int firstItem;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);

        sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		pref_syncTime = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME,
				"2010-10-01 00:00:00");

		// Column indexes used below: 1 is userid, 2 is isdel and 3 is isadmin.
		final String[] user_from = {"realname", "userid","isdel","isadmin" };
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		final ContentResolver cr = getContentResolver();
		final Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[]{userName}, null);
		if(user_cursor!=null){
			if(user_cursor.moveToFirst()){
				userid = user_cursor.getString(1);
				isDel = user_cursor.getString(2);
				isAdmin = user_cursor.getString(3);
			}
		}
		user_cursor.close();

        Intent intent = getIntent();
        bundle = intent.getExtras();

        initUI();
    }

	private void initUI() {
		((TextView)findViewById(R.id.header_title)).setText("产品管理");
		TextView right = (TextView) findViewById(R.id.header_right_btn);
		right.setBackgroundResource(R.drawable.header_right_button_selector);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are attached, so the editor opens in insert mode.
				Intent i = new Intent(getApplicationContext(),
						ProductEditActivity.class);
				startActivity(i);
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
		listView = (ListView) findViewById(R.id.list);
		
		searchX = (Button) findViewById(R.id.search_x);
		searchX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text fires onTextChanged, which shows the button again, so it is
				// hidden only after the text is cleared; afterTextChanged then reloads the
				// unfiltered list.
				searchEditText.setText("");
				searchX.setVisibility(View.INVISIBLE);
			}
		});
		searchEditText = (EditText) findViewById(R.id.search_button);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchX.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit of the search text runs a new query.
				doList(searchEditText.getText().toString());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		  MobclickAgent.onResume(this);
		  // Reloading on every resume makes products added or edited in the editor appear after
		  // returning.
		  doList(null);
	}

	public void doList(String searchKeyword) {
		// The menu reads name and owner from each row's tag, so ProductAdapter must tag its rows
		// with a ProductViewHolder.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				// 长按事件处理
				AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
				String name = ((ProductAdapter.ProductViewHolder)adapterInfo.targetView.getTag()).name;
				String ownerId = ((ProductAdapter.ProductViewHolder)adapterInfo.targetView.getTag()).ownerId;
				menu.setHeaderTitle(name);
				ProductBusiness productBusiness = new ProductBusiness( ProductListActivity.this);
				// Each item is added only when its check passes; if both fail the menu shows just
				// the header title.
				if(productBusiness.getProductUpdateAuthority(ownerId,userid,isAdmin)){
					menu.add(0, LONG_MENU_EDIT, 0,"修改");
				}
				if(productBusiness.getProductDeleteAuthority(ownerId,userid,isDel,isAdmin)){
					menu.add(0, LONG_MENU_DELETE, 0,  "删除");
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A short tap opens the same context menu as a long press.
				view.showContextMenu();
			}
		});
		String select = null;
		// A null or empty keyword leaves select null, so all rows are listed; otherwise rows whose
		// name contains the keyword match.
		if (!TextUtils.isEmpty(searchKeyword))
		{
			select = "name like '%" + StringUtil.escapesQuotes(searchKeyword) + "%'";
		}
		View emptyView = (LinearLayout) findViewById(R.id.empty_action_list_view_search);// 无数据提示
		listView.setEmptyView(emptyView);

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ProductEntity.CONTENT_URI, null, select,null, 
                "createdate desc");
		String[] from = { "name", "price" };
		SimpleCursorAdapter adapter = new ProductAdapter(this, R.layout.product_list_item, cursor, from, new int[] {R.id.productname, R.id.price });

		// The old adapter is taken before the swap so that its cursor is closed only after the
		// list has moved to the new one.
		SimpleCursorAdapter oldAdapter = listView.getAdapter() instanceof SimpleCursorAdapter ? (SimpleCursorAdapter) listView.getAdapter() : null;
		listView.setAdapter(adapter);
		if (oldAdapter != null && oldAdapter.getCursor() != null) {
			oldAdapter.getCursor().close();
		}
		listView.setSelection(firstItem);//列表位置
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = menuInfo.position;
		// The adapter item is the cursor moved to that row, and index 1 is read as the product id
		// because the query uses every column.
		Cursor c = (Cursor) listView.getAdapter().getItem(position);
		String productid = c.getString(1);
		switch (item.getItemId()) {
			case LONG_MENU_EDIT: {
				//修改产品
				Intent i = new Intent(getApplicationContext(), ProductEditActivity.class);
				i.putExtra("id", productid);
				startActivity(i);
				break;
			}
			case LONG_MENU_DELETE: {
				showDeleteDialog(productid);
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	private void showDeleteDialog(final String productid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要删除此产品吗？").setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The confirmation dialog is closed before the task opens its own progress
						// dialog.
						dialog.cancel();
						new DelSyncTask().execute(productid);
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
	 * 产品删除
	 */
	private class DelSyncTask  extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute(){
			// The progress dialog can be cancelled by the user.
			pDialog = ProgressDialog.show(ProductListActivity.this, "", "删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			String productid = params[0];
			ProductBusiness pb = new ProductBusiness(ProductListActivity.this);
			com.ixtavio.android.async.Result delresult = pb.deleteProduct(productid);
			// The delete result message replaces the progress text, and the one second sleep keeps
			// it on screen before the dialog closes.
			publishProgress(delresult.getMsg());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// The list is reloaded so the deleted product drops out.
			doList(null);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saved here so that the next doList, run from onResume, returns to the same scroll
		// position.
		firstItem = listView.getFirstVisiblePosition();
	}
}
