/*
 * Shows the products attached to one deal as a vertical list of rows built by hand. onCreate binds
 * the header and body views, reads the two sync preference flags and sets up the header. It then
 * reads the deal and its origin from the intent extras. Last, it queries the content provider for
 * product rows with that deal's id and appends one inflated row per record to the body. The list
 * is built once, at creation, and onResume does not rebuild it.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.util.Constants;

public class SubProductListActivity extends Activity {

	@InjectView(R.id.header_left_btn)Button headerLeftBtn;
	@InjectView(R.id.header_right_btn)Button headerRightBtn;
	@InjectView(R.id.header_title)TextView headerTitle;
	@InjectView(R.id.body)LinearLayout bodyView;
	
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	private String from;
	private String fromid;
	private DealEntity dealEntity;
	
	private String longPressId = "";
	private final static int LONG_MENU_DELETE_FILE = 2;
	
	SharedPreferences sharedPrefs;
	
	private static final int CONTACTDETAIL_TASK_REQUESTCODE = 291;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the party detail layout, so that layout must contain the header buttons, title and
		// body ids bound below, or injection cannot find them.
		setContentView(R.layout.detail_party_activity);
		ButterKnife.inject(this);
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
		// getData must run before loadProductListData, because the query reads the id from
		// dealEntity, which only getData sets; without an "entity" extra that field stays null.
		initUi();
		getData();
		loadProductListData();
	}
	
	private void loadProductListData() {
    	ContentResolver cr = this.getContentResolver();
        // A null projection returns every column in the provider's own order, so the reads by
        // position below (4, 6 and 7) depend on that order and not on column names.
        Cursor cursor = cr.query(DealProductEntity.CONTENT_URI, null, "dealid = ?", new String[]{dealEntity.getDealid()}, null);
        // With no matching rows the body is left untouched, showing whatever the layout defines.
        if(cursor.getCount() != 0){
        	// Clears any children first, so rows from the layout or an earlier fill are not
        	// stacked under the new ones.
        	bodyView.removeAllViews();
        	for (int i = 0; i < cursor.getCount(); i++) {
        		cursor.moveToPosition(i);
        		String productName = cursor.getString(4);
        		String productPrice = cursor.getString(6);
        		String productQuantity = cursor.getString(7);
        		
        		// Inflated with no parent, so each row gets its layout parameters from bodyView
        		// when it is added.
        		RelativeLayout listItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.dealproduct_list_item, null);
        		TextView productnameView = (TextView) listItem.findViewById(R.id.productname);
        		productnameView.setText("产品名称："+productName);
        		TextView productpriceView = (TextView) listItem.findViewById(R.id.productprice);
        		// The price string is shown as read, after a yuan sign; no number formatting is
        		// applied.
        		productpriceView.setText("价格：￥"+productPrice);
        		TextView productquantityView = (TextView) listItem.findViewById(R.id.productquantity);
        		productquantityView.setText("数量："+productQuantity);
        		
				bodyView.addView(listItem);
			}
        }
        // Runs after both branches, so the cursor is closed whether or not rows were found.
        cursor.close();
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
			fromid = bundle.getString("fromid");
			dealEntity = (DealEntity) bundle.getSerializable("entity");
		}
	}
	
	private void initUi() {
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		headerTitle.setText("相关产品");
		headerRightBtn.setVisibility(View.INVISIBLE);
		headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
	}
}
