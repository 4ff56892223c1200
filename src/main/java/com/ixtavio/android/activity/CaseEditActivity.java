/*
 * Creates or edits a case record in local content providers, together with its category, its
 * visibility rows, its tag rows and, when editing, its closed status. onCreate picks insert or
 * edit mode from the intent and, in edit mode, loads the stored case, its visibility rows and its
 * tag rows into the form and into shared fields. Listeners wired in initUI update those same
 * fields: visibleTo, groupID, selectedUserNames, selectedTagNames, categoryId and categoryName.
 * The save button validates them and calls save() or update(). Each of these writes the case row,
 * rewrites the case-user and tag rows from the shared fields, and ends in wifiAutoSync, which
 * moves on to the view screen or returns a result and finishes. The dialogs built in
 * onCreateDialog are keyed by integer id and supply the category, group, people and tag choices.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.business.CaseBusiness;
import com.ixtavio.android.business.TagsBusiness;
import com.ixtavio.android.business.TagsDataBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaseEditActivity extends ShowLocalPwdBaseActivity {

	/**
	 * Dialog ids passed to showDialog, removeDialog and dismissDialog and switched on in
	 * onCreateDialog; every constant must differ from the others for the switch to pick the right
	 * dialog.
	 */
	private static final int DIALOG_CHOICE_CATEGORY = 3;

	private static final String TAG = "CaseEditActivity";

	private static final int DIALOG_NEW_CATEGORY = 13;

	private static final int DIALOG_MULTIPLE_CHOICE_GROUP = 9;

	private static final int DIALOG_MULTIPLE_CHOICE_CURSOR = 8;

	private static final int DIALOG_NEW_TAGS = 19;

	private static final int DIALOG_MULTIPLE_CHOICE_TAG = 18;

	TextView title;

	private EditText name;

	private EditText backgroundView;

	private TextView categorySpinner;

	/**
	 * Case being written: built from the provider row in edit mode and empty in insert mode; save
	 * and update copy the form into it before writing, and saveCaseUser and saveTagsData read its
	 * id and visibility afterwards.
	 */
	private CaseEntity entity;

	/**
	 * Both category fields start empty and stay empty in insert mode until a dialog row is picked,
	 * so a new case saved without choosing keeps an empty type even though the label shows the
	 * none text. Picking the first dialog row stores id "00".
	 */
	private String categoryName = "";

	private String categoryId = "";

	private Cursor mCursor;

	/**
	 * Check-mark images for the four visibility options; each listener shows exactly one and hides
	 * the other three, mirroring visibleTo.
	 */
	private ImageView all;

	private ImageView myself;

	private ImageView group;

	private ImageView user;

	private Bundle bundle;

	/**
	 * Either STATE_EDIT or STATE_INSERT, fixed in onCreate; the save button uses it to choose
	 * update() or save().
	 */
	private int mState;

	private static final int STATE_EDIT = 0;

	private static final int STATE_INSERT = 1;

	private RelativeLayout allLayout;

	private RelativeLayout myselfLayout;

	private RelativeLayout selectedGroupLayout;

	private RelativeLayout selectedUserLayout;

	private TextView selectedUserView;

	private TextView selectedGroupView;

	private LinearLayout whoLayout;

	private RadioButton closeBtn;

	/**
	 * Holds OWNER, EVERYONE, NAMEDGROUP or ADHOCGROUP, or an empty string while a non-owner is
	 * re-choosing visibility. It starts as OWNER, initUI switches it to EVERYONE when only one
	 * user row exists, and edit mode then overwrites it with the stored value.
	 */
	private String visibleTo = "OWNER";

	private LinearLayout closeLayout;

	private EditText closeNoteView;

	private RadioGroup radioGroup;

	private SharedPreferences sharedPrefs;

	private String userName;

	/**
	 * All users, queried in onCreate before initUI runs; initUI only reads its row count, to hide
	 * the visibility section when there is a single user.
	 */
	private Cursor user_cursor;
	private String[] userNames;

	/**
	 * ids and userNames are filled side by side, so the same index gives a user's id and display
	 * name in the people dialog.
	 */
	private String[] ids;
	/**
	 * Parallel to userNames and ids: checkAry[i] is the initial tick for userNames[i] in the
	 * people dialog.
	 */
	private boolean[] checkAry;

	/**
	 * Real names of the people chosen for ADHOCGROUP visibility, never including the logged-in
	 * user; saveCaseUser turns each name back into a user id by a realname lookup.
	 */
	private List<String> selectedUserNames = new ArrayList<String>();

	private ListView lv;
	/**
	 * Id of the logged-in user, read in initUI from the stored username. It becomes the owner of
	 * new cases and categories and decides in onCreate whether the current user owns the edited
	 * case.
	 */
	private String userid = "";

	/**
	 * Case id: taken from the "id" extra in edit mode and set to a fresh UUID in save(); viewCase
	 * forwards it to the next screen.
	 */
	private String rid;

	private String[] user_from = { "_id",
			"userid",
			"realname",

	};

	/**
	 * Group id for NAMEDGROUP visibility; it stays null until loaded in onCreate or picked in the
	 * group dialog, and the save button rejects NAMEDGROUP while it is empty.
	 */
	private String groupID;
	
	private RelativeLayout selectedTagLayout;
	
	private TextView selectedTagView;
	
	
	/**
	 * Tag names currently chosen for the case; saveTagsData writes one tag row per entry.
	 */
	private List<String> selectedTagNames = new ArrayList<String>();
	
	private String[] tagNameAry;
	
	/**
	 * Parallel to tagNameAry and sized to the tag query's row count each time the tag dialog is
	 * built.
	 */
	private boolean[] tag_checkAry;
	
	private View tag_Dialog_Title_View = null;
	
	private LinearLayout ll_visible_desc;
	
	private LinearLayout ll_visible_content;
	
	private Button update_visible_btn;
	
	//是否修改授权，指显示修改之前的授权信息
	private boolean updateVisibleFlag = false;
	
	//是否创建者外的特殊授权
	private boolean specialVisibleFlag = false;
	
	private TextView visible_text_desc;
	
	/**
	 * The "from" extra in edit mode; the value "caselist" makes viewCase open the case view
	 * instead of returning a result to the caller.
	 */
	private String sfrom = "";
	
	/**
	 * Set by update() only when the name changed, and forwarded to the next screen as an extra.
	 */
	private boolean isUpdateName;
	
	private String nameOld;

	// 同步设置
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	/**
	 * Result of the network check in wifiAutoSync, passed on as an extra; it stays false when
	 * neither auto-sync preference is on.
	 */
	boolean networkStateFlag = false;
	
	
	/**
	 * Extras mean edit, which requires an "id" extra naming an existing case, unless the intent is
	 * an INSERT: that one carries the party (partyid) the new case is linked to.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// user_cursor has to be queried before initUI, because initUI reads its count.
		setContentView(R.layout.case_edit);

		ContentResolver cr = this.getContentResolver();
		user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				null, null,
				null);

		// initUI has to run before the code below: it assigns sharedPrefs and userid, and both are
		// read further down in this method.
		initUI();

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Any extras without ACTION_INSERT mean edit mode. No extras at all, or an INSERT action,
		// means insert mode, where partyid is the only extra save() reads.
		if (bundle != null && !Intent.ACTION_INSERT.equals(intent.getAction())) {
			mState = STATE_EDIT;
			if(bundle.get("from") != null){
				//从列表界面传入
				sfrom = bundle.getString("from");
			}
		} else {
			mState = STATE_INSERT;
		}
		
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);

		switch (mState) {

		case STATE_EDIT:
			title.setText("修改项目");

			rid = bundle.get("id").toString();
			mCursor = cr.query(CaseEntity.CONTENT_URI, null,
					"casesid = ?",
					new String[] { rid }, null);
			// The case with this id is expected to exist; CaseEntity is built from the first row.
			mCursor.moveToFirst();
			entity = new CaseEntity(mCursor);
			name.setText(entity.getName());
			nameOld =entity.getName();
			backgroundView.setText(entity.getBackground());
			
			// Only the owner sees the visibility options directly. Anyone else gets a description
			// and must press update_visible_btn before they can change it.
			if(!userid.equals(entity.getOwnerid())){
				//如果不是创建者
				//显示授权描述，不显示用户选择事件等
				ll_visible_desc.setVisibility(View.VISIBLE);
				ll_visible_content.setVisibility(View.GONE);
				
				VisibleBusiness visibleBusiness = new VisibleBusiness(CaseEditActivity.this);
				String sdesc = visibleBusiness.getVisibleDescAll(rid, "cases", userid, entity.getOwnerid(), entity.getVisibleto());
				visible_text_desc.setText(sdesc);
				
				specialVisibleFlag = true;
			}else{
				ll_visible_desc.setVisibility(View.GONE);
				ll_visible_content.setVisibility(View.VISIBLE);
				
				specialVisibleFlag = false;
			}

			// Restores the check mark and, for group or people visibility, the chosen names, so
			// that saving unchanged writes the same visibility back.
			String visible = entity.getVisibleto();
			visibleTo = entity.getVisibleto();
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
				
				// For NAMEDGROUP, column 3 of the first case-user row is used as the group id to
				// look up the group's display name and groupID.
				Cursor caseUserCursor = getContentResolver().query(
						CaseUserEntity.CONTENT_URI,
						null,
						"dataId = ?",
						new String[] { entity.getCasesid() }, null);

				String owners = "";
				if (caseUserCursor.moveToFirst()) {
					owners = caseUserCursor.getString(3);
				}
				caseUserCursor.close();

				Cursor groupCursor = getContentResolver().query(
						GroupEntity.CONTENT_URI,
						null,
						"groupid = ?",
						new String[] { owners }, null);
				// This local String hides the group ImageView field for the rest of this branch;
				// the check mark was already set above.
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
				
				// The owner is left out here because saveCaseUser always adds the current user as
				// an extra ADHOCGROUP row; only the other people are put back into the selection.
				Cursor caseUserCursor = getContentResolver().query(
						CaseUserEntity.CONTENT_URI,
						null,
						"dataId = ? and owners <> ?",
						new String[] { entity.getCasesid(), userid }, null);

				String user = "";
				caseUserCursor.moveToFirst();
				while (!caseUserCursor.isAfterLast()) {
					String owners = caseUserCursor.getString(3);
					Cursor userCursor = getContentResolver().query(
							UserEntity.CONTENT_URI,
							null,
							"userid = ?",
							new String[] { owners }, null);

					if (userCursor.moveToFirst()) {
						// Real names (column 4) are both shown and stored in selectedUserNames, matching
						// what the people dialog compares against.
						user = user + userCursor.getString(4) + ",";
						selectedUserNames.add(userCursor.getString(4));
					}

					userCursor.close();
					caseUserCursor.moveToNext();
				}

				caseUserCursor.close();

				if (!StringUtil.isEmpty(user)) {
					// Drops the trailing comma, so "A,B," becomes "A,B"; an empty string is left
					// as it is.
					user = user.substring(0, user.length() - 1);
				}

				selectedUserView.setText(user);
			}

			categorySpinner.setText(entity.getCasestype());
			categoryName = entity.getCasestype();
			categoryId = entity.getCasestypeid();
			
			// 标签
			Cursor tagsDataCursor = getContentResolver().query(TagsDataEntity.CONTENT_URI,null, "objid  = ? and objtype = ?", new String[] { entity.getCasesid(),"cases"}, null);

			// Each tag row of this case adds its name (column 2) to the label and to
			// selectedTagNames, so the tag dialog opens with those names ticked.
			String stagName = "";
			tagsDataCursor.moveToFirst();
			while (!tagsDataCursor.isAfterLast()) {
				stagName = stagName + tagsDataCursor.getString(2)+",";

				selectedTagNames.add(tagsDataCursor.getString(2));
				
				tagsDataCursor.moveToNext();

			}
			tagsDataCursor.close();
			// 去掉最后的","
			if (!StringUtil.isEmpty(stagName)) {
				stagName = stagName.substring(0, stagName.length() - 1);
			}
			selectedTagView.setText(stagName);
			
			break;
		case STATE_INSERT:
			title.setText("新增项目");
			// Hides the open/closed radio group for new cases, because save() always sets the
			// status to open.
			radioGroup.setVisibility(View.GONE);

			entity = new CaseEntity();

			break;

		default:
			;
		}

		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	
	
	
	

	/**
	 * Looks up the views and attaches their listeners, and also loads sharedPrefs and userid,
	 * which onCreate reads after this returns.
	 */
	private void initUI() {
		// 顶部标题
		title = (TextView) this.findViewById(R.id.header_title);
		// 保存
		Button right = (Button) this.findViewById(R.id.header_right_btn);
		right.setBackgroundDrawable(null);
		right.setText("保存");

		right.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in this order: name, then visibility, then the group or people that
				// visibility needs. Each failure shows a toast and saves nothing.
				if (TextUtils.isEmpty(name.getText().toString())) {
					Toast.makeText(CaseEditActivity.this.getApplicationContext(),
							"名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					
					// visibleTo can be empty when update_visible_btn cleared it. The stored
					// visibility is reused unless the user explicitly chose to re-pick it, in
					// which case saving is blocked.
					if(StringUtil.isEmpty(visibleTo)){
						//没有选择授权
						if(specialVisibleFlag && updateVisibleFlag){
							//如果有特殊授权，且选择了修改授权，则如果这时返回visibleTo为空，
							//即显示未选择授权给提示，要求用户选择授权
							Toast.makeText(CaseEditActivity.this.getApplicationContext(),
									"请选择授权", Toast.LENGTH_SHORT).show();
							return;
						}else{
							//沿用该项目原来的授权
							visibleTo = entity.getVisibleto();
						}
					}
					
					// The group or people selection is checked only for the visibility actually
					// chosen, so a stale selection for another option does not matter.
					if(visibleTo.equals("NAMEDGROUP")){
						if(StringUtil.isEmpty(groupID)){
							Toast.makeText(CaseEditActivity.this.getApplicationContext(),
									"请选择组", Toast.LENGTH_SHORT).show();
							return;
						}
					}else if(visibleTo.equals("ADHOCGROUP")){
						if(selectedUserNames.isEmpty()){
							Toast.makeText(CaseEditActivity.this.getApplicationContext(),
									"请选择人员", Toast.LENGTH_SHORT).show();
							return;
						}
					}

					switch (mState) {
					case STATE_EDIT:
						update();
						break;

					case STATE_INSERT:
						save();
						break;

					default:
						;
					}

				}

			}
		});

		// 返回
		Button left = (Button) this.findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaseEditActivity.this.finish();
			}
		});

		name = (EditText) this.findViewById(R.id.case_name);

		backgroundView = (EditText) this.findViewById(R.id.background);

		categorySpinner = (TextView) this
				.findViewById(R.id.case_category_spinner);
		categorySpinner.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CHOICE_CATEGORY);

			}
		});
		// The placeholder label only; categoryName and categoryId are not set here.
		categorySpinner.setText("无");
		
		//显示授权描述界面
		ll_visible_desc = (LinearLayout)this.findViewById(R.id.visible_desc);
		//授权内容界面
		ll_visible_content = (LinearLayout)this.findViewById(R.id.visible_content);
		
		update_visible_btn = (Button)this.findViewById(R.id.update_visible_btn);
		visible_text_desc = (TextView)this.findViewById(R.id.visible_text_desc);
		
		updateVisibleFlag = false;
		
		// Toggles between re-choosing visibility and cancelling. Cancelling restores visibleTo
		// from the entity but leaves the cleared check marks and labels as they are.
		update_visible_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(updateVisibleFlag){
					//如果是取消修改授权
					ll_visible_content.setVisibility(View.GONE);
					update_visible_btn.setText("修改授权");
					visibleTo = entity.getVisibleto();
				}else{
					//如果是修改授权
					ll_visible_content.setVisibility(View.VISIBLE);
					update_visible_btn.setText("取消修改");
					//置空
					all.setVisibility(View.GONE);
					myself.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					user.setVisibility(View.GONE);
					
					selectedGroupView.setText("");
					selectedUserView.setText("");
					
					visibleTo = "";
				}
				
				// Plain negation of the flag. update() later reads it to decide whether to change
				// the owner and rewrite the case-user rows.
				updateVisibleFlag = !updateVisibleFlag?true:false;
			}
		});

		all = (ImageView) this.findViewById(R.id.all_selected_img);
		myself = (ImageView) this.findViewById(R.id.myself_selected_img);
		group = (ImageView) this.findViewById(R.id.group_selected_img);
		user = (ImageView) this.findViewById(R.id.user_selected_img);

		allLayout = (RelativeLayout) this.findViewById(R.id.all_layout);
		// Each option listener sets exactly one check mark and visibleTo, and blanks the labels of
		// the other options.
		allLayout.setOnClickListener(new Button.OnClickListener() {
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

		myselfLayout = (RelativeLayout) this.findViewById(R.id.myself_layout);
		myselfLayout.setOnClickListener(new Button.OnClickListener() {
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

		selectedGroupLayout = (RelativeLayout) this
				.findViewById(R.id.plan_edit_selected_group);
		// The check mark and visibleTo switch as soon as the dialog opens. If the dialog is
		// dismissed, groupID keeps any earlier value, and only an empty groupID is rejected on
		// save.
		selectedGroupLayout.setOnClickListener(new Button.OnClickListener() {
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

		selectedUserLayout = (RelativeLayout) this
				.findViewById(R.id.plan_edit_selected_user);
		// As with groups, ADHOCGROUP is selected before anyone is picked. selectedUserNames keeps
		// its earlier contents until the dialog's OK replaces them.
		selectedUserLayout.setOnClickListener(new Button.OnClickListener() {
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

		selectedUserView = (TextView) this
				.findViewById(R.id.plan_edit_selected_user_value);
		selectedGroupView = (TextView) this
				.findViewById(R.id.plan_edit_selected_group_value);

		whoLayout = (LinearLayout) this.findViewById(R.id.who_layout);

		// With a single user row, visibility choice is meaningless, so the section is hidden and
		// the case is visible to everyone.
		if (user_cursor.getCount() == 1) {
			whoLayout.setVisibility(View.GONE);
			visibleTo = "EVERYONE";
		}

		// 取得当前登录用户的userid
		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		// These locals hide the user_from and user_cursor fields of the same names; the field
		// cursor is left untouched.
		String[] user_from = { "realname",
				"userid" };
		ContentResolver cr = this.getContentResolver();
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?",
				new String[] { userName }, null);

		// A row for the stored username is expected to exist; column 1 is userid, following the
		// projection order.
		user_cursor.moveToFirst();
		userid = user_cursor.getString(1);
		user_cursor.close();

		closeLayout = (LinearLayout) findViewById(R.id.closenote_layout);

		closeNoteView = (EditText) findViewById(R.id.closenote);

		radioGroup = (RadioGroup) this.findViewById(R.id.group);
		// Choosing close shows the closing-note field; update() reads closeBtn and that field only
		// when saving.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.open_radio) {
							closeLayout.setVisibility(View.GONE);
						}
						if (checkedId == R.id.close_radio) {
							closeLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		closeBtn = (RadioButton) findViewById(R.id.close_radio);
		
		//标签选择事件
		selectedTagLayout = (RelativeLayout) this
				.findViewById(R.id.rl_cases_tag);
		selectedTagLayout.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_MULTIPLE_CHOICE_TAG);
			}
		});
		
		selectedTagView = (TextView) this
				.findViewById(R.id.cases_tag_spinner);
		
		
	}

	/**
	 * 保存
	 */
	private void save() {

		// The new id has to be placed in both entity and rid before anything else, because
		// saveCaseUser, saveTagsData, the party link and viewCase all read it.
		entity.setCasesid(UUIDUtil.getUUID());
		rid = entity.getCasesid();
		entity.setCasestype(categoryName);
		entity.setCasestypeid(categoryId);
		entity.setName(name.getText().toString());
		entity.setBackground(backgroundView.getText().toString());
		entity.setCreatedat(DateTimeUtil.format(new java.util.Date()));
		// New cases always start open and are owned by the logged-in user.
		entity.setStatus("open");
		
		entity.setOwnerid(userid);

		entity.setVisibleto(visibleTo);
		// Marked with "0", the same value that update() and saveCategory write for new or changed
		// rows.
		entity.setIssync("0");

		ContentResolver cr = this.getContentResolver();
		// The case row is inserted first; the case-user, party and tag rows that follow all refer
		// to its id.
		cr.insert(CaseEntity.CONTENT_URI, entity.toContentValues());

		// 保存关系
		saveCaseUser();
		// When opened from a party, also records a link row between the new case and that partyid.
		if (bundle != null && bundle.get("partyid") != null) {
			CasePartyEntity cp = new CasePartyEntity();
			cp.setCasespartyid(UUIDUtil.getUUID());
			cp.setCasesid(rid);
			cp.setPartyid(bundle.getString("partyid"));
			cr.insert(CasePartyEntity.CONTENT_URI, cp.toContentValues());
		}
		//保存标签关系
		saveTagsData();

		// Navigates on and finishes, so nothing after this call runs in a still-visible screen.
		wifiAutoSync();
	}

	/**
	 * 更新
	 */
	private void update() {
		// Closing is one-way here: the status, note and closing time are set only when the close
		// radio is checked, and nothing reopens a case.
		if (closeBtn.isChecked()) {
			entity.setStatus("closed");
			entity.setClosenote(closeNoteView.getText().toString());
			entity.setClosedat(DateTimeUtil.format(new java.util.Date()));
		}
		
		String sname=null;
		
		sname= name.getText().toString();
		entity.setCasestype(categoryName);
		entity.setCasestypeid(categoryId);
		entity.setName(name.getText().toString());
		entity.setBackground(backgroundView.getText().toString());
		entity.setVisibleto(visibleTo);
		entity.setUpdatedat(DateTimeUtil.format(new java.util.Date()));
		entity.setIssync("0");

		// For OWNER visibility the editor becomes the owner. When the case belongs to someone
		// else, this happens only if visibility was explicitly re-chosen.
		if (visibleTo.equals("OWNER")) {
			if(specialVisibleFlag){
				//如果有特殊权限,如果选择修改权限则设置为登录人，如果没有选择则不改变
				if(updateVisibleFlag){
					entity.setOwnerid(userid);
				}
			}else{
				entity.setOwnerid(userid);
			}
		}

		ContentResolver cr = this.getContentResolver();
		// Updates the row matching rid with every field of the entity, not only the ones changed
		// on screen.
		cr.update(CaseEntity.CONTENT_URI, entity.toContentValues(),
				"casesid = ? ",
				new String[] { rid });
		
		// saveCaseUser deletes every case-user row before rewriting them, so it is skipped for a
		// non-owner who did not re-choose, which keeps the existing visibility rows intact.
		if(!specialVisibleFlag){
			//没有特殊间权限
			saveCaseUser();
		}else{
			//有特殊权限
			if(updateVisibleFlag){
				//如果有特殊权限且选择修改权限
				saveCaseUser();
			}
		}
		
		saveTagsData();
		// A rename is cascaded to other data through CaseBusiness and flagged for the next screen.
		// Example: nameOld "A", new name "B" sets isUpdateName to true.
		if(!StringUtil.isEmpty(nameOld) && !sname.equals(nameOld)){
			isUpdateName = true;
			
			CaseBusiness caseBusiness = new CaseBusiness(CaseEditActivity.this);
			caseBusiness.updateCasesNameCascade(sname, rid);
		}
		
		wifiAutoSync();
	}

	/**
	 * Builds each managed dialog on its first showDialog call; the Activity then reuses it until
	 * removeDialog is called. That is why the people, tag and category dialogs call removeDialog,
	 * so they are rebuilt with fresh rows and ticks.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CHOICE_CATEGORY:
			final String[] category_from = {
					"_id",
					"categoryid",
					"categoryname",
					"categorytype" };

			ContentResolver cr = this.getContentResolver();
			Cursor category_cursor = cr.query(CategoryEntity.CONTENT_URI,
					category_from,
					"categorytype = ? ",
					new String[] { "casesType" }, null);

			// The list has extra rows around the real categories: row 0 with id "00" for none, the
			// categories, then ids "01" (add) and "02" (edit). With two categories there are five
			// rows, and clicking row 3 reads "01" and opens the new-category dialog.
			final MatrixCursor mc = new MatrixCursor(category_from);
			mc.addRow(new Object[] { null, "00", "无", "" });

			category_cursor.moveToFirst();
			while (!category_cursor.isAfterLast()) {
				mc.addRow(new Object[] { category_cursor.getInt(0),
						category_cursor.getString(1),
						category_cursor.getString(2),
						category_cursor.getString(3) });

				category_cursor.moveToNext();
			}

			mc.addRow(new Object[] { null, "01", "添加新分类...", "" });
			mc.addRow(new Object[] { null, "02", "编辑分类...", "" });

			category_cursor.close();

			// Row 0 is always preselected, whatever category the case currently has.
			dialog = new AlertDialog.Builder(this).setTitle("请选择分类：")
					.setSingleChoiceItems(mc, 0,
							"categoryname",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Removed on every click, so the next opening queries
									// categories again and shows any that were added or edited.
									removeDialog(DIALOG_CHOICE_CATEGORY);
									/* User clicked on a radio button do some stuff */
									mc.moveToPosition(whichButton);

									if ("01".equals(mc.getString(1))) {
										showDialog(DIALOG_NEW_CATEGORY);
									} else if ("02".equals(mc.getString(1))) {
										Intent i = new Intent(
												getApplicationContext(),
												CategoryListActivity.class);
										i.putExtra(
												"categorytype",
												"casesType");

										startActivity(i);
									} else {
										categoryId = mc.getString(1);
										categoryName = mc.getString(2);
										categorySpinner.setText(categoryName);
									}
								}
							}).create();

			break;
		case DIALOG_MULTIPLE_CHOICE_CURSOR:

			String[] projection = { "userid", // 0
					"realname", // 1
			};
			ContentResolver cr1 = this.getContentResolver();

			// Lists every user except the logged-in one, matched by name, so that user can never
			// be ticked.
			Cursor cursor = cr1.query(
					UserEntity.CONTENT_URI,
					projection,
					"name <> ?",
					new String[] { userName }, null); // 生成数据集

			// Three arrays sized to the row count; index i in each describes the same user. With
			// three other users, indexes 0 to 2 are filled.
			userNames = new String[cursor.getCount()];
			ids = new String[cursor.getCount()];
			checkAry = new boolean[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String label = cursor.getString(1);

				userNames[i] = label;
				String userid = cursor.getString(0);
				ids[i] = userid;

				// Checks are matched by real name, since selectedUserNames holds names.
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
					.setMultiChoiceItems(userNames, checkAry,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String s = "";
									ListView lv = ((AlertDialog) dialog).getListView();
									// Removing the list from itself empties it before the ticked
									// names are collected.
									selectedUserNames.removeAll(selectedUserNames);

									for (int i = 0; i < userNames.length; i++) {
										// Ticks are read from the ListView's checked positions,
										// not from checkAry. If nothing is ticked,
										// selectedUserNames stays empty, the label keeps its old
										// text, and saving ADHOCGROUP is then rejected.
										if (lv.getCheckedItemPositions().get(i)) {
											selectedUserNames.add((String) lv
													.getAdapter().getItem(i));
											s += lv.getAdapter().getItem(i)
													+ ",";
										}
									}

									if (!StringUtil.isEmpty(s)) {
										s = s.substring(0, s.length() - 1);
										selectedUserView.setText(s);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"请选择人员", Toast.LENGTH_SHORT)
												.show();
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only cancel removes this dialog; after OK it stays cached,
									// so reopening shows the same ticks.
									removeDialog(DIALOG_MULTIPLE_CHOICE_CURSOR);
								}
							}).create();

			lv = builder.getListView(); // 得到列表。

			dialog = builder;
			break;
		case DIALOG_MULTIPLE_CHOICE_GROUP:
			final String[] group_from = { "_id",
					"groupid",
					"name", };

			ContentResolver cr2 = this.getContentResolver();
			// The cursor stays open because the click handler reads from it. The dialog is
			// dismissed, not removed, so it and its cursor are reused on every later opening.
			final Cursor group_cursor = cr2.query(GroupEntity.CONTENT_URI,
					group_from, null, null, null);

			// Row 0 looks selected when the dialog opens, but groupID changes only when a row is
			// actually clicked.
			AlertDialog groupAlert = new AlertDialog.Builder(this).setTitle(
					"请选择组：").setSingleChoiceItems(
					group_cursor,
					0,
					"name",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(DIALOG_MULTIPLE_CHOICE_GROUP);
							/* User clicked on a radio button do some stuff */
							group_cursor.moveToPosition(whichButton);
							String groupName = group_cursor.getString(2);
							groupID = group_cursor.getString(1);
							selectedGroupView.setText(groupName);
						}
					}).create();
			dialog = groupAlert;
			break;
		case DIALOG_NEW_CATEGORY:
			final View customDialogView = this.getLayoutInflater().inflate(
					R.layout.custom_alert_dialog, null);

			final EditText customView = (EditText) customDialogView
					.findViewById(R.id.custom_label_value);

			dialog = new AlertDialog.Builder(this).setTitle("请输入新分类")
					.setView(customDialogView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// An empty name only shows a toast; the dialog still closes,
									// because AlertDialog buttons dismiss it.
									if (StringUtil.isEmpty(customView.getText()
											.toString())) {
										Toast.makeText(
												getApplicationContext(),
												"请输入新分类名称",
												Toast.LENGTH_SHORT).show();
									} else {
										saveCategory(
												customView.getText().toString(),
												"casesType");
										// saveCategory has already set categoryId and categoryName
										// to the new category.
										categorySpinner.setText(customView
												.getText().toString());
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			break;
		case DIALOG_MULTIPLE_CHOICE_TAG:
			String[] projection_tag = { "tagname"};
			ContentResolver cr3 = this.getContentResolver();

			
			// Only tags whose objtype is "cases" are offered.
			Cursor cursor_tag = cr3.query(
					TagsEntity.CONTENT_URI,
					projection_tag,
					"objtype= ?",
					new String[] { "cases" }, null); // 生成数据集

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
			//增加的标题
			tag_Dialog_Title_View = this.getLayoutInflater().inflate(
					R.layout.tag_dialog_title, null);
			
			AlertDialog builder_tag = new AlertDialog.Builder(this)
					.setTitle("请选择标签：")
					.setCustomTitle(tag_Dialog_Title_View)
					.setMultiChoiceItems(tagNameAry, tag_checkAry, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
							}
						})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String s = "";
									ListView lv = ((AlertDialog) dialog).getListView();
									// The selection is rebuilt from the ticked rows in the same
									// way as the people dialog; with nothing ticked, the list is
									// emptied and the label is left unchanged.
									selectedTagNames.removeAll(selectedTagNames);

									for (int i = 0; i < tagNameAry.length; i++) {
										if (lv.getCheckedItemPositions().get(i)) {
											selectedTagNames.add((String) lv
													.getAdapter().getItem(i));
											s += lv.getAdapter().getItem(i)
													+ ",";
										}
									}

									if (!StringUtil.isEmpty(s)) {
										s = s.substring(0, s.length() - 1);
										selectedTagView.setText(s);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"请选择标签", Toast.LENGTH_SHORT)
												.show();
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_MULTIPLE_CHOICE_TAG);
								}
							}).create();

			lv = builder_tag.getListView(); // 得到列表。
			
			// 添加标签
			ImageButton tagAddIV = (ImageButton) tag_Dialog_Title_View.findViewById(R.id.addtag_btn);
			tagAddIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag list is removed before opening the new-tag dialog, so the showDialog
					// call after a save rebuilds it with the new tag included.
					removeDialog(DIALOG_MULTIPLE_CHOICE_TAG);
					showDialog(DIALOG_NEW_TAGS);
				}
			});
			dialog = builder_tag;
	
			break;
		case DIALOG_NEW_TAGS:
			final View customDialogView_Tags = this.getLayoutInflater().inflate(
					R.layout.custom_alert_dialog, null);

			final EditText customView_Tags = (EditText) customDialogView_Tags
					.findViewById(R.id.custom_label_value);
			
			 dialog = new AlertDialog.Builder(this)
					.setTitle("请输入新标签")
					.setView(customDialogView_Tags)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (StringUtil.isEmpty(customView_Tags
											.getText().toString())) {
										Toast.makeText(
												getApplicationContext(),
												"请输入新标签名称",
												Toast.LENGTH_SHORT).show();
									} else {
										// The new tag is added only to the available tags, not to
										// the selection; the rebuilt list ticks just the names
										// already in selectedTagNames.
										saveTags(customView_Tags.getText().toString(),"cases");
										showDialog(DIALOG_MULTIPLE_CHOICE_TAG);
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			
			break;
		}

		// Ids not handled above fall back to the platform's default.
		return dialog == null ? super.onCreateDialog(id) : dialog;

	}

	/**
	 * Inserts a tag only when TagsBusiness.isExist reports no tag with this name and objtype, so
	 * entering an existing name adds nothing.
	 */
	private void saveTags(String tagname, String objtype) {
		TagsBusiness tb = new TagsBusiness(CaseEditActivity.this);
		if(!tb.isExist(tagname, objtype)){
			TagsEntity tagsEntity = new TagsEntity();
			tagsEntity.setTagsid(UUIDUtil.getUUID());
			tagsEntity.setTagname(tagname);
			tagsEntity.setObjtype(objtype);
			tagsEntity.setCreatedate(DateTimeUtil.format(new java.util.Date()));
			ContentResolver cr = this.getContentResolver();
			cr.insert(TagsEntity.CONTENT_URI, tagsEntity.toContentValues());
		}

	}

	/**
	 * Picks a network check from the two auto-sync preferences: both on uses checkNetworkInfo2,
	 * Wi-Fi only uses checkWifi, and mobile only uses checkMobile. Every branch then calls
	 * viewCase and finish; only networkStateFlag differs.
	 */
	private void wifiAutoSync() {
		if (wifiAutoFlag || noWifiAutoFlag) {

			if (wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil
						.checkNetworkInfo2(getApplicationContext());
			} else if (wifiAutoFlag && !noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil
						.checkWifi(getApplicationContext());
			} else if (!wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil
						.checkMobile(getApplicationContext());
			} else {
				networkStateFlag = false;
			}

			if (networkStateFlag) {
				viewCase(rid);
				finish();
			} else {
				viewCase(rid);
				finish();
			}

		} else {
			viewCase(rid);
			finish();

		}
	}

	/**
	 * New cases, and edits started from the case list, open the case view as a new screen. Other
	 * edits return RESULT_OK with the same flags to the screen that started this one.
	 */
	private void viewCase(String id) {
		if(mState==STATE_INSERT || sfrom.equals("caselist")){
			//新增项目或从列表进入，则转向查看项目界面
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(CaseEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.cases");
			i.putExtra("id", id);
			i.putExtra("from", "caseedit");
			i.putExtra("fromid", "");
			i.putExtra("isUpdateName", isUpdateName);
			
			i.putExtra("networkStateFlag", networkStateFlag);
			
			startActivity(i);
		}else{
			//修改项目，则返回查看项目界面
			Intent i = new Intent();
			i.putExtra("from", "caseedit");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			
			setResult(RESULT_OK, i);
		}
	}

	/**
	 * Replaces every visibility row of the case. It reads visibility from the entity, so it must
	 * run after the entity's visibleto has been set. The owners column holds "ALL", the owner id,
	 * the group id, or one user id per row, depending on the visibility.
	 */
	private void saveCaseUser() {

		ContentResolver cr;
		cr = this.getContentResolver();
		cr.delete(CaseUserEntity.CONTENT_URI,
				"dataId = ?",
				new String[] { entity.getCasesid() });

		CaseUserEntity caseUser = new CaseUserEntity();

		String visb = entity.getVisibleto();

		if ("EVERYONE".equals(visb)) {
			caseUser.setAuthId(UUIDUtil.getUUID());
			caseUser.setDataId(entity.getCasesid());
			caseUser.setOwners("ALL");
			caseUser.setVisibleto("EVERYONE");

			cr.insert(CaseUserEntity.CONTENT_URI, caseUser.toContentValues());

		} else if ("OWNER".equals(visb)) {
			caseUser.setAuthId(UUIDUtil.getUUID());
			caseUser.setDataId(entity.getCasesid());
			caseUser.setOwners(entity.getOwnerid());
			caseUser.setVisibleto("OWNER");

			cr.insert(CaseUserEntity.CONTENT_URI, caseUser.toContentValues());

		} else if ("NAMEDGROUP".equals(visb)) {
			caseUser.setAuthId(UUIDUtil.getUUID());
			caseUser.setDataId(entity.getCasesid());
			caseUser.setOwners(groupID);
			caseUser.setVisibleto("NAMEDGROUP");

			cr.insert(CaseUserEntity.CONTENT_URI, caseUser.toContentValues());

		} else if ("ADHOCGROUP".equals(visb)) {
			// One row per selected real name, resolved to a user id from column 6 of the first
			// user with that realname; an unmatched name is stored with an empty owner. The same
			// entity object is reused with a fresh authId for each row.
			for (int i = 0; i < selectedUserNames.size(); i++) {
				caseUser.setAuthId(UUIDUtil.getUUID());
				caseUser.setDataId(entity.getCasesid());
				caseUser.setVisibleto("ADHOCGROUP");

				String id = selectedUserNames.get(i);
				String onwerid = "";

				Cursor userCursor = getContentResolver().query(
						UserEntity.CONTENT_URI,
						null,
						"realname = ?",
						new String[] { id }, null);
				if (userCursor.moveToFirst()) {
					onwerid = userCursor.getString(6);
				}
				userCursor.close();

				caseUser.setOwners(onwerid);

				cr.insert(CaseUserEntity.CONTENT_URI, caseUser.toContentValues());
			}

			// The current user is always added, so two selected people produce three ADHOCGROUP
			// rows.
			CaseUserEntity singletaskUser = new CaseUserEntity();
			singletaskUser.setAuthId(UUIDUtil.getUUID());
			singletaskUser.setDataId(entity.getCasesid());
			singletaskUser.setOwners(userid);
			singletaskUser.setVisibleto("ADHOCGROUP");

			cr.insert(CaseUserEntity.CONTENT_URI,
					singletaskUser.toContentValues());
		}
	}

	/**
	 * Inserts a category owned by the current user with a fixed colour, then makes it the case's
	 * chosen category by setting categoryId and categoryName.
	 */
	private void saveCategory(String categoryname, String categorytype) {
		CategoryEntity categoryEntity = new CategoryEntity();
		categoryEntity.setCategoryid(UUIDUtil.getUUID());
		categoryEntity.setCategoryname(categoryname);
		categoryEntity.setCategorytype(categorytype);
		categoryEntity.setCategorycolor("#000000");
		categoryEntity.setCreatedat(DateTimeUtil.format(new java.util.Date()));
		categoryEntity.setOwnerid(userid);
		categoryEntity.setIssync("0");

		ContentResolver cr = this.getContentResolver();
		cr.insert(CategoryEntity.CONTENT_URI, categoryEntity.toContentValues());

		categoryId = categoryEntity.getCategoryid();
		categoryName = categoryEntity.getCategoryname();
	}

	/**
	 * 保存对象标签关系
	 */
	private void saveTagsData() {
		
		ContentResolver cr;
		cr = this.getContentResolver();
		
		// The case id, in both save and update, is the objid of every tag row.
		String taskid = entity.getCasesid();
		// 标签
		Cursor tagsDataCursor = getContentResolver().query(TagsDataEntity.CONTENT_URI,null, "objid  = ? and objtype = ?", new String[] {taskid,"cases"}, null);
		TagsDataEntity tagsData;
		TagsDataBusiness tb = new TagsDataBusiness(CaseEditActivity.this);
		tagsDataCursor.moveToFirst();
		// For each existing tag row of this case, TagsDataBusiness removes it, and according to
		// the comment below may also remove the tag itself. With no selection, the case ends up
		// with no tags.
		while (!tagsDataCursor.isAfterLast()) {
			
			tagsData = new TagsDataEntity(tagsDataCursor);
			//顺带删除tags表，如果当前没有关联数据并且没有用户手动添加的，则将tags中的相关数据删除
			tb.deleteTagsDataForObj(tagsData.getTagname(), tagsData.getObjid(), tagsData.getObjtype());
			
			tagsDataCursor.moveToNext();
			
		}
		tagsDataCursor.close();
		
		tagsData = new TagsDataEntity();

		// One tag row per selected name, each with a fresh id, reusing a single entity object.
		for (int i=0; i<selectedTagNames.size();i++) {
			
			String tagname = selectedTagNames.get(i);

			tagsData.setObjid(taskid);
			tagsData.setObjtype("cases");
			tagsData.setTagname(tagname);
			tagsData.setTagsdataid(UUIDUtil.getUUID());
			LogUtil.d(TAG, "dialog选中tagname："+tagname);
			
			cr.insert(TagsDataEntity.CONTENT_URI, tagsData.toContentValues());
			

			// 更新tags表中该标签的修改时间
			Cursor tagsCursor = null;
			// Touches the tag's update time after the link row is inserted; any exception here is
			// printed and skipped, and the inserted link row stays.
			try {
				tagsCursor = getContentResolver().query(
						TagsEntity.CONTENT_URI,
						null,
						"tagname  = ? and objtype = ?", new String[] { tagname, "cases" },
						null);
				if(tagsCursor != null){
					tagsCursor.moveToFirst();

					TagsEntity tagsEntity = new TagsEntity(tagsCursor);

					tagsEntity.setUpdatedate(DateTimeUtil.format(new Date()));

					getContentResolver().update(
							TagsEntity.CONTENT_URI,
							tagsEntity.toContentValues(),
							"tagname  = ? and objtype = ?",
							new String[] { tagname, "cases" });
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (tagsCursor != null)
					tagsCursor.close();
			}
			
		}

	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	

}
