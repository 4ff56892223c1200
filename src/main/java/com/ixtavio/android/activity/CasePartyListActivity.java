/*
 * Lists the parties, meaning contacts and companies, linked to one case. It also lets the user add
 * a company through an autocomplete field and remove a party from a long-press menu. onCreate
 * reads the sync preferences and builds the autocomplete adapter over the company table, then
 * wires the header and edit row in initUi. getData then reads the case from the launching intent,
 * and only after that can loadPartyListData query by case id. Each add or delete writes the
 * case-party table, stamps the case's updatedat, rebuilds the list and may start a background
 * sync, depending on the network flags.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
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
import com.ixtavio.android.api.CaseSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CaseBusiness;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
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

public class CasePartyListActivity extends Activity {
    /**
     * Column order matters: index 1 ("name") is read through COLUMN_DISPLAY_NAME, and index 2
     * ("partyid") is read when a suggestion is picked in initUi.
     */
    public static final String[] CONTACT_PROJECTION = new String[] {
                "_id", "name", "partyid"};
    /**
     * Position of "name" in CONTACT_PROJECTION, used by every AutoCompanyListAdapter method.
     */
    private static final int COLUMN_DISPLAY_NAME = 1;
    /**
     * Item id added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int LONG_MENU_DELETE_FILE = 2;
    /**
     * Request code passed to startActivityForResult for the task editor and checked in
     * onActivityResult.
     */
    private static final int CONTACTDETAIL_TASK_REQUESTCODE = 291;
    private AutoCompleteTextView companyEditText;
    private AutoCompanyListAdapter autoAdapter;
    SharedPreferences sharedPrefs;
    /**
     * Read once in onCreate with a default of true; together with noWifiAutoFlag (default false)
     * it decides in wifiAutoSync which network type allows a sync.
     */
    private boolean wifiAutoFlag;
    private boolean noWifiAutoFlag;

    /**
     * Taken from the intent and used as the case id in the duplicate check when a company is
     * picked.
     */
    private String rid;
    /**
     * When from is "case_detail" and a row's id equals fromid, that row's arrow is hidden and its
     * click does nothing.
     */
    private String fromid;
    private String from;
    /**
     * Set when a row's context menu is built and read when the menu item is chosen, so it always
     * holds the last row long-pressed.
     */
    private String longPressId="";
    private CaseEntity caseEntity;
    /**
     * The edit row with the autocomplete field; loadPartyListData re-adds it first after clearing
     * bodyView, so it always stays at the top.
     */
    View view;

    @InjectView(R.id.body)
    LinearLayout bodyView;
    @InjectView(R.id.header_right_btn)
    Button headerRightBtn;
    @InjectView(R.id.emptyView)
    RelativeLayout emptyView;
    @InjectView(R.id.header_title)
    TextView headerTitle;
    @InjectView(R.id.emptyAdd)
    Button emptyAdd;
    @InjectView(R.id.header_left_btn)
    Button headerLeftBtn;
    @InjectView(R.id.emptyCaption)
    TextView emptyCaption;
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
    	sharedPrefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
    	noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);

    	// Unfiltered cursor over all companies; typed text is filtered later through
    	// runQueryOnBackgroundThread.
    	Cursor  cursor = this.getContentResolver().query(CompanyEntity.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
    	// Must be built before initUi, which attaches this adapter to the field.
    	autoAdapter = new AutoCompanyListAdapter(this, cursor);
        initUi();
        // Must run before loadPartyListData, whose query needs caseEntity.
        getData();
        loadPartyListData();
	}
    /**
     * Rebuilds the whole list from scratch: for each case-party row it looks up the matching
     * contact row by party id, inflates an item with click, menu, arrow, name and icon set, and
     * appends it under the edit row. It is called again after every add, delete or successful
     * task-edit sync.
     */
    private void loadPartyListData(){
        ContentResolver cr = this.getContentResolver();
        Cursor c = null;
        try
        {
	        // Requires caseEntity to be set by getData.
	        c = cr.query(CasePartyEntity.CONTENT_URI, null, "casesid = ?", new String[]{String.valueOf(caseEntity.getCasesid())}, null);
	        bodyView.removeAllViews();
	        bodyView.addView(view);
            // With no parties, only the edit row and the empty view remain visible; the early
            // return still passes through the finally that closes c.
            if(c.getCount()==0){
               emptyView.setVisibility(View.VISIBLE);
               return;
            }else{
               emptyView.setVisibility(View.GONE);
            }
	        for(int i=0;i<c.getCount();i++)
	        {
	        	Cursor subC = null;
	        	c.moveToPosition(i);
	        	// Column 2 of the case-party row is taken as the party id.
	        	String partyid = c.getString(2);
	        	try
	        	{
		        	subC = cr.query(ContactEntity.CONTENT_URI, null, "partyid = ?", new String[]{partyid}, null);
		        	// Parties with no row in the contact table are skipped, so the list can be
		        	// shorter than the case-party count.
		        	if(subC.getCount()<1){
		        		continue;
		        	}
		        	subC.moveToFirst();
		        	String name = subC.getString(1);
		        	// Values read by column position; rid and partyType are final so the click and
		        	// menu listeners can capture them.
		        	final String rid = subC.getString(19);
		        	String subjectFace = subC.getString(13);
		        	final String partyType = subC.getString(10);
		            View maiViewnLayout = getLayoutInflater().inflate(R.layout.company_contact_list_item, null);
		            maiViewnLayout.setOnClickListener(new View.OnClickListener(){
		           	 @Override
		                public void onClick(View v) {
                        // The party this screen was opened from gets an empty click, so the user
                        // cannot navigate back into it.
                        if("case_detail".equals(from) && rid.equals(fromid)){
                        	
                        }else{
                            // Opens the detail screen matching the party type, but only when the
                            // business layer reports the record exists; otherwise a no-permission
                            // toast is shown.
                            if(partyType.equals("contact")){
                                ContactBusiness ContactBusiness = new ContactBusiness(CasePartyListActivity.this);
                                if(ContactBusiness.isExist(rid)){
                                    Uri uri = ContactEntity.CONTENT_URI;
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(uri);
                                    it.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
                                    it.putExtra("id",rid);
                                    startActivity(it);
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "对不起，您没有查看该联系人的权限！",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }else if(partyType.equals("company")){
                                CompanyBusiness CompanyBusiness = new CompanyBusiness(CasePartyListActivity.this);
                                if(CompanyBusiness.isExist(rid)){
                                    Uri uri = CompanyEntity.CONTENT_URI;
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(uri);
                                    it.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
                                    it.putExtra("id",rid);
                                    startActivity(it);
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "对不起，您没有查看该公司的权限！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            
                        }
		           	 }
		            });
                    // The delete menu is attached only when getCaseUpdateAuthority allows the
                    // current user, given the case owner and admin flag.
                    String ownerId = caseEntity.getOwnerid();
                    CaseBusiness caseBusiness = new CaseBusiness(this);
                    if(caseBusiness.getCaseUpdateAuthority(ownerId, UserCache.getInstance(this).getUserId(), UserCache.getInstance(this).getIsAdmin())){
                        maiViewnLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v,
                                                            ContextMenu.ContextMenuInfo menuInfo) {
                                // Remembers which row was long-pressed, for showDeletePartyDialog.
                                longPressId = rid;
                                menu.setHeaderTitle("功能");
                                menu.add(0,LONG_MENU_DELETE_FILE,0,"删除");
                            }
                        });
                    }
		            ImageView rightArrowView = (ImageView) maiViewnLayout.findViewById(R.id.company_contact_right_arrow);
                    if("case_detail".equals(from) && rid.equals(fromid)){
                    	rightArrowView.setVisibility(View.INVISIBLE);
                    }else{
                    	rightArrowView.setVisibility(View.VISIBLE);
                    }
		            TextView nameView = (TextView) maiViewnLayout.findViewById(R.id.company_contact_name);
		            nameView.setText(name);
		            
		            ImageView iconView = (ImageView) maiViewnLayout.findViewById(R.id.company_contact_icon);
		            // Without a face name, companies get the company icon and contacts keep the
		            // layout's default image.
		            if(StringUtil.isEmpty(subjectFace)){
                        if("company".equals(partyType)){
                            Drawable drawable = getResources().getDrawable(R.drawable.company_icon);
                            iconView.setImageDrawable(drawable);
                        }
		            }else{
		            	Cursor photoCursor = null;
		            	try{
		            		// The face name is looked up in the photo table, and column 4 is
		            		// decoded from Base64 into a bitmap scaled to 64×64. A decode failure
		            		// is only logged, and the row is still added without the photo.
		            		photoCursor = this.getContentResolver().query(PhotoEntity.CONTENT_URI, null, "name = ?", new String[]{subjectFace}, null);
			            	if(photoCursor.moveToFirst()){
			            		String sb =photoCursor.getString(4);
			            		byte[] bitmapArray;
			            		bitmapArray = Base64.decode(sb, Base64.DEFAULT);
			            		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,  bitmapArray.length);
			            		iconView.setImageBitmap(scaleImg(bitmap));	
			            	}
		            	}catch(Exception e){
		            		e.printStackTrace();
		            	}finally{
		            		if(photoCursor!=null){
		            			photoCursor.close();
		            		}
		            	}
		            }
		            bodyView.addView(maiViewnLayout);
	        	}catch (Exception e){
	                e.printStackTrace();
	            }finally{
	            	if(subC!=null){
	            		subC.close();
	            	}
	            }
	        }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        finally{
        	if(c!=null){
        	  c.close();
        	}
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()){
        	case LONG_MENU_DELETE_FILE:
        		showDeletePartyDialog(longPressId);
        		break;
        }
        return super.onContextItemSelected(item);    
    }
    /**
     * Asks for confirmation and cannot be dismissed with back. On confirm it deletes this case's
     * case-party rows with that party id, stamps and saves the case's updatedat, rebuilds the list
     * and tries an automatic sync.
     */
    private void showDeletePartyDialog(final String partyId){
    	AlertDialog dlg = new AlertDialog.Builder(this).setMessage("确认要删除吗?").setCancelable(false)
    			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			       public void onClick(DialogInterface dialog, int id) {
    			    	   getContentResolver().delete(CasePartyEntity.CONTENT_URI, "partyid = ? and casesid = ? ", new String[]{partyId, caseEntity.getCasesid()});
    			    	   caseEntity.setUpdatedat(DateTimeUtil.format(new Date()));
    			    	   getContentResolver().update(CaseEntity.CONTENT_URI, caseEntity.toContentValues(), "casesid = ? ", new String[]{caseEntity.getCasesid()});
    			    	   loadPartyListData();
                           wifiAutoSync();
    			       }
    			   })
    			   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			       public void onClick(DialogInterface dialog, int id) {
    			            dialog.cancel();
    			       }
    			   }).create();
    	dlg.show();
    }
    /**
     * Stretches any bitmap to exactly 64×64 without keeping its aspect ratio; e.g. 128×256 gives
     * scales 0.5 and 0.25. The last argument turns on filtering for smoother scaling.
     */
    private Bitmap scaleImg(Bitmap bm){
		int width = bm.getWidth();
		int height = bm.getHeight();
		int newWidth = 64;
		int newHeight = 64;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}
    /**
     * from and fromid are overwritten only when present in the extras. caseEntity and rid are read
     * whenever extras exist, and all stay null if the intent has no extras.
     */
    private void getData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            if(bundle.getString("from")!=null){
            	from = bundle.getString("from");
            }
            if(bundle.getString("fromid")!=null){
            	fromid = bundle.getString("fromid");
            }
        	caseEntity = (CaseEntity) bundle.getSerializable("entity");
        	rid = bundle.getString("rid");
        }
    }
    /**
     * Wires the header, the empty view text and the autocomplete edit row; the listeners read
     * caseEntity only when clicked, so calling this before getData is fine.
     */
    private void initUi(){
        headerLeftBtn.setOnClickListener(new View.OnClickListener(){
       	 @Override
            public void onClick(View v) {
       		finish();
       	 }
        });
        headerTitle.setText(getString(R.string.contact_company_title));
        // The right button is hidden, yet it keeps a listener that starts the task editor for this
        // case and expects a result.
        headerRightBtn.setVisibility(View.INVISIBLE);
        headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
        headerRightBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setAction(Intent.ACTION_INSERT);
                it.setData(TaskEntity.CONTENT_URI);
                it.putExtra("subjectid", caseEntity.getCasesid());
                it.putExtra("subjecttype", caseEntity.getCasestype());
                it.putExtra("subjectname", caseEntity.getName());
                CasePartyListActivity.this.startActivityForResult(it, CONTACTDETAIL_TASK_REQUESTCODE);
            }
        });
        emptyAdd.setVisibility(View.GONE);
        emptyCaption.setText(getString(R.string.sub_no_contact_data));
        // Inflated without a parent; loadPartyListData adds it into bodyView.
        view = LayoutInflater.from(this).inflate(R.layout.company_contact_edit, null);
        companyEditText = (AutoCompleteTextView) view
                .findViewById(R.id.contact_company);
        companyEditText.setAdapter(autoAdapter);   
        companyEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	    @Override
        	    public void onItemClick(AdapterView<?> parent,
        	            View view, int position, long id) {
        	        // The adapter item is its cursor moved to the picked position; column 2 of
        	        // CONTACT_PROJECTION is the party id.
        	        String partyid = ((Cursor)companyEditText.getAdapter().getItem(position)).getString(2);
        	        Cursor c = getContentResolver().query(CasePartyEntity.CONTENT_URI, null, "partyid =  ?  and casesid = ? ", new String[]{partyid,rid}, null);
        	        boolean exists = c.getCount()>0;
        	        c.close();
        	        // If the company is already linked to this case, the field is cleared and a
        	        // toast shown instead of inserting a duplicate.
        	        if(exists){
                    	companyEditText.setText("");
                    	ToastUtil.showShortToast(CasePartyListActivity.this, "已经存在于该项目中！");
        	        }else{
        	        	// The new link gets a fresh UUID as its own id and ties the case id to the
        	        	// picked party id.
        	        	CasePartyEntity cp = new CasePartyEntity();
        	        	cp.setCasespartyid(UUIDUtil.getUUID());
        	        	cp.setCasesid(caseEntity.getCasesid());
        	        	cp.setPartyid(partyid);
                        getContentResolver().insert(CasePartyEntity.CONTENT_URI, cp.toContentValues());
                        caseEntity.setUpdatedat(DateTimeUtil.format(new Date()));
                        getContentResolver().update(CaseEntity.CONTENT_URI, caseEntity.toContentValues(), "casesid = ? ", new String []{caseEntity.getCasesid()});
        	        	loadPartyListData();
        	        	// Cleared after the reload so the picked name does not stay in the field.
        	        	companyEditText.setText("");
                        wifiAutoSync();
        	        }
        	    }
        	});
    }
    /**
     * Starts WifiSyncTask only when the current network matches the preferences. Both flags true
     * syncs on any connection (checkNetworkInfo2), wifi only checks checkWifi, and mobile only
     * checks checkMobile. With both flags false nothing runs.
     */
    private void wifiAutoSync(){
        if(wifiAutoFlag || noWifiAutoFlag){
            boolean networkStateFlag = false;
            if(wifiAutoFlag && noWifiAutoFlag){
                //wifi 或 2G/3G 均能同步
                networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
            }else if(wifiAutoFlag && !noWifiAutoFlag){
                //仅wifi下同步
                networkStateFlag = NetworkStateUtil.checkWifi(getApplicationContext());
            }else if(!wifiAutoFlag && noWifiAutoFlag){
                //仅 2g/3g 下同步
                networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
            }else{
                networkStateFlag = false;
            }

            if(networkStateFlag){
                new WifiSyncTask().execute();
            }
        }
    }
    /**
     * Shows a notification while syncing cases and then actions with the stored ticket id. Only
     * the action sync's Result decides whether a toast is shown: codes "2002" and "2003" get the
     * shared sync-error string, other failures show the server message. The notification is
     * completed in every case.
     */
    private class WifiSyncTask extends AsyncTask<Void, Void, Result>{
        private NotificationHelper mNotificationHelper;
        @Override
        protected void onPreExecute() {
            mNotificationHelper = new NotificationHelper(CasePartyListActivity.this);
            mNotificationHelper.createNotification();
        }
        @Override
        protected Result doInBackground(Void... params) {
            CaseSyncAPI service = new CaseSyncAPI(getApplicationContext());
            // May be null if no ticket id has been stored; it is passed on as is.
            String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID,null);
            service.syncCase(ticketId);

            ActionSyncAPI actionApi = new ActionSyncAPI(getApplicationContext());
            return actionApi.syncAction(ticketId);
        }

        @Override
        protected void onPostExecute(Result result) {
            if(result.isSuccess()){
                //success
            }else{
                if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())){
                    Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            mNotificationHelper.completed();
        }
    }


    /**
     * Only a RESULT_OK return from the task editor with from "taskedit" and networkStateFlag true
     * starts the task sync; a missing flag counts as false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CONTACTDETAIL_TASK_REQUESTCODE:
            if (resultCode == Activity.RESULT_OK){
                        Bundle b = data.getExtras();
                        if (b != null) {
                            if (b.get("from") != null) {
                                    if (b.getString("from").equals("taskedit")) {
                                        boolean networkStateFlag = false;
                                           if (b.get("networkStateFlag")!= null) {
                                               networkStateFlag=b.getBoolean("networkStateFlag");
                                           }
                                           if(networkStateFlag){
                                           new CasePartyListActivity.WifiSyncTaskForTaskEdit(this).execute();
                                        }
                                    }
                                    
                            }
                        }  
            }
        break;
      }
    }
    /**
     * Syncs categories, tasks and task comments in that order, and only the comment sync's Result
     * is returned. On success it rebuilds the party list through the held activity; on failure it
     * shows the same toasts as WifiSyncTask.
     */
    private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result>{

        private NotificationHelper mNotificationHelper;
        private CasePartyListActivity activity;
        public WifiSyncTaskForTaskEdit(CasePartyListActivity act){
                    activity = act;
        }
        @Override
        protected void onPreExecute() {
            mNotificationHelper = new NotificationHelper(CasePartyListActivity.this);
            mNotificationHelper.createNotification();
        }
        @Override
        protected Result doInBackground(Void... params) {
        // Reads the preferences again instead of sharedPrefs, giving the same file and ticket key.
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        String ticketId = pref.getString(Constants.PREF_TICKETID, null);
        //Category同步
        CategorySyncAPI categoryservice = new CategorySyncAPI(getApplicationContext());
        categoryservice.syncCategory(ticketId);
        //Task同步
        TaskSyncAPI service = new TaskSyncAPI(getApplicationContext());
        service.syncTask(ticketId);
        //TaskComment同步
        TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
        return tcs.syncTaskComment(ticketId);  
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result.isSuccess()) {
                activity.loadPartyListData();
            } else {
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
     * Feeds company names to the autocomplete field. Each suggestion is a one-line dropdown text
     * showing the name column, and typed text triggers a fresh query on the company table.
     */
    public static class AutoCompanyListAdapter extends CursorAdapter
        implements Filterable{
        private ContentResolver mContent;
        public AutoCompanyListAdapter(Context context, Cursor c) {
            super(context, c);
            mContent = context.getContentResolver();
        }
        // ---------------------------------------------------------------------
        // Implementation of CursorAdapter
        // ---------------------------------------------------------------------
        /** {@inheritDoc} */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final TextView view = (TextView) inflater.inflate(
                    android.R.layout.simple_dropdown_item_1line, parent, false);
            // Text is set here as well as in bindView, so a new view is filled before it is shown.
            view.setText(cursor.getString(COLUMN_DISPLAY_NAME));
            return view;
        }
        /** {@inheritDoc} */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView)view).setText(cursor.getString(COLUMN_DISPLAY_NAME));
        }
        /** {@inheritDoc} */
        @Override
        public String convertToString(Cursor cursor) {
            // This name is what the field shows when a suggestion is picked.
            return cursor.getString(COLUMN_DISPLAY_NAME);
        }
        /** {@inheritDoc} */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Quotes are escaped before the text is put into a substring LIKE match; typing "abc"
            // queries name like '%abc%' using the same projection as the starting cursor.
            String constraintEscape =  StringUtil
					.escapesQuotes(constraint.toString());
            return mContent.query(CompanyEntity.CONTENT_URI, CasePartyListActivity.CONTACT_PROJECTION, "name like '%"+constraintEscape+"%' ", null, null);
        }
    }
}
