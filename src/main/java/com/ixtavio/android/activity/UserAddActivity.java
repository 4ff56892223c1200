/*
 * Shows a form that creates a new user account. onCreate wires the text fields, two role
 * checkboxes and three flag checkboxes, a head-photo picker and a growing list of contact-info
 * rows. Pressing save runs validateRegist, which also copies the form into fields. It then builds
 * a UserEntity with a fresh UUID, a timestamp and a JSON array of the non-empty contact rows, and
 * asks the user to confirm the email in showMsgDialog. Confirming starts userAddSyncTask, which
 * sends the shared entity field with the stored ticket id. On success the task stores the user
 * locally, posts RefreshHead, may open SMS or email notices, syncs photos and then closes the
 * screen.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.UserAddAPI;
import com.ixtavio.android.api.UserPhotoSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.async.UITask;
import com.ixtavio.android.entity.RefreshHead;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.view.ActionSheetDialog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddActivity extends ShowLocalPwdBaseActivity {
	private String name;
	private String realname;
	private String email;
	private String password;
	private String secondpassword ;
	private String workInfo;
	private String stitle;
	/**
	 * The isadmin column of the logged-in user, read from the local user table in onCreate; the
	 * value "1" hides the role checkbox row.
	 */
	private String loginisAdmin;
	@InjectView(R.id.headImg)
	ImageView headImg;
	/**
	 * Request codes for the gallery and camera intents, matched again in onActivityResult; they
	 * only need to differ from each other.
	 */
	private static final int CAMERA_WITH_DATA = 6023;
	private static final int PHOTO_PICKED_WITH_DATA = 6021;

	private EditText nameView,realnameView ,emailView,pwdView,secondpwdView,workInfoView,titleView;
	private   Button currentContactInfoBtn; 
	/**
	 * ticketId comes from shared preferences and goes with both server calls. isadmin starts at
	 * "2" (neither role box checked) and the two role listeners move it to "1" or "3". The other
	 * three flags hold "Y" or "N".
	 */
	private String ticketId,isdel="N",isadmin="2",smsremind="N",emailremind="N";
	private SharedPreferences sharedPrefs;

	private LinearLayout contactInfo_row_layout;
	/**
	 * Counts every row ever added and is used only to pick a default label. Removing a row does
	 * not lower it, so from the fourth row on each new row gets the first label.
	 */
	private int contactInfoCount=0;
	private static final int DIALOG_CONTACTINFO_CHOICE = 0;
	/**
	 * Labels offered by the contact-type dialog, in the same order genContactInfoLayout uses for
	 * counts 0 to 2.
	 */
	final CharSequence[] contactInfoItems = { "电话", "QQ", "微信" };
	private CheckBox mCbisadmin;
	private CheckBox mCbgroupleader;
	private CheckBox mCbisdel;
	private CheckBox mCbsmsremind;
	private CheckBox mCbemailremind;
	private LinearLayout mLlisadmin;
	private UserEntity entity;
	/**
	 * File name (UUID plus ".zy") of the photo copied into the attachment directory. While it
	 * stays empty, the entity's face and photo date are left unset.
	 */
	String userFace="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_add);
		// Must follow setContentView, because findRequiredView looks headImg up in the inflated
		// layout.
		ButterKnife.inject(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("新增用户");
		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setText("保存");

		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// validateRegist also refreshes name, email, password and the other fields read
				// below, so it has to run first.
				if(validateRegist()){
					if(!NetworkStateUtil.checkNetworkInfo2(UserAddActivity.this)){
						Toast.makeText(UserAddActivity.this, "网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
						return;
					}
					entity=new UserEntity();
					entity.setName(name);
					// Each save attempt builds a new entity with a new UUID and a new creation
					// time.
					entity.setUserid(UUIDUtil.getUUID());
					String date = DateTimeUtil.format(new Date());
					entity.setCreatedat(date);
					entity.setEmail(email);
					entity.setRealname(realname);
					entity.setIsAdmin(isadmin);
					entity.setIsDel(isdel);
					entity.setPassword(password);
					entity.setWorkInfo(workInfo);
					entity.setTitle(stitle);
					// When a photo was chosen, the photo update date reuses the creation
					// timestamp.
					if(!TextUtils.isEmpty(userFace)){
						entity.setUserFace(userFace);
						entity.setPhotoUpdateDate(date);
					}
					JSONArray contactInfoAry = new JSONArray();  
					// Rows with empty text are skipped. For example, rows (first label, "123") and
					// (second label, "") give one object with contactInfoType set to the first
					// label and contactInfoText "123".
					for(int i=0;i<contactInfo_row_layout.getChildCount();i++){
						RelativeLayout contactinfoMinusLayout = (RelativeLayout) contactInfo_row_layout.getChildAt(i);
						Button label_btn=(Button)contactinfoMinusLayout.findViewById(R.id.mobile_btn);
						EditText value=(EditText)contactinfoMinusLayout.findViewById(R.id.mobile_edit);
						if(!StringUtil.isEmpty(value.getText().toString())){
							JSONObject contactInfo=new JSONObject();
							try {
								contactInfo.put("contactInfoType", label_btn.getText().toString());
								contactInfo.put("contactInfoText", value.getText().toString());
								contactInfoAry.put(contactInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
					// With no filled rows, contactInfo stays unset instead of becoming an empty
					// array string.
					if(contactInfoAry.length()>0)
						entity.setContactInfo(contactInfoAry.toString());
					// The network call starts only after the user confirms the email in this
					// dialog.
					showMsgDialog();
				}
			}
		});
		Button left=(Button)findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		nameView=(EditText)findViewById(R.id.name);
		realnameView=(EditText)findViewById(R.id.realname);
		emailView=(EditText)findViewById(R.id.email);
		pwdView=(EditText)findViewById(R.id.password);
		secondpwdView=(EditText)findViewById(R.id.second_password);
		mCbisadmin=(CheckBox)findViewById(R.id.isadmin);
		mCbisadmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			

			
		@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				// Checking one role box unchecks the other, which fires that box's listener with
				// isChecked false. It sees this box checked and sets the same value, so isadmin
				// ends as "1". Unchecking falls back to "3" if the group-leader box is checked,
				// else to "2".
				if(isChecked){
					isadmin="1";
					mCbgroupleader.setChecked(false);
				}else{
					if(mCbgroupleader.isChecked()){
						isadmin="3";
					}else{
						isadmin="2";
					}
				}

			}
		
		});
		headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectPhotoDialog();
				
			}
		});
		mCbgroupleader=(CheckBox)findViewById(R.id.isgroupleader);
		mCbgroupleader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				// Mirror of the admin listener: group leader gives "3" and clears the admin box,
				// which then reports unchecked and keeps "3".
				if(isChecked){
					isadmin="3";
					mCbisadmin.setChecked(false);
				}else{
					if(mCbisadmin.isChecked()){
						isadmin="1";
					}else{
						isadmin="2";
					}
				}
			
			}
		});
		mCbisdel=(CheckBox)findViewById(R.id.isdel);
		mCbisdel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isdel="Y";
				}else{
					isdel="N";
				}			
			}
		});
		mCbsmsremind=(CheckBox)findViewById(R.id.smsremind);
		mCbsmsremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					smsremind="Y";
				}else{
					smsremind="N";
				}			
			}
		});

		mCbemailremind=(CheckBox)findViewById(R.id.emailremind);
		mCbemailremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					emailremind="Y";
				}else{
					emailremind="N";
				}			
			}
		});
		
		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		// The ticket id is null when none is stored; it is passed on as is to both API calls.
		ticketId = sharedPrefs.getString(Constants.PREF_TICKETID,null);
		String userName = sharedPrefs.getString(Constants.PREF_USERNAME,"");
		String[] user_from = { "realname","userid","isadmin" };
		ContentResolver cr = getContentResolver();
		// Looks up the logged-in user by name; isadmin is column index 2 of the projection.
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from,
				"name = ?", new String[] { userName }, null);
		if (user_cursor != null) {
			if(user_cursor.moveToFirst())
			{
				loginisAdmin=user_cursor.getString(2);
			}
		}
		user_cursor.close();
		mLlisadmin=(LinearLayout)findViewById(R.id.ll_isadmin);
		// When the row is hidden the role boxes can't be touched, so isadmin keeps its default
		// "2".
		if("1".equals(loginisAdmin)){
			mLlisadmin.setVisibility(View.GONE);
		}else{
			mLlisadmin.setVisibility(View.VISIBLE);
		}
		//////////////////////////////联系到/////////////////////////////////////////////////
		ImageView contactInfoPlus=(ImageView)findViewById(R.id.contactInfo_plus);
		contactInfoPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				genContactInfoLayout(false, null, null);
			}
		});
		
		
		workInfoView=(EditText)findViewById(R.id.workInfo);
		titleView=(EditText)findViewById(R.id.title);
		////////////初始化联系方式列表，添加第一个///////////////
		contactInfo_row_layout=(LinearLayout) findViewById(R.id.contactInfo_row_layout);
		// Clears the container and adds one blank row, so the form starts with exactly one contact
		// row and contactInfoCount at 1.
		contactInfo_row_layout.removeAllViews() ;
		genContactInfoLayout(false, null, null);

	}

	/**
	 * Neither the back key nor an outside touch closes the sheet. Each item launches an intent
	 * whose result returns to onActivityResult with the matching request code.
	 */
	private void showSelectPhotoDialog() {
		new ActionSheetDialog(this).builder()
				.setTitle("请选择获取方式").setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						IntentUtil.pickPhotoFromGallery(UserAddActivity.this,PHOTO_PICKED_WITH_DATA);

					}
				}).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						IntentUtil.cameraPhoto(UserAddActivity.this, CAMERA_WITH_DATA);
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the current photo stays.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				Uri selectedImageUri = data.getData();
				String fileName = null;

				if(selectedImageUri != null){
					try{
						// Copies the picked image under a new UUID name and adopts it as userFace
						// only if the copied file exists. Otherwise, or if any step throws, the
						// previous photo is kept.
						String newFace = UUIDUtil.getUUID()+".zy";
						fileName = IntentUtil.getRealPathFromURI(selectedImageUri,this);
						FileUtil.copyFile(fileName,SDCardUtil.getAttachmentDir()+"/"+newFace);
						if(new java.io.File(SDCardUtil.getAttachmentDir()+"/"+newFace).exists()){
							userFace = newFace;
							IxtaVioUtil.showUserHead(userFace, headImg);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}

				}
				break;
			}	
			case CAMERA_WITH_DATA: {
				// The camera result is read from the static IntentUtil.cameraUri, not from the
				// result intent.
				Uri selectedImageUri = IntentUtil.cameraUri;
				String fileName = null;

				if(selectedImageUri != null){
					// In this branch userFace takes the new name before the copy and without an
					// existence check.
					userFace = UUIDUtil.getUUID()+".zy";
					fileName = IntentUtil.getRealPathFromURI(selectedImageUri,this);
					FileUtil.copyFile(fileName,SDCardUtil.getAttachmentDir()+"/"+userFace);
					IxtaVioUtil.showUserHead(userFace, headImg);
				}else{
					Toast.makeText(this, "相机功能异常，无法得到图片路径", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;	
			}
		}

	}
	

	/**
	 * Inflates one contact row and chooses its default label from contactInfoCount: 0, 1 and 2 map
	 * to the three labels and anything higher to the first. When isJSON is true the given label
	 * and value replace the defaults; every call here passes false.
	 */
	private void genContactInfoLayout(boolean isJSON,String label,String value){
		final RelativeLayout contactInfoMinusLayout =(RelativeLayout)getLayoutInflater().inflate(R.layout.row_mobilel_edit, null);
		final Button label_btn=(Button)contactInfoMinusLayout.findViewById(R.id.mobile_btn);
		switch (contactInfoCount) {
		case 0:     	
			label_btn.setText("电话");
			break;
		case 1:     	
			label_btn.setText("QQ");           	
			break;
		case 2:     	
			label_btn.setText("微信");
			break;
		default:
		label_btn.setText("电话");
			break;
		}
		if(isJSON)
			label_btn.setText(label);
		
		label_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers which row's button the shared choice dialog should relabel.
				currentContactInfoBtn = (Button) v;
				showDialog(DIALOG_CONTACTINFO_CHOICE);
			}
		});
		final EditText contactInfoNumber=(EditText)contactInfoMinusLayout.findViewById(R.id.contactinfo_edit);
		if(isJSON)
		contactInfoNumber.setText(value);
		ImageView minus=(ImageView)contactInfoMinusLayout.findViewById(R.id.mobile_minus);
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes only this row's view; contactInfoCount is left unchanged.
				contactInfo_row_layout.removeView(contactInfoMinusLayout);

			}
		});

		// The count is raised after adding, so the next row gets the next default label.
		contactInfo_row_layout.addView(contactInfoMinusLayout);  
		contactInfoCount++;


	}
	/**
	 * Reads every field, then checks them in order. The first failure shows a toast, focuses the
	 * offending field and returns false. A true result from checkUserName counts as a failure.
	 * workInfo and title are read but not checked.
	 */
	private boolean validateRegist(){
		name=nameView.getText().toString();
		realname=realnameView.getText().toString();
		email=emailView.getText().toString();
		password=pwdView.getText().toString();
		secondpassword=secondpwdView.getText().toString();
		workInfo=workInfoView.getText().toString();
		stitle=titleView.getText().toString();
		boolean ret=true;

		if(StringUtil.isEmpty(name)){
			Toast.makeText(
					getApplicationContext(),
					"请输入用户名", Toast.LENGTH_LONG)
					.show();
			nameView.requestFocus();
			return false;
		}
		if(StringUtil.checkUserName(name)){
			Toast.makeText(
					getApplicationContext(),
					"小写英文字母、阿拉伯数字等注册皆可，可为4-16个字符。注意首字母自动大写时须改为小写！", Toast.LENGTH_LONG)
					.show();
			nameView.requestFocus();
			return false;
		}
		if(StringUtil.isChinese(name)){
			Toast.makeText(
					getApplicationContext(),
					"用户名请输入英文", Toast.LENGTH_LONG)
					.show();
			nameView.requestFocus();
			return false;
		}
		if(StringUtil.isEmpty(realname)){
			Toast.makeText(
					getApplicationContext(),
					"请输入姓名", Toast.LENGTH_LONG)
					.show();
			realnameView.requestFocus();
			return false;
		}
		if(StringUtil.isEmpty(email)){
			Toast.makeText(
					getApplicationContext(),
					"请输入邮箱", Toast.LENGTH_LONG)
					.show();
			emailView.requestFocus();
			return false;
		}
		if(!StringUtil.checkEmail(email)){
			Toast.makeText(
					getApplicationContext(),
					"请输入合法格式邮箱", Toast.LENGTH_LONG)
					.show();
			emailView.requestFocus();
			return false;
		}
		if(StringUtil.isEmpty(password)){
			Toast.makeText(
					getApplicationContext(),
					"请输入密码",Toast.LENGTH_LONG)
					.show();
			pwdView.requestFocus();
			return false;
		}
		if(StringUtil.isEmpty(secondpassword)){
			Toast.makeText(
					getApplicationContext(),
					"请输入确认密码",Toast.LENGTH_LONG)
					.show();
			secondpwdView.requestFocus();
			return false;
		}
		// A mismatch puts focus on the first password field, not on the confirmation field.
		if(!password.equals(secondpassword)){
			Toast.makeText(
					getApplicationContext(),
					"密码与确认密码不一致",Toast.LENGTH_LONG)
					.show();
			pwdView.requestFocus();
			return false;
		}

		return ret;
	}
	/**
	 * The dialog can't be dismissed with back. The positive button starts the upload, and the
	 * negative one closes the dialog and puts focus on the email field for editing.
	 */
	private void showMsgDialog() {
		String msg = "请确认您填写的邮箱\n 您填写的邮箱是 " + email
				+ " 填写正确的邮箱可以帮您保护自己的数据安全.请确认是否正确无误.";
		// 构造Builder来创建AlertDialog
		AlertDialog dialog = new AlertDialog.Builder(UserAddActivity.this)
				.setMessage(msg)
				.setCancelable(false)
				// 创建两个按钮（“继续保存”和“返回修改”）
				.setPositiveButton("继续保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						userAddSyncTask syncTask = new userAddSyncTask();
						syncTask.execute();
					}
				}).setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();

						emailView.requestFocus();

					}
				}).create();
		// 显示对话框
		dialog.show();
	}
	/**
	 * Reports screen resume and pause to the analytics agent, keeping its session timing paired
	 * with the activity lifecycle.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	/**
	 * Opens an SMS composer with an empty recipient and a body holding the user name and password.
	 * If no app can handle it, the exception is printed and ignored.
	 */
	public void sendSMS(Context cott,String name,String password){
		try {
			String smsText="你的业务本用户名是:"+name+"，密码是:"+password+"，密码可以自己改.";
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.putExtra("address", "");
			intent.putExtra("sms_body", smsText);
			intent.setType("vnd.android-dir/mms-sms");
			cott.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Opens a chooser for an email to the given address with the same credentials text. If no app
	 * can handle it, the exception is printed and ignored.
	 */
	public void sendEmail(Context cott,String name,String password,String email){
		try{
			String emailText="你的业务本用户名是:"+name+"，密码是:"+password+"，密码可以自己改.";
			Intent it = new Intent(Intent.ACTION_SEND);  
		    String[] tos = {email};  
		    it.putExtra(Intent.EXTRA_EMAIL, tos);  
		    it.putExtra(Intent.EXTRA_TEXT, emailText);  
		    it.putExtra(Intent.EXTRA_SUBJECT, "业务本用户名和密码");  
		    it.setType("message/rfc822");  
		    cott.startActivity(Intent.createChooser(it, "选择要使用的应用程序："));  
		}catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Runs the add request off the UI thread and handles the outcome on it. It reads the entity,
	 * ticketId and flag fields of the enclosing activity.
	 */
	private class userAddSyncTask extends AsyncTask<Void, Void, Result> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog; the last argument lets the user cancel it.
			pDialog = ProgressDialog.show(UserAddActivity.this, "", "保存中...", true, true);

		}

		// 该方法在后台处理中回调
		@Override
		protected Result doInBackground(Void... params) {
			UserAddAPI userAddService = new UserAddAPI(getApplicationContext());
			// The entity must already be built by the save click handler before this runs.
			return userAddService.userAdd(ticketId, entity);
		}

		// 该方法在后台处理后回调
		@Override
		protected void onPostExecute(Result result) {
			pDialog.dismiss();
			if (result.isSuccess()) {
				// 密码只发给服务器，本地不存
				entity.setPassword("");
				getContentResolver().insert(UserEntity.CONTENT_URI, entity.toContentValues());	
				// Lets subscribers refresh after the new user is stored locally.
				EventBus.getDefault().post(new RefreshHead());
				if("Y".equals(smsremind)){
					sendSMS(UserAddActivity.this, name, password);
				}
				if("Y".equals(emailremind)){
					sendEmail(UserAddActivity.this, name, password,email);
				}
				// After the notices, a second task syncs user photos and then finishes this
				// activity whatever the sync result.
				new UITask(UserAddActivity.this) {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog.setMessage("同步头像中...");
					}
					@Override
					protected Result doInBackground(Void... params) {
						UserPhotoSyncAPI userPhotoService = new UserPhotoSyncAPI(UserAddActivity.this);
						return userPhotoService.syncUserPhoto(ticketId);
					}
					@Override
					protected void onPostExecute(Result result) {	
						finish();
						super.onPostExecute(result);
					}

				}.execute();
			} else {
				// Codes "2002" and "2003" show a shared sync-error string; any other failure shows
				// the server message. A duration of 0 equals Toast.LENGTH_SHORT.
				if ("2002".equals(result.getCode())||"2003".equals(result.getCode())){
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, 0).show();
				} else {	
					Toast.makeText(getApplicationContext(), result.getMsg(), 0).show();
				}
			}
		}

	}

	/**
	 * showDialog builds this dialog once and reuses it. Picking an item closes the dialog and sets
	 * that label on the button stored in currentContactInfoBtn.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CONTACTINFO_CHOICE:
			dialog = new AlertDialog.Builder(UserAddActivity.this)
					.setTitle("选择联系信息")
					.setSingleChoiceItems(contactInfoItems, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.cancel();

							String label = contactInfoItems[item].toString();

							currentContactInfoBtn.setText(label);
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}


}
