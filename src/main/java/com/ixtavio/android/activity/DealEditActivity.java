/*
 * Provides the screen for creating or editing one sales opportunity ("deal") in the local
 * content-provider database. onCreate builds the widgets in initUI, reads the caller's extras, and
 * in edit mode fills the form from the stored deal, its visibility rows, tags and product rows.
 * The visibility, owner, category, tag and group choices are made in dialogs from onCreateDialog,
 * and each one writes shared fields such as visibleTo, selectedUserNames, selectedTagNames, groupID,
 * categoryId and userid. The header save button checks the form and resolves the customer by name,
 * creating a company or contact if none exists. It then calls save() or update(), which write the
 * deal and its dependent rows, and wifiAutoSync() ends the screen through viewDeal().
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.business.DealBusiness;
import com.ixtavio.android.business.TagsBusiness;
import com.ixtavio.android.business.TagsDataBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DealEditActivity extends ShowLocalPwdBaseActivity {
	
  /**
   * Columns read by the company auto-complete. AutoCompanyListAdapter shows index 1 (name), and
   * the item-click handler reads index 2 as party id and index 3 as party type, so these positions
   * must not change.
   */
  public static final String[] CONTACT_PROJECTION = new String[] {
    "_id", // 0
    "name", // 1
    "partyid", // 2
    "partytype", // 3
    };
    
  private static final String TAG = "DealEditActivity";
	/**
	 * mState keeps its default of 0 when the intent action is neither EDIT nor INSERT, so such a
	 * launch takes the edit path and needs an "id" extra.
	 */
	private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;
    /**
     * Ids passed to showDialog/onCreateDialog. Because showDialog caches dialogs by id, a dialog
     * that must reflect fresh data is dropped with removeDialog before it is shown again.
     */
    private static final int DIALOG_PICK_DATE = 1;
    private static final int DIALOG_CHOICE_USER = 2;
    private static final int DIALOG_CHOICE_CATEGORY = 3;
    private static final int DIALOG_MULTIPLE_CHOICE_CURSOR = 8;
    private static final int DIALOG_MULTIPLE_CHOICE_GROUP = 9;
    private static final int DIALOG_NEW_CATEGORY = 13;
    private static final int DIALOG_PICK_WONDATE = 14;
    private static final int DIALOG_MULTIPLE_CHOICE_TAG = 18;
    private static final int DIALOG_NEW_TAGS = 19;

    /**
     * Index of the name column in CONTACT_PROJECTION, used when a company suggestion is picked.
     */
    private static final int COLUMN_DISPLAY_NAME = 1;
    
    private int mState;
    
    TextView title;
    Bundle bundle;
		
	RelativeLayout wondate_layout;
	View second_divider_wondate;
		
		
	private EditText name;
	private EditText backgroundView;
	private EditText amountView;
	private TextView dateButton;
	private TextView wonDateButton;
	private TextView categorySpinner;
	private ListView lv;
	/**
	 * Id of the chosen deal category; of the category dialog's sentinel ids only "00" (none) is
	 * stored here.
	 */
	private String categoryId = "";
	/**
	 * Holds the category name (column 2 of the category cursor); it is what gets
	 * stored as the deal type and shown in categorySpinner.
	 */
	private String categoryName = "";
	
	private ImageView all;
	private ImageView myself;
	private ImageView group;
	private ImageView user;
	private RelativeLayout allLayout;
	private RelativeLayout myselfLayout;
	private RelativeLayout selectedGroupLayout;
	private RelativeLayout selectedUserLayout;
	
	private LinearLayout ll_visible_desc;
	private LinearLayout ll_visible_content;
	private Button update_visible_btn;
	
	/**
	 * Display labels (real names) of the selectable users, rebuilt each time the user multi-choice
	 * dialog is created.
	 */
	private String[] userNames;
	private String[] ids;
	/**
	 * One of "OWNER", "EVERYONE", "NAMEDGROUP" or "ADHOCGROUP", or "" after the visibility editor
	 * is opened and not yet answered. The save handler checks it before any write.
	 */
	private String visibleTo = "OWNER";
	/**
	 * Initial ticks for the user dialog: entry i is true when userNames[i] is already in selectedUserNames.
	 */
	private boolean[] checkAry;
	/**
	 * Real names of the users chosen for ADHOCGROUP visibility. saveDealUser and savePartyUser
	 * turn each name back into a user id by querying realname.
	 */
	private List<String> selectedUserNames = new ArrayList<String>();
	/**
	 * Tag names offered by the tag dialog. tag_checkAry holds the matching initial ticks.
	 */
	private String[] tagNameAry;
	private boolean[] tag_checkAry;
	
	private TextView selectedUserView;
	private TextView visible_text_desc;
	private TextView selectedTagView;
	private TextView selectedGroupView;
	
	private LinearLayout whoLayout;	
	
	
	/**
	 * Id of the user chosen as owner. It starts as the logged-in user, or the deal's owner when
	 * editing, and the owner dialog changes it.
	 */
	private String userid = "";
	private AutoCompleteTextView companyEditText;
	private AutoCompanyListAdapter autoAdapter;
	private TextView userSpinner;
	private String userName;
	/**
	 * Real name of the chosen owner, kept in step with userid.
	 */
	private String realName = "";	
	private String loginUserRealName = "";	
	/**
	 * groupid of the chosen named group. The save handler requires it for NAMEDGROUP, and
	 * saveDealUser stores it as the owners value.
	 */
	private String groupID;
	/**
	 * Deal name as loaded in edit mode. update() compares it to the new name to decide whether to
	 * cascade a rename.
	 */
	private String nameOld;
	private RelativeLayout userLayout;
	private RelativeLayout selectedTagLayout;
	
	/**
	 * Projection for the user_cursor field. The owner dialog reads index 1 as userid and index 2
	 * as realname.
	 */
	private String[] user_from = new String[] { "_id", 
	    		  "userid", 
	    		  "realname"};
	
	/**
	 * Id of the logged-in user, resolved in initUI from the stored username. It decides whether
	 * the current user owns the deal being edited.
	 */
	private String loginUserId;
	/**
	 * Deal being built or edited. The company lookup and the create-party dialog set its party
	 * fields before save() or update() read it.
	 */
	private DealEntity entity;
	private Cursor mCursor;
	/**
	 * All users, opened in onCreate before initUI. initUI hides the visibility and owner sections
	 * when it has exactly one row, and the owner dialog uses it as its list.
	 */
	private Cursor user_cursor;
	/**
	 * Tag names selected for this deal, loaded in edit mode and replaced by the tag dialog.
	 * saveTagsData writes one tag link per entry.
	 */
	private List<String> selectedTagNames = new ArrayList<String>();
	/**
	 * Container of the product rows built by genProductLayout. Several methods read fixed child
	 * indexes from each row, so they rely on the child order of row_dealproduct_edit.
	 */
	private LinearLayout product_row_layout;
	private View tag_Dialog_Title_View = null;
	
/**
 * Toggled by update_visible_btn; true while the visibility editor is open on a deal owned by
 * someone else.
 */
private boolean updateVisibleFlag = false;
/**
 * True when the logged-in user is not the owner of the edited deal. The visibility rows are then
 * rewritten only if updateVisibleFlag is also true.
 */
private boolean specialVisibleFlag = false;
	//产品名称视图的标签，从10开始，每新增一行加1
	private int productTagCount = 10;
	private SharedPreferences sharedPrefs;
	/**
	 * Auto-sync preferences, read in onCreate. wifiAutoSync uses them to pick which network check
	 * sets networkStateFlag.
	 */
	private boolean wifiAutoFlag; 
	private boolean noWifiAutoFlag; 
	/**
	 * Deal id: read from the "id" extra when editing, and set to the new UUID by save(). Used as
	 * the update key and passed to viewDeal.
	 */
	private String rid;
	private String partyId;
	private String partyType;
	private String partyName;
	/**
	 * Caller's "formtype" extra. "view_edit_product" scrolls to the product section on open, and
	 * "list_edit"/"list_new" make viewDeal open the deal view instead of returning a result.
	 */
	private String formType;
	/**
	 * Set by update() when the name changed, and passed to the next screen as the "isUpdateName"
	 * extra.
	 */
	private boolean isUpdateName;
	private ScrollView mRootScrollView;
	private TextView mProductLabel;
	private TextView mProductName;
	/**
	 * Request code for SelectProductActivity. The row position travels in the "position" extra and
	 * comes back in the result.
	 */
	private static final int SELECT_PRODUCT_REQUEST = 23;
	/**
	 * Outcome of the network check in wifiAutoSync, passed on as the "networkStateFlag" extra.
	 */
	boolean networkStateFlag = false;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_edit);
        
        // user_cursor must be opened before initUI, which reads its count to decide whether to
        // hide the visibility and owner sections.
        ContentResolver cr = getContentResolver();
        user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
      		  null, null, null);
        Cursor cursor = getContentResolver().query(CompanyEntity.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
        autoAdapter = new AutoCompanyListAdapter(this,cursor);
        
        // initUI also assigns sharedPrefs, loginUserId and the views used below, so it has to run
        // before the preference reads and the edit-mode filling.
        initUI();
        
        final Intent intent = getIntent();
        bundle = intent.getExtras();


        // The "partyid", "partytype", "partyname" and "formtype" extras must all be present; a
        // missing key makes get(...) return null and toString() throw.
        partyId = bundle.get("partyid").toString();
        partyType = bundle.get("partytype").toString();
        partyName = bundle.get("partyname").toString();
        formType = bundle.get("formtype").toString();

        
        final String action = intent.getAction();
        if (Intent.ACTION_EDIT.equals(action)) {
            mState = STATE_EDIT;
        } else if (Intent.ACTION_INSERT.equals(action)) {
            mState = STATE_INSERT;
        }
        
		// Defaults when unset: sync on Wi-Fi is on, sync on mobile data is off.
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
        
		// Seeds start_Year/Month/Day with today so both date pickers open on the current date. The
		// string that updateDisplay returns is not used here.
		Calendar c = Calendar.getInstance();
		this.start_Year = c.get(Calendar.YEAR);
		this.start_Month = c.get(Calendar.MONTH);
		this.start_Day = c.get(Calendar.DAY_OF_MONTH);
		this.updateDisplay();
        

        switch (mState) {
            case STATE_EDIT: 
            	title.setText("修改销售机会");
            	rid = bundle.get("id").toString();
            	
                // Loads the deal by dealid. moveToFirst assumes the row exists; the DealEntity
                // constructor then reads the current row.
                mCursor = cr.query(DealEntity.CONTENT_URI, null,
                		"dealid = ?",
                        new String[] { rid }, null);
              
                mCursor.moveToFirst();
                
                entity = new DealEntity(mCursor);
            	name.setText(entity.getName());
            	nameOld = entity.getName();
            	backgroundView.setText(entity.getBackground());
            	
            	amountView.setText(entity.getAmountplan());
            	companyEditText.setText(entity.getPartyName());
            	dateButton.setText(entity.getExpecteddate());
            	
            	// The won-date row is shown only for deals whose status is "won", and update()
            	// writes wonDate only in that case.
            	String status = entity.getStatus();
            	if("won".equals(status)){
            		wondate_layout.setVisibility(View.VISIBLE);
            		second_divider_wondate.setVisibility(View.VISIBLE);
            		wonDateButton.setText(entity.getWonDate());
            	}else{
            		wondate_layout.setVisibility(View.GONE);
            		second_divider_wondate.setVisibility(View.GONE);
            	}
            	
            	userSpinner.setText(entity.getOwnername());
            	realName = entity.getOwnername();
            	userid = entity.getOwnerid();

                // A user who does not own the deal sees a read-only visibility summary from
                // VisibleBusiness instead of the editor. specialVisibleFlag then makes save and
                // update leave the stored visibility alone unless update_visible_btn is used.
                if (!loginUserId.equals(entity.getOwnerid())) {
                	ll_visible_desc.setVisibility(View.VISIBLE);
                	ll_visible_content.setVisibility(View.GONE);
                	
                	VisibleBusiness visibleBusiness = new VisibleBusiness(this);
                	String sdesc = visibleBusiness.getVisibleDescAll(rid, "deal", loginUserId, entity.getOwnerid(), entity.getVisibleto());
                    visible_text_desc.setText(sdesc);
                	specialVisibleFlag = true;
                } else {
                	ll_visible_desc.setVisibility(View.GONE);
                	ll_visible_content.setVisibility(View.VISIBLE);
                	specialVisibleFlag = false;
                }
                
              String visible = entity.getVisibleto();
              visibleTo = entity.getVisibleto();
              
		  		// Shows the tick that matches the stored visibility and, for the two group modes,
		  		// loads the stored members into the summary views.
		  		if ("OWNER".equals(visible)) {
		  			myself.setVisibility(View.VISIBLE);
	            	all.setVisibility(View.GONE);
	            	group.setVisibility(View.GONE);
	            	user.setVisibility(View.GONE);
		  		} else if ("EVERYONE".equals(visible)) {
	            	all.setVisibility(View.VISIBLE);
	            	myself.setVisibility(View.GONE);
	            	group.setVisibility(View.GONE);
	            	user.setVisibility(View.GONE);
	           } else if ("NAMEDGROUP".equals(visible)) {
	        	   	group.setVisibility(View.VISIBLE);
	            	myself.setVisibility(View.GONE);
	            	all.setVisibility(View.GONE);
	            	user.setVisibility(View.GONE);
	            	
                    // For NAMEDGROUP the first deal-user row holds the group id in column 3. That
                    // id is looked up in the groups table to get the name (column 1) and the
                    // groupid (column 2) that saveDealUser will need.
                    Cursor dealUserCursor = getContentResolver().query(DealUserEntity.CONTENT_URI, null,
                    		"dataId = ?", new String[] { entity.getDealid() }, null);
                    String owners = "";
                    if (dealUserCursor.moveToFirst()) {
                    	owners = dealUserCursor.getString(3);
                    }
                    dealUserCursor.close();
                    
                    Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, 
                        		"groupid = ?", new String[] { owners }, null);
                        String group = "";
                        if (groupCursor.moveToFirst()) {
                        	group = groupCursor.getString(1);
                            groupID = groupCursor.getString(2);
                        }
                        groupCursor.close();
                        
                    selectedGroupView.setText(group);

	           } else if ("ADHOCGROUP".equals(visible)) {
	        	   	user.setVisibility(View.VISIBLE);
	        	   	myself.setVisibility(View.GONE);
	            	group.setVisibility(View.GONE);
	            	all.setVisibility(View.GONE);

                    // For ADHOCGROUP each deal-user row except the one for userid (the deal's
                    // owner) names one member. Column 4 of the matching user row goes
                    // both into the comma-joined summary and into selectedUserNames.
                    Cursor dealUserCursor = getContentResolver().query(DealUserEntity.CONTENT_URI, null,
                    		"dataId = ? and owners <> ?", new String[] { entity.getDealid(), userid }, null);
                    String user = "";
                    for(dealUserCursor.moveToFirst();!dealUserCursor.isAfterLast();dealUserCursor.moveToNext()) {
            			String owners = dealUserCursor.getString(3);
            			
                        Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, 
                        		"userid = ?", new String[] { owners }, null);
                        if (userCursor.moveToFirst()) {
                        	user = user + userCursor.getString(4) + ",";
                        	selectedUserNames.add(userCursor.getString(4));
                        } 
                        userCursor.close();
                    }
                    dealUserCursor.close();
                    // Drops the trailing comma left by the join; for example "A,B," becomes "A,B".
                    // An empty string is left as it is.
                    if (!StringUtil.isEmpty(user)) {
                    	user = user.substring(0, user.length() - 1);
                    }
                    selectedUserView.setText(user);
            	   }
          		    	
		  		categorySpinner.setText(entity.getDealtype());
		  		categoryName = entity.getDealtype();
		  		categoryId = entity.getDealtypeid();
		  		
            	// Column 2 of each tag-link row is used as the tag name. Those names fill
            	// selectedTagNames so the tag dialog opens with them ticked.
            	Cursor tagsDataCursor = getContentResolver().query(TagsDataEntity.CONTENT_URI, null,
            			"objid  = ? and objtype = ?", new String[] { entity.getDealid(), "deal" }, null);
            	String stagName = "";
            	for(tagsDataCursor.moveToFirst();!tagsDataCursor.isAfterLast();tagsDataCursor.moveToNext()) {
            		stagName = stagName + tagsDataCursor.getString(2) + ",";
            		
            		selectedTagNames.add(tagsDataCursor.getString(2));
            	}
            	tagsDataCursor.close();
        	   if (!StringUtil.isEmpty(stagName)) {
        		   stagName = stagName.substring(0, stagName.length() - 1);
        	   }
        	   selectedTagView.setText(stagName);
        	   
		  		// Builds one editable product row per stored deal product. Any exception while
		  		// reading is printed and the cursor is still closed in finally.
		  		Cursor dealProductCursor = null;
		  		try{
		  		dealProductCursor = getContentResolver().query(DealProductEntity.CONTENT_URI, null,
		  				"dealid  = ? ", new String[] { entity.getDealid() }, null);
		  		DealProductEntity dealProductEntity;
				for(dealProductCursor.moveToFirst();!dealProductCursor.isAfterLast();dealProductCursor.moveToNext()){
					dealProductEntity = new DealProductEntity(dealProductCursor);
					genProductLayout(false,dealProductEntity);
				}
	  		  }catch(Exception e){
	  			 e.printStackTrace();
	  		  }finally{
	  			 if(dealProductCursor != null){
	  				dealProductCursor.close();
	  			 }
	  		  }
				
				
				// The scroll is posted so it runs after layout, when the label's screen position
				// and the scroll view's measured height are known. The offset is clamped at 0; for
				// example a label at y=300 in a 500-pixel view gives -200, so no scroll.
				if (formType.equals("view_edit_product")){
					mRootScrollView = (ScrollView) findViewById(R.id.deal_scrollView);
					mRootScrollView.post(new Runnable(){

						@Override
						public void run() {
							int[] location=new int[2]; 
							mProductLabel.getLocationOnScreen(location); 				
							int offset=location[1]-mRootScrollView.getMeasuredHeight();
							offset = offset < 0 ? 0 : offset;
							mRootScrollView.smoothScrollTo(0,offset );
							mProductLabel.setFocusable(true); 
							mProductLabel.setFocusableInTouchMode(true); 
							mProductLabel.requestFocus(); 
							mProductLabel.requestFocusFromTouch();
						}
						
					});
				}

                break;

            // In insert mode a fresh DealEntity is used, the customer field is pre-filled from
            // "partyname" when given, and the won date stays hidden because new deals are saved as
            // "pending".
            case STATE_INSERT: 
            	title.setText("新增销售机会");

				entity = new DealEntity();
				if (!StringUtil.isEmpty(partyName)) {
					companyEditText.setText(partyName);
				}
			    wondate_layout.setVisibility(View.GONE);
			    second_divider_wondate.setVisibility(View.GONE);

                break;
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	/**
	 * Looks up every view and wires its listeners. It also reads the logged-in user from
	 * preferences and the user table, which onCreate relies on before it reads sharedPrefs or
	 * compares owner ids.
	 */
	private void initUI() {
        title = (TextView) findViewById(R.id.header_title);
        
        Button right = (Button) findViewById(R.id.header_right_btn);
        right.setText("保存");
        right.setBackgroundDrawable(null);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checks run in this order, and each failure shows a toast and stops: name,
            	// visibility choice, group or members for the group modes, every product row, then
            	// customer. The customer is then resolved and save() or update() runs.
            	if (TextUtils.isEmpty(name.getText().toString())) {
					Toast.makeText(getApplicationContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
    			} else {
    				// visibleTo is empty only after update_visible_btn has cleared it. It is an
    				// error while a non-owner has the editor open; otherwise the stored value is
    				// used again.
    				if (StringUtil.isEmpty(visibleTo)) {
    					if (specialVisibleFlag && updateVisibleFlag) {
    						Toast.makeText(getApplicationContext(), "请选择授权", Toast.LENGTH_SHORT).show();
            				return;
    					} else {
    						visibleTo = entity.getVisibleto();
    					}
    				}
    				
    				if (visibleTo.equals("NAMEDGROUP")) {
    					if (StringUtil.isEmpty(groupID)) {
    						Toast.makeText(getApplicationContext(), "请选择组", Toast.LENGTH_SHORT).show();
    						return;
    					}
    				} else if (visibleTo.equals("ADHOCGROUP")) {
    					if (selectedUserNames.isEmpty()) {
    						Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
    						return;
    					}
    				}
    				
    				// Each row must have a product name, a non-zero price and quantity, and some
    				// amount text. Price and quantity text is parsed with new BigDecimal; empty text
    				// or a lone point counts as 0.
    				for (int i = 0; i < product_row_layout.getChildCount(); i++) {
    					RelativeLayout productMinusLayout = (RelativeLayout)product_row_layout.getChildAt(i);
    					TextView productName = (TextView)productMinusLayout.getChildAt(1);
                    	EditText productPrice = (EditText)productMinusLayout.getChildAt(7);
                    	EditText productQuantity = (EditText)productMinusLayout.getChildAt(9);
                    	EditText productAmount = (EditText)productMinusLayout.getChildAt(11);
                    	
                    	BigDecimal quantity;
                		if(productQuantity.getText() != null && productQuantity.getText().length() > 0 && !".".equals(productQuantity.getText().toString())){
                			quantity = new BigDecimal(productQuantity.getText().toString());
                		}else{
                			quantity = new BigDecimal(0);
                		}
                    	BigDecimal price;
                		if(productPrice.getText() != null && productPrice.getText().length() > 0 && !".".equals(productPrice.getText().toString())){
                			price = new BigDecimal(productPrice.getText().toString());
                		}else{
                			price = new BigDecimal(0);
                		}
						if (StringUtil.isEmpty(productName.getText().toString())
								||price.compareTo(BigDecimal.ZERO)==0
								|| quantity.compareTo(BigDecimal.ZERO)==0
								|| StringUtil.isEmpty(productAmount.getText().toString())) {
							Toast.makeText(getApplicationContext(), "您还未选择销售产品，或者您所选的产品单价、数量、金额有未填写或为0的情况，请修改后再提及。",
									Toast.LENGTH_LONG).show();
							return;
						}
					}
    				
    				if (TextUtils.isEmpty(companyEditText.getText().toString())) {
    					Toast.makeText(getApplicationContext(), "客户不能为空", Toast.LENGTH_SHORT).show();
    					return;
    				}

    				// The customer is matched by exact name even if a suggestion was picked, so
    				// the party fields set by the auto-complete handler are overwritten here when
    				// a match exists.
    				String partyName = companyEditText.getText().toString();
    				ContentResolver cr = getContentResolver();
    				Cursor companyCursor = cr.query(CompanyEntity.CONTENT_URI, null,
    						"name = ?", new String[] { partyName }, null);
    				if (companyCursor.getCount() > 0) {
    					companyCursor.moveToFirst();
    					
    					// Column 19 of the company row is taken as the party id and column 10 as
    					// the party type; these indexes follow the table's column order.
    					String partyid = companyCursor.getString(19);
    					String partytype = companyCursor.getString(10);

    					entity.setPartyid(partyid);
    					entity.setPartyType(partytype);
    					entity.setPartyName(partyName);
    					
    					companyCursor.close();

    					switch (mState) {
    					case STATE_EDIT:
    						update();
    						break;

    					case STATE_INSERT:
    						save();
    						break;
    					}
    				} else {
    					
    					// No matching party: the dialog cannot be cancelled, so it closes only
    					// through one of its two buttons. Each button inserts the new company or
    					// contact and sets the deal's party fields before the dismiss listener
    					// runs save() or update().
    					AlertDialog ad = new AlertDialog.Builder(DealEditActivity.this)
    							.setMessage("没有与您输入匹配的公司或者联系人存"
    									+ "在\n 按此名字："
    									+ partyName)
    							.setCancelable(false)
    							.setPositiveButton(
    									"新建为公司",
    									new DialogInterface.OnClickListener() {
    										public void onClick(
    												DialogInterface dialog, int id) {
    											
    											// The local partyName shadows the field of the same
    											// name. The new company gets a fresh UUID, its
    											// pinyin sort key and the deal's current visibility
    											// and owner.
    											CompanyEntity company = new CompanyEntity();
    											company.setPartyid(UUIDUtil.getUUID());
    											company.setName(partyName);
    											company.setPartytype("company");
    											String date = DateTimeUtil
    													.format(new Date());
    											company.setCreatedat(date);
    											company.setUpdatedat(date);
    											company.setSortKey(HanziToPinyin.getPinYin(partyName));
    											company.setVisibleTo(visibleTo);
    											company.setOwnerid(userid);
    									        getContentResolver().insert(CompanyEntity.CONTENT_URI, company.toContentValues());
    											
    											entity.setPartyid(company.getPartyid());
    											entity.setPartyName(partyName);
    											entity.setPartyType("company");
    											
    											// Writes the visibility rows for the new party with
    											// the same rules as the deal; see savePartyUser.
    											savePartyUser(company.getPartyid(),company.getVisibleTo());

    											dialog.dismiss();
    										}
    									})
    							.setNegativeButton(
    									"新建为联系人",
    									new DialogInterface.OnClickListener() {
    										public void onClick(
    												DialogInterface dialog, int id) {
    											ContactEntity contact  = new ContactEntity();
    											contact.setPartyid(UUIDUtil.getUUID());
    											contact.setName(partyName);
    											contact.setPartytype("contact");
    											String date = DateTimeUtil
    													.format(new Date());
    											contact.setCreatedat(date);
    											contact.setUpdatedat(date);
    											contact.setSortKey(HanziToPinyin.getPinYin(partyName));
    											contact.setVisibleTo(visibleTo);
    											contact.setOwnerid(userid);
    									        getContentResolver().insert(ContactEntity.CONTENT_URI, contact.toContentValues());
    											
    											entity.setPartyid(contact.getPartyid());
    											entity.setPartyName(partyName);
    											entity.setPartyType("contact");
    											
    											savePartyUser(contact.getPartyid(),contact.getVisibleTo());

    											dialog.dismiss();
    										}
    									}).create();
    					// Runs once the create dialog is dismissed, which happens only after a
    					// button has inserted the party, so the deal is saved with the new party.
    					ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
    							switch (mState) {
    							case STATE_EDIT:
    								update();
									break;
									
    							case STATE_INSERT:
    								save();
   									break;
    							}
							}
						});
    					ad.show();
    				}
    			}
            }
        });
        
        Button left = (Button) findViewById(R.id.header_left_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        name = (EditText) findViewById(R.id.case_name);
        
        backgroundView = (EditText) findViewById(R.id.background);
        
        amountView = (EditText) findViewById(R.id.case_amount);
        
        categorySpinner = (TextView) findViewById(R.id.case_category_spinner);
        categorySpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CHOICE_CATEGORY);
			}
        });
        // Shows the "none" label until a category is chosen or loaded in edit mode.
        categorySpinner.setText("无");
        
        ll_visible_desc = (LinearLayout) findViewById(R.id.visible_desc);
        ll_visible_content = (LinearLayout) findViewById(R.id.visible_content);
        update_visible_btn = (Button) findViewById(R.id.update_visible_btn);
        visible_text_desc = (TextView) findViewById(R.id.visible_text_desc);
        
        updateVisibleFlag = false;
        
        // Opening the editor clears every tick, both summaries and visibleTo, so the user must
        // pick a visibility again before saving. Closing it hides the editor and puts back the
        // stored deal's visibleTo.
        update_visible_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updateVisibleFlag) {
					ll_visible_content.setVisibility(View.GONE);
					update_visible_btn.setText("修改授权");
					visibleTo = entity.getVisibleto();
				} else {
					ll_visible_content.setVisibility(View.VISIBLE);
					update_visible_btn.setText("取消修改");
					 
		        	all.setVisibility(View.GONE);
		        	myself.setVisibility(View.GONE);
		        	group.setVisibility(View.GONE);
		        	user.setVisibility(View.GONE);
		        	
                   selectedGroupView.setText("");
                   selectedUserView.setText("");
                   visibleTo = "";

				}

				updateVisibleFlag = !updateVisibleFlag;
			}
		});
        
        all = (ImageView) findViewById(R.id.all_selected_img);
        myself = (ImageView) findViewById(R.id.myself_selected_img);
        group = (ImageView) findViewById(R.id.group_selected_img);
        user = (ImageView) findViewById(R.id.user_selected_img);
        allLayout = (RelativeLayout) findViewById(R.id.all_layout);
        // Each visibility row sets visibleTo and shows only its own tick. Choosing "everyone" or
        // "only me" also clears the group and member summaries.
        allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	all.setVisibility(View.VISIBLE);
            	myself.setVisibility(View.GONE);
            	group.setVisibility(View.GONE);
            	user.setVisibility(View.GONE);
            	visibleTo = "EVERYONE";
            	
                selectedGroupView.setText("");
                selectedUserView.setText("");
			}
		});
        
        myselfLayout = (RelativeLayout) findViewById(R.id.myself_layout);
        myselfLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	myself.setVisibility(View.VISIBLE);
            	all.setVisibility(View.GONE);
            	group.setVisibility(View.GONE);
            	user.setVisibility(View.GONE);
            	visibleTo = "OWNER";
            	
                selectedGroupView.setText("");
                selectedUserView.setText("");
			}
		});
        
        selectedGroupLayout = (RelativeLayout) findViewById(R.id.plan_edit_selected_group);
        // Sets NAMEDGROUP at once, before a group is picked; if no group is chosen, the save
        // handler stops on the empty groupID.
        selectedGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_MULTIPLE_CHOICE_GROUP);
            	group.setVisibility(View.VISIBLE);
            	all.setVisibility(View.GONE);
            	myself.setVisibility(View.GONE);
            	user.setVisibility(View.GONE);
            	
            	visibleTo = "NAMEDGROUP";
            	
                selectedUserView.setText("");
			}
		});
        
        selectedUserLayout = (RelativeLayout) findViewById(R.id.plan_edit_selected_user);
        // Sets ADHOCGROUP at once and opens the member picker. An empty selectedUserNames is caught on
        // save.
        selectedUserLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_MULTIPLE_CHOICE_CURSOR);
            	user.setVisibility(View.VISIBLE);
            	all.setVisibility(View.GONE);
            	myself.setVisibility(View.GONE);
            	group.setVisibility(View.GONE);
            	
            	visibleTo = "ADHOCGROUP";
            	
            	selectedGroupView.setText("");
			}
		});
        
        selectedUserView = (TextView) findViewById(R.id.plan_edit_selected_user_value);
        selectedGroupView = (TextView) findViewById(R.id.plan_edit_selected_group_value);
        
		whoLayout = (LinearLayout) findViewById(R.id.who_layout);
        // With only one user in the table, sharing has no other target, so the section is hidden
        // and visibility is forced to EVERYONE.
        if (user_cursor.getCount() == 1) {
        	whoLayout.setVisibility(View.GONE);
        	visibleTo = "EVERYONE";
        }
        
        companyEditText = (AutoCompleteTextView) findViewById(R.id.contact_company);
		companyEditText.setAdapter(autoAdapter);
		// Copies party id, name and type from the chosen suggestion row, using the
		// CONTACT_PROJECTION positions.
		companyEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
                Cursor item = (Cursor) companyEditText.getAdapter().getItem(
                        position);
                entity.setPartyid(item.getString(2));
                entity.setPartyName(item.getString(COLUMN_DISPLAY_NAME));
                entity.setPartyType(item.getString(3));
			}
		});
		
		View second_divider = findViewById(R.id.second_divider);
		 userLayout = (RelativeLayout) findViewById(R.id.user_layout);
		whoLayout = (LinearLayout) findViewById(R.id.who_layout);
        // Same one-user check as above; it also hides the owner row and its divider.
        if (user_cursor.getCount() == 1) {
        	second_divider.setVisibility(View.GONE);
        	userLayout.setVisibility(View.GONE);
        	whoLayout.setVisibility(View.GONE);
        	visibleTo = "EVERYONE";

        }
        userSpinner = (TextView) findViewById(R.id.plan_user_spinner);
        userSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CHOICE_USER);
			}
		});
        
        // sharedPrefs is first assigned here, and onCreate reads the sync flags from it after
        // initUI returns.
        sharedPrefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        ContentResolver cr = getContentResolver();
        String[] user_from = new String[] { "realname", 
        		  "userid"};
        // This local cursor shadows the user_cursor field. It finds the logged-in user by stored
        // username, and moveToFirst assumes such a row exists; the result becomes both the default
        // owner and loginUserId.
        Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
        		  "name = ?", new String[] { userName }, null);
        
        user_cursor.moveToFirst();
        realName = user_cursor.getString(0);
        loginUserRealName = user_cursor.getString(0);
        userid = user_cursor.getString(1);
    	loginUserId = user_cursor.getString(1);
        userSpinner.setText(realName);
        user_cursor.close();
        
        dateButton = (TextView) findViewById(R.id.plan_date);
        dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PICK_DATE);
			}
		});

        wondate_layout = (RelativeLayout) findViewById(R.id.wondatelayout);
        second_divider_wondate = findViewById(R.id.second_divider_wondate);
        wonDateButton = (TextView) findViewById(R.id.won_date);
        wonDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PICK_WONDATE);
			}
		});
        selectedTagLayout = (RelativeLayout) findViewById(R.id.rl_deal_tag);
        selectedTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_MULTIPLE_CHOICE_TAG);
			}
		});
        selectedTagView = (TextView) findViewById(R.id.deal_tag_spinner);
        
        mProductLabel = (TextView)findViewById(R.id.dealproduct_label);
        ImageView productPlus = (ImageView)findViewById(R.id.product_plus);
        // The plus icon adds an empty product row and at once opens the product picker for it.
        productPlus.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				genProductLayout(true,null);
			}
        	
        });
        Button productBtn = (Button)findViewById(R.id.product_btn);
        productBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ProductListActivity.class);
				startActivity(i);
			}
        });
        product_row_layout = (LinearLayout)findViewById(R.id.dealproduct_row_layout);
        
    }
    
    /**
     * Inserts a new deal and its dependent rows in order: the deal, its deal-party link, a
     * "create" state entry and an activity-feed entry. It then writes the visibility, tag and
     * product rows, and ends through wifiAutoSync, which finishes the activity.
     */
    private void save() {
    	// The new UUID is copied into rid because wifiAutoSync passes rid on to viewDeal.
    	entity.setDealid(UUIDUtil.getUUID());
    	rid = entity.getDealid();
    	entity.setDealtype(categoryName);
    	entity.setDealtypeid(categoryId);
    	entity.setName(name.getText().toString());
    	entity.setBackground(backgroundView.getText().toString());
    	entity.setAmountplan(amountView.getText().toString());
    	entity.setCreatedat(DateTimeUtil.format(new Date()));
    	entity.setIssync("0");
    	// New deals always start as "pending", which is why the won-date row is hidden in insert
    	// mode.
    	entity.setStatus("pending");
    	entity.setOwnerid(userid);
    	entity.setOwnername(realName);
    	entity.setVisibleto(visibleTo);
    	entity.setExpecteddate(dateButton.getText().toString());
    	
        getContentResolver().insert(DealEntity.CONTENT_URI, entity.toContentValues());

        DealPartyEntity dp  = new DealPartyEntity();
        dp.setDealpartyid(UUIDUtil.getUUID());
        dp.setDealid(entity.getDealid());
        dp.setPartyid(entity.getPartyid());
        
        getContentResolver().insert(DealPartyEntity.CONTENT_URI, dp.toContentValues());
        
        DealStateEntity state = new DealStateEntity();
        state.setDealstateid(UUIDUtil.getUUID());
        state.setDealid(entity.getDealid());
        state.setDealname(entity.getName());
        state.setDealstatedate(DateTimeUtil.format(new Date()));
        state.setState("create");
        state.setOwnerid(entity.getOwnerid());
        state.setOwnername(entity.getOwnername());
        
        getContentResolver().insert(DealStateEntity.CONTENT_URI, state.toContentValues());
        
        ActionEntity action = new ActionEntity();
        action.setLatestactivityid(UUIDUtil.getUUID());
        action.setActivitytype("deal");
        action.setActivitycontent(entity.getName());
        action.setOwnerid(entity.getOwnerid());
        action.setOwnername(entity.getOwnername());
        action.setActivitydate(DateTimeUtil.format(new Date()));
        action.setActivitystatus("create");
        action.setSubjectid(entity.getDealid());
        action.setParentid(entity.getDealid());
        action.setSubjectname(entity.getName());
        action.setSubjecttype("deal");
        action.setIssync("0");
        action.setCreatedat(DateTimeUtil.format(new Date()));
        action.setUpdatedat(DateTimeUtil.format(new Date()));
		
		
        getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());

        saveDealUser();
        saveTagsData();
        saveDealProduct();
        
        wifiAutoSync();
    }

    /**
     * Writes the form back to the deal row keyed by rid and rewrites its visibility, tag and
     * product rows. If the name changed it renames through DealBusiness, then ends through
     * wifiAutoSync.
     */
    private void update() {
    	String sname = name.getText().toString();
    	
    	entity.setDealtype(categoryName);
    	entity.setDealtypeid(categoryId);
    	entity.setName(name.getText().toString());
    	entity.setBackground(backgroundView.getText().toString());
    	entity.setAmountplan(amountView.getText().toString());
    	entity.setOwnerid(userid);
    	entity.setOwnername(realName);
    	entity.setVisibleto(visibleTo);
		entity.setExpecteddate(dateButton.getText().toString());
		entity.setUpdatedat(DateTimeUtil.format(new Date()));
    	entity.setIssync("0");
    	if("won".equals(entity.getStatus())){
    		entity.setWonDate(wonDateButton.getText().toString());
    	}
    	
        // For "only me" the deal is handed to the logged-in user: always when they already own it,
        // and for a non-owner only when they opened the visibility editor. Otherwise the owner
        // chosen in the owner dialog is kept.
        if (visibleTo.equals("OWNER")) {
			if (specialVisibleFlag) {
				if (updateVisibleFlag) {
					entity.setOwnerid(loginUserId);
					entity.setOwnername(loginUserRealName);
				}
			} else {
				entity.setOwnerid(loginUserId);
				entity.setOwnername(loginUserRealName);
			}
        } 
        
        getContentResolver().update(DealEntity.CONTENT_URI, entity.toContentValues(),
        		"dealid = ? ", new String[] { rid });
        
        // Visibility rows are rewritten for the owner every time, but for a non-owner only if they
        // opened the editor, so their read-only view never changes the stored sharing.
        if (!specialVisibleFlag) {
			saveDealUser();
		} else {
			if (updateVisibleFlag) {
				saveDealUser();
			}
		}
        
        saveTagsData();
        saveDealProduct();
        
		// A rename is pushed to related records only in edit mode with a known old name. For
		// example, renaming "A" to "B" calls updateDealNameCascade("B", rid) and sets isUpdateName
		// for the next screen.
		if(!StringUtil.isEmpty(nameOld) && !sname.equals(nameOld)){
			isUpdateName = true;
			DealBusiness dealBusiness = new DealBusiness(this);
			dealBusiness.updateDealNameCascade(sname, rid);
		}

        wifiAutoSync();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PICK_DATE: {
                return new DatePickerDialog(this, sDateSetListener, start_Year, start_Month, start_Day);
            }
            case DIALOG_CHOICE_USER: {
            	// Lists all users from user_cursor with the first entry pre-checked. Picking one
            	// sets userid and realName from columns 1 and 2.
            	AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("请选择负责人")
                .setSingleChoiceItems(user_cursor, 0, "realname",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                    		dismissDialog(DIALOG_CHOICE_USER);
                    		user_cursor.moveToPosition(whichButton);
                    		userid = user_cursor.getString(1);
                    		realName = user_cursor.getString(2);
 			    	       userSpinner.setText(realName);
			    	       
			    	       // When a new deal is given to another user, visibility switches to
			    	       // ADHOCGROUP with just that user's real name in selectedUserNames, so the
			    	       // chosen owner can see it; the logged-in user is added by saveDealUser.
			    	       if (!TextUtils.equals(userid, loginUserId)) {
			    	    	   if (mState == STATE_INSERT) {
			    	        	user.setVisibility(View.VISIBLE);
			    	        	all.setVisibility(View.GONE);
			    	        	myself.setVisibility(View.GONE);
			    	        	group.setVisibility(View.GONE);
			    	        	visibleTo = "ADHOCGROUP";
			    	        	
			    	        	selectedGroupView.setText("");
			    	        	selectedUserNames.removeAll(selectedUserNames);
			    	        	selectedUserNames.add(realName);
			    	            selectedUserView.setText(realName);
			    	    	   }
			    	       }
                        }
                    }
                ).create();
                return alert;
            }
            case DIALOG_MULTIPLE_CHOICE_CURSOR: {
            	ContentResolver cr = getContentResolver();
            	String[] projection = new String[] { "userid", 
            			"realname" };
            	// Offers every user except the logged-in one (matched by username). An entry is
            	// pre-ticked when its real name is already in selectedUserNames.
            	Cursor cursor = cr.query(UserEntity.CONTENT_URI, projection,
             		   "name <> ?", 
     	       				new String[] {userName}, null);
     	       	
     	       	userNames = new String[cursor.getCount()];
     	       	ids = new String[cursor.getCount()];
     	       	checkAry = new boolean[cursor.getCount()];
     	       		
     	       		
     	       	for (int i = 0; i < cursor.getCount(); i++) {
     	       		cursor.moveToPosition(i);
     	       		String label = cursor.getString(1);
     	       		userNames[i] = label;
     	       		String userid = cursor.getString(0);
     	       		ids[i] = userid;
     	       		
     	       		if (selectedUserNames.size() > 0) {
     	       			if (selectedUserNames.contains(label)) {
     	       				checkAry[i] = true;
     	       			} else {
     	       				checkAry[i] = false;
     	       			}
     	       		} else {
     	       			checkAry[i] = false;
     	       		}
     	       	}
     	       	cursor.close();
     	       	
     	       	AlertDialog builder = new AlertDialog.Builder(this)
     		    .setTitle("请选择人员：")
     		    .setMultiChoiceItems(userNames, checkAry, new DialogInterface.OnMultiChoiceClickListener() {
     		    	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
     		    	}
     		    	
     		    })
     		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
     		    	// Rebuilds selectedUserNames from the ticked positions of this dialog's list. With
     		    	// nothing ticked only a toast is shown, and the old summary text stays.
     		    	public void onClick(DialogInterface dialog, int which) {
     		    		String s = "";
     		    		ListView lv = ((AlertDialog) dialog).getListView();
     		    		
     		    		selectedUserNames.removeAll(selectedUserNames);
     		    		
     	            	for (int i = 0; i < userNames.length; i++) {
     	            		if (lv.getCheckedItemPositions().get(i)) {
     	            			selectedUserNames.add((String)(lv.getAdapter().getItem(i)));
     	                        
     	                        s += lv.getAdapter().getItem(i) + ",";
     	                    }
     	                }
     	            	
     	            	
     	            	if (!StringUtil.isEmpty(s)) {
     	            		s = s.substring(0, s.length() - 1);
     	                    selectedUserView.setText(s);
     	            	} else {
     	            		Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
     	            	}
     	            }
     		   })
     		   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
     		        public void onClick(DialogInterface dialog, int which) {
     		        	// Cancel removes the dialog so the next open rebuilds the ticks from
     		        	// selectedUserNames.
     		        	removeDialog(DIALOG_MULTIPLE_CHOICE_CURSOR);
     		        }
     		    	
     		    }).create();
     				
     		lv = builder.getListView();
     		
     		return builder;
     		   
            }
            case DIALOG_MULTIPLE_CHOICE_TAG: {
            	
				// Lists every tag whose objtype is "deal". An entry is pre-ticked when its name is
				// in selectedTagNames.
				String[] projection_tag = new String[] { "tagname" };
				ContentResolver cr3 = getContentResolver();
				Cursor cursor_tag = cr3
						.query(TagsEntity.CONTENT_URI,
								projection_tag,
								"objtype= ?",
								new String[] { "deal" },
								null);

				tagNameAry = new String[cursor_tag.getCount()];
				tag_checkAry = new boolean[cursor_tag.getCount()];

				for (int i = 0; i < cursor_tag.getCount(); i++) {
					cursor_tag.moveToPosition(i);
					String label = cursor_tag.getString(0);
					tagNameAry[i] = label;

					if (selectedTagNames.size() > 0) {
						if (selectedTagNames.contains(label)) {
							tag_checkAry[i] = true;
						} else {
							tag_checkAry[i] = false;
						}
					} else {
						tag_checkAry[i] = false;
					}
				}

				cursor_tag.close();

				
				// The custom title view carries the add-tag button wired below.
				tag_Dialog_Title_View = getLayoutInflater().inflate(
						R.layout.tag_dialog_title, null);
				AlertDialog builder_tag = new AlertDialog.Builder(this)
						.setTitle("请选择标签：")
						.setCustomTitle(tag_Dialog_Title_View)
						.setMultiChoiceItems(tagNameAry, tag_checkAry,
								new DialogInterface.OnMultiChoiceClickListener() {
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
									}

								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String s = "";
										ListView lv = ((AlertDialog) dialog).getListView();
										// Replaces selectedTagNames with the ticked tag names and
										// joins them for selectedTagView. The links themselves are
										// written only on save.
										selectedTagNames.removeAll(selectedTagNames);
										for (int i = 0; i < tagNameAry.length; i++) {
				    	            		if (lv.getCheckedItemPositions().get(i)) {
				    	            			selectedTagNames.add((String)(lv.getAdapter().getItem(i)));
				    	                        
				    	                        s += lv.getAdapter().getItem(i) + ",";
				    	                    }
				    	                }
				    	            	
				    	            	
				    	            	if (!StringUtil.isEmpty(s)) {
				    	            		s = s.substring(0, s.length() - 1);
				    	            		selectedTagView.setText(s);
				    	            	} else {
				    	            		Toast.makeText(getApplicationContext(), "请选择标签", Toast.LENGTH_SHORT).show();
				    	            	}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										removeDialog(DIALOG_MULTIPLE_CHOICE_TAG);
									}

								}).create();

				lv = builder_tag.getListView();

				ImageButton tagAddIV = (ImageButton) tag_Dialog_Title_View
						.findViewById(R.id.addtag_btn);
				// Removes the tag dialog before opening the new-tag dialog, so after a tag is
				// added the tag list is rebuilt and includes it.
				tagAddIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(DIALOG_MULTIPLE_CHOICE_TAG);
						showDialog(DIALOG_NEW_TAGS);
					}
				});

            	return builder_tag;
            }
            
            case DIALOG_MULTIPLE_CHOICE_GROUP: {
            	String[] group_from = new String[] { "_id", "groupid", "name" };
              	ContentResolver cr2 = getContentResolver();
                // Kept open and final because the click handler reads the picked row from it.
                // Column 1 is groupid and column 2 is the group name.
                final Cursor group_cursor = cr2.query(GroupEntity.CONTENT_URI, group_from,
              		  null, null, null);
              	
            	AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("请选择组：")
                .setSingleChoiceItems(group_cursor, 0, "name",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                    		dismissDialog(DIALOG_MULTIPLE_CHOICE_GROUP);
                    		group_cursor.moveToPosition(whichButton);
                    		String groupName = group_cursor.getString(2);
                    		groupID = group_cursor.getString(1);
                    		
            				selectedGroupView.setText(groupName);

                        }
                    }
                ).create();

           return alert;
        }
        
            case DIALOG_CHOICE_CATEGORY: {
            	String[] category_from = new String[] { "_id", "categoryid", 
          			  "categoryname", "categorytype" };
          		  ContentResolver cr = getContentResolver();
          		  // Only categories of type "dealType" are listed, between sentinel rows added to
          		  // a MatrixCursor with the same columns.
          		  Cursor category_cursor = cr.query(CategoryEntity.CONTENT_URI, category_from,
          				"categorytype = ? ",  new String[] { "dealType" }, null);
          		  
          		final MatrixCursor mc = new MatrixCursor(category_from);
          		
          		// Sentinel ids: "00" is the "none" entry, "01" opens the new-category dialog and
          		// "02" opens CategoryListActivity. Real categories keep their own ids.
          		mc.addRow(new Object[] { null, "00", "无", "" });
          		
          		for(category_cursor.moveToFirst();!category_cursor.isAfterLast();category_cursor.moveToNext()){
          			mc.addRow(new Object[]{category_cursor.getInt(0), category_cursor.getString(1), category_cursor.getString(2), category_cursor.getString(3)});
          		}
          		category_cursor.close();

          		mc.addRow(new Object[] { null, "01", "添加新分类...", "" });
          		
          		mc.addRow(new Object[] { null, "02", "编辑分类...", "" });

	         	AlertDialog category_alert = new AlertDialog.Builder(this)
	             .setTitle("请选择分类：")
	             .setSingleChoiceItems(mc, 0, "categoryname",
	                 new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                     	// Removed rather than dismissed, so the list is queried again next
	                     	// time and shows categories added or edited meanwhile.
	                     	removeDialog(DIALOG_CHOICE_CATEGORY);
	                     	mc.moveToPosition(whichButton);
	                     	if ("01".equals(mc.getString(1))) {
	                     		showDialog(DIALOG_NEW_CATEGORY);
	                     	} else if ("02".equals(mc.getString(1))) {
	                     		Intent i = new Intent(getApplicationContext(), CategoryListActivity.class);
	    	        			i.putExtra("categorytype", "dealType");
	    						startActivity(i);
	                     	} else {
	                     		categoryId = mc.getString(1);
	                     		categoryName = mc.getString(2);
	                     		categorySpinner.setText(categoryName);
	                     	}
                     }
                    }
               ).create();
           return category_alert;
        }
            case DIALOG_NEW_CATEGORY: {
                View customDialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
                final EditText customView = (EditText) customDialogView.findViewById(R.id.custom_label_value);
                AlertDialog customDialog = new AlertDialog.Builder(this)
                        .setTitle("请输入新分类")
                        .setView(customDialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	// A blank name only shows a toast. Otherwise saveCategory inserts
                            	// the category and makes it the current choice.
                            	if(StringUtil.isEmpty(customView.getText().toString())) {
                            		Toast.makeText(getApplicationContext(), "请输入新分类名称", Toast.LENGTH_SHORT).show();
        			        	} else {
                            	saveCategory(customView.getText().toString(), "dealType");
                            	categorySpinner.setText(customView.getText().toString());
        			        	}
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                return customDialog;
            }
            case DIALOG_NEW_TAGS: {
                View customDialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
                final EditText customView = (EditText) customDialogView.findViewById(R.id.custom_label_value);
                AlertDialog customDialog = new AlertDialog.Builder(this)
                        .setTitle("请输入新标签")
                        .setView(customDialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	if(StringUtil.isEmpty(customView.getText().toString())) {
                            		Toast.makeText(getApplicationContext(), "请输入新标签名称", Toast.LENGTH_SHORT).show();
        			        	} else {
                                	// saveTags skips names that already exist for "deal". The tag
                                	// dialog is then reopened, and since it was removed earlier it
                                	// is rebuilt with the new tag.
                                	saveTags(customView.getText().toString(), "deal");
                                	showDialog(DIALOG_MULTIPLE_CHOICE_TAG);
        			        	}
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                return customDialog;
            }
            case DIALOG_PICK_WONDATE: {
                return new DatePickerDialog(this, sWonDateSetListener, start_Year, start_Month, start_Day);
            }
            
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * Inserts a tag for the object type only when TagsBusiness reports it does not exist yet, so a
     * duplicate name adds nothing.
     */
    private void saveTags(String tagname, String objtype) {
		TagsBusiness tb = new TagsBusiness(this);
		if (!tb.isExist(tagname, objtype)) {
			TagsEntity tagsEntity = new TagsEntity();
			tagsEntity.setTagsid(UUIDUtil.getUUID());
			tagsEntity.setTagname(tagname);
			tagsEntity.setObjtype(objtype);
			tagsEntity.setCreatedate(DateTimeUtil.format(new Date()));

			getContentResolver().insert(TagsEntity.CONTENT_URI, tagsEntity.toContentValues());
		}
	}
    /**
     * Sets networkStateFlag from the sync preferences: both on checks any network, only Wi-Fi
     * checks Wi-Fi, only mobile checks mobile. Every branch then calls viewDeal(rid) and finish().
     */
    private void wifiAutoSync() {
		if (wifiAutoFlag || noWifiAutoFlag) {
			if (wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
			} else if (wifiAutoFlag && !noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkWifi(getApplicationContext());
			} else if (!wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
			} else {
				networkStateFlag = false;
			}

			if (networkStateFlag) {
				viewDeal(rid);
				finish();
			} else {
				viewDeal(rid);
				finish();
			}
	    } else {
			viewDeal(rid);
			finish();
	    }
	}
	
	/**
	 * Callers from a list ("list_edit"/"list_new") get the deal detail screen opened with rid. Any
	 * other caller gets RESULT_OK with the same flags as extras.
	 */
	private void viewDeal(String id) {
		if (formType.equals("list_edit") || formType.equals("list_new")) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(DealEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
			i.putExtra("id", id);
			i.putExtra("from", "dealedit");
			i.putExtra("fromid", "");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			startActivity(i);
		} else {
			Intent i = new Intent();
			i.putExtra("from", "dealedit");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			setResult(RESULT_OK, i);
		}
	}

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener sDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Both listeners write the shared start_* fields before formatting them with
                // updateDisplay.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                	start_Year = year;
                	start_Month = monthOfYear;
                	start_Day = dayOfMonth;
                	String date = updateDisplay();
                	dateButton.setText(date);
                }
            };
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener sWonDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                	start_Year = year;
                	start_Month = monthOfYear;
                	start_Day = dayOfMonth;
                	String date = updateDisplay();
                	wonDateButton.setText(date);
                }
            };
			
	private int start_Year;
	private int start_Month;
	private int start_Day;
	
	/**
	 * Deletes all visibility rows for the deal and inserts new ones from entity.getVisibleto():
	 * "ALL" for EVERYONE, the owner id for OWNER, groupID for NAMEDGROUP, and for ADHOCGROUP one
	 * row per selected user plus one for the logged-in user.
	 */
	private void saveDealUser() {
		getContentResolver().delete(DealUserEntity.CONTENT_URI,
				"dataId = ?",
				new String[] { entity.getDealid() });
					
        DealUserEntity        dealUser = new DealUserEntity();		
        String visb = entity.getVisibleto();
        if ("EVERYONE".equals(visb)) {
                dealUser.setAuthId(UUIDUtil.getUUID());
                dealUser.setDataId(entity.getDealid());
                dealUser.setOwners("ALL");
                dealUser.setVisibleto("EVERYONE");
                
        		getContentResolver().insert(DealUserEntity.CONTENT_URI, dealUser.toContentValues());
        } else if ("OWNER".equals(visb)) {
            dealUser.setAuthId(UUIDUtil.getUUID());
            dealUser.setDataId(entity.getDealid());
            dealUser.setOwners(entity.getOwnerid());
            dealUser.setVisibleto("OWNER");
            
    		getContentResolver().insert(DealUserEntity.CONTENT_URI, dealUser.toContentValues());
        } else if ("NAMEDGROUP".equals(visb)) {
            dealUser.setAuthId(UUIDUtil.getUUID());
            dealUser.setDataId(entity.getDealid());
            dealUser.setOwners(groupID);
            dealUser.setVisibleto("NAMEDGROUP");
            
    		getContentResolver().insert(DealUserEntity.CONTENT_URI, dealUser.toContentValues());
        } else if ("ADHOCGROUP".equals(visb)) {
        	// One DealUserEntity is reused with a fresh authId per insert. Each selected real name
        	// is turned into the value in column 6 of the matching user row, or "" when no row
        	// matches.
        	for (int i = 0; i < selectedUserNames.size(); i++) {
            	dealUser.setAuthId(UUIDUtil.getUUID());
            	dealUser.setDataId(entity.getDealid());
            	dealUser.setVisibleto("ADHOCGROUP");
            	
            	String id = selectedUserNames.get(i);
            	String onwerid = "";
            	Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, 
            			"realname = ?", new String[] { id }, null);
            	if (userCursor.moveToFirst()) {
            		onwerid = userCursor.getString(6);
            	}
            	userCursor.close();
            	
            	dealUser.setOwners(onwerid);
        		getContentResolver().insert(DealUserEntity.CONTENT_URI, dealUser.toContentValues());
        	}
        	
        	// The logged-in user always gets an ADHOCGROUP row as well, so the editor keeps access
        	// to the deal.
        	DealUserEntity singledealUser = new DealUserEntity();
        	singledealUser.setAuthId(UUIDUtil.getUUID());
        	singledealUser.setDataId(entity.getDealid());
        	singledealUser.setOwners(loginUserId);
        	singledealUser.setVisibleto("ADHOCGROUP");
        	
    		getContentResolver().insert(DealUserEntity.CONTENT_URI, singledealUser.toContentValues());
        }
	}
    
    private void saveTagsData() {
    	Cursor tagsDataCursor = getContentResolver().query(
				TagsDataEntity.CONTENT_URI,
				null,
				"objid  = ? and objtype = ?",
				new String[] { entity.getDealid(), "deal" }, null);
		
		// 先删除该销售机会原有的标签关联，再按选中的标签重新写入
		TagsDataBusiness tb = new TagsDataBusiness(this);	
		
		// Every existing tag link of this deal is removed through TagsDataBusiness before the
		// selected names are inserted, so saving twice does not duplicate links.
		tagsDataCursor.moveToFirst();
		TagsDataEntity tagsData;
		while (!tagsDataCursor.isAfterLast()) {
			tagsData = new TagsDataEntity(tagsDataCursor);
			tb.deleteTagsDataForObj(tagsData.getTagname(),
					tagsData.getObjid(), tagsData.getObjtype());
			
			tagsDataCursor.moveToNext(); 
		}
		tagsDataCursor.close();
    	
    	// One TagsDataEntity is reused and gets a new tagsdataid for each insert.
    	tagsData = new TagsDataEntity();
		for (int i = 0; i < selectedTagNames.size(); i++) {
			String tagname = selectedTagNames.get(i);
			
			tagsData.setObjid(entity.getDealid());
			tagsData.setObjtype("deal");
			tagsData.setTagname(tagname);
			tagsData.setTagsdataid(UUIDUtil.getUUID());
			
			LogUtil.d(TAG, "dialog选中tagname：" + tagname);
			
			getContentResolver().insert(TagsDataEntity.CONTENT_URI, tagsData.toContentValues());
			
			// After linking, the tag's updatedate is refreshed. An exception here, for example
			// when no tag row matches, is printed and the loop goes on to the next name.
			Cursor tagsCursor = null;
		    try{  
				tagsCursor = getContentResolver().query(TagsEntity.CONTENT_URI, null, 
	            				"tagname  = ? and objtype = ?",
	    						new String[] { tagname, "deal" }, null);
		    	if(tagsCursor != null){
					tagsCursor.moveToFirst();
					TagsEntity tagsEntity = new TagsEntity(tagsCursor);
					tagsEntity.setUpdatedate(DateTimeUtil.format(new Date()));
					
					getContentResolver().update(TagsEntity.CONTENT_URI,
							tagsEntity.toContentValues(),
							"tagname  = ? and objtype = ?",
		    						new String[] { tagname, "deal" } );
		    	}
		    }catch(Exception e){
				  e.printStackTrace();
			}finally{
				if(tagsCursor != null){
	            	tagsCursor.close();
	            }
			}
			 
		}

    }
    
    /**
     * Deletes all products of the deal and inserts one row per product view in display order, each
     * with a new dealproductid. Child indexes 1, 2, 7, 9 and 11 are the name, product id, price,
     * quantity and amount views of row_dealproduct_edit.
     */
    private void saveDealProduct(){
    	getContentResolver().delete(DealProductEntity.CONTENT_URI,
				"dealid  = ? ",				
				new String[] { entity.getDealid() });
    	
		for (int i = 0; i < product_row_layout.getChildCount(); i++) {
			RelativeLayout productMinusLayout = (RelativeLayout)product_row_layout.getChildAt(i);
			DealProductEntity dealProductEntity  = new DealProductEntity();		
            TextView productName = (TextView)productMinusLayout.getChildAt(1);
            EditText productId = (EditText)productMinusLayout.getChildAt(2);
        	EditText productPrice = (EditText)productMinusLayout.getChildAt(7);
        	EditText productQuantity = (EditText)productMinusLayout.getChildAt(9);
        	EditText productAmount = (EditText)productMinusLayout.getChildAt(11);
        	dealProductEntity.setDealproductid(UUIDUtil.getUUID());
        	dealProductEntity.setDealid(entity.getDealid());
        	dealProductEntity.setProductid(productId.getText().toString());
        	dealProductEntity.setName(productName.getText().toString());
        	dealProductEntity.setPrice(productPrice.getText().toString());
        	dealProductEntity.setQuantity(productQuantity.getText().toString());
        	dealProductEntity.setAmount(productAmount.getText().toString());
        	dealProductEntity.setCreatedate(DateTimeUtil.format(new Date()));
        	dealProductEntity.setIssync("0");
    		getContentResolver().insert(DealProductEntity.CONTENT_URI, dealProductEntity.toContentValues());
		}

    }
	
	/**
	 * Sums the amount field of every product row into amountView, treating empty text as 0. For
	 * example, rows "7.50" and "2" give "9.50".
	 */
	private void calcAmountplan(){
		BigDecimal amountPlan = new BigDecimal(0);
		for (int i = 0; i < product_row_layout.getChildCount(); i++) {
			RelativeLayout productMinusLayout = (RelativeLayout)product_row_layout.getChildAt(i);
        	EditText productAmount = (EditText)productMinusLayout.getChildAt(11);
        	
        	BigDecimal amount;
    		if(productAmount.getText() != null && productAmount.getText().length() > 0){
    			amount = new BigDecimal(productAmount.getText().toString());
    		}else{
    			amount = new BigDecimal(0);
    		}
    		amountPlan = amountPlan.add(amount);
		}
		amountView.setText(amountPlan.toString());
	}
	
    /**
     * Formats start_* as year-month-day, with the month turned from 0-based to 1-based and
     * zero-padded. For example, start_Month 8 gives "09" and 10 gives "11"; the day goes through
     * DateTimeUtil.pad.
     */
    private String updateDisplay() {
    	
    	String sMonth;
    	if ((start_Month + 1) < 10) {
    		sMonth = "0" + String.valueOf((start_Month + 1));
    	} else {
    		sMonth = String.valueOf((start_Month + 1));
    	}
    	return new StringBuffer().append(start_Year).append("-")
	                .append(sMonth).append("-")
	                .append(DateTimeUtil.pad(start_Day)).toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        autoAdapter.changeCursor(null);
        super.onDestroy();
    }
    
    /**
     * Same rules as saveDealUser, but for the visibility rows of a newly created party: the owner
     * is userid and the extra ADHOCGROUP row is also for userid.
     */
    private void savePartyUser(String partyId,String visible) {
		getContentResolver().delete(PartyUserEntity.CONTENT_URI,
				"dataId = ?",
				new String[] { partyId });
					
        PartyUserEntity        partykUser = new PartyUserEntity();		
        String visb = visible;
        if ("EVERYONE".equals(visb)) {
        		partykUser.setAuthId(UUIDUtil.getUUID());
        		partykUser.setDataId(partyId);
        		partykUser.setOwners("ALL");
        		partykUser.setVisibleto("EVERYONE");
                
        		getContentResolver().insert(PartyUserEntity.CONTENT_URI, partykUser.toContentValues());
        } else if ("OWNER".equals(visb)) {
        	partykUser.setAuthId(UUIDUtil.getUUID());
        	partykUser.setDataId(partyId);
        	partykUser.setOwners(userid);
        	partykUser.setVisibleto("OWNER");
            
    		getContentResolver().insert(PartyUserEntity.CONTENT_URI, partykUser.toContentValues());
        } else if ("NAMEDGROUP".equals(visb)) {
        	partykUser.setAuthId(UUIDUtil.getUUID());
        	partykUser.setDataId(partyId);
        	partykUser.setOwners(groupID);
        	partykUser.setVisibleto("NAMEDGROUP");
            
    		getContentResolver().insert(PartyUserEntity.CONTENT_URI, partykUser.toContentValues());
        } else if ("ADHOCGROUP".equals(visb)) {
        	for (int i = 0; i < selectedUserNames.size(); i++) {
        		partykUser.setAuthId(UUIDUtil.getUUID());
        		partykUser.setDataId(partyId);
        		partykUser.setVisibleto("ADHOCGROUP");
            	
            	String id = selectedUserNames.get(i);
            	String onwerid = "";
            	Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, 
            			"realname = ?", new String[] { id }, null);
            	if (userCursor.moveToFirst()) {
            		onwerid = userCursor.getString(6);
            	}
            	userCursor.close();
            	
            	partykUser.setOwners(onwerid);
        		getContentResolver().insert(PartyUserEntity.CONTENT_URI, partykUser.toContentValues());
        	}
        	
        	PartyUserEntity singlepartykUser = new PartyUserEntity();
        	singlepartykUser.setAuthId(UUIDUtil.getUUID());
        	singlepartykUser.setDataId(partyId);
        	singlepartykUser.setOwners(userid);
        	singlepartykUser.setVisibleto("ADHOCGROUP");

    		getContentResolver().insert(PartyUserEntity.CONTENT_URI, singlepartykUser.toContentValues());
        }
	}
    
	/**
	 * Inserts a new category owned by the logged-in user and makes it the current choice.
	 */
	private void saveCategory(String categoryname, String categorytype) {
		CategoryEntity categoryEntity = new CategoryEntity();
		categoryEntity.setCategoryid(UUIDUtil.getUUID());
		categoryEntity.setCategoryname(categoryname);
		categoryEntity.setCategorytype(categorytype);
		categoryEntity.setCategorycolor("#000000");
		categoryEntity.setCreatedat(DateTimeUtil.format(new Date()));
		categoryEntity.setOwnerid(loginUserId);
		categoryEntity.setIssync("0");
		
		getContentResolver().insert(CategoryEntity.CONTENT_URI, categoryEntity.toContentValues());
		
		categoryId = categoryEntity.getCategoryid();
		categoryName = categoryEntity.getCategoryname();
	}
	
	/**
	 * Inflates one product row and appends it to product_row_layout. Stored values are filled in
	 * when isNew is false, and the price and quantity watchers keep the row amount and the plan
	 * total up to date. A new row opens SelectProductActivity at once.
	 */
	private void genProductLayout(boolean isNew,final DealProductEntity dealProductEntity) {
		final RelativeLayout productMinusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_dealproduct_edit,null);
        
        EditText dealProductId = (EditText)productMinusLayout.findViewById(R.id.dealproductid_edit);
        EditText dealId = (EditText)productMinusLayout.findViewById(R.id.dealid_edit);
        EditText productId = (EditText)productMinusLayout.findViewById(R.id.product_id_edit);
        // mProductName always points at the name view of the row built most recently; the isNew
        // branch below reads its tag.
        mProductName = (TextView)productMinusLayout.findViewById(R.id.product_name_edit);
        TextView productNameLabel = (TextView)productMinusLayout.findViewById(R.id.product_name_label);
        TextView productPriceLabel = (TextView)productMinusLayout.findViewById(R.id.product_price_label);
        final EditText productPrice = (EditText)productMinusLayout.findViewById(R.id.product_price_edit);
        TextView productQuantityLabel = (TextView)productMinusLayout.findViewById(R.id.product_quantity_label);
        final EditText productQuantity = (EditText)productMinusLayout.findViewById(R.id.product_quantity_edit);
        TextView productAmountLabel = (TextView)productMinusLayout.findViewById(R.id.product_amount_label);
        final EditText productAmount = (EditText)productMinusLayout.findViewById(R.id.product_amount_edit);
        
        mProductName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The amount is computed from price and quantity, so the field cannot take focus or input.
        productAmount.setCursorVisible(false);
        productAmount.setFocusable(false);
        productAmount.setFocusableInTouchMode(false);
        
        if(!isNew){
            dealProductId.setText(dealProductEntity.getDealproductid());
            dealId.setText(dealProductEntity.getDealid());
            productId.setText(dealProductEntity.getProductid());
            mProductName.setText(dealProductEntity.getName());
            productPrice.setText(dealProductEntity.getPrice());
            productQuantity.setText(dealProductEntity.getQuantity());
            productAmount.setText(dealProductEntity.getAmount());
        }
        
        // The tag identifies the row in the product picker's result; onActivityResult finds the
        // name view with findViewWithTag. Tags are never reused, so removing a row leaves a gap.
        mProductName.setTag(Integer.valueOf(productTagCount));
        mProductName.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				int pos = ((Integer)v.getTag()).intValue();
				LogUtil.d("xxxxxxxxx", "position :" + pos);
				Intent intent = new Intent(DealEditActivity.this,SelectProductActivity.class);
				intent.putExtra("position", pos);
				startActivityForResult(intent,SELECT_PRODUCT_REQUEST);
			}
        	
        });
        productQuantity.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes amount = quantity × price, with empty text or a lone point as 0, and
				// formats it with "###0.00"; for example quantity 3 and price 2.5 give "7.50".
				// calcAmountplan then refreshes the total.
				BigDecimal quantity;
    			if(s != null && s.length() > 0 && !".".equals(s.toString())){
    				quantity = new BigDecimal(s.toString());
    			}else{
    				quantity = new BigDecimal(0);
    			}
    			
    			EditText productPriceEdit = (EditText)productMinusLayout.findViewById(R.id.product_price_edit);
    			BigDecimal price;
    			if (productPriceEdit.getText() != null && productPriceEdit.getText().length() > 0 && !".".equals(productPriceEdit.getText().toString())) {
    				price = new BigDecimal(productPriceEdit.getText().toString());
    			}else{
    				price = new BigDecimal(0);
    			}

    			Double amount = quantity.multiply(price).doubleValue();
    			DecimalFormat decimalFormat = new DecimalFormat("###0.00");  
		        String amount_str = decimalFormat.format(amount);   
		        
		        EditText productAmountEdit = (EditText)productMinusLayout.findViewById(R.id.product_amount_edit);
		        productAmountEdit.setText(amount_str);
				
				calcAmountplan();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
        });
        
        productPrice.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Same calculation and "###0.00" format as the quantity watcher. The text set by
				// onActivityResult also triggers this watcher.
				BigDecimal price;
    			if (s != null && s.length() > 0 && !".".equals(s.toString())) {
    				price = new BigDecimal(s.toString());
    			} else {
    				price = new BigDecimal(0);
    			}
    			
    			EditText productQuantityEdit = (EditText)productMinusLayout.findViewById(R.id.product_quantity_edit);
    			BigDecimal quantity;
    			if (productQuantityEdit.getText() != null && productQuantityEdit.getText().length() > 0 && !".".equals(productQuantityEdit.getText().toString())) {
    				quantity = new BigDecimal(productQuantityEdit.getText().toString());
    			} else {
    				quantity = new BigDecimal(0);
    			}

    			Double amount = quantity.multiply(price).doubleValue();
		        
		        EditText productAmountEdit = (EditText)productMinusLayout.findViewById(R.id.product_amount_edit);
		        productAmountEdit.setText(new DecimalFormat("###0.00").format(amount));
				
				calcAmountplan();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
        
        ImageView minus = (ImageView)productMinusLayout.findViewById(R.id.product_minus);
        minus.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Removing a row also removes it from the total, which calcAmountplan recomputes
				// from the remaining rows.
				product_row_layout.removeView(productMinusLayout);
				calcAmountplan();
			}
        	
        });
        
        product_row_layout.addView(productMinusLayout);
        // Bumped after the row is added, so the next row gets the next tag, for example 10 then
        // 11.
        productTagCount += 1;
        
        if(isNew){
        	int pos = ((Integer)mProductName.getTag()).intValue();
			LogUtil.d("xxxxxxxxx", "position :" + pos);
			Intent intent = new Intent(DealEditActivity.this,SelectProductActivity.class);
			intent.putExtra("position", pos);
			startActivityForResult(intent,SELECT_PRODUCT_REQUEST);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Takes the picked product back into the row whose name tag equals the returned position.
		// An empty pick removes the row only if it never had a product, which undoes a just-added
		// row.
		switch (requestCode){
		case SELECT_PRODUCT_REQUEST:
			if(resultCode == RESULT_OK){
				String productId = data.getExtras().getString("productId");
				String name = data.getExtras().getString("name");
				String price = data.getExtras().getString("price");
				int position = data.getExtras().getInt("position");	
				TextView nameView = (TextView)product_row_layout.findViewWithTag(position);
				String nameOld = nameView.getText().toString();
				if(StringUtil.isEmpty(name)){
					if(StringUtil.isEmpty(nameOld)){
						RelativeLayout productMinusLayout = (RelativeLayout)nameView.getParent();
						if(productMinusLayout != null){
							product_row_layout.removeView(productMinusLayout);
						}
					}
				}else{
					// Fills name, product id and price (the price watcher recomputes the amount),
					// then focuses the quantity field and forces the soft keyboard open.
					nameView.setText(name);
					EditText productIdEdit = (EditText) ((RelativeLayout)nameView.getParent()).findViewById(R.id.product_id_edit);
					productIdEdit.setText(productId);
					EditText priceEdit = (EditText) ((RelativeLayout)nameView.getParent()).findViewById(R.id.product_price_edit);
					priceEdit.setText(price);
					EditText quantityEdit = (EditText) ((RelativeLayout)nameView.getParent()).findViewById(R.id.product_quantity_edit);
					quantityEdit.setFocusable(true);
					quantityEdit.requestFocus();
					((InputMethodManager) quantityEdit.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.SHOW_FORCED);
				}
			}
			break;

		}
	}

	/**
	 * Supplies company suggestions for the customer field. Each row is shown by its name column,
	 * and typed text is matched anywhere in the name with a LIKE query.
	 */
	public static class AutoCompanyListAdapter extends CursorAdapter
    implements Filterable
{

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
        view.setText(cursor.getString(1));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(1));
    }

    /**
     * The auto-complete inserts the name column into the field when a suggestion is picked.
     */
    @Override
    public String convertToString(Cursor cursor) {
        return cursor.getString(1);
    }

    /**
     * Called by the filter with the typed text. It returns every company row whose name contains
     * the text, using the CONTACT_PROJECTION columns.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor c = mContent
        		.query(CompanyEntity.CONTENT_URI, CONTACT_PROJECTION, "name like ? ",
                		new String[] { "%" + constraint + "%" }, null);
        return c;
    }

}
}
