/*
 * Lets the user write a reply to a note, with text, gallery or camera photos, voice recordings,
 * speech-to-text input, a location and @ mentions, and saves it locally as a comment row.
 * Attachments build up in the static selectFileList in step with the AttachmentControl's own list.
 * On save, each attachment is copied into the attachment directory under a generated file id and
 * listed as JSON in the comment. Mentions become message-send rows; a comment with mentions is
 * sent at once by msgSyncTask, which on success updates the parent note and action counts and
 * chains an action and note sync. Other comments update those counts straight away and hand a
 * network-state flag back to the caller.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.NoticeSendAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.NoticeSendUserDataDTO;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.RefreshDraftEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.location.LocationPoiActivity;
import com.ixtavio.android.location.LocationPoiActivity.LocationResult;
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
import com.ixtavio.android.view.ActionSheetDialog.OnSheetItemClickListener;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentEditActivity extends ShowLocalPwdBaseActivity implements RecognizerDialogListener {
	private static final String TAG = "CommentEditActivity";
	/**
	 * Static, so it is shared by every instance and outlives one screen; onDestroy replaces it
	 * with an empty list. Its order must match attachmentControl's list, because delFile removes
	 * the same index from both.
	 */
	public static ArrayList<AttachmentEntity> selectFileList = new ArrayList<AttachmentEntity>();
	
	/**
	 * The single comment being built; the save handler fills it and gives it a fresh UUID on each
	 * save.
	 */
	private CommentEntity entity = new CommentEntity();
	/**
	 * Copies of the parent note and its action row, read and incremented at save time. They are
	 * written back either at once or by msgSyncTask after a successful send.
	 */
	private NoteEntity note = new NoteEntity();
	private ActionEntity actionUpdate = new ActionEntity();
	private String audioFileId; 
	/**
	 * Matches the THREE_GPP output format used by the recorder, and is also the extension by which
	 * save and getBody recognise an attachment as audio.
	 */
	private String audioFileExt = "3gpp";
	private String audioFileName; 
	private MediaRecorder mRecorder = null;
	/**
	 * Time in milliseconds of the last id handed out by getFileId, kept so the next id is at least
	 * one second later.
	 */
	private long lastFileIdTime = 0;
	
	/**
	 * Filled from the user row matching the stored username; both stay null when no row matches.
	 */
	String realname;
	String userid;
	private Button cameraBtn;
	private Button audioBtn;
	private Button speakBtn;
	private Button locationBtn;
	
	private Uri selectedImageUri;
	/**
	 * Request codes for onActivityResult; the @ picker uses SelectAtActivity.SELECT_AT and location uses
	 * LOCATION_POI_REQUEST_CODE, so all of these must stay distinct.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	
	/**
	 * POI搜索action
	 */
	public final static String ENGINE_POI = "poi";
	private SharedPreferences mSharedPreferences;

	private static final int LOCATION_POI_REQUEST_CODE = 5;
	
	@InjectView(R.id.attachmentControl)
	AttachmentControl attachmentControl;
	
	@InjectView(R.id.delButton)
	ImageView delButton;
	
	@InjectView(R.id.select_at)
	Button selectAt;
	
	@InjectView(R.id.myAddress)
	TextView myAddress;

	@InjectView(R.id.locationView)
	RelativeLayout locationView;
	
	private SharedPreferences sharedPrefs;
	/**
	 * Upload preferences read once in onCreate; wifiAutoSync maps their four combinations to a
	 * network check.
	 */
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	private String ticketId;
	private Bundle bundle;
	private String parentId;
	private String replyto;
	private String replyid;
	
	/**
	 * Set by wifiAutoSync and passed back to the caller by viewNote, only for comments without
	 * mentions.
	 */
	boolean networkStateFlag = false;

	private RecognizerDialog iatDialog;

	private EditText bodyEditText;
	private AtUtil atUtil;
	/**
	 * Every mention chosen so far, whether prefilled from the bundle, picked in SelectAtActivity,
	 * or added after typing @. saveAt hands it to AtUtil together with the text to get the group
	 * and user mentions.
	 */
	private ArrayList<AtInfo> selectAtList = new ArrayList<AtInfo>();
	/**
	 * Replaced by saveAt's result on each save and serialised to JSON by msgSyncTask, so the task
	 * must start after saveAt.
	 */
	private ArrayList<NoticeSendUserDataDTO> noticeSendUserDataDTOList = new ArrayList<NoticeSendUserDataDTO>();
	
	/**
	 * Order matters: the user lookup must come before initBundle, which compares ids against
	 * userid, and initUI must come before initBundle, which writes into bodyEditText and uses
	 * atUtil.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_edit);
		ButterKnife.inject(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Three thumbnails per row across the screen less 5dp on each side. For example, a 1080 px
		// wide screen where 5dp converts to 15 px gives (1080 - 15 - 15) / 3 = 350 px per image.
		int width = wm.getDefaultDisplay().getWidth()-AppUtil.dip2px(CommentEditActivity.this,5)-AppUtil.dip2px(CommentEditActivity.this,5);
		width = width/3;
		this.attachmentControl.setImageWidth(width);
		attachmentControl.setMode(AttachmentControl.EDIT_MODE);
		
		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		this.wifiAutoFlag = this.sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		this.noWifiAutoFlag = this.sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);	
		this.ticketId = this.sharedPrefs.getString(Constants.PREF_TICKETID, null);
		//取用户ID
		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");	
		// Reads the stored username, then takes the display name and user id from the matching
		// user row by column position.
		Cursor userCursor = getContentResolver().query(UserEntity.CONTENT_URI, null, "name = ?", new String[] { userName }, null);
		if (userCursor.moveToFirst()) {
			realname = userCursor.getString(4); 
			userid = userCursor.getString(6);
		}
		userCursor.close();
		initUI();
		initBundle();
		
		// 初始化识别对象
		mSharedPreferences = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);

		// The speech recognizer dialog reports back through this activity's onResults and onEnd.
		iatDialog = new RecognizerDialog(this,"appid="+ getString(R.string.app_id));
		iatDialog.setListener(this);
		
		// Makes sure the attachment directory exists before recordings or copied files are written
		// into it.
		File dir = new File(SDCardUtil.getAttachmentDir());
		if (!dir.exists())
		    dir.mkdir();
		new DateTimeUtil();
		// A first audio file id is set when the screen opens. Each new recording gets its own id,
		// which the save step reuses for that recording.
		audioFileId = DateTimeUtil.formats(new Date())+".zy"; 
		// Path of the recording file: the attachment directory plus the path FileUtil derives from
		// the id and the 3gpp extension.
		audioFileName = SDCardUtil.getAttachmentDir()+"/"+FileUtil.getFilePath(audioFileId, audioFileExt);

		attachmentControl.setMode(AttachmentControl.EDIT_MODE);
		// Pictures, audio and files are all deleted the same way, by their position in the
		// control's list.
		attachmentControl.addDelPictureListener(new DelPictureListener(){
			@Override
			public void onDel(final int position) {
				delFile(position);
			}});
		attachmentControl.addDelAudioListener(new DelAudioListener(){
			@Override
			public void onDel(int position) {
				delFile(position);
			}});
		attachmentControl.addDelFileListener(new DelFileListener(){
			@Override
			public void onDel(int position) {
				delFile(position);
			}});
		selectAt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goAt();
			}
		});
	}
	/**
	 * Removes the same index from the static list and the control's list, then redraws the
	 * control. This is only correct while both lists hold the same items in the same order.
	 */
	private void delFile(int position) {
		CommentEditActivity.selectFileList.remove(position);
		attachmentControl.getList().remove(position);
		attachmentControl.reLoad();
	}
	
	/**
	 * The chosen mentions come back through onActivityResult under SELECT_AT.
	 */
	private void goAt() {
		Intent intent = new Intent();
		intent.setClass(CommentEditActivity.this, SelectAtActivity.class);
		startActivityForResult(intent, SelectAtActivity.SELECT_AT);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecording();
		// Clears the shared attachment list so the next reply screen starts empty; stopRecording
		// releases any recorder still open.
		selectFileList = new ArrayList<AttachmentEntity>();
	}
	
	/**
	 * Works out which group and user mentions remain in the text, stores a message-send row for
	 * each, and returns their notice DTOs. It must run after the save handler sets the new
	 * commentid, because the rows are keyed by it.
	 */
	private ArrayList<NoticeSendUserDataDTO> saveAt() {
		ArrayList<NoticeSendUserDataDTO> noticeSendUserDataDTOList = new ArrayList<NoticeSendUserDataDTO>();
		List<AtInfo> atGroupList = atUtil.getAtGropuList(bodyEditText,selectAtList);
		List<AtInfo> atUserList = atUtil.getAtUserList(bodyEditText, selectAtList);
		// isMsg becomes 1 if there is at least one group or user mention; it is stored on the
		// entity so the save handler can choose the send path.
		int isMsg = 0;
		if (atGroupList != null && atGroupList.size() > 0) {
			isMsg = 1;
		}
		if (atUserList != null && atUserList.size() > 0) {
			isMsg = 1;
		}
		
		entity.setIsMsg(isMsg);
		
		if (isMsg == 1) {
			// Existing rows for this comment id are removed before inserting, so running this
			// twice for the same comment does not duplicate receivers.
			this.getContentResolver().delete(MsgSendEntity.CONTENT_URI,"sendSourceId = ?  and sendSourceType=?", new String[]{entity.getCommentid(),"COMMENT"});
			if (atGroupList != null && atGroupList.size() > 0) {
				for (AtInfo atInfo : atGroupList) {
					// Each receiver gets its own UUID, issync "0" and type GROUP; the DTO copies
					// the same id, receiver and type for the server notice.
					MsgSendEntity msgSendEntity = new MsgSendEntity();
					msgSendEntity.setCreaterId(userid);
					msgSendEntity.setCreateTime(DateTimeUtil.format(new Date()));
					msgSendEntity.setIssync("0");
					msgSendEntity.setMsgSendId(UUIDUtil.getUUID());
					msgSendEntity.setReceiverId(atInfo.id);
					msgSendEntity.setReceiverName(atInfo.name);
					msgSendEntity.setReceiverType("GROUP");
					msgSendEntity.setSendSourceId(entity.getCommentid());
					msgSendEntity.setSendSourceType("COMMENT");
					this.getContentResolver().insert(MsgSendEntity.CONTENT_URI, msgSendEntity.toContentValues());
					
					NoticeSendUserDataDTO noticeSendUserDataDTO = new NoticeSendUserDataDTO();
					noticeSendUserDataDTO.setMsgSendId(msgSendEntity.getMsgSendId());
					noticeSendUserDataDTO.setReceiverId(msgSendEntity.getReceiverId());
					noticeSendUserDataDTO.setReceiverName(msgSendEntity.getReceiverName());
					noticeSendUserDataDTO.setReceiverType(msgSendEntity.getReceiverType());
					noticeSendUserDataDTOList.add(noticeSendUserDataDTO);
				}
			}
			if (atUserList != null && atUserList.size() > 0) {
				for (AtInfo atInfo : atUserList) {
					// Same as the group loop, but with receiver type USER; the returned list holds
					// groups first, then users.
					MsgSendEntity msgSendEntity = new MsgSendEntity();
					msgSendEntity.setCreaterId(userid);
					msgSendEntity.setCreateTime(DateTimeUtil.format(new Date()));
					msgSendEntity.setIssync("0");
					msgSendEntity.setMsgSendId(UUIDUtil.getUUID());
					msgSendEntity.setReceiverId(atInfo.id);
					msgSendEntity.setReceiverName(atInfo.name);
					msgSendEntity.setReceiverType("USER");
					msgSendEntity.setSendSourceId(entity.getCommentid());
					msgSendEntity.setSendSourceType("COMMENT");
					this.getContentResolver().insert(MsgSendEntity.CONTENT_URI, msgSendEntity.toContentValues());
					
					NoticeSendUserDataDTO noticeSendUserDataDTO = new NoticeSendUserDataDTO();
					noticeSendUserDataDTO.setMsgSendId(msgSendEntity.getMsgSendId());
					noticeSendUserDataDTO.setReceiverId(msgSendEntity.getReceiverId());
					noticeSendUserDataDTO.setReceiverName(msgSendEntity.getReceiverName());
					noticeSendUserDataDTO.setReceiverType(msgSendEntity.getReceiverType());
					noticeSendUserDataDTOList.add(noticeSendUserDataDTO);
				}
			}
		  return noticeSendUserDataDTOList;
		}else{
			// With no mentions, any earlier rows for this comment are removed and an empty list is
			// returned.
			this.getContentResolver().delete(MsgSendEntity.CONTENT_URI,"sendSourceId = ?  and sendSourceType=?", new String[]{entity.getCommentid(),"COMMENT"});
		}
		return noticeSendUserDataDTOList;
	}
	
	/*
	 * 初始化UI
	 */
	private void initUI() {
	    //标题
	    ((TextView)this.findViewById(R.id.header_title)).setText("新增回复");
	    //保存按钮
	    Button right = (Button)this.findViewById(R.id.header_right_btn);
        right.setText("保存");
        right.setBackgroundDrawable(null);
        // Save handler: builds the comment, copies attachments, records mentions, inserts the
        // comment and then chooses the send path.
        right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentBody = bodyEditText.getText().toString();
				// An empty body is rejected only when there are no attachments. Otherwise getBody
				// builds a label from the attachment kinds, with a fixed fallback when getBody
				// returns empty.
				if(TextUtils.isEmpty(commentBody)){
					if (CommentEditActivity.selectFileList.isEmpty()) {
					    Toast.makeText(getApplicationContext(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                    	//根据附件自动生成日志内容
            			commentBody = getBody();	        			 
            			if(TextUtils.isEmpty(commentBody)){
            				commentBody = "文档记录";
            			}
                    }
				}
				String date = DateTimeUtil.format(new Date());
				entity.setBody(commentBody);
				// A fresh UUID per save, so every save creates a new comment row and new
				// message-send rows.
				entity.setCommentid(UUIDUtil.getUUID());
				entity.setCreatedat(date);
				entity.setOwnerid(userid);
				entity.setOwnerName(realname);
				entity.setParentid(parentId);
				entity.setIsUploadSuccess("0");

				//取附件内容并复制到本地
        		JSONArray fileAry = new JSONArray();
	            // For each attachment, works out a name, extension, file id and source path,
	            // copies the file into the attachment directory, and adds a JSON entry pointing at
	            // the id.
	            if (!CommentEditActivity.selectFileList.isEmpty()) {
	            	for(int i=0;i<CommentEditActivity.selectFileList.size();i++){
	            		JSONObject fileJson = new JSONObject();
	            		AttachmentEntity attItem = CommentEditActivity.selectFileList.get(i);
	            		String item = attItem.getFileUri();
		                Uri fileUri = Uri.parse(item);
		            	String fileName = "";
		            	String fileExt = "";
		            	String fID = "";
		            	String fileAbsPath = "";
		            	String scheme = fileUri.getScheme();
	                	// A file: URI is a recording or a local file. An audio file keeps the id
	                	// it was recorded under, or the current audioFileId when it has none, so
	                	// the id matches the file on disk; any other file gets a new id.
	                	if(scheme.equals("file")){
	                		fileName = fileUri.getLastPathSegment();
		            		fileAbsPath = fileUri.getPath();
		            		fileExt = FileUtil.getFileExtension(fileName);
		            		if(CommentEditActivity.this.audioFileExt.equalsIgnoreCase(fileExt)){
		            			fID = StringUtil.isEmpty(attItem.getFileId()) ? audioFileId : attItem.getFileId();
		            		}else{
		    	            	fID = getFileId();
		            		}
	                	}
	            		// A content: URI is a gallery or camera photo; its name and real path are
	            		// resolved through the content resolver, and it always gets a new id.
	            		if(scheme.equals("content")){
	    	            	fileName = IntentUtil.getImageFilePath(fileUri, CommentEditActivity.this);
		            		fileExt = FileUtil.getFileExtension(fileName);
		    	            fID = getFileId();
	    	            	fileAbsPath = IntentUtil.getRealPathFromURI(fileUri, CommentEditActivity.this);
	                	}
		            	// With any other scheme fileAbsPath stays empty and the copy is skipped,
		            	// but the JSON entry is still added.
		            	writeFileToSDCard(fileAbsPath,SDCardUtil.getAttachmentDir(),FileUtil.getFilePath(fID, fileExt));
		        		try {
							// isSuccess 0 marks the attachment as not yet uploaded; filePath
							// stores the generated id, not a path.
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
		        	entity.setAttachment(fileAry.toString());
	            }

	            entity.setIssync("0");
	          //处理@提醒,返回通知用户
	            noticeSendUserDataDTOList = saveAt();
				// saveAt runs first so the inserted row already carries isMsg and the message-send
				// rows exist.
				CommentEditActivity.this.getContentResolver().insert(CommentEntity.CONTENT_URI, entity.toContentValues());
				
				ContentResolver cr = CommentEditActivity.this.getContentResolver();			
				// Loads the parent note and its note action row and bumps their comment counts in
				// memory; they are written back below or by msgSyncTask.
				Cursor noteCursor = cr.query(NoteEntity.CONTENT_URI, null, "noteid = ? ", new String[] { parentId }, null);
		        noteCursor.moveToFirst();
		        note = new NoteEntity(noteCursor);
		        noteCursor.close();
		        note.setCommentcount(note.getCommentcount()+1);
		        note.setUpdatedat(DateTimeUtil.format(new Date()));
		        note.setIssync("0");
		        
		        Cursor actionCursor = cr.query(ActionEntity.CONTENT_URI, null, "parentid = ? and activitytype = ? ",
		                new String[] { parentId, "note" }, null);
		        actionCursor.moveToFirst();
		        actionUpdate = new ActionEntity(actionCursor);
		        actionCursor.close();
		        actionUpdate.setCommentcount((actionUpdate.getCommentcount()+1));
		        actionUpdate.setUpdatedat(DateTimeUtil.format(new Date()));
		        actionUpdate.setIssync("0");
		        
		        // Comments with mentions go to the server now if a network is available; if not,
		        // they stay local and the screen closes. Neither of these paths writes the note or
		        // action counts here.
		        if(entity.getIsMsg()==1){
		        	if(NetworkStateUtil.checkNetworkInfo2(CommentEditActivity.this)){
		        		new msgSyncTask().execute();
		        		viewNote();
		        	}else{
		        		Toast.makeText(getApplicationContext(),"当前网络状况不佳，已存入草稿箱！", Toast.LENGTH_LONG).show();
		        		viewNote();
		        		CommentEditActivity.this.finish();
		        	}
		        }else{	
			        // Without mentions, the incremented note and action rows are written at once
			        // before wifiAutoSync closes the screen.
			        CommentEditActivity.this.getContentResolver().update(NoteEntity.CONTENT_URI, note.toContentValues(), "noteid = ? ", new String[] { parentId });
			        CommentEditActivity.this.getContentResolver().update(ActionEntity.CONTENT_URI, actionUpdate.toContentValues(), "parentid = ? and activitytype = ? ",
			                new String[] { parentId, "note" });
		        	wifiAutoSync();
		        }
		        
		        // Tells subscribers that the local draft data has changed.
		        EventBus.getDefault().post(new RefreshDraftEntity()); 

			}
		});
	    //返回按钮
	    Button left = (Button)this.findViewById(R.id.header_left_btn);
	    left.setVisibility(View.VISIBLE);
	    left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	    
	    // Other handlers and initBundle read this field, so it must be assigned before initBundle
	    // runs.
	    bodyEditText = (EditText)this.findViewById(R.id.comment_body);
	    //相册
        this.cameraBtn = (Button) this.findViewById(R.id.comment_photo_btn);
        this.cameraBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	showSelectPhotoDialog();
            }
        });
        
        this.audioBtn = (Button) this.findViewById(R.id.audio_btn);
        this.audioBtn.setOnClickListener(new OnClickListener() {
              public void onClick(View v) {
            	  if(SDCardUtil.isHasSdcard()){
	          		// Each recording gets a new id and path before it starts, so an earlier
	          		// recording's file is not overwritten.
	          		audioFileId = getFileId();
	          		audioFileName = SDCardUtil.getAttachmentDir()+"/"+FileUtil.getFilePath(audioFileId, audioFileExt);
	          		startRecording();
	          		showRecordDialog();
	          	  }else{
	          		Toast.makeText(CommentEditActivity.this, "SDCard不存在,录音功能暂时无法使用", Toast.LENGTH_SHORT).show();
	          	  }
              }
        });
        //地点功能
        this.locationBtn = (Button) this.findViewById(R.id.location_btn);
        this.locationBtn.setOnClickListener(new OnClickListener() {
              public void onClick(View v) {
            	  selectPio();
              }
        });
        
        this.speakBtn = (Button) this.findViewById(R.id.comment_speak_btn);
        this.speakBtn.setOnClickListener(new OnClickListener() {
              public void onClick(View v) {
            	  showIatDialog();
              }
        });
        // The filter opens the mention picker when @ is typed; atUtil is what setAt and saveAt
        // use.
        bodyEditText.setFilters(new InputFilter[]{new MyInputFilter()}); 
        atUtil = new AtUtil(CommentEditActivity.this);
	} 
	
	/**
	 * The two sheet items start the gallery or the camera under different request codes;
	 * onActivityResult reads the gallery result from the intent and the camera result from
	 * IntentUtil.cameraUri.
	 */
	private void showSelectPhotoDialog(){
		new ActionSheetDialog(CommentEditActivity.this)
		.builder()
		.setTitle("请选择获取方式")
		.setCancelable(false)
		.setCanceledOnTouchOutside(false)
		.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
			    		IntentUtil.pickPhotoFromGallery(CommentEditActivity.this, PHOTO_PICKED_WITH_DATA);
					}
				}).addSheetItem("拍照",
				ActionSheetDialog.SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						IntentUtil.cameraPhoto(CommentEditActivity.this, CAMERA_WITH_DATA);
					}
				}).show();
	}
	
	/**
	 * 地点选择
	 */
	private void selectPio(){
        // The picker is started with an empty bundle; its choice returns under
        // LOCATION_POI_REQUEST_CODE.
        Intent intent = new Intent(this, LocationPoiActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, LOCATION_POI_REQUEST_CODE);
	}

	/**
	 * Needs the extras parentid, replyto and replyid, each converted with toString. When replying
	 * to a named user other than oneself, the text is prefilled with a reply prefix, that user's
	 * mention and a colon.
	 */
	private void initBundle(){
		Intent intent = this.getIntent();
		bundle = intent.getExtras();
		parentId = bundle.get("parentid").toString();
		replyto =  bundle.get("replyto").toString();
		replyid =  bundle.get("replyid").toString();
        if(!replyto.equals("")){
        	if(!replyid.equals(userid)){
	        	bodyEditText.setText("回复");
	        	bodyEditText.setSelection(bodyEditText.getText().length());
	        	AtInfo atInfo = new AtInfo();
	        	atInfo.id = replyid;
	        	atInfo.name = replyto;
	        	this.selectAtList.add(atInfo);
	        	atUtil.setAt(bodyEditText, atInfo.name);
	        	bodyEditText.append(":");
	        	bodyEditText.setSelection(bodyEditText.getText().length());
        	}
        }else{
        	//是否有回过日志,如果有累计回复则不@创建人.
        	ContentResolver cr = this.getContentResolver();
        	Cursor cursor = null;
    		try {
    			cursor = cr.query(CommentEntity.CONTENT_URI, null, "parentid = ? ",
    					new String[] { parentId }, "createdat DESC");
    			// With no replyto, the note owner is mentioned only when the note has no comments
    			// yet and the owner is not the current user. Any exception here is printed and
    			// ignored, leaving the text empty.
    			if (cursor.getCount() == 0) {
    				//还没有回复,接下来检查是不是自己建的日志
        			Cursor mCursor = cr.query(NoteEntity.CONTENT_URI, null, "noteid = ?", new String[] { parentId }, null);
        			if (mCursor != null && mCursor.moveToFirst()) {
        				NoteEntity entity = new NoteEntity(mCursor);
        				String ownerId    = entity.getOwnerid();
        				String ownerName  = entity.getOwnerName();
        				if(!ownerId.equals(userid)){
        					bodyEditText.setText("回复");
        		        	bodyEditText.setSelection(bodyEditText.getText().length());
        		        	AtInfo atInfo = new AtInfo();
        		        	atInfo.id = ownerId;
        		        	atInfo.name = ownerName;
        		        	this.selectAtList.add(atInfo);
        		        	atUtil.setAt(bodyEditText, atInfo.name);
        		        	bodyEditText.append(":");
        		        	bodyEditText.setSelection(bodyEditText.getText().length());
        				}
        			}
        			mCursor.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
        }
        
	}

	/**
	 * 设置位置信息
	 * 
	 */
	private void setLocation(LocationResult locationResult) {
		// A non-empty place name marks the comment as located, stores its coordinates and shows
		// the address row; otherwise the flag is cleared and the row hidden.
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
	 * Picks the network check from the two upload preferences: both on means any network, Wi-Fi
	 * only means Wi-Fi, mobile only means mobile. When either preference is on, the result is set
	 * and the screen closes either way; when both are off it closes without setting a result.
	 */
	private void wifiAutoSync() {
		if(this.wifiAutoFlag==true || this.noWifiAutoFlag==true) {
			if(this.wifiAutoFlag==true && this.noWifiAutoFlag==true) {
				//是否网络可用
				this.networkStateFlag = NetworkStateUtil.checkNetworkInfo2(this.getApplicationContext());
			} else if(this.wifiAutoFlag==true && this.noWifiAutoFlag==false) {
				//wifi可用
				this.networkStateFlag = NetworkStateUtil.checkWifi(this.getApplicationContext());
			} else if(this.wifiAutoFlag==false && this.noWifiAutoFlag==true) {
				//移动网络可用
				this.networkStateFlag = NetworkStateUtil.checkMobile(this.getApplicationContext());
			} else {
				//wifi與移動網絡都不上传
				this.networkStateFlag = false;
			}
			if(this.networkStateFlag==true) {
				viewNote();
				this.finish();
			} else {
				viewNote();
				this.finish();
			}
		} else {
			this.finish();
		}
	}
	
	/**
	 * The flag goes into the result only for comments without mentions.
	 */
	private void viewNote(){
		Intent i = new Intent();
		if(entity.getIsMsg()!=1){
		  i.putExtra("networkStateFlag", networkStateFlag);
		}
		setResult(Activity.RESULT_OK, i);
	}
	
	/**
	 * Records from the microphone to audioFileName as 3GPP with AMR-NB. If prepare fails, the
	 * error is logged and mRecorder stays non-null but not started.
	 */
	private void startRecording() {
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
	 * stop throws IllegalStateException when the recorder never started; it is caught so release
	 * still runs. Nulling the field makes later calls, such as the cancel listener after the
	 * cancel button or onDestroy, do nothing.
	 */
	private void stopRecording() {
		if(mRecorder!=null){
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
	 * Only the positive button adds the recording as an attachment; cancelling stops and releases
	 * the recorder without adding it.
	 */
	private void showRecordDialog(){
		 AlertDialog ad=new AlertDialog.Builder(this)  
		 .setIcon(android.R.drawable.ic_dialog_alert)  
		 .setTitle("录音中...")   
		 .setNegativeButton(android.R.string.cancel, 
		 new DialogInterface.OnClickListener() {  
		 public void onClick(DialogInterface dialog, int whichButton)  
		 {  
			 // cancel also fires the OnCancelListener below, so stopRecording runs twice; the null
			 // check keeps the second call harmless.
			 dialog.cancel();
			 stopRecording();
		 }  
		 })  
		 .setPositiveButton("完成",   
		 new DialogInterface.OnClickListener() {  
		 public void onClick(DialogInterface dialog, int whichButton)  
		 {  
			 stopRecording();
			 Uri u = Uri.fromFile(new File(audioFileName));
			 
			 AttachmentEntity att = new AttachmentEntity();
			 // Storing audioFileId on the attachment lets save reuse it, so the copied file keeps
			 // the name it was recorded under.
			 att.setFileId(audioFileId);
			 att.setFileUri(u.toString());
			 selectFileList.add(att);
			 
			 AttachmentData attachmentData = new AttachmentData();
			 attachmentData.fileName = audioFileName; 
			 attachmentData.filePath = audioFileName; 
			 attachmentData.localPath = audioFileName;
			 attachmentData.fileExt = FileUtil.getFileExtension(attachmentData.localPath);
			 CommentEditActivity.this.attachmentControl.addAttachment(attachmentData);
		 }  
		 })
		 .create(); 
		 ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 public void onCancel(DialogInterface dialog)
		 {
			 stopRecording();
		 }
		 });
		 ad.show(); 
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. att is used only by the two photo cases.
		if (resultCode == RESULT_OK) {
			AttachmentEntity att = new AttachmentEntity();
			switch (requestCode) {
			case LOCATION_POI_REQUEST_CODE:// 我的位置
				LocationResult selectedLocation = (LocationResult)data.getSerializableExtra(LocationPoiActivity.SELECT_LOCATION);
	            if(selectedLocation != null) {
	            	setLocation(selectedLocation);
	            }
	            break; 
			case PHOTO_PICKED_WITH_DATA:
				selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                	try {
                		att.setFileUri(selectedImageUri.toString());
						selectFileList.add(att);
	        			addToAttachmentControl(selectedImageUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                break;
			case CAMERA_WITH_DATA:// 相机拍照
				// The camera intent's result carries no URI here; the URI comes from the static
				// IntentUtil.cameraUri.
				selectedImageUri = IntentUtil.cameraUri;
                if (selectedImageUri != null) {
                	att.setFileUri(selectedImageUri.toString());
                	att.setPhotoSource("camera");
					selectFileList.add(att);
        			addToAttachmentControl(selectedImageUri);
                } else {
                	Toast.makeText(this, "相机功能异常，无法得到图片路径", Toast.LENGTH_SHORT).show();
                }
				break;
			// Each picked mention is added to selectAtList and inserted into the text.
			case SelectAtActivity.SELECT_AT:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					ArrayList<AtInfo> list = (ArrayList<AtInfo>) bundle.getSerializable("data");
					if (list != null) {
						this.selectAtList.addAll(list);
						for (AtInfo atInfo : list) {
							atUtil.setAt(bodyEditText, atInfo.name);
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Shows a picked photo in the control using its display name and resolved file path, in the
	 * same order it was added to selectFileList.
	 */
	private void addToAttachmentControl(Uri selectedImageUri) {
		AttachmentData attachmentData = new AttachmentData();
		 attachmentData.fileName = IntentUtil.getImageFilePath(selectedImageUri, this); 
		 attachmentData.filePath = IntentUtil.getRealPathFromURI(selectedImageUri, this); 
		 attachmentData.localPath = attachmentData.filePath;
		 attachmentData.fileExt = FileUtil.getFileExtension(attachmentData.localPath);
		 attachmentControl.addAttachment(attachmentData);
	}
	
	/**
	 * 附件id 生成规则:
     *   yyMMddHHmmss保证唯一性
     *   md5(加密(userid+yyMMddHHmmss))保证安全性组合而成
	 */
	private String getFileId() {
		// Example: ids asked for twice within the same second. The first uses the current time T;
		// the second uses max(now, T + 1000), so its yyMMddHHmmss stamp is one second later and
		// the ids differ.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss",Locale.getDefault()); 
		long fileIdTime = Math.max(System.currentTimeMillis(), lastFileIdTime + 1000);
		lastFileIdTime = fileIdTime;
		String date = sdf.format(new Date(fileIdTime)); 
	    String hash = "";
        try {
        	// If encryption or hashing throws, hash stays empty and the id is just the time stamp
        	// plus ".zy".
        	hash = Md5.md5(MobiEncrptionUtil.Encrypt(userid+date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date+hash+".zy";
	}
	
	/**
	 * Configures and opens the speech dialog from saved preferences: the engine, an optional
	 * search area and a sample rate.
	 */
	public void showIatDialog() {
		// 设置参数
		String engine = mSharedPreferences.getString(
			getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));
        String area = null;
		if (ENGINE_POI.equals(engine)) {
			// poi识别
			String defaultProvince = getString(R.string.preference_default_poi_province);
			String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province), defaultProvince);
			String defaultCity = getString(R.string.preference_default_poi_city);
			String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), defaultCity);
			// For the POI engine, the area is set only when the province differs from the default,
			// with the city appended when it also differs. For example, province P with the
			// default city gives "search_area=P", which becomes "search_area=P," below.
			if (!defaultProvince.equals(province)) {
	        	area = "search_area="+province;
	        	if (!defaultCity.equals(city)) {
	    			area += city;
	        	}
			}
		}
        if (TextUtils.isEmpty(area)) {
            area = "";
        } else {
            area += ",";
        }
		//设置引擎
		iatDialog.setEngine(engine, area, null);

		// Only the four listed rate names change the sample rate; any other value leaves the
		// dialog's current rate.
		String rate = mSharedPreferences.getString( getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(RATE.rate22k);
		}
		iatDialog.show();
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	/**
	 * Joins the text of every result in this callback and appends it at the end of the body,
	 * whether or not isLast is set, then moves the cursor to the end.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		bodyEditText.append(builder);
		bodyEditText.setSelection(bodyEditText.length());
	}
	
	/**
	 * Copies a file into fileDir/filePath by reading it into memory in 1024-byte chunks. An empty
	 * source path does nothing, and read or write errors are printed and ignored, so the caller
	 * goes on as if the copy had worked.
	 */
	private void writeFileToSDCard(String realPath,String fileDir,String filePath){
		if(StringUtil.isEmpty(realPath)){
			return;
		}
		File readFile = new File(realPath);
		try {
			FileInputStream in = new FileInputStream(readFile);
			byte[] bytes=new byte[1024];
			ByteArrayOutputStream arrayOutputStream=new ByteArrayOutputStream();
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

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
     * 根据附件自动生成播报内容
     * @return
     */
	private String getBody(){
		// Sets one flag each for picture, audio and document attachments, then picks the label for
		// that combination; it returns an empty string when no flag is set.
		String sbody= "";
		boolean isFileAttachment =false;
		boolean isAudioAttachment =false;
		boolean isPicAttachment =false;
		if (!CommentEditActivity.selectFileList.isEmpty()) {
        	for(int i=0;i<CommentEditActivity.selectFileList.size();i++){
        		AttachmentEntity attItem = CommentEditActivity.selectFileList.get(i);
        		// Attachments marked as coming from the edit screen are sorted by their stored
        		// extension against fixed lists; an extension in none of the lists sets no flag.
        		if(attItem.getIsFromEdit().equals("1")){//从日志编辑过度来，结构不同
        			String fileExt = attItem.getFileExt();
        			if (fileExt!=null&&(fileExt.equals("jpg")||fileExt.equals("gif")||fileExt.equals("png")||fileExt.equals("jpeg")||fileExt.equals("bmp")||fileExt.equals("wbmp")||fileExt.equals("ico")||fileExt.equals("jpe"))){
        				isPicAttachment=true;
        			}
        			if (fileExt!=null&&(fileExt.equals("3gpp")||fileExt.equals("mp3"))){
        				isAudioAttachment=true;
        			}
        			if (fileExt!=null&&(fileExt.equals("txt")||fileExt.equals("doc")||fileExt.equals("docx")||fileExt.equals("xls")||fileExt.equals("xlsx")||fileExt.equals("ppt")||fileExt.equals("pptx")||fileExt.equals("pdf"))){
        				isFileAttachment=true;
        			}
        		}else{//全新的附件，对应的是全新结构
            		String item = attItem.getFileUri();
	      	        Uri fileUri = Uri.parse(item);
	      	        String scheme = fileUri.getScheme();
					// A new file: attachment counts as audio when its extension is 3gpp and as a
					// document otherwise; a content: attachment always counts as a picture.
					if(scheme.equals("file")){
						String fileName = fileUri.getLastPathSegment();
						String fileExt = FileUtil.getFileExtension(fileName);
						if(audioFileExt.equalsIgnoreCase(fileExt)){
							isAudioAttachment=true;
		            	}else{
		            		isFileAttachment=true;
		            	}
					}
					if(scheme.equals("content")){
						isPicAttachment=true;
					}
        		}
        	}
        	// Example: one gallery photo and one recording set the picture and audio flags, which
        	// selects the picture-and-recording label.
        	if(isPicAttachment){
        		if(isAudioAttachment){
        			if(isFileAttachment){
        				sbody = "图片、录音和文档回复";
        			}else{
        				sbody = "图片和录音回复";
        			}
        		}else{
        			if(isFileAttachment){
        				sbody = "图片和文档回复";
        			}else{
        				sbody = "图片回复";
        			}
        		}
        	}else{
        		if(isAudioAttachment){
        			if(isFileAttachment){
        				sbody = "录音和文档回复";
        			}else{
        				sbody = "录音回复";
        			}
        	    }else{
        			if(isFileAttachment){
        				sbody = "文档回复";
        			}
        	    }
        	}
        }
		return sbody;
	}

	/**
	 * Runs a full action sync and then a note sync with the stored ticket, shown as a
	 * notification; only the note sync's result is reported.
	 */
	private class actionSyncTask extends
			AsyncTask<Void, Void, com.ixtavio.android.async.Result> {

		private NotificationHelper mNotificationHelper;

		// 进度条
		@Override
		protected void onPreExecute() {
			// 自定义的一个类：用来封装 Notification
			mNotificationHelper = new NotificationHelper(CommentEditActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected com.ixtavio.android.async.Result doInBackground(Void... params) {
			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
			actionS.syncAction(ticketId);
			
			NoteSyncAPI noteS = new NoteSyncAPI(getApplicationContext());
			return noteS.syncNote(ticketId);
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			// Codes "2002" and "2003" show the shared sync-error string; other failures show the
			// server message.
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),Toast.LENGTH_SHORT).show();
				}
			}
			mNotificationHelper.completed();
		}
	}
	
	/**
	 * 消息同步
	 */
	private class msgSyncTask extends
			AsyncTask<Void, Void, com.ixtavio.android.async.Result> {
		/**
		 * Opened in onPreExecute and dismissed in onPostExecute; dismiss errors are ignored.
		 */
		protected ProgressDialog pDialog;

		// 进度条
		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(CommentEditActivity.this, "", "发送中...",
					true, true);
		}
		

        /**
         * Sends the saved comment as a COMMENT notice, with the receivers saveAt produced as JSON,
         * and the comment id as the notice id.
         */
        @Override
        protected com.ixtavio.android.async.Result doInBackground(Void... params) {
            NoticeSendAPI service = new NoticeSendAPI(getApplicationContext());
            NoticeSendEntity noticeSendEntity = new NoticeSendEntity();
			noticeSendEntity.setAttachment(entity.getAttachment());
			noticeSendEntity.setBody(entity.getBody());
			noticeSendEntity.setCreatedat(entity.getCreatedat());
			noticeSendEntity.setIsLocation(entity.getIsLocation());
			noticeSendEntity.setLatitude(entity.getLatitude());
			noticeSendEntity.setLongitude(entity.getLongitude());
			noticeSendEntity.setNoticeId(entity.getCommentid());
			noticeSendEntity.setNoticeType("COMMENT");
			noticeSendEntity.setNoticeUser(JsonUtil.toJson(noticeSendUserDataDTOList));
			noticeSendEntity.setOwnerid(entity.getOwnerid());
			noticeSendEntity.setOwnerName(entity.getOwnerName());
			noticeSendEntity.setParentid(entity.getParentid());
			noticeSendEntity.setPlaceMark(entity.getPlaceMark());

			return service.NoticeSend(ticketId,noticeSendEntity);
        }
		

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {
			}
			// The screen closes whatever the result. The note and action count updates are written
			// only on success, followed by an action sync and a draft refresh event.
			CommentEditActivity.this.finish();
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode())
						|| "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				//更新笔记表
		        CommentEditActivity.this.getContentResolver().update(NoteEntity.CONTENT_URI, note.toContentValues(), "noteid = ? ", new String[] { parentId });
		        //更新动态表
		        CommentEditActivity.this.getContentResolver().update(ActionEntity.CONTENT_URI, actionUpdate.toContentValues(), "parentid = ? and activitytype = ? ",
		                new String[] { parentId, "note" });
		        
				new actionSyncTask().execute(); 
		        EventBus.getDefault().post(new RefreshDraftEntity());
			}
		}
	}
	
	/**
	 * When the inserted text is exactly "@", it is dropped and the mention picker opens; setAt
	 * later inserts the chosen names. Longer input, such as pasted text containing @, passes
	 * through unchanged.
	 */
	private class MyInputFilter implements InputFilter
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend)
		{
			if(source.toString().equalsIgnoreCase("@"))
			{
				//输入@后弹出选择用户界面
				source = "";
				goAt();
			}
			return source;
		}
		
	}
}
