/*
 * Creates or edits one company record through a form, then writes it to the app's content
 * providers together with its photo, visibility rows, tag links and important-date reminders.
 * onCreate reads the intent action to choose insert or edit mode, builds the form through initUI
 * and, when editing, fills repeatable rows for phones, emails, addresses, websites and dates from
 * the entity's JSON strings. The header save button runs onPaseSaveData, which folds every row
 * back into JSON on the shared entity, then persists according to mode and leaves through
 * wifiAutoSync and viewCompany. Every pause snapshots the entity into shared preferences, and the
 * next resume sets that snapshot back on it, while onCreate clears any snapshot left behind.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.business.TagsBusiness;
import com.ixtavio.android.business.TagsDataBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.ImageUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.SharedPreferenceUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyEditActivity extends ShowLocalPwdBaseActivity {

	private static final String TAG = "CompanyEditActivity";

	/**
	 * mState drives onCreate, the save handler, onPaseSaveData and viewCompany. If the intent
	 * action is neither ACTION_EDIT nor ACTION_INSERT it keeps the int default 0, which equals
	 * STATE_EDIT.
	 */
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;

	/**
	 * Dialog ids given to showDialog and switched on in onCreateDialog. Request codes such as
	 * REMIN_DDATA_REQUEST and PHOTO_PICKED_WITH_DATA belong to onActivityResult instead, so a
	 * request code equal to a dialog id does not clash with it.
	 */
	private static final int DIALOG_MOBILE_CHOICE = 0;
	private static final int DIALOG_EMAIL_CHOICE = 1;
	private static final int DIALOG_ADDRESS_CHOICE = 2;
	private static final int DIALOG_WEBSITE_CHOICE = 4;

	// 回执Result requestCode
	private static final int REMIN_DDATA_REQUEST = 1;

	private static final int DIALOG_MAINDAY_CHOICE = 5;
	private static final int DIALOG_CREATE_CUSTOM = 6;
	private static final int DIALOG_PICK_DATE = 7;
	private static final int DIALOG_MULTIPLE_CHOICE_CURSOR = 8;
	private static final int DIALOG_MULTIPLE_CHOICE_GROUP = 9;
	
	/**
	 * Request codes for the picture pickers started from doPickPhotoAction; onActivityResult tells
	 * the gallery and camera results apart by these values.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 4021;
	private static final int CAMERA_WITH_DATA = 4023;

	private LinearLayout mobile_row_layout;
	/**
	 * Counts every phone row ever added, from JSON or from the plus button, and picks the default
	 * label of the next row. It is never decremented when a row is removed, so after two adds and
	 * one removal the next row still gets the third label 家庭.
	 */
	private int mobileCount = 0;
	/**
	 * Choices shown by the phone-type dialog; the picked text is written onto the row's button and
	 * later saved as phoneType.
	 */
	final CharSequence[] mobileItems = {"工作", "手机", "家庭", "传真", "其他" };
	
	private LinearLayout email_row_layout;
	private int emailCount = 0;
	final CharSequence[] emailItems = {"工作", "个人", "其他" };
	
	private LinearLayout address_row_layout;
	private int addressCount = 0;
	final CharSequence[] addressItems = {"单位", "家庭", "其他" };
	
	private LinearLayout website_row_layout;
	private int websiteCount = 0;
	final CharSequence[] websiteItems = {"工作", "个人", "其他" };
	
	private LinearLayout mainday_row_layout;
	private int maindayCount = 0;
	/**
	 * onPaseSaveData compares each date label against these strings: a match is saved as
	 * mainDayType, any other text as "other". Picking the last item also opens the custom-label
	 * dialog.
	 */
	final CharSequence[] maindayItems = {"付款日", "合同签订日", "产品安装日", "发货日", "其他" };
	
	/**
	 * Each of these holds the button that last opened the shared choice dialog, because one cached
	 * dialog serves every row of a section and its handler must know which row to relabel.
	 */
	private Button currentMobileBtn;
	private Button currentEmailBtn;
	private Button currentAddressBtn;
	private Button currentWebsiteBtn;
	private Button currentMaindayBtn;
	
	/**
	 * The date field that opened the date picker; sDateSetListener writes the formatted date into
	 * it.
	 */
	private EditText currentMaindayValue;
	
	private int mState;
	private Cursor mCursor;
	/**
	 * Working copy shared by the whole screen: loaded from the provider in edit mode, new in
	 * insert mode, filled by onPaseSaveData and onResumeData.
	 */
	private CompanyEntity entity;
	private EditText nameEditText;
	private EditText backgroundEditText;
	private TextView title;
	/**
	 * The company's partyid. In edit mode it comes from the "id" extra; on insert it becomes the
	 * new UUID. It is the where-argument of the edit update and is passed to viewCompany.
	 */
	private String id;
	
	/**
	 * Set once a new picture has been taken or picked; onCreate loads the stored photo only while
	 * it is still false.
	 */
	private boolean hasImage;
	/**
	 * userNames holds the display names listed in the user dialog, with ids and checkAry built in
	 * parallel at the same indexes.
	 */
	private String[] userNames;
	/**
	 * Name as loaded in edit mode; save compares the new name against it to decide on the
	 * cascading rename.
	 */
	private String nameOld;
	/**
	 * Dates as loaded in edit mode; save cancels their alarms, so a date removed here stops
	 * reminding.
	 */
	private String maindayOld = "[]";
	/**
	 * Visibility and owner as loaded in edit mode; cancelling 修改授权 puts them back, as a pause
	 * has already written the picker's choice into the entity.
	 */
	private String visibleToOld, owneridOld;
	
	private ImageView all;
	private ImageView myself;
	private ImageView group;
	private ImageView user;
	private RelativeLayout allLayout;
	private RelativeLayout myselfLayout;
	private RelativeLayout selectedGroupLayout;
	private RelativeLayout selectedUserLayout;
	private LinearLayout whoLayout;
	private TextView selectedGroupView;
	/**
	 * Group id for the NAMEDGROUP choice, set by the group dialog or loaded in edit mode.
	 * saveContactUser writes it as owners, and onPaseSaveData stops early while it is empty.
	 */
	private String groupID;
	
	private LinearLayout ll_visible_desc;
	private LinearLayout ll_visible_content;
	private Button update_visible_btn;
	private TextView visible_text_desc;
	
	
	private String pickDate;
	private RelativeLayout photoView;
	/**
	 * Reused for the photo row on every save; genPhoto fills it just before the insert or update.
	 */
	PhotoEntity photo = new PhotoEntity();
	/**
	 * Newly chosen picture, scaled to 80x80. A non-null value at save time is what makes a photo
	 * row get written.
	 */
	private Bitmap bitMap;
	/**
	 * One of OWNER, EVERYONE, NAMEDGROUP or ADHOCGROUP. It becomes the empty string while the user
	 * reopens the authorization picker, and the save handler then falls back to the entity's own
	 * value.
	 */
	private String visibleTo = "OWNER";
	private TextView selectedUserView;
	/**
	 * Holds display names of the chosen users, not their ids: the user dialog matches its labels
	 * against it and saveContactUser maps each name back through the realname column.
	 */
	private List<String> selectedUserNames = new ArrayList<String>();
	/**
	 * List view of whichever multi-choice dialog was created last; the user and tag dialogs both
	 * assign it, and their OK handlers read the checked positions from it.
	 */
	private ListView lv;
	/**
	 * Id of the logged-in user, looked up by login name at the end of initUI and compared with the
	 * entity's owner in edit mode.
	 */
	private String userid = "";
	private String[] user_from = { "_id", "userid", "realname" };
	/**
	 * Queried in onCreate before initUI, which reads only its row count to decide whether the
	 * visibility choice is shown.
	 */
	private Cursor user_cursor;
	
	private String[] ids;
	private boolean[] checkAry;	
	/**
	 * Initial date of the picker, set to today in onCreate; DatePicker months are zero-based, so
	 * start_Month 0 is January.
	 */
	private int start_Year;
	private int start_Month;
	private int start_Day;
	
	
	private RelativeLayout selectedTagLayout ;
	private TextView selectedTagView;
	private String[] tagNameAry;
	private boolean[] tag_checkAry;
	private static final int DIALOG_MULTIPLE_CHOICE_TAG = 18;
	private static final int DIALOG_NEW_TAGS = 19;
	/**
	 * Names of the chosen tags, loaded from the tag links in edit mode, rewritten by the tag
	 * dialog and persisted by saveTagsData.
	 */
	private List<String> selectedTagNames = new ArrayList<String>();
	/**
	 * Custom dialog title that carries the add-tag button; inflated again each time the tag dialog
	 * is created.
	 */
	private View tag_Dialog_Title_View = null;
	
	/**
	 * updateVisibleFlag flips on each press of update_visible_btn and is true while a non-owner is
	 * changing the authorization.
	 */
	private boolean updateVisibleFlag = false;
	/**
	 * True when the logged-in user is not the owner of the edited company. Save then rewrites the
	 * visibility rows and owner only if updateVisibleFlag is also true.
	 */
	private boolean specialVisibleFlag = false;
	
	/**
	 * Auto-sync preferences read in onCreate, with defaults true for Wi-Fi and false for other
	 * networks; wifiAutoSync picks the network check from the pair.
	 */
	private boolean wifiAutoFlag;
	private SharedPreferences sharedPrefs;
	
	private boolean noWifiAutoFlag;
	/**
	 * Value of the "from" extra; "companylist" makes viewCompany open the view screen even after
	 * an edit.
	 */
	private String sfrom="";
	private Bundle bundle;
	boolean networkStateFlag = false;
	
	/**
	 * Set when a save changed the name and cascaded it; passed on to the next screen as an extra.
	 */
	private boolean isUpdateName;
	/**
	 * Clock icon of the most recently built date row; sDateSetListener reveals the clock of the
	 * row whose date was picked instead.
	 */
	private ImageView mIvClock;
	/**
	 * Hold the alertset and detailId passed to the most recent genMaindayLayout call; each clock
	 * click handler reads its own row's hidden alertset text instead.
	 */
	String stralertset,strdetailId;

	/**
	 * Stores the picked date back into start_Year, start_Month and start_Day, formats it with
	 * updateDisplay and writes it into the field that opened the picker. Having a date makes that
	 * row's reminder clock visible.
	 */
	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			start_Year = year;
			start_Month = monthOfYear;
			start_Day = dayOfMonth;
			/* 在textView上显示日期 */
			pickDate = updateDisplay();
			currentMaindayValue.setText(pickDate);
			((View) currentMaindayValue.getParent()).findViewById(R.id.iv_add_remind).setVisibility(View.VISIBLE);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in a fixed order: user_cursor is queried before initUI because initUI reads
		// its count, and initUI sets userid, which the edit branch needs to compare against the
		// owner.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_edit);
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO,false);
		ContentResolver cr = getContentResolver();
		user_cursor = cr.query(UserEntity.CONTENT_URI, user_from, null, null, null);
		initUI();
		final Intent intent = getIntent();
		bundle = intent.getExtras();
		String action = intent.getAction();
		// The intent action alone decides the mode; both the save button and onPaseSaveData rely
		// on mState staying fixed afterwards.
		if (Intent.ACTION_EDIT.equals(action)) {
			mState = STATE_EDIT;
		} else if (Intent.ACTION_INSERT.equals(action)) {
			mState = STATE_INSERT;
		}
		if(bundle!=null){
			if(bundle.get("from")!=null){
				sfrom = bundle.getString("from");
			}
		}

		// Seeds the date picker with today; the first DIALOG_PICK_DATE creation reads these
		// fields.
		final Calendar c = Calendar.getInstance();
		start_Year = c.get(Calendar.YEAR);
		start_Month = c.get(Calendar.MONTH);
		start_Day = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
		switch (mState) {
		case STATE_EDIT: {
			// Edit mode needs an "id" extra. The company row is looked up by partyid and the
			// cursor's first row becomes the entity.
			id = bundle.get("id").toString();
			mCursor = cr.query(CompanyEntity.CONTENT_URI, null, "partyid"
					+ " = ?", new String[] { id }, null);
			mCursor.moveToFirst();
			entity = new CompanyEntity(mCursor);
			nameEditText.setText(entity.getName());
			nameOld = entity.getName();
			title.setText("修改公司");

			final String phoneJSON = entity.getPhone();
			// Rows are cleared before loading, so the form holds exactly one row per JSON element,
			// each an object with phoneType and phoneText.
			mobile_row_layout.removeAllViews();
			// Each section has its own try block, so malformed JSON in one field still lets the
			// others load. A missing key throws at that element and ends that section's loop,
			// keeping the rows already added.
			try {
				if(!TextUtils.isEmpty(phoneJSON)){
					JSONArray phoneAry = new JSONArray(phoneJSON);
					for (int i = 0; i < phoneAry.length(); i++) {
						JSONObject json = (JSONObject) phoneAry.get(i);						
						genMobileLayout(true,json.getString("phoneType"),json.getString("phoneText"));
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String emailJSON = entity.getEmail();
			email_row_layout.removeAllViews();
			try {
				if(!TextUtils.isEmpty(emailJSON)){
					JSONArray emailAry = new JSONArray(emailJSON);
					for (int i = 0; i < emailAry.length(); i++) {
						JSONObject json = (JSONObject) emailAry.get(i);						
						genEmailLayout(true,json.getString("emailType"),json.getString("emailText"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String addressJSON = entity.getAddress();
			address_row_layout.removeAllViews();
			try {
				if(!TextUtils.isEmpty(addressJSON)){
					JSONArray addressAry = new JSONArray(addressJSON);
					for (int i = 0; i < addressAry.length(); i++) {
						JSONObject json = (JSONObject) addressAry.get(i);
						if(json.getString("addressType") != null && json.getString("addressText") != null){
							genAddressLayout(true,json.getString("addressType"),json.getString("addressText"));
						}						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String website = entity.getWebsites();
			website_row_layout.removeAllViews();
			try {
				if(!TextUtils.isEmpty(website)){
					JSONArray webAry = new JSONArray(website);
					for (int i = 0; i < webAry.length(); i++) {
						JSONObject json = (JSONObject) webAry.get(i);
						genWebsiteLayout(true,json.getString("websitesType"),json.getString("websitesText"));
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final String mainday = entity.getMainDay();
			mainday_row_layout.removeAllViews();
			try {
				if(!TextUtils.isEmpty(mainday)){
					maindayOld = mainday;
					JSONArray maindayAry = new JSONArray(mainday);
					for (int i = 0; i < maindayAry.length(); i++) {
						JSONObject json = (JSONObject) maindayAry.get(i);
						// optString gives an empty string when a date has no reminder, and
						// genMaindayLayout then shows the normal clock icon instead of the pressed
						// one.
						String alertset = json.optString("alertset");
						
						// Dates with empty text are skipped, so no blank date rows are created
						// from stored data.
						if(!TextUtils.isEmpty(json.getString("mainDayText"))){
							genMaindayLayout(true,json.getString("mainDayOtherType"), json.getString("mainDayText"),alertset,json.getString("detailId"));
						}				
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The stored partyface value names the photo row. Its fifth column is Base64-decoded
			// into a bitmap, scaled to 80x80 and set as the face background; nothing is drawn when
			// no row matches.
			if(!hasImage){
				final String partyFace = entity.getPartyface();
				if(!StringUtil.isEmpty(partyFace)){
					Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI, null, "name"
							+ " = ?", new String[] { partyFace }, null);
					if (photoCursor.moveToFirst()) {
						String content = photoCursor.getString(4);
						byte[] data = Base64.decode(content, Base64.DEFAULT);
						
						Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length); 
						icon = ImageUtil.zoomBitmap(icon, 80,80);
						BitmapDrawable bd = new BitmapDrawable(icon);
						
						photoView.setBackgroundDrawable(bd);
					}
					photoCursor.close();
				}
			}
			
			backgroundEditText.setText(entity.getBackground());
			
			// A user who is not the owner sees only a text description of the current visibility,
			// and the picker stays hidden until update_visible_btn is pressed.
			if(!userid.equals(entity.getOwnerid())){
				ll_visible_desc.setVisibility(View.VISIBLE);
				ll_visible_content.setVisibility(View.GONE);
				VisibleBusiness visibleBusiness = new VisibleBusiness(this);
				String sdesc = visibleBusiness.getVisibleDescAll(id, "company", userid, entity.getOwnerid(), entity.getVisibleTo());
				visible_text_desc.setText(sdesc);
				specialVisibleFlag = true;
			}else {
				ll_visible_desc.setVisibility(View.GONE);
				ll_visible_content.setVisibility(View.VISIBLE);
				specialVisibleFlag = false;
			}
			
			// Restores both the visibility value and its check mark; exactly one of the four marks
			// stays visible for the four known values.
			final String visible= entity.getVisibleTo();
			visibleTo = entity.getVisibleTo();
			visibleToOld = visibleTo;
			owneridOld = entity.getOwnerid();
		    if("OWNER".equals(visible)){
			   myself.setVisibility(View.VISIBLE);
			   all.setVisibility(View.GONE);
			   group.setVisibility(View.GONE);
			   user.setVisibility(View.GONE);
		    }else if("EVERYONE".equals(visible)){
			   all.setVisibility(View.VISIBLE);
			   myself.setVisibility(View.GONE);
			   group.setVisibility(View.GONE);
			   user.setVisibility(View.GONE);
		    }else if("NAMEDGROUP".equals(visible)){
		    	group.setVisibility(View.VISIBLE);
		    	myself.setVisibility(View.GONE);
		    	all.setVisibility(View.GONE);
		    	user.setVisibility(View.GONE);
		    	
			   // For a named group, column 3 of the first party-user row for this company is taken
			   // as the groupid. Column 1 of the matching group row is shown as its name and
			   // column 2 is kept in groupID.
			   Cursor companyUserCursor = getContentResolver().query(PartyUserEntity.CONTENT_URI, null, 
		        		"dataId = ?", new String[]{entity.getPartyid()}, null);
			   String owners = "";
			   if(companyUserCursor.moveToFirst()){
				   owners = companyUserCursor.getString(3);
			   }
			   companyUserCursor.close();
			   
			   Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[]{owners}, null);
			   String group = "";
			   if(groupCursor.moveToFirst()){
				   group = groupCursor.getString(1);
				   groupID = groupCursor.getString(2);
			   }
			   groupCursor.close();
			   selectedGroupView.setText(group);
			}else if("ADHOCGROUP".equals(visible)){
			    user.setVisibility(View.VISIBLE);
			    myself.setVisibility(View.GONE);
			    group.setVisibility(View.GONE);
			    all.setVisibility(View.GONE);
			   
			    // Rows owned by the current user are excluded because saveContactUser always adds
			    // one for that user, so the list shows only the chosen others. Each remaining
			    // owner is resolved to a user row whose column 4 is both shown and added to
			    // selectedUserNames.
			    Cursor companyUserCursor = getContentResolver().query(PartyUserEntity.CONTENT_URI, null, 
		        		"dataId = ? and owners <> ?", new String[]{entity.getPartyid(),userid}, null);
			    String user = "";
			   companyUserCursor.moveToFirst();
			   while(!companyUserCursor.isAfterLast()) {
				   String owners = companyUserCursor.getString(3);
				   Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, 
						   "userid = ?", new String[]{owners}, null);
				   if(userCursor.moveToFirst()){
					   user += userCursor.getString(4) + ",";
					   selectedUserNames.add(userCursor.getString(4));
				   }
				   userCursor.close();	
				   companyUserCursor.moveToNext();
			   }
			   companyUserCursor.close();
			   // Drops the trailing comma of the joined list, turning "A,B," into "A,B".
			   if(!StringUtil.isEmpty(user)){
				   user = user.substring(0, user.length() - 1);
			   }
			   selectedUserView.setText(user);
			}
		    
			// Column 2 of each tag link row is both joined for display and kept in selectedTagNames,
			// so the tag dialog opens with those tags checked.
			Cursor tagsDataCursor = getContentResolver().query(TagsDataEntity.CONTENT_URI,
					null, "objid  = ? and objtype = ?",
					new String[] { entity.getPartyid(), "company" }, null);
		    String stagName = "";
		    tagsDataCursor.moveToFirst();
		    while(!tagsDataCursor.isAfterLast()){
		    	stagName += tagsDataCursor.getString(2) + ",";
				selectedTagNames.add(tagsDataCursor.getString(2));
				tagsDataCursor.moveToNext();
		    }
		    tagsDataCursor.close();
		    if(!StringUtil.isEmpty(stagName)){
		    	stagName = stagName.substring(0, stagName.length() - 1);
		    }
		    selectedTagView.setText(stagName);
		    
			break;
		}
		// A new entity and one blank row per section; each gen call also advances its counter, so
		// the next added row gets the second default label.
		case STATE_INSERT: {
			title.setText("新增公司");
			entity = new CompanyEntity();
			mobile_row_layout.removeAllViews();
			genMobileLayout(false,null,null);
			
			email_row_layout.removeAllViews();
			genEmailLayout(false,null,null);
			
			address_row_layout.removeAllViews();
			genAddressLayout(false,null,null);
			
			website_row_layout.removeAllViews();
			genWebsiteLayout(false,null,null);
			
			mainday_row_layout.removeAllViews();
			genMaindayLayout(false,null,null,null,null);
			
			break;
		}
		default: {
			break;
		}
		}
		// Clears any snapshot left by an earlier instance, so the onResume that follows onCreate
		// does not replace the freshly loaded entity with stale values.
		deleteData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// PREF_COMPANY_SAVE is set by onPaseSaveData during every pause. When it is true the
		// entity is rebuilt from the saved strings; right after onCreate it is false because
		// deleteData cleared it.
		boolean isSave = SharedPreferenceUtil.getBoolean(this, Constants.PREF,
				Constants.PREF_COMPANY_SAVE, false);
		if (isSave) {
			onResumeData();
		}
	}

	/**
	 * Finds the views and wires every listener. It also reads the user_cursor field and sets
	 * userid, so it must run after the user query and before the edit-mode load.
	 */
	private void initUI() {
		title = (TextView) findViewById(R.id.header_title);

		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setText("保存");
		right.setBackgroundDrawable(null);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String companyName = nameEditText.getText().toString();
				// An empty name stops the save before anything is written.
				if(TextUtils.isEmpty(companyName)){
					Toast.makeText(getApplicationContext(), "公司不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				
				// visibleTo is empty only after the authorization picker was reopened. A non-owner
				// still in that mode must choose a value; in every other case the entity's stored
				// value is reused.
				if(StringUtil.isEmpty(visibleTo)){
					if(specialVisibleFlag){
						if(updateVisibleFlag){
							Toast.makeText(getApplicationContext(), "请选择授权",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					visibleTo=entity.getVisibleTo();
				}
				// Copies the form into the entity first, because every write below reads the
				// entity rather than the views.
				if(!onPaseSaveData()) return;
				switch (mState) {
				case STATE_EDIT:
					// In edit mode a new picture is stored under partyid + ".zy"; the photo row is
					// updated if one exists for this party and inserted otherwise.
					if (bitMap != null) {
						entity.setPartyface(entity.getPartyid() + ".zy");
						genPhoto();
						
						ContentResolver cr = getContentResolver();
						Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI, null,
								"partyid = ?", new String[] { entity.getPartyid() }, null);
						if (photoCursor.getCount() > 0) {
							getContentResolver().update(PhotoEntity.CONTENT_URI, photo.toContentValues(),
									"partyid = ?", new String[] { entity.getPartyid() });
						} else {
							getContentResolver().insert(PhotoEntity.CONTENT_URI, photo.toContentValues());
						}
					}
					
					// issync is reset to "0" and updatedat stamped on every edit save before the
					// company row is updated by partyid.
					entity.setIssync("0");
					entity.setUpdatedat(DateTimeUtil.format(new Date()));

					getContentResolver().update(CompanyEntity.CONTENT_URI,
							entity.toContentValues(), "partyid"
							+ " = ?", new String[] { id });
					
					//更新contact_user关系表
					if(!specialVisibleFlag){
						saveContactUser();
					}else{
						if(updateVisibleFlag){
							saveContactUser();
						}
					}
					
					saveTagsData();
					// 更新数据库中remind表，先删除原来的clock，再重新创建
					if(!TextUtils.isEmpty(entity.getMainDay()) || !"[]".equals(maindayOld)){
						RemindBusiness remindBusiness = new RemindBusiness(CompanyEditActivity.this);
						remindBusiness.cancelAlarmsForParty(entity.getPartyid(),"company", maindayOld);
						remindBusiness.createAlarmsForParty(entity.getPartyid(),entity.getName(),"company", entity.getMainDay());
					}
					//修改联系表中name
					if(!StringUtil.isEmpty(nameOld) && !entity.getName().equals(nameOld)){
						isUpdateName = true;
						CompanyBusiness companyBusiness = new CompanyBusiness(CompanyEditActivity.this);
						companyBusiness.updateCompanyNameCascade(entity.getName(),entity.getPartyid());
					}
					 // wifiAutoSync ends the screen in both modes, after viewCompany has set a
					 // result or started the view screen.
					 wifiAutoSync();
					break;
				case STATE_INSERT:
					// The new UUID becomes both the entity's partyid and id, which viewCompany
					// later passes on.
					entity.setPartyid(UUIDUtil.getUUID());
					id = entity.getPartyid();
					String date = DateTimeUtil.format(new Date());
					entity.setCreatedat(date);
					entity.setIssync("0");
					// partyface must be set before genPhoto reads it. Without a picture it is
					// cleared to null before the insert. With one, the company row is inserted
					// first and the photo row after it.
					entity.setPartyface(entity.getPartyid() + ".zy");
					if (bitMap != null) {
						getContentResolver().insert(CompanyEntity.CONTENT_URI,
								entity.toContentValues());
						genPhoto();
						getContentResolver().insert(PhotoEntity.CONTENT_URI,
								photo.toContentValues());
					} else {
						entity.setPartyface(null);
						getContentResolver().insert(CompanyEntity.CONTENT_URI,
								entity.toContentValues());
					}
					//设置保存联系人--用户关系
				    saveContactUser();
				    
				    saveTagsData();
				    
					if(!TextUtils.isEmpty(entity.getMainDay())){
						RemindBusiness remindBusiness = new RemindBusiness(CompanyEditActivity.this);
						remindBusiness.createAlarmsForParty(entity.getPartyid(),entity.getName(),"company", entity.getMainDay());
					}
					wifiAutoSync();
					break;
				default:
					break;
				}
			}
		});

		
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		// Leaves without writing to the provider; onPause still takes its snapshot.
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		nameEditText = (EditText) findViewById(R.id.company_edit_name);
		backgroundEditText = (EditText)findViewById(R.id.background);
		
		// Each plus button appends one more blank row to its section with the next default label.
		ImageView mobilePlus = (ImageView) findViewById(R.id.mobile_plus);
		mobilePlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				genMobileLayout(false,null,null);
			}
		});
		
		ImageView emailPlus = (ImageView) findViewById(R.id.email_plus);
		emailPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				genEmailLayout(false,null,null);
			}
		});
		
		ImageView addressPlus = (ImageView) findViewById(R.id.address_plus);
		addressPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				genAddressLayout(false,null,null);
			}
		});
		
		ImageView websitePlus = (ImageView) findViewById(R.id.website_plus);
		websitePlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				genWebsiteLayout(false,null,null);
			}
		});
		
		ImageView maindayPlus = (ImageView) findViewById(R.id.mainday_plus);
		maindayPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				genMaindayLayout(false,null,null,null,null);
			}
		});
		
		
		mobile_row_layout = (LinearLayout) findViewById(R.id.mobile_row_layout);
		
		email_row_layout = (LinearLayout) findViewById(R.id.email_row_layout);		
		
		address_row_layout = (LinearLayout) findViewById(R.id.address_row_layout);
		
		website_row_layout = (LinearLayout) findViewById(R.id.website_row_layout);
		
		mainday_row_layout = (LinearLayout)findViewById(R.id.mainday_row_layout);
		
		photoView = (RelativeLayout)findViewById(R.id.contact_face);
		// Tapping the face area offers the camera or the gallery; the result arrives in
		// onActivityResult.
		photoView.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});
		
		ll_visible_desc = (LinearLayout) findViewById(R.id.visible_desc);
		ll_visible_content = (LinearLayout) findViewById(R.id.visible_content);
		update_visible_btn = (Button) findViewById(R.id.update_visible_btn);
		visible_text_desc = (TextView) findViewById(R.id.visible_text_desc);
		updateVisibleFlag = false;
		// Opening the picker clears both selection texts, hides all marks and empties visibleTo,
		// forcing a fresh choice before save. Closing it hides the picker and puts back the
		// loaded visibleTo and owner.
		update_visible_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(updateVisibleFlag){
					ll_visible_content.setVisibility(View.GONE);
					update_visible_btn.setText("修改授权");
					visibleTo=visibleToOld;
					entity.setOwnerid(owneridOld);
				}else{
					ll_visible_content.setVisibility(View.VISIBLE);
					update_visible_btn.setText("取消修改");
					all.setVisibility(View.GONE);
					myself.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					user.setVisibility(View.GONE);

					selectedGroupView.setText("");
					selectedUserView.setText("");
					visibleTo="";
				}
				updateVisibleFlag = !updateVisibleFlag?true:false;
			}
		});
		
		all = (ImageView) findViewById(R.id.all_selected_img);
		myself = (ImageView) findViewById(R.id.myself_selected_img);
		group = (ImageView) findViewById(R.id.group_selected_img);
		user = (ImageView) findViewById(R.id.user_selected_img);
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		// Each visibility row sets its mark and visibleTo directly and clears the text of the
		// other selection rows.
		allLayout.setOnClickListener(new View.OnClickListener() {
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
		// visibleTo becomes NAMEDGROUP as soon as the row is tapped, even if the dialog is
		// cancelled; onPaseSaveData then stops while groupID is still empty.
		selectedGroupLayout.setOnClickListener(new View.OnClickListener() {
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
		// Likewise sets ADHOCGROUP at once; onPaseSaveData stops while selectedUserNames is empty.
		selectedUserLayout.setOnClickListener(new View.OnClickListener() {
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
		// With only one user in the table the visibility choice is hidden and the record becomes
		// visible to everyone.
		if(user_cursor.getCount()==1){
			whoLayout.setVisibility(View.GONE);
			visibleTo = "EVERYONE";
		}
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		String[] user_from = {"realname", "userid"};
		ContentResolver cr = getContentResolver();
		// A local cursor, separate from the user_cursor field, finds the logged-in user by login
		// name; index 1 is userid in this projection.
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from, "name = ?",new String[]{userName}, null);
		user_cursor.moveToFirst();
		userid = user_cursor.getString(1);
		user_cursor.close();
		selectedTagLayout = (RelativeLayout) findViewById(R.id.rl_company_tag);
		// Opens the tag dialog, whose checks start from selectedTagNames.
		selectedTagLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_MULTIPLE_CHOICE_TAG);
			}
		});
		selectedTagView = (TextView) findViewById(R.id.company_tag_spinner);
	}

	
	/**
	 * Builds one phone row: the label defaults by mobileCount and is replaced by the stored label
	 * when isJSON. Rows have no ids of their own; onPaseSaveData reads them by position in
	 * mobile_row_layout, and the minus icon simply removes its own row.
	 */
	private void genMobileLayout(boolean isJSON,String label,String value){
		final RelativeLayout mobileMinusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_mobilel_edit, null);
			
		final Button label_btn = (Button) mobileMinusLayout.findViewById(R.id.mobile_btn);
		// Defaults by count: 0 工作, 1 手机, 2 家庭, 3 传真, 4 其他, and 工作 again from the sixth row on.
		switch (mobileCount) {
			case 0:
				label_btn.setText("工作");
				break;
			case 1:
				label_btn.setText("手机");
				break;
			case 2:
				label_btn.setText("家庭");
				break;
			case 3:
				label_btn.setText("传真");
					break;
			case 4:
				label_btn.setText("其他");
				break;
			default:
				label_btn.setText("工作");
				break;
		}
		
		if(isJSON){
			label_btn.setText(label);
		}			
		
		label_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				currentMobileBtn = (Button) v;
				showDialog(DIALOG_MOBILE_CHOICE);
			}
		});
		
		final EditText mobileNumber = (EditText) mobileMinusLayout.findViewById(R.id.mobile_edit);
		if(isJSON){
			mobileNumber.setText(value);
		}			
		
		final ImageView minus = (ImageView) mobileMinusLayout.findViewById(R.id.mobile_minus);
		minus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.minus));
		minus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mobile_row_layout.removeView(mobileMinusLayout);
			}
		});
		mobile_row_layout.addView(mobileMinusLayout);
		mobileCount++;
	}
	
	/**
	 * Same pattern as the phone rows, with emailCount choosing 工作, 个人 or 其他 and 工作 from the fourth
	 * row on.
	 */
	private void genEmailLayout(boolean isJSON,String label,String value){
		final RelativeLayout emailMinusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_email_edit, null);
		
		final Button label_btn = (Button) emailMinusLayout.findViewById(R.id.email_btn);
		switch (emailCount) {
			case 0:
				label_btn.setText("工作");
				break;
			case 1:
				label_btn.setText("个人");
				break;
			case 2:
				label_btn.setText("其他");
				break;
			default:
				label_btn.setText("工作");
				break;
		}
		
		if(isJSON){
			label_btn.setText(label);
		}			
		
		label_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				currentEmailBtn = (Button) v;
				showDialog(DIALOG_EMAIL_CHOICE);
			}
		});
		
		final EditText mobileNumber = (EditText) emailMinusLayout.findViewById(R.id.email_edit);
		if(isJSON){
			mobileNumber.setText(value);
		}			
		
		final ImageView minus = (ImageView) emailMinusLayout.findViewById(R.id.email_minus);
		minus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.minus));
		minus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				email_row_layout.removeView(emailMinusLayout);
			}
		});
		email_row_layout.addView(emailMinusLayout);
		emailCount++;
	}
	
	/**
	 * Same pattern for addresses with defaults 单位, 家庭 and 其他.
	 */
	private void genAddressLayout(boolean isJSON,String label,String value){
		final RelativeLayout addressMinusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_address_edit, null);
		
		final Button label_btn = (Button) addressMinusLayout.findViewById(R.id.address_btn);
		switch (addressCount) {
			case 0:
				label_btn.setText("单位");
				break;
			case 1:
				label_btn.setText("家庭");
				break;
			case 2:
				label_btn.setText("其他");
				break;
			default:
				label_btn.setText("单位");
				break;
		}
		
		// A null stored label keeps the default label here, whereas the other sections write the
		// label unconditionally.
		if(isJSON && label_btn!=null && label!=null){
			label_btn.setText(label);
		}		
		
		label_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				currentAddressBtn = (Button) v;
				showDialog(DIALOG_ADDRESS_CHOICE);
			}
		});
		
		final EditText mobileNumber = (EditText) addressMinusLayout.findViewById(R.id.address_edit);
		if(isJSON){
			mobileNumber.setText(value);
		}			
		
		final ImageView minus = (ImageView) addressMinusLayout.findViewById(R.id.address_minus);
		minus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.minus));
		minus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				address_row_layout.removeView(addressMinusLayout);
			}
		});
		address_row_layout.addView(addressMinusLayout);
		addressCount++;
	}

	/**
	 * Same pattern for websites with defaults 工作, 个人 and 其他.
	 */
	private void genWebsiteLayout(boolean isJSON,String label,String value){
		final RelativeLayout websiteMinusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_website_edit, null);
		
		final Button label_btn = (Button) websiteMinusLayout.findViewById(R.id.website_btn);
		switch (websiteCount) {
			case 0:
				label_btn.setText("工作");
				break;
			case 1:
				label_btn.setText("个人");
				break;
			case 2:
				label_btn.setText("其他");
				break;
			default:
				label_btn.setText("工作");
				break;
		}
		
		if(isJSON){
			label_btn.setText(label);
		}			
		
		label_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				currentWebsiteBtn = (Button) v;
				showDialog(DIALOG_WEBSITE_CHOICE);
			}
		});
		
		final EditText mobileNumber = (EditText) websiteMinusLayout.findViewById(R.id.website_edit);
		if(isJSON){
			mobileNumber.setText(value);
		}			
		
		final ImageView minus = (ImageView) websiteMinusLayout.findViewById(R.id.website_minus);
		minus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.minus));
		minus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				website_row_layout.removeView(websiteMinusLayout);
			}
		});
		website_row_layout.addView(websiteMinusLayout);
		websiteCount++;
	}
	
	/**
	 * Builds one date row, which adds a clock icon that opens RemindActivity. The clock shows only
	 * when the row has a date, using the pressed image when the stored alertset is non-empty.
	 * The row's hidden texts keep its alertset and detailId, which the save reads back.
	 */
	private void genMaindayLayout(boolean isJSON,String label,String value,String alertset,String detailId){
		final RelativeLayout maindayMinusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_mainday_edit, null);
		
		final Button label_btn = (Button) maindayMinusLayout.findViewById(R.id.mainday_btn);
		final EditText dateView = (EditText)maindayMinusLayout.findViewById(R.id.mainday_edit);
		stralertset = alertset;
		strdetailId = detailId;
		final TextView tvAlertSet = (TextView) maindayMinusLayout.findViewById(R.id.tv_alertset);
		tvAlertSet.setText(alertset);
		((TextView) maindayMinusLayout.findViewById(R.id.tv_detailid)).setText(detailId);
		mIvClock = (ImageView) maindayMinusLayout.findViewById(R.id.iv_add_remind);
		if (!TextUtils.isEmpty(value)) {
			mIvClock.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(alertset)) {
				mIvClock.setImageResource(R.drawable.common_clock_normal);
			} else {
				mIvClock.setImageResource(R.drawable.common_clock_press);
			}
		} else {
			mIvClock.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(detailId)) {
		}
		mIvClock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = mainday_row_layout.indexOfChild(maindayMinusLayout);
				Intent intent = new Intent(CompanyEditActivity.this, RemindActivity.class);
				Remind remind = new Remind();
				
				// Without an alertset only the row's date goes to RemindActivity. Otherwise
				// frequency, athead and time are read from the JSON into the Remind, and a parse
				// failure leaves the Remind without them. The type is always set to 3.
				if (TextUtils.isEmpty(tvAlertSet.getText().toString())) {
					remind.setDateTime(dateView.getText().toString());
				} else {
					try {
						JSONObject jo = new JSONObject(tvAlertSet.getText().toString());
						remind.setFlateRate(jo.optString("frequency"));
						remind.setTime(jo.optString("athead"));
						remind.setDateTime(jo.optString("time"));
						remind.setType(3);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				remind.setType(3);
				intent.putExtra(Constants.BUNDLE_KEY_REMIND, remind);
				intent.putExtra(Constants.BUNDLE_KEY_REMIND_POSTION, pos);
				startActivityForResult(intent, REMIN_DDATA_REQUEST);
			}
		});
		
		// Defaults: 0 付款日, 1 合同签订日, 2 产品安装日, 3 发货日, and 其他 from the fifth row on.
		switch (maindayCount) {
			case 0:
				label_btn.setText("付款日");
				break;
			case 1:
				label_btn.setText("合同签订日");
				break;
			case 2:
				label_btn.setText("产品安装日");
				break;
			case 3:
				label_btn.setText("发货日");
				break;
			default:
				label_btn.setText("其他");
				break;
		}
		
		if(isJSON){
			label_btn.setText(label);
		}
		
		label_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				currentMaindayBtn = (Button) v;
				showDialog(DIALOG_MAINDAY_CHOICE);
			}
		});
		
		// Tapping the date field records it as the target and shows the shared date picker.
		dateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentMaindayValue = (EditText) v;
				showDialog(DIALOG_PICK_DATE);
			}
		});
		
		if(isJSON){
			dateView.setText(value);
		}
		
		final ImageView minus = (ImageView) maindayMinusLayout.findViewById(R.id.mainday_minus);
		minus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.minus));
		minus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mainday_row_layout.removeView(maindayMinusLayout);
			}
		});
		mainday_row_layout.addView(maindayMinusLayout);
		// Requests a redraw after the row is added.
		mainday_row_layout.invalidate();
		maindayCount++;
	}
	
	/**
	 * showDialog calls this once per id and caches the result until removeDialog, so names, check
	 * states and lv are computed only when a dialog is first created or after it was removed.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {

		case DIALOG_MOBILE_CHOICE:
			dialog = new AlertDialog.Builder(CompanyEditActivity.this).setTitle("选择电话")
			.setSingleChoiceItems(mobileItems, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {  
					dialog.cancel();
					String label = mobileItems[item].toString();
					currentMobileBtn.setText(label);
				}
			}).create();
			return dialog;
		case DIALOG_EMAIL_CHOICE:
			dialog = new AlertDialog.Builder(CompanyEditActivity.this).setTitle("选择Email")
			.setSingleChoiceItems(emailItems, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					String label = emailItems[item].toString();
					currentEmailBtn.setText(label);
				}
			}).create();
			return dialog;
		case DIALOG_ADDRESS_CHOICE:
			dialog = new AlertDialog.Builder(CompanyEditActivity.this).setTitle("选择地址")
			.setSingleChoiceItems(addressItems, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					String label = addressItems[item].toString();
					currentAddressBtn.setText(label);
				}
			}).create();
			return dialog;
		case DIALOG_WEBSITE_CHOICE:
			dialog = new AlertDialog.Builder(CompanyEditActivity.this).setTitle("选择网址")
			.setSingleChoiceItems(websiteItems, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					String label = websiteItems[item].toString();
					currentWebsiteBtn.setText(label);
				}
			}).create();
			return dialog;
			
		case DIALOG_MAINDAY_CHOICE:
			dialog = new AlertDialog.Builder(CompanyEditActivity.this).setTitle("选择重要日期")
			.setSingleChoiceItems(maindayItems, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					String label = maindayItems[item].toString();					
					currentMaindayBtn.setText(label);
					// Choosing the last item keeps 其他 as the label and opens the custom-label
					// dialog; cancelling that dialog leaves 其他 in place.
					if(item == (maindayItems.length -1 )){
						showDialog(DIALOG_CREATE_CUSTOM);
					}
				}
			}).create();
			return dialog;
		case DIALOG_CREATE_CUSTOM:
			final View customDialogView = getLayoutInflater().inflate(
					R.layout.custom_alert_dialog, null);
			final EditText customView = (EditText) customDialogView
					.findViewById(R.id.custom_label_value);

			final AlertDialog setCustomLabelDialog = new AlertDialog.Builder(
					CompanyEditActivity.this).setTitle("自定义重要日期").setView(
					customDialogView).setPositiveButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							currentMaindayBtn.setText(customView.getText().toString());
						}
					}).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			return setCustomLabelDialog;
		case DIALOG_PICK_DATE:
			// The picker opens at the start_ fields, which are today's date when it is first
			// created.
			return new DatePickerDialog(this, sDateSetListener, start_Year, start_Month,
					start_Day);
		case DIALOG_MULTIPLE_CHOICE_CURSOR:
		{
			
			String[] projection = new String[] {"userid", "realname"};
			ContentResolver cr = getContentResolver();
			// Lists every user except the logged-in one; a name is pre-checked when it already
			// appears in selectedUserNames.
			Cursor cursor = cr.query(UserEntity.CONTENT_URI, projection, "name <> ?", new String[]{userName}, null);
			
			userNames = new String[cursor.getCount()];
			ids = new String[cursor.getCount()];
			checkAry = new boolean[cursor.getCount()];

			for(int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				String label = cursor.getString(1);
				userNames[i] = label;
				String userid = cursor.getString(0); 
				ids[i] = userid;
				if(selectedUserNames.size()>0){
					if(selectedUserNames.contains(label)){
						checkAry[i]=true;
					}else{
						checkAry[i]=false;
					}
				}else{
					checkAry[i]=false;
				}
			}
			cursor.close();
			
			
			AlertDialog builder = new AlertDialog.Builder(
					CompanyEditActivity.this)
					.setTitle("请选择人员：")					
					.setMultiChoiceItems(userNames, checkAry, new DialogInterface.OnMultiChoiceClickListener() {						
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
						}
					})
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                	
	                	public void onClick(DialogInterface dialog, int which) {
	                		String s="";
	                		ListView lv = ((AlertDialog) dialog).getListView();
						    // Rebuilds selectedUserNames from the checked positions: with rows A, B and C
						    // and A and C checked it becomes [A, C] and shows "A,C". With nothing
						    // checked a toast appears, selectedUserNames stays empty and the text is left
						    // unchanged.
						    selectedUserNames.removeAll(selectedUserNames);
							for(int i=0;i<userNames.length;i++){
								if(lv.getCheckedItemPositions().get(i)){
									selectedUserNames.add((String) lv.getAdapter().getItem(i));
									s+=lv.getAdapter().getItem(i)+",";
								}
							}
							if(!StringUtil.isEmpty(s)){
								s = s.substring(0, s.length()-1);
								selectedUserView.setText(s);
							}else{
								Toast.makeText(getApplicationContext(), "请选择人员",Toast.LENGTH_SHORT).show();
							}                       	
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	// Cancel removes the cached dialog, so the next open rebuilds it
	                        	// from selectedUserNames.
	                        	removeDialog(DIALOG_MULTIPLE_CHOICE_CURSOR);
	                        }
	                    })
                    .create();
				 lv = builder.getListView();
			return builder;
		}
			
		case DIALOG_MULTIPLE_CHOICE_GROUP:
			String[] group_from = new String[] { "_id", "groupid", "name" };
			ContentResolver cr = getContentResolver();
			// The cursor feeds the dialog's adapter and is not closed here. With the projection
			// _id, groupid, name, index 1 is the groupid kept in groupID and index 2 is the name
			// shown.
			final Cursor group_cursor = cr.query(GroupEntity.CONTENT_URI, group_from, null,null, null);
			AlertDialog groupAlert = new AlertDialog.Builder(CompanyEditActivity.this)
				.setTitle("请选择组：")
				.setSingleChoiceItems(group_cursor,0, "name",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_MULTIPLE_CHOICE_GROUP);
							group_cursor.moveToPosition(whichButton);
							String groupName = group_cursor.getString(2);
							groupID = group_cursor.getString(1);
							
							selectedGroupView.setText(groupName);
						}	
					}).create();
			return groupAlert;
			
			
		/**
		 * 选择标签
		 */
		case DIALOG_MULTIPLE_CHOICE_TAG:
			String[] projection_tag = new String[] {"tagname" };
			ContentResolver cr2 = getContentResolver();
			// Only tags whose objtype is "company" are offered; pre-checks come from
			// selectedTagNames.
			Cursor cursor_tag = cr2.query(TagsEntity.CONTENT_URI, projection_tag, "objtype= ?", new String[]{"company"}, null);
			
			tagNameAry = new String[cursor_tag.getCount()];
			tag_checkAry = new boolean[cursor_tag.getCount()];

			for(int i=0;i<cursor_tag.getCount();i++){
				cursor_tag.moveToPosition(i);
				String label = cursor_tag.getString(0);
				tagNameAry[i] = label;
				if(selectedTagNames.size()>0){
					if(selectedTagNames.contains(label)){
						tag_checkAry[i]=true;
					}else{
						tag_checkAry[i]=false;
					}
				}else{
					tag_checkAry[i]=false;
				}
			}
			cursor_tag.close();
			
			tag_Dialog_Title_View = getLayoutInflater().inflate(R.layout.tag_dialog_title,null);
			AlertDialog builder_tag = new AlertDialog.Builder(CompanyEditActivity.this)
					.setTitle("请选择标签：")
					.setCustomTitle(tag_Dialog_Title_View)
					.setMultiChoiceItems(tagNameAry, tag_checkAry, new DialogInterface.OnMultiChoiceClickListener() {						
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
						}
					})
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                	
	                	public void onClick(DialogInterface dialog, int which) {
	                		String s="";
	                		ListView lv = ((AlertDialog) dialog).getListView();
	                		// Same rebuild as the user dialog, filling selectedTagNames and the tag
	                		// text from the checked positions of lv.
	                		selectedTagNames.removeAll(selectedTagNames);
							for(int i=0;i<tagNameAry.length;i++){
								if(lv.getCheckedItemPositions().get(i)){
									selectedTagNames.add((String) lv.getAdapter().getItem(i));
									s+=lv.getAdapter().getItem(i)+",";
								}
							}
							if(!StringUtil.isEmpty(s)){
								s = s.substring(0, s.length()-1);
							    selectedTagView.setText(s);
							}else{
								Toast.makeText(getApplicationContext(), "请选择标签",Toast.LENGTH_SHORT).show();
							}						
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	removeDialog(DIALOG_MULTIPLE_CHOICE_TAG);
	                        }
	                    }).create();
				 lv = builder_tag.getListView();
				 
				 // The add button in the custom title removes the cached tag dialog before opening
				 // the new-tag dialog, so the tag list is rebuilt when it returns.
				 ImageButton tagAddIV = (ImageButton) tag_Dialog_Title_View.findViewById(R.id.addtag_btn);
				 tagAddIV.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						
						removeDialog(DIALOG_MULTIPLE_CHOICE_TAG);
						showDialog(DIALOG_NEW_TAGS);
					}
				});
		        return builder_tag;
				 
		case DIALOG_NEW_TAGS:
			final View customDialogView_Tags = getLayoutInflater().inflate(
					R.layout.custom_alert_dialog, null);
			final EditText customView_Tags = (EditText) customDialogView_Tags
					.findViewById(R.id.custom_label_value);

			final AlertDialog setCustomLabelDialog_Tags = new AlertDialog.Builder(
					CompanyEditActivity.this).setTitle("请输入新标签").setView(
							customDialogView_Tags).setPositiveButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// An empty name only shows a toast; otherwise the tag is stored and
							// the tag dialog, already removed, is created afresh and includes it.
							if(StringUtil.isEmpty(customView_Tags.getText().toString())){
								Toast.makeText(getApplicationContext(), "请输入新标签名称", Toast.LENGTH_SHORT).show();
							}else{
								saveTags(customView_Tags.getText().toString(),"company");
								showDialog(DIALOG_MULTIPLE_CHOICE_TAG);
							}
						}
					}).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			return setCustomLabelDialog_Tags;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	
	/**
	 * 保存标签至数据库中
	 * 类型不存在才保存
	 */
	private void saveTags(String tagname,String objtype){
		// The tag is inserted only when TagsBusiness reports no tag with that name and objtype, so
		// a duplicate name adds nothing.
		TagsBusiness tb = new TagsBusiness(this);
		boolean isExist = tb.isExist(tagname, objtype);
		if(!isExist){
			TagsEntity tagsEntity = new TagsEntity();
			tagsEntity.setTagsid(UUIDUtil.getUUID());
			tagsEntity.setTagname(tagname);
			tagsEntity.setObjtype(objtype);
			tagsEntity.setCreatedate(DateTimeUtil.format(new Date()));
			
			getContentResolver().insert(TagsEntity.CONTENT_URI, tagsEntity.toContentValues());
		}
	}
	
	private String userName;
	
	/**
	 * 判断网络自动同步
	 */
	private void wifiAutoSync(){
		//网络自动同步
		if(!wifiAutoFlag && !noWifiAutoFlag){//根据配置，不做自动同步
			viewCompany(id);
			finish();
		}else{			
			if(wifiAutoFlag && noWifiAutoFlag){//Wi-Fi or 2G/3G,都上传
				 networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
			}else if(wifiAutoFlag && !noWifiAutoFlag){//仅Wi-Fi
				 networkStateFlag = NetworkStateUtil.checkWifi(getApplicationContext());
			}else if(!wifiAutoFlag && noWifiAutoFlag){//仅2G/3G
				networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
			}else{
				 networkStateFlag = false;
			}
			if(networkStateFlag){//网络状态是否符合上传要求
				viewCompany(id);
				finish();
			}else{
				viewCompany(id);
				finish();
			}
		}
	}
	
	
	/**
	 * 查看Company
	 * 
	 * @param id
	 */
	private void viewCompany(String id) {
		// After an edit started from anywhere but the company list, the result goes back to the
		// caller through setResult. After an insert, or an edit from the list, a view intent for
		// the company id is started instead.
		if (mState != STATE_INSERT && !sfrom.equals("companylist")) {
			
			Intent i = new Intent();
			i.putExtra("from", "companyedit");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			setResult(RESULT_OK, i);
		}else{		
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(CompanyEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
			i.putExtra("id", id);
			i.putExtra("from", "companyedit");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			startActivity(i);
		}
	}
	
	private void doPickPhotoAction() {		
		// Shows a two-item chooser in a light theme; the camera option needs an SD card and
		// otherwise only shows a toast.
		final Context dialogContext = new ContextThemeWrapper(
				this, android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "相册";
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						switch (which) {
						case 0:
							if(SDCardUtil.isHasSdcard()){
								IntentUtil.cameraPhoto(CompanyEditActivity.this, CAMERA_WITH_DATA);
							}else{
								Toast.makeText(CompanyEditActivity.this, "SDCard不存在,相机功能暂时无法使用", Toast.LENGTH_SHORT).show();
							}							
							break;
						case 1:
							IntentUtil.pickPhotoFromGallery(CompanyEditActivity.this, PHOTO_PICKED_WITH_DATA);
							break;
						default:
							break;
						}
					}
				});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REMIN_DDATA_REQUEST:
			// 回传Remind的日期
			if (resultCode == RESULT_OK) {
				// RemindActivity returns the alert JSON and the row position; the row at that
				// index gets its clock image and its hidden alertset text updated, and an empty
				// result clears both.
				final String alertSet = data.getExtras().getString("alertSet");
				final int position = data.getExtras().getInt("position");
				
				View maindayMinusLayout = mainday_row_layout.getChildAt(position);
				ImageView iv = (ImageView)maindayMinusLayout.findViewById(R.id.iv_add_remind);
				TextView tvAlertSet = (TextView)maindayMinusLayout.findViewById(R.id.tv_alertset);
				
				if (TextUtils.isEmpty(alertSet)) {
					iv.setImageResource(R.drawable.common_clock_normal);
					tvAlertSet.setText("");
				} else {
					iv.setImageResource(R.drawable.common_clock_press);
					tvAlertSet.setText(alertSet);
				}
				
				// Snapshots the form right away so the new alertset is part of the saved state.
				onPaseSaveData();
			} 
			break;

		case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
			if (resultCode == RESULT_OK) {
				final Uri selectedImageUri = data.getData();

				if (selectedImageUri != null) {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and the
						// bitmap is scaled to 80x80 straight after decoding.
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						InputStream in = getContentResolver().openInputStream(selectedImageUri);
						Bitmap picked = BitmapFactory.decodeStream(in, null, opt);
						in.close();
						// Any previous picture is recycled once the new one is decoded, to release
						// its pixel memory; one that can't be opened or decoded keeps it.
						if (picked != null) {
							if (bitMap != null && !bitMap.isRecycled()) {
								bitMap.recycle();
								System.gc();
							}
							bitMap = ImageUtil.zoomBitmap(picked, 80, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					BitmapDrawable bd = new BitmapDrawable(bitMap);
					photoView.setBackgroundDrawable(bd);
					
					hasImage = true;
				}
			}
			break;
			
		case CAMERA_WITH_DATA:// 照相机程序返回的
			if (resultCode == RESULT_OK) {
				// The camera result carries no URI here; the picture is read from
				// IntentUtil.cameraUri instead, and a toast appears when that is null, keeping the
				// previous picture, which is recycled only once the new one is decoded.
				final Uri selectedImageUri = IntentUtil.cameraUri;

				if (selectedImageUri != null) {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						InputStream in = getContentResolver().openInputStream(selectedImageUri);
						Bitmap picked = BitmapFactory.decodeStream(in, null, opt);
						in.close();
						if (picked != null) {
							if (bitMap != null && !bitMap.isRecycled()) {
								bitMap.recycle();
								System.gc();
							}
							bitMap = ImageUtil.zoomBitmap(picked, 80, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					BitmapDrawable bd = new BitmapDrawable(bitMap);
					photoView.setBackgroundDrawable(bd);
					hasImage = true;
				}else{
					Toast.makeText(this, "相机功能异常，无法得到图片路径", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fills the shared photo from the entity's partyid and partyface and the current bitmap
	 * encoded as Base64 text; callers set partyface before calling it.
	 */
	private void genPhoto() {		
		photo.setPartyId(entity.getPartyid());
		photo.setName(entity.getPartyface());				

		byte[] newly = Base64.encode(ImageUtil.Bitmap2Bytes(bitMap), Base64.DEFAULT);
		photo.setContent(new String(newly));
		photo.setPhotoUpdateDate(DateTimeUtil.format(new Date()));
	}
	
	// 更新日期显示
	private String updateDisplay() {
		// Adds one to the zero-based month and pads it to two digits, so month index 0 gives "01"
		// and 9 gives "10"; the day goes through DateTimeUtil.pad and parts are joined as
		// year-month-day.
		String sMonth;
		if ((start_Month + 1) < 10) {
			sMonth = "0" + String.valueOf(start_Month + 1);
		} else {
			sMonth = String.valueOf(start_Month + 1);
		}
		return (new StringBuffer().append(start_Year).append("-").append(sMonth).append("-").append(DateTimeUtil.pad(start_Day))).toString();
	}
	
	
	/**
	 * Deletes every party-user row of this company, then writes new ones from the entity's
	 * visibleTo: "ALL" for EVERYONE, the owner id for OWNER, groupID for NAMEDGROUP, and for
	 * ADHOCGROUP one row per chosen user plus one for the current user.
	 */
	private void saveContactUser(){
		getContentResolver().delete(PartyUserEntity.CONTENT_URI,
				"dataId = ?", 
				new String[]{entity.getPartyid()});
		PartyUserEntity partyUser = new PartyUserEntity();				
		final String visb = entity.getVisibleTo();
        if("EVERYONE".equals(visb)){
		   partyUser.setAuthId(UUIDUtil.getUUID());
		   partyUser.setDataId(entity.getPartyid());
		   partyUser.setOwners("ALL");
		   partyUser.setVisibleto("EVERYONE");
		   getContentResolver().insert(PartyUserEntity.CONTENT_URI, partyUser.toContentValues());
		}else if("OWNER".equals(visb)){
		   partyUser.setAuthId(UUIDUtil.getUUID());
		   partyUser.setDataId(entity.getPartyid());
		   partyUser.setOwners(entity.getOwnerid());
		   partyUser.setVisibleto("OWNER");
		   getContentResolver().insert(PartyUserEntity.CONTENT_URI, partyUser.toContentValues());
	    }else if("NAMEDGROUP".equals(visb)){
		   partyUser.setAuthId(UUIDUtil.getUUID());
		   partyUser.setDataId(entity.getPartyid());
		   partyUser.setOwners(groupID);
		   partyUser.setVisibleto("NAMEDGROUP");
		   getContentResolver().insert(PartyUserEntity.CONTENT_URI, partyUser.toContentValues());
	    }else if("ADHOCGROUP".equals(visb)){
		    // One PartyUserEntity is reused with a fresh authId for each user. Each chosen name is
		    // matched on realname and column 6 of that row becomes owners; an unmatched name is
		    // written with an empty owners value.
		    for(int i=0;i<selectedUserNames.size();i++){
			   partyUser.setAuthId(UUIDUtil.getUUID());
			   partyUser.setDataId(entity.getPartyid());
			   partyUser.setVisibleto("ADHOCGROUP");
			   String id = selectedUserNames.get(i);
			   String onwerid = "";
			   Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null,
		        		"realname = ?", new String[]{id}, null);
			   if(userCursor.moveToFirst()){
				   onwerid = userCursor.getString(6);
			   }
			   userCursor.close();
			   partyUser.setOwners(onwerid);
			   getContentResolver().insert(PartyUserEntity.CONTENT_URI, partyUser.toContentValues());
		    }
		    
		    // The current user is always added to an ad hoc group, which is why the edit-mode load
		    // leaves that row out.
		    PartyUserEntity singletaskUser = new PartyUserEntity();
		    singletaskUser.setAuthId(UUIDUtil.getUUID());
		    singletaskUser.setDataId(entity.getPartyid());
		   	singletaskUser.setOwners(userid);
		   	singletaskUser.setVisibleto("ADHOCGROUP");
		   	getContentResolver().insert(PartyUserEntity.CONTENT_URI, singletaskUser.toContentValues());
	    }
	}

	
	/**
	 * 保存tags_data
	 */
	private void saveTagsData(){
		
		// First removes every existing link of this company through TagsDataBusiness, then inserts
		// one link per name in selectedTagNames, so the stored links match the dialog's selection
		// exactly.
		Cursor tagsDataCursor = getContentResolver().query(TagsDataEntity.CONTENT_URI,
				null, "objid  = ? and objtype = ?", 
				new String[]{entity.getPartyid(),"company"}, null);

		TagsDataBusiness tb = new TagsDataBusiness(this);
		tagsDataCursor.moveToFirst();
		while(!tagsDataCursor.isAfterLast()){
			TagsDataEntity tagsData = new TagsDataEntity(tagsDataCursor);
			tb.deleteTagsDataForObj(tagsData.getTagname(),tagsData.getObjid(),tagsData.getObjtype());
			tagsDataCursor.moveToNext();
		}
		tagsDataCursor.close();
		
		TagsDataEntity tagsData = new TagsDataEntity();
		for(int i=0;i<selectedTagNames.size();i++){
			String tagname = selectedTagNames.get(i);
			tagsData.setObjid(entity.getPartyid());
			tagsData.setObjtype("company");
			tagsData.setTagname(tagname);
			tagsData.setTagsdataid(UUIDUtil.getUUID());
			LogUtil.d(TAG, "dialog选中tagname："+tagname);
			
			getContentResolver().insert(TagsDataEntity.CONTENT_URI, tagsData.toContentValues());		
		
			//更新tags表中数据
			Cursor tagsCursor = null;
			try {
				// Each chosen tag also gets its updatedate stamped. Any exception here is printed
				// and the loop goes on with the next tag.
				tagsCursor = getContentResolver().query(TagsEntity.CONTENT_URI,
										null,
										"tagname  = ? and objtype = ?", 
										new String[]{tagname,"company"}, null);
				if(tagsCursor != null ){
					tagsCursor.moveToFirst();
					TagsEntity tagsEntity = new TagsEntity(tagsCursor);
					tagsEntity.setUpdatedate(DateTimeUtil.format(new Date()));
					getContentResolver().update(TagsEntity.CONTENT_URI,
										tagsEntity.toContentValues(), 
										"tagname  = ? and objtype = ?", 
										new String[]{tagname,"company"});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(tagsCursor != null){
					tagsCursor.close();
				}
			}					
			
		}
	}
	
	/**
	 * Copies all form rows into the entity and snapshots it into preferences; called on save,
	 * after a reminder result and on every pause.
	 */
	private boolean onPaseSaveData(){
		final String companyName = nameEditText.getText().toString();	
		entity.setPartytype("company");//contact分为联系人和公司两种
		entity.setName(companyName);
		// The sort key is the pinyin of the name as computed by HanziToPinyin.
		entity.setSortKey(HanziToPinyin.getPinYin(nameEditText.getText().toString()));
		
		JSONArray phoneAry = new JSONArray();		
		for(int i=0;i<mobile_row_layout.getChildCount();i++){
			
			final RelativeLayout mobileMinusLayout = (RelativeLayout) mobile_row_layout.getChildAt(i);
			final Button label = (Button) mobileMinusLayout.findViewById(R.id.mobile_btn);		
			final EditText value = (EditText) mobileMinusLayout.findViewById(R.id.mobile_edit);
			
			// Rows with empty text are skipped. A section with all rows empty or removed is
			// written to the entity as an empty string.
			if(!StringUtil.isEmpty(value.getText().toString())){
				JSONObject phone = new JSONObject();
				try {
					phone.put("phoneType", label.getText().toString());
					phone.put("phoneText", value.getText().toString());
					phoneAry.put(phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}						
		}
		entity.setPhone(phoneAry.length()>0 ? phoneAry.toString() : "");
		
		JSONArray emailAry = new JSONArray();		
		for(int i=0;i<email_row_layout.getChildCount();i++){
			
			final RelativeLayout emailMinusLayout = (RelativeLayout) email_row_layout.getChildAt(i);
			final Button label = (Button) emailMinusLayout.findViewById(R.id.email_btn);		
			final EditText value = (EditText) emailMinusLayout.findViewById(R.id.email_edit);
			
			if(!StringUtil.isEmpty(value.getText().toString())){
				JSONObject email = new JSONObject();
				try {
					email.put("emailType", label.getText().toString());
					email.put("emailText", value.getText().toString());
					emailAry.put(email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}						
		}
		entity.setEmail(emailAry.length()>0 ? emailAry.toString() : "");
		
		JSONArray addressAry = new JSONArray();		
		for(int i=0;i<address_row_layout.getChildCount();i++){
			
			final RelativeLayout addressMinusLayout = (RelativeLayout) address_row_layout.getChildAt(i);
			final Button label = (Button) addressMinusLayout.findViewById(R.id.address_btn);		
			final EditText value = (EditText) addressMinusLayout.findViewById(R.id.address_edit);
			
			if(!StringUtil.isEmpty(value.getText().toString())){
				JSONObject address = new JSONObject();
				try {
					address.put("addressType", label.getText().toString());
					address.put("addressText", value.getText().toString());
					// Each address also carries empty province, city and zip keys.
					address.put("province", "");
					address.put("city", "");
					address.put("zip", "");
					addressAry.put(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}						
		}
		entity.setAddress(addressAry.length()>0 ? addressAry.toString() : "");
		
		JSONArray websiteAry = new JSONArray();		
		for(int i=0;i<website_row_layout.getChildCount();i++){
			
			final RelativeLayout websiteMinusLayout = (RelativeLayout) website_row_layout.getChildAt(i);
			final Button label = (Button) websiteMinusLayout.findViewById(R.id.website_btn);		
			final EditText value = (EditText) websiteMinusLayout.findViewById(R.id.website_edit);
			
			if(!StringUtil.isEmpty(value.getText().toString())){
				JSONObject website = new JSONObject();
				try {
					website.put("websitesType", label.getText().toString());
					website.put("websitesText", value.getText().toString());
					websiteAry.put(website);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}						
		}
		entity.setWebsites(websiteAry.length()>0 ? websiteAry.toString() : "");
		
		JSONArray maindayAry = new JSONArray();		
		for(int i=0;i<mainday_row_layout.getChildCount();i++){			
			final RelativeLayout maindayMinusLayout = (RelativeLayout) mainday_row_layout.getChildAt(i);
			
			final Button labelView = (Button) maindayMinusLayout.findViewById(R.id.mainday_btn);		
			final EditText value = (EditText) maindayMinusLayout.findViewById(R.id.mainday_edit);
			final TextView tvAlertSet = (TextView)maindayMinusLayout.findViewById(R.id.tv_alertset);
			final TextView tvDetailId = (TextView)maindayMinusLayout.findViewById(R.id.tv_detailid);

						
			if(!StringUtil.isEmpty(value.getText().toString())){
				JSONObject mainday = new JSONObject();
				try {
					boolean isExist = false;
					
					final String label = labelView.getText().toString();
					mainday.put("mainDayText", value.getText().toString());
					
					// A label found in maindayItems is stored as both mainDayType and
					// mainDayOtherType; a custom label such as one typed in the custom dialog
					// gives mainDayType "other" and keeps the text in mainDayOtherType.
					for(int j =0;j<maindayItems.length;j++){
						final String item = (String)maindayItems[j];
						if(item.equals(label)){
							isExist = true;
							mainday.put("mainDayType", label);
							mainday.put("mainDayOtherType", label);
							break;
						}
					}
					
					if(!isExist){
						mainday.put("mainDayType", "other");
						mainday.put("mainDayOtherType", label);
					}
					
					final String alertSet = tvAlertSet.getText().toString();
					if(!TextUtils.isEmpty(alertSet)){
						mainday.put("alertset", alertSet);
					}
					
					final String detailId = tvDetailId.getText().toString();
					if(!TextUtils.isEmpty(detailId)){
						mainday.put("detailId", detailId);
					}else{
						// Without a detailId in the row's hidden text a new UUID is generated, so
						// each call gives such a date a different id.
						mainday.put("detailId", UUIDUtil.getUUID());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				maindayAry.put(mainday);
			}						
		}
		entity.setMainDay(maindayAry.length()>0 ? maindayAry.toString() : "");
		
		entity.setBackground(backgroundEditText.getText().toString());
		// A missing group or user choice returns false before the owner and the snapshot are
		// written, which stops the save.
		if(visibleTo.equals("NAMEDGROUP")){
			if(StringUtil.isEmpty(groupID)){
				Toast.makeText(getApplicationContext(), "请选择组",Toast.LENGTH_SHORT).show();
				return false;
			}
		}else if(visibleTo.equals("ADHOCGROUP")){
			if(selectedUserNames.isEmpty()){
				Toast.makeText(getApplicationContext(), "请选择人员",Toast.LENGTH_SHORT).show();
				return false;
			}
		}		
		
		entity.setVisibleTo(visibleTo);
		// On insert the current user becomes owner. On edit only an OWNER choice changes the
		// owner: always for the owner, and for a non-owner only while the authorization is being
		// changed.
		if(mState == STATE_INSERT){//新加
			entity.setOwnerid(userid);
		}else{//修改
			if(visibleTo.equals("OWNER")){
				if(specialVisibleFlag){
					if(updateVisibleFlag){
						entity.setOwnerid(userid);
					}
				}else{
					entity.setOwnerid(userid);
				}
			}
		}
		
		// partyid is still null for a new record that has not been saved yet, so no id is written
		// then.
		if(entity.getPartyid()!=null){
			SharedPreferenceUtil.putString(Constants.PREF, this,
					Constants.PREF_COMPANY_PARTY_ID, entity
							.getPartyid());
		}
		
		SharedPreferenceUtil.putBoolean(this, Constants.PREF,
				Constants.PREF_COMPANY_SAVE, true);
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_PARTY_TYPE, entity
						.getPartytype());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_NAME, entity
						.getName());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_SORT_KEY, entity
						.getSortKey());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_PHONE, entity
						.getPhone());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_ADDRESS, entity
						.getAddress());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_WEB_SITES, entity
						.getWebsites());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_MAINDAY, entity
						.getMainDay());
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_BACKGROUND, entity
						.getBackground());
		
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_VISIBLETO, entity
							.getVisibleTo());
		
		SharedPreferenceUtil.putString(Constants.PREF, this,
				Constants.PREF_COMPANY_OWNER_ID, entity
				.getOwnerid());
		return true;
	}
	
	/**
	 * Sets the fields stored by onPaseSaveData back on the loaded entity; its other fields stay.
	 */
	public void onResumeData() {
		CompanyEntity ce = entity;
		ce.setPartyid(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_PARTY_ID, null));
		ce.setPartytype(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_PARTY_TYPE, null));
		ce.setName(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_NAME, null));
		ce.setSortKey(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_SORT_KEY, null));
		ce.setPhone(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_PHONE, null));
		ce.setAddress(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_ADDRESS, null));
		ce.setWebsites(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_WEB_SITES, null));
		ce.setMainDay(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_MAINDAY, null));
		ce.setBackground(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_BACKGROUND, null));
		
		ce.setVisibleTo(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_VISIBLETO, null));
		ce.setOwnerid(SharedPreferenceUtil.getString(this, Constants.PREF, 
				Constants.PREF_COMPANY_OWNER_ID, null));
		
		entity = ce;
	}
	
	/**
	 * Clears the flag and every snapshot key that onPaseSaveData writes.
	 */
	public void deleteData() {
		SharedPreferenceUtil.putBoolean(this, Constants.PREF,
				Constants.PREF_COMPANY_SAVE, false);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_PARTY_ID);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_PARTY_TYPE);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_NAME);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_SORT_KEY);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_PHONE);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_ADDRESS);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_WEB_SITES);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_MAINDAY);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_BACKGROUND);
		
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_VISIBLETO);
		SharedPreferenceUtil.remove(this, Constants.PREF,
				Constants.PREF_COMPANY_OWNER_ID);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Snapshots the form on every pause, so the next onResume will set the entity back from
		// preferences.
		onPaseSaveData();
		MobclickAgent.onPause(this);
	}
}
