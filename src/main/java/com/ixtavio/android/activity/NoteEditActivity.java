/*
 * Lets the user create or edit a note attached to a contact, company, deal or case, with body
 * text, photos and files, a recorded audio clip, a location, a due date, a category, a visibility
 * setting and @ mentions, all stored through the app's content providers. onCreate reads the login
 * user and the intent extras, and chooses insert or edit mode from the intent action. In edit mode
 * it also loads the note row and its attachment JSON into the static selectFileList. Saving is one
 * chain: save fills the body and subject fields, then doDelAttachment removes queued server
 * attachments on a worker thread, then saveOther runs on the main thread. saveOther writes the
 * attachment JSON, the note row, its visibility rows, @ message rows and an activity row, then
 * finishes, starts a sync or notice-send task, or returns a result. Dialogs built in
 * onCreateDialog share visibleTo, groupID, selectedUserNames and the category fields with
 * saveOther, which reads them back when the user saves.
 */
package com.ixtavio.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.NoticeReceiveSyncAPI;
import com.ixtavio.android.api.NoticeSendAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.dto.NoticeSendUserDataDTO;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.RefreshDraftEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.location.LocationPoiActivity;
import com.ixtavio.android.service.FileUploadService;
import com.ixtavio.android.util.AppUtil;
import com.ixtavio.android.util.AtUtil;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;
import com.ixtavio.android.view.ActionSheetDialog;
import com.ixtavio.android.view.AttachmentControl;
import com.ixtavio.android.view.DelAudioListener;
import com.ixtavio.android.view.DelFileListener;
import com.ixtavio.android.view.DelPictureListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the recognizer dialog listener so that text recognized from speech, started by
 * showIatDialog, arrives in onResults and is appended to the note body.
 */
public class NoteEditActivity extends ShowLocalPwdBaseActivity implements RecognizerDialogListener {

	/**
	 * These views are bound by ButterKnife.inject in onCreate, so they stay null until that call,
	 * which must come after setContentView.
	 */
	@InjectView(R.id.attachmentControl)
	AttachmentControl attachmentControl;
	@InjectView(R.id.popLayout)
	RelativeLayout popLayout;
	@InjectView(R.id.delButton)
	ImageView delButton;
	@InjectView(R.id.locationView)
	View locationView;
	@InjectView(R.id.myAddress)
	TextView myAddress;
	@InjectView(R.id.comment_at_btn)
	Button commentAtBtn;
	@InjectView(R.id.moreButton)
	Button moreButton;
	@InjectView(R.id.location_btn)
	Button locationBtn;

	private static final String TAG = "NoteEditActivity";
	public static final String ENGINE_POI = "poi";
	/**
	 * Request codes passed to startActivityForResult. They are case labels in onActivityResult
	 * together with SelectAtActivity.SELECT_AT, so each value must be distinct.
	 */
	private static final int LOCATION_POI_REQUEST_CODE = 5;
	private static final int PHOTO_PICKED_WITH_DATA = 6021;
	private static final int CAMERA_WITH_DATA = 6023;// 拍照获取图片
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog; the framework caches the built
	 * dialog per id until removeDialog is called for it.
	 */
	private static final int DIALOG_NEW_CATEGORY = 130;
	private static final int DIALOG_PICK_DATE = 7;
	private static final int DIALOG_MULTIPLE_CHOICE_CURSOR = 8;
	private static final int DIALOG_MULTIPLE_CHOICE_GROUP = 9;
	private static final int DIALOG_VISIBLE_SELECT = 10;
	private static final int DIALOG_CHOICE_CATEGORY = 39;
	private static final int SUBJECT_DDATA_REQUEST = 150;
	/**
	 * Static, so the list is shared across instances and outlives one editor; onDestroy replaces
	 * it with an empty list so attachments do not carry into the next editor. Entries read from a
	 * stored note carry isFromEdit "1"; new picks and recordings carry a file or content URI.
	 * delFile and the delete dialog remove the same index here and in attachmentControl's list, so
	 * both lists must stay in the same order.
	 */
	public static ArrayList<AttachmentEntity> selectFileList = new ArrayList<AttachmentEntity>();
	private SharedPreferences mSharedPreferences;
	private RecognizerDialog iatDialog;
	private EditText bodyEditText;
	private ListView lv;
	/**
	 * Parallel arrays filled by the user multi-choice dialog, one slot per user row in cursor
	 * order: real name, user id and initial check state.
	 */
	private String[] userNames, ids;
	private boolean[] checkAry;
	private String partyFace = "";
	/**
	 * Id under which the current recording is saved; saveOther reuses it for a 3gpp attachment
	 * that has no file id of its own.
	 */
	private String audioFileId;
	private String audioFileExt = "3gpp";// 音频类型
	private String audioFileName;
	private Button speakBtn, photosBtn, audioBtn;
	private Button visibleBtn;// 可看到
	private Button dueDateBtn, update_visible_btn;// 修改已授权日期按钮、 修改已授权按钮
	private Cursor mCursor;
	/**
	 * mState keeps its default 0 when the intent action is neither EDIT nor INSERT, and 0 equals
	 * STATE_EDIT, so the edit path runs in that case.
	 */
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;
	private MediaRecorder mRecorder = null;
	private TextView title;
	private int mState;// 模式
	private NoteEntity entity;
	/**
	 * Activity row built alongside the note: save fills the content and subject fields, and
	 * saveOther adds ids, dates and location before inserting or updating it.
	 */
	private ActionEntity action = new ActionEntity();
	private String recordBody = "";
	private TextView dueDateView;
	private TextView visible_text_desc;
	private TextView noteTypeNameText;

	private int userCount;
	private ImageView all, myself, group, user;
	private int currPosition;
	/**
	 * One of OWNER, EVERYONE, NAMEDGROUP or ADHOCGROUP; it is the empty string while change mode
	 * is on in the visibility dialog and nothing has been picked. With only one user, initUI
	 * forces EVERYONE.
	 */
	private String visibleTo = "OWNER";
	/**
	 * Holds real names rather than user ids; saveNoteUser maps each name back to an id by looking
	 * up the realname column.
	 */
	private List<String> selectedUserNames = new ArrayList<String>();
	private RelativeLayout selectedUserLayout, selectedGroupLayout, myselfLayout, allLayout;
	private TextView selectedUserView, selectedGroupView, subjectNameText;
	private String subjectId, subjectType, subjectName;
	/**
	 * Becomes true once the first stored attachment is added, so the stored attachment JSON is
	 * copied into selectFileList only once.
	 */
	private boolean isRead = false;
	private String id;
	private LinearLayout ll_visible_content, ll_visible_desc;
	private SharedPreferences sharedPrefs;
	/**
	 * Auto-sync settings read in onCreate; wifiAutoSync combines them with the current network
	 * type to decide whether to sync at once.
	 */
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	private String categoryId = "";
	private String categoryName = "";
	private String userid;
	private String adhocGroupName;
	private String realName;
	private String namedGroupName;
	private String userName;
	private String groupID;
	/**
	 * Full due timestamp from the stored note. Its first ten characters are compared with the date
	 * text, so the time part is kept unless the user picks another date.
	 */
	private String dueat_db;// 存入数据库的dueat数据
	private String loginUserId;
	/**
	 * Flags read by getUserInfo and passed to NoteBusiness.getNoteDeleteAuthority to decide
	 * whether stored attachments may be deleted.
	 */
	private String isDel = "";// 是否能删除附件的标识
	private String isAdmin = "";
	private String formType;// 来自哪个界面
	private String mMsg;// 短信内容

	/**
	 * updateVisibleFlag is true while change mode is on in the visibility dialog;
	 * specialVisibleFlag is set when that dialog is built for a note owned by another user.
	 * saveOther reads both to decide ownership and whether to rewrite visibility rows.
	 */
	private boolean updateVisibleFlag = false; // 修改可见性的按钮是否点击事件
	private boolean specialVisibleFlag = false;// 编辑他人记录时为true

	/**
	 * Date shown in the picker, seeded with today in onCreate; the month is zero-based as in
	 * Calendar, and updateDisplay adds one when formatting.
	 */
	private int start_Year;

	private int start_Month;

	private int start_Day;

	/**
	 * Result of the network check in wifiAutoSync; viewSubject passes it back in the result intent
	 * for notes that are not messages.
	 */
	boolean networkStateFlag = false;

	/**
	 * Recipients chosen in the @ picker, or restored from message rows in edit mode; getAtInfo
	 * matches them against the body text when saving.
	 */
	private ArrayList<AtInfo> selectAtList = new ArrayList<AtInfo>();
	private AtUtil atUtil;

	private int isMsg;

	/**
	 * Filled by getAtInfo inside saveOther, before msgSyncTask starts, and read by that task's
	 * background thread as the notice recipient list.
	 */
	private ArrayList<NoticeSendUserDataDTO> noticeSendUserDataDTOList = new ArrayList<NoticeSendUserDataDTO>();

	Bundle bundle;


	/**
	 * Sets up the screen and state in a fixed order: views, login user, settings, intent extras,
	 * mode, then initUI, the recognizer and the audio path, and finally the mode-specific loading.
	 * initUI must run before the edit branch because it creates bodyEditText, dueDateView,
	 * noteTypeNameText and atUtil, all of which that branch uses.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_edit);
		ButterKnife.inject(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Splits the screen width less two 5 dp margins into three thumbnail columns; for example,
		// with a 1080 px screen and 15 px per 5 dp, (1080 - 15 - 15) / 3 = 350 px per image.
		width = (width - AppUtil.dip2px(this, 5) - AppUtil.dip2px(this, 5)) / 3;
		attachmentControl.setImageWidth(width);
		attachmentControl.setMode(AttachmentControl.EDIT_MODE);// 设置可编辑

		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

		// Looks up the login user by name; column 4 becomes realName and column 6 both userid and
		// loginUserId. If no row matches, the three fields stay null.
		Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "name = ?", new String[] { userName }, null);
		if (userCursor.moveToFirst()) {
			realName = userCursor.getString(4);
			userid = userCursor.getString(6);
			loginUserId = userCursor.getString(6);
		}
		userCursor.close();
		// A count of 1 means the login user is the only user, which makes initUI hide the
		// visibility button and use EVERYONE.
		userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, null, null, null);
		userCount = userCursor.getCount();
		userCursor.close();

		sharedPrefs = getSharedPreferences(Constants.PREF, 0);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
		// Session ticket sent with every sync and notice call made by the background tasks.
		ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);

		final Calendar c = Calendar.getInstance();
		start_Year = c.get(Calendar.YEAR);
		start_Month = c.get(Calendar.MONTH);
		start_Day = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
		final Intent intent = getIntent();

		bundle = intent.getExtras();
		// The caller must supply subjectid, subjecttype and subjectname extras; subjectface is
		// optional and partyFace stays empty without it.
		subjectId = bundle.get("subjectid").toString();
		subjectType = bundle.get("subjecttype").toString();
		subjectName = bundle.get("subjectname").toString();
		if (bundle.get("subjectface") != null) {
			partyFace = bundle.get("subjectface").toString();
		}

		// Optional text supplied by the caller; initUI puts it in the body with the cursor at the
		// end.
		mMsg = bundle.getString("msg");

		// formType becomes the empty string when the extra is absent. Only the value "phone_sms"
		// changes what happens after saving, in wifiAutoSync and viewSubject.
		if (bundle != null) {
			if (bundle.get("formtype") != null) {
				formType = bundle.get("formtype").toString();
			} else {
				formType = "";
			}
		}

		// This local shadows the action field for the rest of onCreate; it holds only the intent
		// action string.
		final String action = intent.getAction();

		if (Intent.ACTION_EDIT.equals(action)) {
			mState = STATE_EDIT;
		} else if (Intent.ACTION_INSERT.equals(action)) {
			mState = STATE_INSERT;
		}

		initUI();

		mSharedPreferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		// 使用SpeechDialog
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
		iatDialog.setListener(this);

		// mkdir creates only the last directory of the path, so the parent directories must
		// already exist for the attachment folder to be created.
		File dir = new File(SDCardUtil.getAttachmentDir());
		if (!dir.exists()) {
			dir.mkdir();
		}

		new DateTimeUtil();
		// The audio recording path is set here and renewed before each new recording, so a new
		// recording does not overwrite the previous one.
		audioFileId = DateTimeUtil.formats(new Date()) + ".zy";
		audioFileName = SDCardUtil.getAttachmentDir() + "/" + FileUtil.getFilePath(audioFileId, audioFileExt);

		switch (mState) {
		case STATE_EDIT:
			// Shows today's date first; in edit mode it is replaced below by the stored due date
			// once the note row is found.
			updateTitle(updateDisplay());
			// Edit mode requires an id extra holding the note id; it keys the note query and,
			// later, the update in saveOther.
			id = bundle.get("id").toString();
			ContentResolver cr = getContentResolver();
			mCursor = cr.query(NoteEntity.CONTENT_URI, null, "noteid = ?", new String[] { id }, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				entity = new NoteEntity(mCursor);
				bodyEditText.setText(entity.getBody());
				// Moves the cursor to the end of the loaded body so typing continues after the
				// existing text.
				bodyEditText.setSelection(entity.getBody().length());
				if (entity.getIsMsg() == 1) {
					atUtil.setAt(bodyEditText);//设置@颜色
				}
				String attachment = entity.getAttachment();
				// Hands the stored attachment JSON to the control so it can show the attachments;
				// selectFileList is filled separately from the same JSON below.
				attachmentControl.setAttachment(id, attachment);
				// 附件赋值
				if (!StringUtil.isEmpty(attachment) && !isRead) {
					try {
						// Each JSON entry must have fileName, filePath, fileExt and isSuccess. A
						// missing key throws JSONException, which is caught, so the entries read
						// before it stay in the list. filePath becomes the file id and fileName
						// the file URI.
						JSONArray attachmentArray = new JSONArray(attachment);
						for (int i = 0; i < attachmentArray.length(); i++) {
							JSONObject attachmentJSON = (JSONObject) attachmentArray.get(i);
							String fileName = attachmentJSON.getString("fileName");
							String filePath = attachmentJSON.getString("filePath");
							String fileExt = attachmentJSON.getString("fileExt");
							String isSuccess = attachmentJSON.getString("isSuccess");
							Uri u = Uri.fromFile(new File(fileName));
							AttachmentEntity att = new AttachmentEntity();
							att.setFileUri(u.toString());
							att.setIsFromEdit("1");
							att.setFileId(filePath);
							att.setFileExt(fileExt);
							att.setIsSuccess(isSuccess);
							selectFileList.add(att);
							isRead = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				dueat_db = entity.getDueat();
				// Only the date part goes to the date view and the title; the full value stays in
				// dueat_db for comparison when saving.
				dueDateView.setText(dueat_db.substring(0, 10));
				updateTitle(dueat_db.substring(0, 10));

				// A stored place mark makes the location row visible with that text; without one
				// it stays hidden.
				if (!StringUtil.isEmpty(entity.getPlaceMark())) {
					locationView.setVisibility(View.VISIBLE);
					myAddress.setText(entity.getPlaceMark());
				}

				String visible = entity.getVisibleto();
				visibleTo = entity.getVisibleto();
				// For a named group, column 3 of the first note-user row is read as the group id
				// and looked up in the group table, and groupID is taken from column 2 of the
				// group row.
				if ("NAMEDGROUP".equals(visible)) {
					Cursor noteUserCursor = getContentResolver().query(NoteUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { entity.getNoteid() }, null);
					String owners = "";
					if (noteUserCursor.moveToFirst()) {
						owners = noteUserCursor.getString(3);
					}
					noteUserCursor.close();
					Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { String.valueOf(owners) }, null);
					if (groupCursor.moveToFirst()) {
						groupID = groupCursor.getString(2);
					}
					groupCursor.close();
				} else if ("ADHOCGROUP".equals(visible)) {
					// The ADHOCGROUP query excludes the current user. selectedUserNames holds real names
					// (user column 4), not ids, and saveNoteUser later maps them back by realname.
					Cursor noteUserCursor = getContentResolver().query(NoteUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?", new String[] { entity.getNoteid(), userid }, null);
					// Walks every note-user row except the current user's and adds the matching
					// user's real name for each owner id; ids with no user row are skipped.
					noteUserCursor.moveToFirst();
					while (!noteUserCursor.isAfterLast()) {
						String owners = noteUserCursor.getString(3);
						Cursor userCursorselect = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(owners) }, null);
						if (userCursorselect.moveToFirst()) {
							selectedUserNames.add(userCursorselect.getString(4));
						}
						if (userCursorselect != null) {
							userCursorselect.close();
						}
						noteUserCursor.moveToNext();
					}
					noteUserCursor.close();
				}
				// A note saved without @ recipients keeps the @ button disabled and half
				// transparent, so mentions can only be added by typing @, which MyInputFilter
				// turns into a picker call.
				isMsg = entity.getIsMsg();
				if (isMsg == 0) {
					commentAtBtn.setEnabled(false);
					commentAtBtn.setAlpha(0.5f);
				}
			}
			if (mCursor != null) {
				mCursor.close();
			}
			// When no row matches the id, the activity closes at once and returns, so the
			// listeners below are never registered.
			if (entity == null) {
				finish();
				return;
			}

			// This code runs only when the note row was found.
			if (!StringUtil.isEmpty(entity.getNoteTypeName())) {
				noteTypeNameText.setText(entity.getNoteTypeName());
			} else {
				// Placeholder label shown when the note has no category name.
				noteTypeNameText.setText("记录分类");
			}
			categoryName = entity.getNoteTypeName();
			categoryId = entity.getNoteTypeId();
			
			// Restores the @ recipients from the stored message rows so getAtInfo can match them
			// against the body again when saving.
			if(entity.getIsMsg()==1)
			{
				selectAtList=getMsgSendForId(entity.getNoteid());
			}
			
			break;
		case STATE_INSERT:
			updateTitle(updateDisplay());
			// Insert mode starts from an empty note; the id, owner and dates are assigned in
			// saveOther.
			entity = new NoteEntity();
			break;
		}
		
		// All three delete callbacks pass the position in attachmentControl's list to delFile,
		// which treats pictures, audio and files the same way.
		attachmentControl.addDelPictureListener(new DelPictureListener() {
			
			@Override
			public void onDel(int position) {
				delFile(position);
			}
		});
		
		attachmentControl.addDelAudioListener(new DelAudioListener() {
			
			@Override
			public void onDel(int position) {
				delFile(position);
			}
		});
		
		attachmentControl.addDelFileListener(new DelFileListener() {
			
			@Override
			public void onDel(int position) {
				delFile(position);
			}
		});
		
		commentAtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goAt();
			}
		});
		
		// Runs the user query again to read the delete and admin flags; it sets userid again from
		// the same row.
		getUserInfo();

	}

	/**
	 * Opens the @ picker; the chosen recipients come back in onActivityResult under
	 * SelectAtActivity.SELECT_AT. Both the @ button and MyInputFilter call it.
	 */
	private void goAt()
	{
		Intent intent=new Intent();
		intent.setClass(NoteEditActivity.this, SelectAtActivity.class);
		startActivityForResult(intent, SelectAtActivity.SELECT_AT);
	}
	
	/**
	 * In edit mode a removal needs the delete authority and a confirmation, and is queued for the
	 * server; in insert mode the item is removed at once from both lists at the same index.
	 * currPosition is stored because the confirmation callback runs later and reads it.
	 */
	private void delFile(int position)
	{
		currPosition =position;
		if(  mState== STATE_EDIT)
		{
			AttachmentData attachmentData = attachmentControl.getList().get(position);
			showDeleteNoteAttachmentDialog(attachmentData);
		}
		else
		{
			selectFileList.remove(position);
			attachmentControl.getList().remove(position);
			attachmentControl.reLoad();
		}
	}
	
	/**
	 * 删除记录附件，完成后继续保存
	 */
	private void doDelAttachment() {
		
		final ProgressDialog MyDialog = ProgressDialog.show(this, " ", "处理中", true);
		
		// Runs the server deletions on a new cached pool thread. Each result is posted to the main
		// thread as a toast, and a final runnable is posted after the loop; since posts to the
		// main looper run in order, all toasts come before saveOther. With an empty queue the save
		// goes straight to saveOther.
		Executors.newCachedThreadPool().execute(new Runnable(){

			@Override
			public void run() {
				for(final AttachmentData attachmentData :deleteAttachmentList)
				{
					// Every queued attachment is deleted under the current note id, whatever
					// objectId it held before.
					attachmentData.objectId = id;
					
					NoteBusiness nb = new NoteBusiness(NoteEditActivity.this);
					final Result result = nb.deleteNoteAttachment(attachmentData.objectId, attachmentData.filePath, attachmentData.fileExt, false, "1");
					
					new Handler(Looper.getMainLooper()).post(new Runnable(){
					    public void run(){
					    	if (!result.isSuccess()) {
								Toast.makeText(NoteEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NoteEditActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
							}
					    }
					});
				}
				
				// Dismisses the progress dialog, empties the queue so the same deletions are not
				// sent again, and continues the save on the main thread, where saveOther updates
				// views and the providers.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
				    public void run(){
				    	MyDialog.dismiss();
				    	deleteAttachmentList.clear();
				    	saveOther();
				    }
				});
				
			}});
	}
	
	/**
	 * 根据记录DB获取记录操作对象
	 */
	private void getUserInfo() {

		String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		// The projection fixes the column order, so index 1 is userid, 2 isdel and 3 isadmin. The
		// code expects a row for the login name.
		String[] user_from = { "realname", "userid", "isdel", "isadmin" };
		ContentResolver cr = getContentResolver();
		Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[] { userName }, null);
		user_cursor.moveToFirst();
		userid = user_cursor.getString(1);// 操作对象ID
		isDel = user_cursor.getString(2); // 是否能删除附件的标识，用来判断是否有I D权限
		isAdmin = user_cursor.getString(3); // 判断是否是管理员
		user_cursor.close();
	}
	
	/**
	 * Attachments confirmed for deletion in edit mode; they are sent to the server only when the
	 * user saves, through doDelAttachment, and the list is cleared afterwards.
	 */
	private List<AttachmentData> deleteAttachmentList = new ArrayList<AttachmentData>();
	
	/**
	 * 判断是否允许删除记录附件，如果是的话给个dialog提示，不是的话不允许删除
	 * 
	 * @param attachmentData
	 */
	private void showDeleteNoteAttachmentDialog(final AttachmentData attachmentData) {

		// Authority depends on the note owner, the current user and the isdel and isadmin flags.
		// Without it nothing happens: no dialog and no message, and the attachment stays.
		String ownerId = entity.getOwnerid();

		NoteBusiness noteBusiness = new NoteBusiness(NoteEditActivity.this);
		boolean isDelAuthority = noteBusiness.getNoteDeleteAuthority(ownerId, userid, isDel, isAdmin);
		if (isDelAuthority) {
			// 询问是否删除记录
			new AlertDialog.Builder(this).setMessage("确认要删除该附件吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// A network connection is required when the user confirms. Without one a toast
					// is shown and the attachment stays in both lists and off the deletion queue.
					if (NetworkStateUtil.checkNetworkInfo2(NoteEditActivity.this)) {
						
						deleteAttachmentList.add(attachmentData);
						
						selectFileList.remove(currPosition);
						attachmentControl.getList().remove(currPosition);
						attachmentControl.reLoad();
						
					} else {
						Toast.makeText(getApplicationContext(), "网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).create().show();
		}

	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases a recording still running when the screen closes; stopRecording does
		// nothing when no recorder is held.
		stopRecording();
		selectFileList = new ArrayList<AttachmentEntity>();
	}
	
	private void selectPio() {
		// Opens the location picker with no extras; the chosen place comes back under
		// LOCATION_POI_REQUEST_CODE and is applied by setLocation.
		Intent intent = new Intent(this, LocationPoiActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, LOCATION_POI_REQUEST_CODE);

	}
	
	/**
	 * 保存多媒体其他操作
	 */
	private void saveOther() {
		// Rebuilds the whole attachment JSON from selectFileList in list order. An empty list
		// gives "[]", which is stored as the attachment value.
		JSONArray fileAry = new JSONArray();
		if (!selectFileList.isEmpty()) {
			for (int i = 0; i < selectFileList.size(); i++) {
				JSONObject fileJson = new JSONObject();
				AttachmentEntity attItem = selectFileList.get(i);
				// An entry loaded from the stored note is written from its own attachment.
				if (attItem.getIsFromEdit().equals("1")) {
					String attachment = entity.getAttachment();
					// A stored entry is written back only when the note had attachment text; its
					// file name is the last segment of the saved URI, and fileUri is written
					// empty.
					if (!StringUtil.isEmpty(attachment)) {
						try {
							String fileName = Uri.parse(attItem.getFileUri()).getLastPathSegment();
							String filePath = attItem.getFileId();
							String fileExt = attItem.getFileExt();
							String isSuccess = attItem.getIsSuccess();
							fileJson.put("filePath", filePath);
							fileJson.put("fileName", fileName);
							fileJson.put("fileExt", fileExt);
							fileJson.put("isSuccess", isSuccess);
							fileJson.put("fileUri", "");

							fileAry.put(fileJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					String item = attItem.getFileUri();
					Uri fileUri = Uri.parse(item);
					String fileName = "";
					String fileExt = "";
					String fID = "";
					String fileAbsPath = "";
					String scheme = fileUri.getScheme();

					// New file URIs are copied into the attachment directory under a new id. A
					// recorded audio file keeps the id it was recorded under instead. Content URIs, such
					// as gallery picks, are resolved to a real path first.
					if (scheme.equals("file")) {
						fileName = fileUri.getLastPathSegment();
						fileAbsPath = fileUri.getPath();
						fileExt = FileUtil.getFileExtension(fileName);
						// The extension comparison ignores case. A recording keeps the id it was
						// made with, and falls back to audioFileId when the entry has no id; any
						// other file gets a fresh id from getFileId.
						if (audioFileExt.equalsIgnoreCase(fileExt)) {
							fID = StringUtil.isEmpty(attItem.getFileId()) ? audioFileId : attItem.getFileId();
						} else {
							fID = getFileId();
						}
					} else if (scheme.equals("content")) {
						fileName = IntentUtil.getImageFilePath(fileUri, this);
						fileExt = FileUtil.getFileExtension(fileName);
						fID = getFileId();
						fileAbsPath = IntentUtil.getRealPathFromURI(fileUri, this);
					}

					// Copies the source file into the attachment directory under the new id and
					// extension. An empty source path skips the copy, but the JSON entry is still
					// written with isSuccess 0.
					writeFileToSDCard(fileAbsPath, SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(fID, fileExt));
					try {
						fileJson.put("filePath", fID);
						fileJson.put("fileName", fileName);
						fileJson.put("fileExt", fileExt);
						fileJson.put("isSuccess", 0);
						fileJson.put("fileUri", fileUri);

						fileAry.put(fileJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			entity.setAttachment(fileAry.toString());
		} else {
			entity.setAttachment(fileAry.toString());
		}
		// Marks the note's attachments as not yet uploaded; FileUploadService receives the
		// attachment JSON after a sync or a notice send.
		entity.setIsUploadSuccess("0");

		action.setAttachment(entity.getAttachment());

		// An empty visibleTo means change mode was turned on in the visibility dialog. For another
		// user's note the save stops with a toast; otherwise the stored visibility is used.
		if (StringUtil.isEmpty(visibleTo)) {
			if (specialVisibleFlag) {
				if (updateVisibleFlag) {
					Toast.makeText(getApplicationContext(), "请选择授权", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			visibleTo = entity.getVisibleto();
		}
		// A named group needs a chosen groupID and an ad-hoc group at least one selected name;
		// otherwise the save stops with a toast before the note is written. These checks run after
		// doDelAttachment has already sent the queued server deletions.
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
		entity.setVisibleto(visibleTo);
		entity.setNoteTypeId(categoryId);
		entity.setNoteTypeName(categoryName);

		switch (mState) {
		case STATE_INSERT:
			// A new note gets a fresh UUID here; getAtInfo and saveNoteUser below need this id, so
			// it must be set before they run.
			entity.setNoteid(UUIDUtil.getUUID());
			String date = DateTimeUtil.format(new Date());
			entity.setCreatedat(date);
			entity.setOwnerName(realName);
			entity.setOwnerid(userid);

			// The due value is the picked date plus the current time: the characters of the
			// current timestamp from index 10 on, the part after the ten-character date, are
			// appended to the date text.
			String current = DateTimeUtil.format(new Date());
			String sfm = current.substring(10, current.length());
			entity.setDueat(dueDateView.getText().toString() + sfm);

			entity.setIssync("0");
			action.setParentid(entity.getNoteid());
			action.setLatestactivityid(UUIDUtil.getUUID());
			action.setActivitydate(entity.getDueat());
			action.setLongitude(entity.getLongitude());
			action.setLatitude(entity.getLatitude());
			action.setPlaceMark(entity.getPlaceMark());
			action.setIsLocation(entity.getIsLocation());
			action.setOwnerid(entity.getOwnerid());
			action.setOwnername(entity.getOwnerName());
			action.setCreatedat(date);
			action.setIssync("0");
			
			// getAtInfo also sets isMsg on the note and rewrites its message rows, so it must run
			// before the note row is inserted and before the isMsg branch below.
			noticeSendUserDataDTOList=getAtInfo();
			
			// Save the note user
			// Save the changes
			getContentResolver().insert(NoteEntity.CONTENT_URI, entity.toContentValues());
			// Runs after the insert and writes the visibility rows for the note's visibleTo, using
			// the owner id set above.
			saveNoteUser();
			
			// A note with @ recipients needs a network connection. Offline, it stays stored as a
			// draft with no activity row and the screen closes. Online, msgSyncTask sends it, and
			// only a successful send inserts the activity row and closes the screen.
			if (entity.getIsMsg() == 1) {
				if (!NetworkStateUtil.checkNetworkInfo2(this)) {
					Toast.makeText(getApplicationContext(), "当前网络状况不佳，已存入草稿箱！", Toast.LENGTH_LONG).show();
					viewSubject();
					finish();
				} else {
					new msgSyncTask().execute();
					viewSubject();
				}
			} else {
				// A plain note gets its activity row now, and wifiAutoSync then decides whether to
				// sync at once.
				getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
				wifiAutoSync();
			}

			break;
		case STATE_EDIT:

			// The due date changes only when the picked date differs from the stored date part; it
			// then gets the current time of day appended, as on insert.
			String dueat_db_nyr = dueat_db.substring(0, 10);
			String dueat = dueDateView.getText().toString();
			if (!dueat_db_nyr.equals(dueat)) {
				String updateDate = DateTimeUtil.format(new Date());
				String current_sfm = updateDate.substring(10, updateDate.length());
				entity.setDueat(dueat + current_sfm);
			}

			String updateDate = DateTimeUtil.format(new Date());
			entity.setUpdatedat(updateDate);
			entity.setIssync("0");
			// With OWNER visibility the current user becomes the owner, except when editing
			// another user's note without turning on change mode in the visibility dialog.
			if (visibleTo.equals("OWNER")) {
				if (specialVisibleFlag) {
					if (updateVisibleFlag) {
						entity.setOwnerName(realName);
						entity.setOwnerid(userid);
					}
				} else {
					entity.setOwnerName(realName);
					entity.setOwnerid(userid);
				}
			}
			
			
			noticeSendUserDataDTOList=getAtInfo();

			// Save the changes
			getContentResolver().update(NoteEntity.CONTENT_URI, entity.toContentValues(), "noteid = ?", new String[] { id });
			// Visibility rows are rewritten for the user's own note, or for another user's note
			// only when change mode was used.
			if (!specialVisibleFlag) {
				saveNoteUser();
			} else {
				if (updateVisibleFlag) {
					saveNoteUser();
				}
			}

			// When sending, the activity fields are filled here but the row is inserted by
			// msgSyncTask only after the notice is sent.
			if(entity.getIsMsg()==1)
			{
				if(NetworkStateUtil.checkNetworkInfo2(this))
				{
					action.setParentid(entity.getNoteid());
					action.setLatestactivityid(UUIDUtil.getUUID());
					action.setActivitydate(entity.getDueat());
					action.setLongitude(entity.getLongitude());
					action.setLatitude(entity.getLatitude());
					action.setPlaceMark(entity.getPlaceMark());
					action.setIsLocation(entity.getIsLocation());
					action.setOwnerid(entity.getOwnerid());
					action.setOwnername(entity.getOwnerName());
					action.setCreatedat(DateTimeUtil.format(new Date()));
					action.setIssync("0");
					action.setNoteTypeId(entity.getNoteTypeId());
					action.setNoteTypeName(entity.getNoteTypeName());
					
					new msgSyncTask().execute();
					viewSubject();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "当前网络状况不佳，已存入草稿箱！", Toast.LENGTH_LONG).show();
					viewSubject();
					finish();
				}
			}
			else
			{
				ContentResolver cr = getContentResolver();
				// Updates the note's existing activity row, matched by parent id and the note
				// activity type, with the new body, date, location, attachment, owner, subject and
				// category. If there is none, a new activity row is inserted.
				Cursor actionCursor = cr.query(ActionEntity.CONTENT_URI, null, "parentid = ?  and activitytype = 'note' ", new String[] { entity.getNoteid() }, null);
				if (actionCursor != null && actionCursor.moveToFirst()) {
					ActionEntity actionEntity = new ActionEntity(actionCursor);
					actionEntity.setActivitycontent(entity.getBody());
					actionEntity.setUpdatedat(DateTimeUtil.format(new Date()));
					actionEntity.setActivitydate(entity.getDueat());
					actionEntity.setLongitude(entity.getLongitude());
					actionEntity.setLatitude(entity.getLatitude());
					actionEntity.setPlaceMark(entity.getPlaceMark());
					actionEntity.setIsLocation(entity.getIsLocation());
					actionEntity.setAttachment(entity.getAttachment());
					actionEntity.setOwnerid(entity.getOwnerid());
					actionEntity.setOwnername(entity.getOwnerName());
					actionEntity.setSubjectid(entity.getSubjectid());
					actionEntity.setSubjectname(entity.getSubjectname());
					actionEntity.setSubjecttype(entity.getSubjecttype());
					actionEntity.setIssync("0");
					actionEntity.setNoteTypeId(entity.getNoteTypeId());
					actionEntity.setNoteTypeName(entity.getNoteTypeName());
					getContentResolver().update(ActionEntity.CONTENT_URI, actionEntity.toContentValues(), "parentid = ?  and activitytype = 'note' ",
							new String[] { entity.getNoteid() });
				} else {
					action.setParentid(entity.getNoteid());
					action.setLatestactivityid(UUIDUtil.getUUID());
					action.setActivitydate(entity.getDueat());
					action.setLongitude(entity.getLongitude());
					action.setLatitude(entity.getLatitude());
					action.setPlaceMark(entity.getPlaceMark());
					action.setIsLocation(entity.getIsLocation());
					action.setOwnerid(entity.getOwnerid());
					action.setOwnername(entity.getOwnerName());
					action.setCreatedat(DateTimeUtil.format(new Date()));
					action.setIssync("0");
					action.setNoteTypeId(entity.getNoteTypeId());
					action.setNoteTypeName(entity.getNoteTypeName());
					getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
				}
				actionCursor.close();

				wifiAutoSync();
			}

			break;
		}
		// Posted whenever the switch completes, even after finish has been called, since finish
		// only schedules the close; the early returns above skip it.
		EventBus.getDefault().post(new RefreshDraftEntity());
	}
	
	/**
	 * 保存记录，包括描述和附件
	 */
	private void save() {
		// An empty body is allowed only when there are attachments. The body then becomes a
		// summary label from getBody, and a generic label when getBody returns the empty string.
		recordBody = String.valueOf(bodyEditText.getText().toString());

		if (TextUtils.isEmpty(recordBody)) {
			if (selectFileList.isEmpty()) {
				Toast.makeText(getApplicationContext(), "记录内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			recordBody = getBody();
			if (TextUtils.isEmpty(recordBody)) {
				recordBody = "文档记录";
			}
		}
		// Subject fields come from the intent extras or from the subject picker result, and are
		// copied to both the note and its activity row.
		entity.setBody(recordBody);
		entity.setSubjectid(subjectId);
		entity.setSubjecttype(subjectType);
		entity.setSubjectname(subjectName);
		action.setActivitytype("note");
		action.setActivitycontent(recordBody);
		action.setSubjectid(subjectId);
		action.setSubjecttype(subjectType);
		action.setSubjectname(subjectName);
		action.setSubjectface(partyFace);
		
		// Continues the save in doDelAttachment, which ends by calling saveOther on the main
		// thread, so the note is written only after the queued deletions finish.
		doDelAttachment();
	}

	/**
	 * Builds the message rows for the note's @ recipients. Group and user entries come from
	 * atUtil, and isMsg becomes 1 if either list is non-empty. The note's existing rows of source
	 * type NOTE are deleted in both branches, then each entry gets a new row with a new UUID:
	 * groups first, then users. The returned DTO list mirrors the inserted rows in that order; for
	 * example, one group and two users give three rows and a list of group, user, user.
	 */
	private ArrayList<NoticeSendUserDataDTO> getAtInfo() {

		ArrayList<NoticeSendUserDataDTO> noticeSendUserDataDTOList = new ArrayList<NoticeSendUserDataDTO>();

		List<AtInfo> atGroupList = atUtil.getAtGropuList(bodyEditText, selectAtList);
		List<AtInfo> atUserList = atUtil.getAtUserList(bodyEditText, selectAtList);

		// This local shadows the isMsg field; only the note entity receives the computed value.
		int isMsg = 0;
		if (atGroupList != null && atGroupList.size() > 0) {
			isMsg = 1;
		}
		if (atUserList != null && atUserList.size() > 0) {
			isMsg = 1;
		}

		entity.setIsMsg(isMsg);

		if (isMsg == 1) {
			getContentResolver().delete(MsgSendEntity.CONTENT_URI, "sendSourceId = ?  and sendSourceType=?", new String[] { entity.getNoteid(), "NOTE" });
			if (atGroupList != null && atGroupList.size() > 0) {
				for (AtInfo atInfo : atGroupList) {
					MsgSendEntity msgSendEntity = new MsgSendEntity();
					NoticeSendUserDataDTO noticeSendUserDataDTO = new NoticeSendUserDataDTO();
					msgSendEntity.setCreaterId(userid);
					msgSendEntity.setCreateTime(DateTimeUtil.format(new Date()));
					msgSendEntity.setIssync("0");
					msgSendEntity.setMsgSendId(UUIDUtil.getUUID());
					msgSendEntity.setReceiverId(atInfo.id);
					msgSendEntity.setReceiverName(atInfo.name);
					msgSendEntity.setReceiverType("GROUP");
					msgSendEntity.setSendSourceId(entity.getNoteid());
					msgSendEntity.setSendSourceType("NOTE");
					getContentResolver().insert(MsgSendEntity.CONTENT_URI, msgSendEntity.toContentValues());
					noticeSendUserDataDTO.setMsgSendId(msgSendEntity.getMsgSendId());
					noticeSendUserDataDTO.setReceiverId(msgSendEntity.getReceiverId());
					noticeSendUserDataDTO.setReceiverName(msgSendEntity.getReceiverName());
					noticeSendUserDataDTO.setReceiverType(msgSendEntity.getReceiverType());
					noticeSendUserDataDTOList.add(noticeSendUserDataDTO);
				}
			}

			if (atUserList != null && atUserList.size() > 0) {
				for (AtInfo atInfo : atUserList) {
					MsgSendEntity msgSendEntity = new MsgSendEntity();
					msgSendEntity.setCreaterId(userid);
					msgSendEntity.setCreateTime(DateTimeUtil.format(new Date()));
					msgSendEntity.setIssync("0");
					msgSendEntity.setMsgSendId(UUIDUtil.getUUID());
					msgSendEntity.setReceiverId(atInfo.id);
					msgSendEntity.setReceiverName(atInfo.name);
					msgSendEntity.setReceiverType("USER");
					msgSendEntity.setSendSourceId(entity.getNoteid());
					msgSendEntity.setSendSourceType("NOTE");
					getContentResolver().insert(MsgSendEntity.CONTENT_URI, msgSendEntity.toContentValues());

					NoticeSendUserDataDTO noticeSendUserDataDTO = new NoticeSendUserDataDTO();
					noticeSendUserDataDTO.setMsgSendId(msgSendEntity.getMsgSendId());
					noticeSendUserDataDTO.setReceiverId(msgSendEntity.getReceiverId());
					noticeSendUserDataDTO.setReceiverName(msgSendEntity.getReceiverName());
					noticeSendUserDataDTO.setReceiverType(msgSendEntity.getReceiverType());
					noticeSendUserDataDTOList.add(noticeSendUserDataDTO);
				}
			}
		} else {
			getContentResolver().delete(MsgSendEntity.CONTENT_URI, "sendSourceId = ?  and sendSourceType=?", new String[] { entity.getNoteid(), "NOTE" });
		}

		return noticeSendUserDataDTOList;
	}

	/**
	 * Looks up and wires the header, body and toolbar views and sets the default date, visibility
	 * and category labels. It runs before the edit branch of onCreate, which fills these views
	 * from the stored note.
	 */
	private void initUI() {

		title = (TextView) findViewById(R.id.header_title);
		Button right = (Button) findViewById(R.id.header_right_btn);
		// The right header button saves and the left one closes the screen without saving.
		right.setBackgroundDrawable(null);
		right.setText("保存");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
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
		
		bodyEditText = (EditText) findViewById(R.id.record_body);
		bodyEditText.requestFocus();
		// Text handed in by the caller becomes the initial body, with the cursor at the end.
		if (!TextUtils.isEmpty(mMsg)) {
			bodyEditText.setText(mMsg);
			bodyEditText.setSelection(bodyEditText.getText().length());
		}
		audioBtn = (Button) findViewById(R.id.audio_btn);
		audioBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Recording needs an SD card. A fresh id and path are made, recording starts, and
				// then the dialog that stops it is shown.
				if (SDCardUtil.isHasSdcard()) {
					audioFileId = getFileId();
					audioFileName = SDCardUtil.getAttachmentDir() + "/" + FileUtil.getFilePath(audioFileId, audioFileExt);
					startRecording();
					showRecordDialog();
				} else {
					Toast.makeText(NoteEditActivity.this, "SDCard不存在,录音功能暂时无法使用", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Removing the location hides the row and clears the coordinates and place mark on the
		// note, so saveOther stores none.
		delButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				locationView.setVisibility(View.GONE);
				entity.setIsLocation(0);
				entity.setLatitude(null);
				entity.setLongitude(null);
				entity.setPlaceMark(null);
			}});
		
		locationBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				selectPio();
			}
		});
		
		speakBtn = (Button) findViewById(R.id.comment_speak_btn);
		speakBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showIatDialog();
			}
		});

		photosBtn = (Button) findViewById(R.id.comment_photo_btn);
		photosBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectPhotoDialog();
			}
		});

		dueDateView = (TextView) findViewById(R.id.dueTimeText);
		dueDateView.setText(DateTimeUtil.getToday());
		// The header title gets today's date appended; updateTitle in onCreate replaces it with
		// the styled title.
		title.setText(title.getText() + DateTimeUtil.getToday());
		dueDateBtn = (Button) findViewById(R.id.date_btn);
		dueDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_PICK_DATE);
			}
		});

		visibleBtn = (Button) findViewById(R.id.visible_btn);
		visibleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_VISIBLE_SELECT);
			}
		});

		// With a single user there is nobody to share with, so the visibility button is hidden and
		// EVERYONE is used. Otherwise a new note inherits the subject's visibility through
		// setVisibleInit.
		if (userCount == 1) {
			visibleBtn.setVisibility(View.GONE);
			visibleTo = "EVERYONE";
		} else {
			if (mState == STATE_INSERT) {
				setVisibleInit(subjectType, subjectId);
			}
		}

		subjectNameText = (TextView) findViewById(R.id.subjectNameText);
		if (StringUtil.isEmpty(subjectName)) {
			subjectNameText.setText("关联对象");
		} else {
			subjectNameText.setText(subjectName);
		}

		// Opens the subject picker; its result replaces subjectId, subjectName and subjectType in
		// onActivityResult.
		subjectNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteEditActivity.this, TaskSubjectActivity.class);
				startActivityForResult(intent, SUBJECT_DDATA_REQUEST);
			}
		});

		noteTypeNameText = (TextView) findViewById(R.id.noteTypeNameText);
		noteTypeNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CHOICE_CATEGORY);
			}
		});
		// Initial category label; in edit mode onCreate replaces it with the stored category name
		// or the placeholder.
		noteTypeNameText.setText("无");
		
		// Typing a single @ does not insert the character and opens the @ picker instead, as
		// MyInputFilter defines.
		bodyEditText.setFilters(new InputFilter[]{new MyInputFilter()});
		
		atUtil=new AtUtil(this);
		
		moreButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				moreButtonClick();
			}});
		
		// Tapping the body hides the extra tool panel and restores the add icon, since the
		// keyboard takes that space.
		bodyEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popLayout.setVisibility(View.GONE);
				moreButton.setBackgroundResource(R.drawable.tool_bar_add_ico);
			}});

	}
	
	/**
	 * Toggles between the soft keyboard and the extra tool panel. Opening the panel hides the
	 * keyboard first and waits 500 ms before showing it; closing the panel toggles the keyboard
	 * back.
	 */
	private void moreButtonClick()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(popLayout.getVisibility() == View.GONE)
		{
			moreButton.setBackgroundResource(R.drawable.toolbar_keybord_normal);
			imm.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0); // 强制隐藏键盘
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					popLayout.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
		else
		{
			popLayout.setVisibility(View.GONE);
			moreButton.setBackgroundResource(R.drawable.tool_bar_add_ico);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void showSelectPhotoDialog() {
		// Offers gallery or camera; the gallery result comes back as the intent data, and the
		// camera result is read from IntentUtil.cameraUri in onActivityResult.
		new ActionSheetDialog(this).builder().setTitle("请选择获取方式").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				IntentUtil.pickPhotoFromGallery(NoteEditActivity.this, PHOTO_PICKED_WITH_DATA);
			}
		}).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				IntentUtil.cameraPhoto(NoteEditActivity.this, CAMERA_WITH_DATA);
			}
		}).show();
	}
	
	private void setLocation(LocationPoiActivity.LocationResult locationResult) {
		// A non-empty location text sets the location flag, the coordinates and the place mark,
		// and shows the row; an empty text clears the flag and hides the row.
		if (!StringUtil.isEmpty(locationResult.location)) {
			entity.setIsLocation(1);
			entity.setLongitude(String.valueOf(locationResult.longitude));
			entity.setLatitude(String.valueOf(locationResult.latitude));
			entity.setPlaceMark(locationResult.location);
			myAddress.setText(locationResult.location);
			locationView.setVisibility(View.VISIBLE);
		} else {
			entity.setIsLocation(0);
			locationView.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据自动同步设置和网络状态决定是否立即同步
	 */
	private void wifiAutoSync() {
		// Both settings off means no sync at all. Both on accepts any network; Wi-Fi only needs
		// Wi-Fi, and mobile only needs mobile data. For example, Wi-Fi only while on mobile data
		// sets networkStateFlag false, and the screen returns its result and closes.
		if (!wifiAutoFlag && !noWifiAutoFlag) {
			viewSubject();
			finish();
		} else {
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
				// Even with a usable network, an immediate sync runs only for notes started from
				// "phone_sms"; in every other case the screen returns its result and closes,
				// passing networkStateFlag back.
				if (!StringUtil.isEmpty(formType) && formType.equals("phone_sms")) {
					new WifiSyncTask().execute();
				} else {
					viewSubject();
					finish();
				}
			} else {
				viewSubject();
				finish();
			}
		}
	}

	
	/** 同步到服务器 **/
	private class WifiSyncTask extends AsyncTask<Void, Void, Result> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(NoteEditActivity.this, "", "记录同步中...", true, true);
		}

		@Override
		protected Result doInBackground(Void... params) {
			
			NoteSyncAPI service = new NoteSyncAPI(getApplicationContext());
			Result result = service.syncNote(ticketId);
			
			NoticeReceiveSyncAPI msgsend_service = new NoticeReceiveSyncAPI(getApplicationContext());
			msgsend_service.syncAction(ticketId);
			
			CommentSyncAPI comments = new CommentSyncAPI(getApplicationContext());
			comments.syncComment(ticketId);
			
			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
			// The returned result is that of the activity sync; the note sync result is replaced,
			// and the notice and comment results are not checked.
			result = actionS.syncAction(ticketId);
			return result;
		}

		@Override
		protected void onPostExecute(final Result result) {
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {
			}
			viewSubject();
			finish();
			// Codes 2002 and 2003 show the shared sync-error string, and other failures show the
			// server message. The application context is used because the activity has already
			// been asked to finish.
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			startFileUploadService();
		}
	}
	
	/**
	 * 查看所有记录页
	 */
	private void viewSubject() {

		// For notes started from "phone_sms", a contact, company or deal subject opens its detail
		// screen; any other subject type opens nothing. With no subject, the side panel opens on
		// the action list. Otherwise the screen only sets RESULT_OK with "noteedit" as the source.
		if (!StringUtil.isEmpty(formType) && formType.equals("phone_sms")) {
			if (!StringUtil.isEmpty(subjectId)) {
				if (subjectType.equals("contact")) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(ContactEntity.CONTENT_URI);
					i.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
					i.putExtra("id", subjectId);
					i.putExtra("from", "phonesms");
					startActivity(i);

				} else if (subjectType.equals("company")) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(CompanyEntity.CONTENT_URI);
					i.setType("vnd.android.cursor.item/vnd.ixtavio.companys");
					i.putExtra("id", subjectId);
					i.putExtra("from", "phonesms");
					startActivity(i);

				} else if (subjectType.equals("deal")) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(DealEntity.CONTENT_URI);
					i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
					i.putExtra("id", subjectId);
					i.putExtra("from", "phonesms");
					i.putExtra("fromid", "");
					startActivity(i);
				}
			} else {
				Intent i = new Intent(this, SideSlipActivity.class);
				i.addCategory("android.intent.category.CENTER_PANEL");
				i.putExtra("destIdentify", "identify_hot");
				Intent recent = new Intent(this, ActionListActivity.class);
				i.putExtra("destIntent", recent);
				startActivity(i);
			}
		} else {
			Intent i = new Intent();
			i.putExtra("from", "noteedit");
			// The network flag is passed back only for notes without @ recipients.
			if(entity.getIsMsg() != 1){
				i.putExtra("networkStateFlag", networkStateFlag);
			}
			setResult(RESULT_OK, i);
		}
	}
	
	/**
	 * 启动附件上传service
	 */
	private void startFileUploadService() {
		// Starts the upload service only when the note has attachments, passing the session
		// ticket, the note id, the type "note" and the attachment JSON.
		if (!selectFileList.isEmpty()) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), FileUploadService.class);
			i.putExtra("ticketId", ticketId);
			i.putExtra("dataId", entity.getNoteid());
			i.putExtra("dataType", "note");
			i.putExtra("attachment", entity.getAttachment());
			startService(i);
		}
	}
	
	String ticketId;
	
	/**
	 * a new sync action task.
	 */
	private class actionSyncTask extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(NoteEditActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
			return actionS.syncAction(ticketId);
		}

		@Override
		protected void onPostExecute(final Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			mNotificationHelper.completed();
		}
	}
	
	/**
	 * start audio record.
	 */
	private void startRecording() {
		// Records from the microphone into a 3GPP file with AMR narrowband audio at audioFileName.
		// A failure in prepare is only logged, and the recorder is left in the field for
		// stopRecording to release.
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(audioFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			LogUtil.e(TAG, "prepare() failed");
		}
	}

	/**
	 * stop audio record.
	 */
	private void stopRecording() {
		// stop throws IllegalStateException when the recorder never started; it is caught so
		// release still runs. Clearing the field makes later calls do nothing.
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * a record dialog.
	 */
	private void showRecordDialog() {
		// Cancel calls dialog.cancel, which also runs the cancel listener, so stopRecording runs
		// twice; the second call finds the field null and returns.
		AlertDialog ad = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("录音中...").setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				stopRecording();
			}
		}).setPositiveButton("完成", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int whichButton) {
				// Done stops recording and adds the file to both attachment lists under
				// audioFileId, so saveOther keeps that id for the file.
				stopRecording();
				Uri u = Uri.fromFile(new File(audioFileName));
				AttachmentEntity att = new AttachmentEntity();
				att.setFileId(audioFileId);
				att.setFileUri(u.toString());
				selectFileList.add(att);
				
				//add to attachmentcontrol 
				AttachmentData attachmentData = new AttachmentData();
				attachmentData.fileName=audioFileName;
				attachmentData.filePath=audioFileName;
				attachmentData.localPath=audioFileName;
				attachmentData.fileExt = FileUtil.getFileExtension(attachmentData.localPath);
				attachmentControl.addAttachment(attachmentData);
			}
		}).create();
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopRecording();
			}
		});
		ad.show();
	}
	
	/**
	 * Show the Voice to text dialog.
	 */
	public void showIatDialog() {
		// 获取转写引擎类型：音记、输入法、其他（开发者自定义）
		String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));
		String area = null;
		// 检测engine是否为音记模式
		if (ENGINE_POI.equals(engine)) {
			// 获取音记的兴趣点领域检索功能的领域和地域（开发者自定义）
			String defaultProvince = getString(R.string.preference_default_poi_province);
			String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province), defaultProvince);
			String defaultCity = getString(R.string.preference_default_poi_city);
			String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), defaultCity);

			if (!defaultProvince.equals(province)) {
				area = "search_area=" + province;
				if (!defaultCity.equals(city)) {
					area += city;
				}
			}
		}

		area = TextUtils.isEmpty(area) ? "" : (area += ",");

		iatDialog.setEngine(engine, area, null);

		// 获取采样率（开发者自定义）
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		// Rate keys other than the four listed leave the recognizer's sample rate unchanged.
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}

		iatDialog.show();
	}

	/**
	 * The end of a recognition session needs no action here; results arrive in onResults.
	 */
	@Override
	public void onEnd(SpeechError error) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Every batch is appended whatever isLast says, with the texts concatenated in order, and
		// the cursor is then moved to the end of the body.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}

		// 以下代码为返回结果后将光标移到结尾
		bodyEditText.append(builder);
		bodyEditText.setSelection(bodyEditText.length());
		return;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored for every request, so the result-code check in
		// the subject case always passes.
		if (resultCode != RESULT_OK) {
			return;
		}

		AttachmentEntity att = new AttachmentEntity();
		Uri selectedImageUri = null;
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			selectedImageUri = data.getData();
			if (selectedImageUri != null) {
				try {
					// A gallery pick is stored by its content URI; saveOther later resolves it to
					// a real path and copies it. Any exception here is printed and the pick is
					// dropped.
					att.setFileUri(selectedImageUri.toString());
					selectFileList.add(att);
					
					//add to attachmentcontrol 
					addToAttachmentControl(selectedImageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CAMERA_WITH_DATA:
			// The camera result is read from the URI that IntentUtil kept when launching the
			// camera. Without it no attachment is added and a toast is shown.
			selectedImageUri = IntentUtil.cameraUri;
			if (selectedImageUri != null) {
				att.setFileUri(selectedImageUri.toString());
				att.setPhotoSource("camera");
				selectFileList.add(att);
				
				//add to attachmentcontrol 
				addToAttachmentControl(selectedImageUri);
				
			} else {
				Toast.makeText(this, "相机功能异常，无法得到图片路径", Toast.LENGTH_SHORT).show();
			}
			break;

		case LOCATION_POI_REQUEST_CODE:
			// A location is applied only when the picker returned one; setLocation then decides
			// from the location text.
			LocationPoiActivity.LocationResult selectedLocation = (LocationPoiActivity.LocationResult) data.getSerializableExtra(LocationPoiActivity.SELECT_LOCATION);
			if (selectedLocation != null) {
				setLocation(selectedLocation);
			}
			break;
		case SUBJECT_DDATA_REQUEST:
			if (RESULT_OK == resultCode) {
				// The picked subject replaces the one from the intent; save copies these fields
				// into the note and its activity row.
				subjectId = data.getExtras().getString("subjectId");
				subjectName = data.getExtras().getString("subjectName");
				subjectType = data.getExtras().getString("subjectType");
				subjectNameText.setText(subjectName);
			}
			break;
		// SelectAtActivity.SELECT_AT is the @ picker. Chosen recipients are added to selectAtList and highlighted
		// in the body. getAtInfo later keeps only those whose names remain in the text.
		case SelectAtActivity.SELECT_AT:
			Bundle b = data.getExtras();
            if (null != b) {
            	ArrayList<AtInfo> list= (ArrayList<AtInfo>)b.getSerializable("data");
                if(list!=null)
                {
                	selectAtList.addAll(list);
                	
                   	for(AtInfo atInfo:list)
                	{
                	    atUtil.setAt(bodyEditText, atInfo.name);
                	}
                }
            }
		}
	}
	
	/**
	 * Builds a control entry for a picked image: the name comes from IntentUtil.getImageFilePath,
	 * and the real path serves as both file path and local path, with the extension taken from
	 * that path.
	 */
	private void addToAttachmentControl(Uri selectedImageUri) {
		AttachmentData attachmentData = new AttachmentData();
		attachmentData.fileName=IntentUtil.getImageFilePath(selectedImageUri, this);
		attachmentData.filePath=IntentUtil.getRealPathFromURI(selectedImageUri, this);
		attachmentData.localPath=attachmentData.filePath;
		attachmentData.fileExt = FileUtil.getFileExtension(attachmentData.localPath);
		attachmentControl.addAttachment(attachmentData);
	}
	
	/**
	 * The id is the timestamp yyMMddHHmmss followed by an MD5 of the encrypted userid+date+UUID, plus
	 * ".zy". If encryption fails the hash part is empty, which leaves, for example,
	 * "200305140233.zy". Only then can two calls within one second give the same id.
	 */
	private String getFileId() {
		String date = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
		String hash = "";
		try {
			hash = Md5.md5(MobiEncrptionUtil.Encrypt(userid + date + UUIDUtil.getUUID()));
		} catch (Exception e) {

			e.printStackTrace();
		}

		return date + hash + ".zy";
	}
	
	/**
	 * 将文件写到sdcard
	 * 
	 * @param realPath
	 *            文件真实路径
	 * @param fileDir
	 *            文件文件夹
	 * @param filePath
	 *            目标文件路径
	 */
	private void writeFileToSDCard(String realPath, String fileDir, String filePath) {
		// Reads the whole source file into memory in 1 KB chunks and writes the bytes to fileDir
		// under filePath. An empty source path skips the copy, and a read error is printed without
		// stopping the save.
		if (!StringUtil.isEmpty(realPath)) {
			File readFile = new File(realPath);
			try {
				FileInputStream in = new FileInputStream(readFile);

				byte[] bytes = new byte[1024];
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				int len;
				while ((len = in.read(bytes)) != -1) {
					arrayOutputStream.write(bytes, 0, len);
				}
				in.close();
				arrayOutputStream.close();
				FileUtil.writeToBytes(arrayOutputStream.toByteArray(), fileDir, filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 更新日期显示
	private String updateDisplay() {
		String sMonth = "";
		if ((start_Month + 1) < 10) {
			sMonth = "0" + String.valueOf(start_Month + 1);
		} else {
			sMonth = String.valueOf(start_Month + 1);
		}

		return new StringBuffer().append(start_Year).append("-").append(sMonth).append("-").append(DateTimeUtil.pad(start_Day)).toString();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ContentResolver cr1;
		Cursor cursor;
		int length;
		
		switch (id) {
		case DIALOG_PICK_DATE:
			// The picker opens on the fields' current date, and sDateSetListener writes the chosen
			// date back to them.
			dialog = new DatePickerDialog(this, sDateSetListener, start_Year, start_Month, start_Day);
			break;

		case DIALOG_MULTIPLE_CHOICE_CURSOR:

			String[] projection = new String[] { "userid", "realname" };
			cr1 = getContentResolver();
			// The current user is excluded. Labels are real names, and checks are restored by
			// matching those names in selectedUserNames.
			cursor = cr1.query(UserEntity.CONTENT_URI, projection, "name <> ?", new String[] { userName }, null);

			// Fills the three parallel arrays by cursor position. An entry starts checked when its
			// real name is already in selectedUserNames, for example from the stored note or the
			// subject's ad-hoc group.
			length = cursor.getCount();

			userNames = new String[length];
			ids = new String[length];
			checkAry = new boolean[length];
			for (int i = 0; i < length; i++) {
				cursor.moveToPosition(i);
				final String label = cursor.getString(1);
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
			AlertDialog builder = new AlertDialog.Builder(this).setTitle("请选择人员：")
					.setMultiChoiceItems(userNames, checkAry, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String s = "";
							// The selection is rebuilt from the list's checked positions. An empty
							// selection only shows a toast and leaves selectedUserNames empty, so
							// saveOther later refuses to save.
							selectedUserNames.removeAll(selectedUserNames);
							// Reads checked state from the dialog's list view rather than from
							// checkAry, and joins the checked names with commas for the label; for
							// example, A and B checked give "A,B".
							for (int i = 0; i < userNames.length; i++) {
								if (lv.getCheckedItemPositions().get(i)) {
									selectedUserNames.add((String) (lv.getAdapter().getItem(i)));
									s += (String) (lv.getAdapter().getItem(i)) + ",";
								}
							}
							if (!StringUtil.isEmpty(s)) {
								s = s.substring(0, s.length() - 1);
								selectedUserView.setText(s);
							} else {
								Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_MULTIPLE_CHOICE_CURSOR);
						}
					}).create();

			// Keeps the list view so the positive button above can read the checked positions.
			lv = builder.getListView();

			dialog = builder;
			break;

		case DIALOG_MULTIPLE_CHOICE_GROUP:
			String[] group_from = new String[] { "_id", "groupid", "name" };
			ContentResolver cr = getContentResolver();
			// The group cursor backs the list, so it is left open. Index 1 is groupid and 2 is
			// name; the default position 0 is only highlighted, and groupID changes only when a
			// row is clicked.
			final Cursor group_cursor = cr.query(GroupEntity.CONTENT_URI, group_from, null, null, null);

			AlertDialog groupAlert = new AlertDialog.Builder(this).setTitle("请选择组：")
					.setSingleChoiceItems(group_cursor, 0, "name", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_MULTIPLE_CHOICE_GROUP);
							group_cursor.moveToPosition(whichButton);
							final String groupName = group_cursor.getString(2);
							groupID = group_cursor.getString(1);
							selectedGroupView.setText(groupName);
						}
					}).create();

			dialog = groupAlert;
			break;

		case DIALOG_VISIBLE_SELECT:
			AlertDialog.Builder visible_builder = new AlertDialog.Builder(this);
			LayoutInflater factory = LayoutInflater.from(this);
			View visibleView = factory.inflate(R.layout.visible_dialog, null);
			visible_builder.setTitle("谁可以看到");
			visible_builder.setView(visibleView);

			ll_visible_desc = (LinearLayout) visibleView.findViewById(R.id.visible_desc);
			ll_visible_content = (LinearLayout) visibleView.findViewById(R.id.visible_content);
			update_visible_btn = (Button) visibleView.findViewById(R.id.update_visible_btn);
			visible_text_desc = (TextView) visibleView.findViewById(R.id.visible_text_desc);

			// Change mode starts off each time the dialog is built. Turning it on clears the
			// marks, the labels and visibleTo; turning it off restores visibleTo from the stored
			// note.
			updateVisibleFlag = false;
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
					updateVisibleFlag = !updateVisibleFlag ? true : false;
				}
			});

			all = (ImageView) visibleView.findViewById(R.id.all_selected_img);
			myself = (ImageView) visibleView.findViewById(R.id.myself_selected_img);
			group = (ImageView) visibleView.findViewById(R.id.group_selected_img);
			user = (ImageView) visibleView.findViewById(R.id.user_selected_img);
			allLayout = (RelativeLayout) visibleView.findViewById(R.id.all_layout);

			// Each row shows its own mark, hides the others, sets visibleTo and clears the labels
			// of the other choices. The group and user rows also open their picker dialogs.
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

			// For another user's note in edit mode, the dialog shows a description of the current
			// visibility with the choices hidden, and specialVisibleFlag makes saveOther honor
			// change mode.
			if (mState == STATE_EDIT && !userid.equals(entity.getOwnerid())) {
				ll_visible_desc.setVisibility(View.VISIBLE);
				ll_visible_content.setVisibility(View.GONE);
				VisibleBusiness visibleBusiness = new VisibleBusiness(this);
				String sdesc = visibleBusiness.getVisibleDescAll(entity.getNoteid(), "note", this.userid, entity.getOwnerid(), entity.getVisibleto());
				visible_text_desc.setText(sdesc);
				specialVisibleFlag = true;
			} else {
				ll_visible_desc.setVisibility(View.GONE);
				ll_visible_content.setVisibility(View.VISIBLE);
				specialVisibleFlag = false;
			}

			myselfLayout = (RelativeLayout) visibleView.findViewById(R.id.myself_layout);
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

			selectedGroupLayout = (RelativeLayout) visibleView.findViewById(R.id.plan_edit_selected_group);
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

			selectedUserLayout = (RelativeLayout) visibleView.findViewById(R.id.plan_edit_selected_user);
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

			selectedUserView = (TextView) visibleView.findViewById(R.id.plan_edit_selected_user_value);
			selectedGroupView = (TextView) visibleView.findViewById(R.id.plan_edit_selected_group_value);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.plan_date, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			String visible = entity.getVisibleto();

			// A stored visibility, which only edit mode has, is shown from the note and its
			// visibility rows. Otherwise the insert defaults from setVisibleInit are shown,
			// including namedGroupName and adhocGroupName.
			if (!StringUtil.isEmpty(visible)) {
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
					Cursor noteUserCursor = getContentResolver().query(NoteUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { entity.getNoteid() }, null);
					String owners = "";
					if (noteUserCursor.moveToFirst()) {
						owners = noteUserCursor.getString(3);
					}
					noteUserCursor.close();
					Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { String.valueOf(owners) }, null);
					String group = "";
					if (groupCursor.moveToFirst()) {
						// Here column 1 of the group row is used as the shown name and column 2 as
						// groupID, matching the lookup in onCreate.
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
					Cursor noteUserCursor = getContentResolver().query(NoteUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?", new String[] { entity.getNoteid(), userid }, null);
					String user = "";
					noteUserCursor.moveToFirst();
					// The list is cleared before reloading, so names already loaded in onCreate
					// are not added twice.
					selectedUserNames.clear();
					while (!noteUserCursor.isAfterLast()) {
						String owners = noteUserCursor.getString(3);
						Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(owners) }, null);
						if (userCursor.moveToFirst()) {
							user += userCursor.getString(4) + ",";
							selectedUserNames.add(userCursor.getString(4));
						}
						userCursor.close();
						noteUserCursor.moveToNext();
					}
					noteUserCursor.close();
					if (!StringUtil.isEmpty(user)) {
						user = user.substring(0, user.length() - 1);
					}
					selectedUserView.setText(user);
				}
			} else {
				if ("OWNER".equals(visibleTo)) {
					myself.setVisibility(View.VISIBLE);
					all.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					user.setVisibility(View.GONE);
				} else if ("EVERYONE".equals(visibleTo)) {
					all.setVisibility(View.VISIBLE);
					myself.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					user.setVisibility(View.GONE);
				} else if ("NAMEDGROUP".equals(visibleTo)) {
					group.setVisibility(View.VISIBLE);
					myself.setVisibility(View.GONE);
					all.setVisibility(View.GONE);
					user.setVisibility(View.GONE);
					selectedGroupView.setText(namedGroupName);
				} else if ("ADHOCGROUP".equals(visibleTo)) {
					user.setVisibility(View.VISIBLE);
					myself.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					all.setVisibility(View.GONE);
					selectedUserView.setText(adhocGroupName);
				}
			}

			// The confirm button has no action of its own because each row click has already
			// updated the fields that saveOther reads.
			visible_builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			dialog = visible_builder.create();
			break;
		case DIALOG_CHOICE_CATEGORY:

			String[] category_from = new String[] { "_id", "categoryid", "categoryname", "categorytype" };
			ContentResolver cr2 = getContentResolver();
			// Lists only categories of type noteType. The MatrixCursor copies them with the same
			// columns, between the fixed rows, so the list shows them in one cursor.
			final Cursor category_cursor = cr2.query(CategoryEntity.CONTENT_URI, category_from, "categorytype = ? ", new String[] { "noteType" }, null);
			final MatrixCursor mc = new MatrixCursor(category_from);
			// Sentinel rows: "00" is none, "01" adds a category, "02" edits categories. Picking 01
			// or 02 still stores that id and name as categoryId and categoryName until changed.
			mc.addRow(new Object[] { null, "00", "无", "" });
			category_cursor.moveToFirst();
			while (!category_cursor.isAfterLast()) {
				mc.addRow(new Object[] { category_cursor.getInt(0), category_cursor.getString(1), category_cursor.getString(2), category_cursor.getString(3) });
				category_cursor.moveToNext();
			}
			category_cursor.close();
			mc.addRow(new Object[] { null, "01", "添加新分类...", "" });
			mc.addRow(new Object[] { null, "02", "编辑分类...", "" });

			AlertDialog category_alert = new AlertDialog.Builder(this).setTitle("请选择分类：")
					.setSingleChoiceItems(mc, 0, "categoryname", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_CHOICE_CATEGORY);
							mc.moveToPosition(whichButton);
							// categoryId and categoryName are set from the clicked row before the
							// check, so a plain category is applied at once, including the "none"
							// row with id "00".
							categoryId = mc.getString(1);
							categoryName = mc.getString(2);
							if ("01".equals(categoryId)) {
								showDialog(DIALOG_NEW_CATEGORY);
							} else if ("02".equals(categoryId)) {
								Intent i = new Intent(getApplicationContext(), CategoryListActivity.class);
								i.putExtra("categorytype", "noteType");
								startActivity(i);
							} else {
								noteTypeNameText.setText(categoryName);
							}
						}
					}).create();

			dialog = category_alert;
			break;
		case DIALOG_NEW_CATEGORY:
			LayoutInflater inflater = getLayoutInflater();
			final View customDialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
			final EditText customView = (EditText) customDialogView.findViewById(R.id.custom_label_value);
			// An empty name only shows a toast, and the dialog closes anyway. A valid name is
			// saved as a new noteType category and becomes the current choice.
			dialog = new AlertDialog.Builder(this).setTitle("请输入新分类").setView(customDialogView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (StringUtil.isEmpty(customView.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请输入新分类名称", Toast.LENGTH_SHORT).show();
					} else {
						saveCategory(customView.getText().toString(), "noteType");
						noteTypeNameText.setText(customView.getText().toString());
					}
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}
	
	/**
	 * Stores a new category with a fresh UUID, a fixed color, the login user as owner and issync
	 * "0", then makes it the current choice that saveOther writes to the note.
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
	 * Deletes every visibility row of the note, then writes new ones for visibleTo: "ALL" for
	 * EVERYONE, the owner id for OWNER, the group id for NAMEDGROUP, and one row per selected name
	 * plus one for the login user for ADHOCGROUP. For example, two selected names give three rows.
	 * Any other value leaves the note with no rows.
	 */
	private void saveNoteUser() {

		getContentResolver().delete(NoteUserEntity.CONTENT_URI, "dataId = ?", new String[] { entity.getNoteid() });
		NoteUserEntity noteUser = new NoteUserEntity();
		String visb = entity.getVisibleto();
		if ("EVERYONE".equals(visb)) {
			noteUser.setAuthId(UUIDUtil.getUUID());
			noteUser.setDataId(entity.getNoteid());
			noteUser.setOwners("ALL");
			noteUser.setVisibleto("EVERYONE");
			getContentResolver().insert(NoteUserEntity.CONTENT_URI, noteUser.toContentValues());
		} else if ("OWNER".equals(visb)) {
			noteUser.setAuthId(UUIDUtil.getUUID());
			noteUser.setDataId(entity.getNoteid());
			noteUser.setOwners(entity.getOwnerid());
			noteUser.setVisibleto("OWNER");
			getContentResolver().insert(NoteUserEntity.CONTENT_URI, noteUser.toContentValues());
		} else if ("NAMEDGROUP".equals(visb)) {
			noteUser.setAuthId(UUIDUtil.getUUID());
			noteUser.setDataId(entity.getNoteid());
			noteUser.setOwners(groupID);
			noteUser.setVisibleto("NAMEDGROUP");
			getContentResolver().insert(NoteUserEntity.CONTENT_URI, noteUser.toContentValues());
		} else if ("ADHOCGROUP".equals(visb)) {
			// One NoteUserEntity is reused with a new auth id for each name. A name with no
			// matching realname row is stored with an empty owner id.
			for (int i = 0; i < selectedUserNames.size(); i++) {
				noteUser.setAuthId(UUIDUtil.getUUID());
				noteUser.setDataId(entity.getNoteid());
				noteUser.setVisibleto("ADHOCGROUP");
				String id = selectedUserNames.get(i);
				LogUtil.d(TAG, "dialog选中人员：" + id);
				String onwerid = "";
				Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "realname = ?", new String[] { String.valueOf(id) }, null);
				if (userCursor.moveToFirst()) {
					onwerid = userCursor.getString(6);
				}
				userCursor.close();
				noteUser.setOwners(onwerid);
				getContentResolver().insert(NoteUserEntity.CONTENT_URI, noteUser.toContentValues());
			}
			NoteUserEntity singlenoteUser = new NoteUserEntity();
			singlenoteUser.setAuthId(UUIDUtil.getUUID());
			singlenoteUser.setDataId(entity.getNoteid());
			singlenoteUser.setOwners(loginUserId);
			singlenoteUser.setVisibleto("ADHOCGROUP");
			getContentResolver().insert(NoteUserEntity.CONTENT_URI, singlenoteUser.toContentValues());
		}

	}
	/**
	 * Copies the subject's visibility to a new note. Contacts and companies read column 15, while
	 * deals and cases read column 10. A named group sets namedGroupName and groupID; an ad-hoc
	 * group adds the other users' real names to selectedUserNames and joins them into
	 * adhocGroupName, for example "A,B". A missing subject row gives EVERYONE, and other subject
	 * types keep the default OWNER.
	 */
	private void setVisibleInit(String subjectType, String subjectId) {
		if ("contact".equals(subjectType)) {
			Cursor contactCursor = getContentResolver().query(ContactEntity.CONTENT_URI, null, "partyId = ?", new String[] { subjectId }, null);
			if (contactCursor != null && contactCursor.moveToFirst()) {
				String visible = contactCursor.getString(15);
				visibleTo = contactCursor.getString(15);
				if ("NAMEDGROUP".equals(visible)) {
					Cursor contactUserCursor = getContentResolver().query(PartyUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { subjectId }, null);
					String owners = "";
					if (contactUserCursor.moveToFirst()) {
						owners = contactUserCursor.getString(3);
					}
					contactUserCursor.close();
					Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { String.valueOf(owners) }, null);
					if (groupCursor.moveToFirst()) {
						namedGroupName = groupCursor.getString(1);
						groupID = groupCursor.getString(2);
					}
					groupCursor.close();
				} else if ("ADHOCGROUP".equals(visible)) {
					Cursor cotnactUserCursor = getContentResolver().query(PartyUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?", new String[] { subjectId, userid }, null);
					String user = "";
					cotnactUserCursor.moveToFirst();
					while (!cotnactUserCursor.isAfterLast()) {
						String owners = cotnactUserCursor.getString(3);
						Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(owners) }, null);
						if (userCursor.moveToFirst()) {
							user += userCursor.getString(4) + ",";
							selectedUserNames.add(userCursor.getString(4));
						}
						userCursor.close();
						cotnactUserCursor.moveToNext();
					}
					cotnactUserCursor.close();

					if (!StringUtil.isEmpty(user)) {
						adhocGroupName = user.substring(0, user.length() - 1);
					}

				}
			} else {
				visibleTo = "EVERYONE";
			}
			contactCursor.close();
		} else if ("company".equals(subjectType)) {
			Cursor companyCursor = getContentResolver().query(CompanyEntity.CONTENT_URI, null, "partyId = ?", new String[] { subjectId }, null);
			if (companyCursor != null && companyCursor.moveToFirst()) {
				String visible = companyCursor.getString(15);
				visibleTo = companyCursor.getString(15);
				if ("NAMEDGROUP".equals(visible)) {
					Cursor companyUserCursor = getContentResolver().query(PartyUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { subjectId }, null);
					String owners = "";
					if (companyUserCursor.moveToFirst()) {
						owners = companyUserCursor.getString(3);
					}
					companyUserCursor.close();
					Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { String.valueOf(owners) }, null);
					if (groupCursor.moveToFirst()) {
						namedGroupName = groupCursor.getString(1);
						groupID = groupCursor.getString(2);
					}
					groupCursor.close();
				} else if ("ADHOCGROUP".equals(visible)) {
					Cursor companyUserCursor = getContentResolver().query(PartyUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?", new String[] { subjectId, userid }, null);
					String user = "";
					companyUserCursor.moveToFirst();
					while (!companyUserCursor.isAfterLast()) {
						String owners = companyUserCursor.getString(3);
						Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(owners) }, null);
						if (userCursor.moveToFirst()) {
							user += userCursor.getString(4) + ",";
							selectedUserNames.add(userCursor.getString(4));
						}
						userCursor.close();
						companyUserCursor.moveToNext();
					}
					companyUserCursor.close();

					if (!StringUtil.isEmpty(user)) {
						adhocGroupName = user.substring(0, user.length() - 1);
					}
				}
			} else {
				visibleTo = "EVERYONE";
			}
			companyCursor.close();
		} else if ("deal".equals(subjectType)) {
			Cursor dealCursor = getContentResolver().query(DealEntity.CONTENT_URI, null, "dealid = ?", new String[] { subjectId }, null);
			if (dealCursor != null && dealCursor.moveToFirst()) {
				String visible = dealCursor.getString(10);
				visibleTo = dealCursor.getString(10);
				if ("NAMEDGROUP".equals(visible)) {
					Cursor dealUserCursor = getContentResolver().query(DealUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { subjectId }, null);
					String owners = "";
					if (dealUserCursor.moveToFirst()) {
						owners = dealUserCursor.getString(3);
					}
					dealUserCursor.close();
					Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { String.valueOf(owners) }, null);
					if (groupCursor.moveToFirst()) {
						namedGroupName = groupCursor.getString(1);
						groupID = groupCursor.getString(2);
					}
					groupCursor.close();
				} else if ("ADHOCGROUP".equals(visible)) {
					Cursor dealUserCursor = getContentResolver().query(DealUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?", new String[] { subjectId, userid }, null);
					String user = "";
					dealUserCursor.moveToFirst();
					while (!dealUserCursor.isAfterLast()) {
						String owners = dealUserCursor.getString(3);
						Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(owners) }, null);
						if (userCursor.moveToFirst()) {
							user += userCursor.getString(4) + ",";
							selectedUserNames.add(userCursor.getString(4));
						}
						userCursor.close();
						dealUserCursor.moveToNext();
					}
					dealUserCursor.close();

					if (!StringUtil.isEmpty(user)) {
						adhocGroupName = user.substring(0, user.length() - 1);
					}
				}
			} else {
				visibleTo = "EVERYONE";
			}
			dealCursor.close();
		} else if ("cases".equals(subjectType)) {
			Cursor casesCursor = getContentResolver().query(CaseEntity.CONTENT_URI, null, "casesid = ?", new String[] { subjectId }, null);
			if (casesCursor != null && casesCursor.moveToFirst()) {
				String visible = casesCursor.getString(10);
				visibleTo = casesCursor.getString(10);
				if ("NAMEDGROUP".equals(visible)) {
					Cursor casesUserCursor = getContentResolver().query(CaseUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { subjectId }, null);
					String owners = "";
					if (casesUserCursor.moveToFirst()) {
						owners = casesUserCursor.getString(3);
					}
					casesUserCursor.close();
					Cursor groupCursor = getContentResolver().query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { String.valueOf(owners) }, null);
					if (groupCursor.moveToFirst()) {
						namedGroupName = groupCursor.getString(1);
						groupID = groupCursor.getString(2);
					}
					groupCursor.close();
				} else if ("ADHOCGROUP".equals(visible)) {
					Cursor casesUserCursor = getContentResolver().query(CaseUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?", new String[] { subjectId, userid }, null);
					String user = "";
					casesUserCursor.moveToFirst();
					while (!casesUserCursor.isAfterLast()) {
						String owners = casesUserCursor.getString(3);
						Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { String.valueOf(owners) }, null);
						if (userCursor.moveToFirst()) {
							user += userCursor.getString(4) + ",";
							selectedUserNames.add(userCursor.getString(4));
						}
						userCursor.close();
						casesUserCursor.moveToNext();
					}
					casesUserCursor.close();

					if (!StringUtil.isEmpty(user)) {
						adhocGroupName = user.substring(0, user.length() - 1);
					}
				}
			} else {
				visibleTo = "EVERYONE";
			}
			casesCursor.close();
		}
	}
	
	/*
	 * 获取Pause信息
	 */
	@Override
	public void onPause() {
		// Pauses the analytics session started in onResume.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date and shows it in both the date view and the title; saveOther
		// compares the date view with the stored date to decide whether the due date changes.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			start_Year = year;
			start_Month = monthOfYear;
			start_Day = dayOfMonth;
			dueDateView.setText(updateDisplay());
			updateTitle(updateDisplay());
		}
	};

	
	/**
	 * The title is a two-character mode label, a space and the ten-character date, 13 characters
	 * in all, so the span from 3 to 13 shrinks exactly the date to 70 percent.
	 */
	public void updateTitle(String sdate) {

		String stitle = "";
		switch (mState) {
		case STATE_EDIT:
			stitle = "修改 " + sdate;
			break;
		case STATE_INSERT:

			stitle = "新增 " + sdate;
			break;
		}

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(stitle);
		spanBuilder.setSpan(new RelativeSizeSpan(0.7f), 3, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		title.setText(spanBuilder);
	}
	
	/**
	 * Sends the note as a notice to its @ recipients, closes the screen when done, and on success
	 * inserts the activity row, syncs activities and refreshes drafts. The attachment upload
	 * starts in either case.
	 */
	private class msgSyncTask extends AsyncTask<Void, Void, Result> {
		protected ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(NoteEditActivity.this, "", "发送中...", true, true);
		}

		@Override
		protected Result doInBackground(Void... params) {
			NoticeSendAPI service = new NoticeSendAPI(getApplicationContext());
			NoticeSendEntity noticeSendEntity = new NoticeSendEntity();

			noticeSendEntity.setAttachment(entity.getAttachment());
			noticeSendEntity.setBody(entity.getBody());
			noticeSendEntity.setCommentcount(entity.getCommentcount());
			noticeSendEntity.setCreatedat(entity.getCreatedat());
			noticeSendEntity.setDueat(entity.getDueat());
			noticeSendEntity.setIsLocation(entity.getIsLocation());
			noticeSendEntity.setLatitude(entity.getLatitude());
			noticeSendEntity.setLongitude(entity.getLongitude());
			noticeSendEntity.setNoteTypeId(entity.getNoteTypeId());
			noticeSendEntity.setNoteTypeName(entity.getNoteTypeName());
			noticeSendEntity.setNoticeId(entity.getNoteid());
			noticeSendEntity.setNoticeType("NOTE");
			// The recipient list built by getAtInfo is sent as JSON under the note's id with
			// notice type "NOTE".
			noticeSendEntity.setNoticeUser(JsonUtil.toJson(noticeSendUserDataDTOList));
			noticeSendEntity.setOwnerid(entity.getOwnerid());
			noticeSendEntity.setOwnerName(entity.getOwnerName());
			noticeSendEntity.setPlaceMark(entity.getPlaceMark());
			noticeSendEntity.setSubjectface(entity.getSubjectface());
			noticeSendEntity.setSubjectid(entity.getSubjectid());
			noticeSendEntity.setSubjectname(entity.getSubjectname());
			noticeSendEntity.setSubjecttype(entity.getSubjecttype());
			noticeSendEntity.setVisibleto(entity.getVisibleto());

			return service.NoticeSend(ticketId, noticeSendEntity);
		}

		@Override
		protected void onPostExecute(final Result result) {
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {
			}
			finish();

			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} else {
				getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
				new actionSyncTask().execute();
				
				EventBus.getDefault().post(new RefreshDraftEntity());
			}
			startFileUploadService();
		}

	}
	
	private ArrayList<AtInfo> getMsgSendForId(String noteId)
	{
		ArrayList<AtInfo> list=new ArrayList<AtInfo>(); 
		Cursor msgSendCursor = null;
		
		try {
			// Matches message rows by source id only, with no filter on source type. An exception
			// is swallowed, so the rows read before it are returned, and the cursor is closed in
			// finally.
			msgSendCursor = getContentResolver().query(MsgSendEntity.CONTENT_URI, null, "sendSourceId = ?", new String[] { String.valueOf(noteId) }, null);
			if (msgSendCursor != null) {
				msgSendCursor.moveToFirst();
				while (!msgSendCursor.isAfterLast()) {
					AtInfo atInfo=new AtInfo();
					// MsgSend columns 4, 5 and 6 are taken as receiver id, name and type. USER
					// maps to STYLE_USER and GROUP to STYLE_GROUP, and other types keep the default
					// style.
					atInfo.id=msgSendCursor.getString(4);
					atInfo.name=msgSendCursor.getString(5);
					String type=msgSendCursor.getString(6);
					if("USER".equals(type))
					{
						atInfo.style=AtInfo.STYLE_USER;
					}
					if("GROUP".equals(type))
					{
						atInfo.style=AtInfo.STYLE_GROUP;
					}
					list.add(atInfo);
					msgSendCursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (msgSendCursor != null) {
				msgSendCursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Builds a summary label from the kinds of attachment present: stored entries by their
	 * extension lists, new file URIs as audio when the extension is 3gpp and as documents
	 * otherwise, and content URIs as pictures. For example, a gallery pick plus a recording gives
	 * the picture-and-audio label. No recognized kind gives the empty string.
	 */
	private String getBody() {
		String sbody = "";
		boolean isFileAttachment = false;
		boolean isAudioAttachment = false;
		boolean isPicAttachment = false;

		if (!selectFileList.isEmpty()) {
			for (int i = 0; i < selectFileList.size(); i++) {
				AttachmentEntity attItem = selectFileList.get(i);
				if (attItem.getIsFromEdit().equals("1")) {
					String fileExt = attItem.getFileExt();
					if (fileExt != null && (fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("png") || fileExt.equals("jpeg") || fileExt.equals("bmp") || fileExt.equals("wbmp") || fileExt.equals("ico") || fileExt.equals("jpe"))) {
						isPicAttachment = true;
					}
					if (fileExt != null && (fileExt.equals("3gpp") || fileExt.equals("mp3"))) {
						isAudioAttachment = true;
					}
					if (fileExt != null && (fileExt.equals("txt") || fileExt.equals("doc") || fileExt.equals("docx") || fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("ppt") || fileExt.equals("pptx") || fileExt.equals("pdf"))) {
						isFileAttachment = true;
					}
				} else {
					String item = attItem.getFileUri();
					Uri fileUri = Uri.parse(item);
					String scheme = fileUri.getScheme();
					if (scheme.equals("file")) {
						String fileExt = FileUtil.getFileExtension(fileUri.getLastPathSegment());
						if (audioFileExt.equalsIgnoreCase(fileExt)) {
							isAudioAttachment = true;
						} else {
							isFileAttachment = true;
						}

					} else if (scheme.equals("content")) {
						isPicAttachment = true;
					}
				}
			}

			if (isPicAttachment) {
				if (isAudioAttachment) {
					if (isFileAttachment) {
						sbody = "图片、录音和文档记录";
					} else {
						sbody = "图片和录音记录";
					}
				} else {
					if (isFileAttachment) {
						sbody = "图片和文档记录";
					} else {
						sbody = "图片记录";
					}
				}
			} else {
				if (isAudioAttachment) {
					if (isFileAttachment) {
						sbody = "录音和文档记录";
					} else {
						sbody = "录音记录";
					}
				} else {
					if (isFileAttachment) {
						sbody = "文档记录";
					} else {
						sbody = "";
					}
				}
			}
		}

		return sbody;
	}
	
	/**
	 * Applies only when the inserted text is exactly one "@". It is replaced with nothing and the
	 * @ picker opens; any other input, including pasted text that contains an @, passes through
	 * unchanged.
	 */
	private class MyInputFilter implements InputFilter
	{

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		       if (source.toString().equalsIgnoreCase("@")) {
		           source = "";
		           goAt();
		       }
		       return source;
		}
		
	}
	
}
