/*
 * Lists one deal's state changes, newest first, each row showing the deal name, the change time, a
 * person label and an icon for the state. Startup follows the same order as the product list: bind
 * the views, read the preferences, configure the header and the empty placeholder, read the intent
 * extras, then query. If no records match, a placeholder caption is shown instead of rows.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.util.Constants;

public class SubStateListActivity extends Activity {

	@InjectView(R.id.header_left_btn)Button headerLeftBtn;
	@InjectView(R.id.header_right_btn)Button headerRightBtn;
	@InjectView(R.id.header_title)TextView headerTitle;
	@InjectView(R.id.body)LinearLayout bodyView;
	@InjectView(R.id.emptyCaption)TextView emptyCaption;
	@InjectView(R.id.emptyAdd)Button emptyAdd;
	@InjectView(R.id.emptyView)RelativeLayout emptyView;
	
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
		// Shares the party detail layout, which here must also provide emptyView, emptyCaption and
		// emptyAdd.
		setContentView(R.layout.detail_party_activity);
		ButterKnife.inject(this);
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
		initUi();
		getData();
		// Needs dealEntity, which getData has just set from the "entity" extra, because the query
		// uses its deal id.
		loadStateListData();
	}
	
	private void loadStateListData() {
    	ContentResolver cr = this.getContentResolver();
        // Ordering by dealstatedate descending puts the latest change at the top. A null
        // projection means the columns 2, 3, 6 and 7 read below are positions in the provider's
        // column order.
        Cursor cursor = cr.query(DealStateEntity.CONTENT_URI, null, "dealid = ? ", new String[]{dealEntity.getDealid()}, "dealstatedate desc");
        // Empty result: the placeholder is shown and the body keeps its current children.
        if(cursor.getCount() == 0){
        	emptyView.setVisibility(View.VISIBLE);
        }else{
        	// Hides the placeholder so only the rebuilt rows are visible.
        	emptyView.setVisibility(View.GONE);
        	bodyView.removeAllViews();
        	for (int i = 0; i < cursor.getCount(); i++) {
        		cursor.moveToPosition(i);
        		String dealName = cursor.getString(7);
        		String person = cursor.getString(6);
        		String date = cursor.getString(2);
        		String state = cursor.getString(3);
        		
        		RelativeLayout listItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.dealstate_list_item, null);
        		TextView dealnameView = (TextView) listItem.findViewById(R.id.dealname);
        		dealnameView.setText(dealName);
        		TextView personView = (TextView) listItem.findViewById(R.id.person);
        		TextView dateView = (TextView) listItem.findViewById(R.id.date);
        		dateView.setText("变更时间："+date);
        		ImageView stateImg = (ImageView) listItem.findViewById(R.id.state_icon);
        		// Each state is checked on its own. "create" labels the person as the creator,
        		// while "won", "lost" and "pending" share one label and differ only in icon. Any
        		// other state value leaves the person text empty and the icon unset, but the row
        		// is still added.
        		if("create".equals(state)){
        			personView.setText("创建人："+person);
        			stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_type_deal_create));
        		}
        		if("won".equals(state)){
        			personView.setText("标识人："+person);
        			stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_type_deal_won));
        		}
        		if("lost".equals(state)){
        			personView.setText("标识人："+person);
        			stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_type_deal_lost));
        		}
        		if("pending".equals(state)){
        			personView.setText("标识人："+person);
        			stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_type_deal_ing));
        		}
				bodyView.addView(listItem);
			}
        }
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
		headerTitle.setText("状态变更");
		headerRightBtn.setVisibility(View.INVISIBLE);
		headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
		
		// The placeholder offers no add action on this screen, so its add button is removed from
		// the layout with GONE.
		emptyCaption.setText("没有状态变更记录");
		emptyAdd.setVisibility(View.GONE);
	}
}
