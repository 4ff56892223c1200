/*
 * Screen for writing a reply to a task, with text, @mentions, photos, voice recordings, dictated
 * speech and a location. Attachments are kept in two parallel lists: the static selectFileList
 * holds URIs for saving, and the attachment control holds display entries at the same indexes.
 * Saving copies every attachment into the attachment directory, inserts the comment row, writes
 * one message row per mentioned user or group, and loads the parent task row. A reply with
 * mentions is then sent at once through a background notice request, which updates the task,
 * starts a full sync and queues the attachment upload. A reply without mentions updates the task
 * row directly and returns a result to the caller.
 */
package com.ixtavio.android.activity;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.ixtavio.android.api.NoticeSendAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.NoticeSendUserDataDTO;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.RefreshDraftEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommentEditActivity extends ShowLocalPwdBaseActivity implements RecognizerDialogListener {
    private static final String TAG = TaskCommentEditActivity.class.getSimpleName();
    public static final String ENGINE_POI = "poi";
    //图库启动接收标志
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    //相机启动接收标志
    private static final int CAMERA_WITH_DATA = 3023;
    //位置启动接收标志
    private static final int LOCATION_POI_REQUEST_CODE = 5;
    //保存附件文件链接
    public static ArrayList<AttachmentEntity> selectFileList = new ArrayList<AttachmentEntity>();
    private Bundle bundle;
    /**
     * The single comment row this screen builds; setLocation fills its location fields before
     * saving, and the save button fills the rest.
     */
    private TaskCommentEntity entity = new TaskCommentEntity();
    private EditText bodyEditText;
    private Button cameraBtn, audioBtn, locationBtn, speakBtn;
    /**
     * Display list for attachments; its entries must stay index-aligned with selectFileList,
     * because delFile removes the same position from both.
     */
    @InjectView(R.id.attachmentControl)
    AttachmentControl attachmentControl;
    /**
     * parentId, replyto and replyid come from the launching intent in initBundle; parentId is the
     * task id used both as the comment's parent and to find the task row that gets its comment
     * count raised.
     */
    private String parentId;
    private String replyto;
    private String replyid;
    /**
     * Filled in onCreate from the user row matching the stored user name; userid becomes the
     * comment owner and the creator of each message row.
     */
    String realname;
    String userid;
    private Uri selectedImageUri;
    private SharedPreferences sharedPrefs;
    //wifi自动同步
    private boolean wifiAutoFlag;
    //非wifi自动同步
    private boolean noWifiAutoFlag;
    /**
     * Login ticket read from preferences, passed to the notice request, the task sync and the
     * upload service.
     */
    private String ticketId;
    /**
     * Replaced on save by the task row loaded for parentId, with its comment count already
     * increased; msgSyncTask writes it back only after a successful send.
     */
    TaskEntity task = new TaskEntity();
    /**
     * Recording id and path; each press of the audio button gives them a fresh getFileId value
     * before recording starts.
     */
    private String audioFileId;
    private String audioFileName = null;
    private String audioFileExt = "3gpp";
    /**
     * Non-null only between startRecording and stopRecording; stopRecording uses the null check to
     * tell whether there is anything to stop.
     */
    private MediaRecorder mRecorder = null;

    //@
    @InjectView(R.id.select_at)
    Button selectAt;
    /**
     * Created at the end of initUI, so initBundle, which calls setAt, must run after initUI.
     */
    private AtUtil atUtil;
    private final static int REQUESTCODE_SELECT_AT = 9999;
    /**
     * Set only in wifiAutoSync from the auto-sync preferences, and returned to the caller by
     * viewTask.
     */
    boolean networkStateFlag = false;
    /**
     * Every mention chosen so far, from the reply target and the @ picker; saveAt passes it
     * together with the body text to AtUtil to build the group and user lists.
     */
    private ArrayList<AtInfo> selectAtList = new ArrayList<AtInfo>();
    /**
     * Recipients returned by saveAt and serialised to JSON as the notice's user list in
     * msgSyncTask.
     */
    private ArrayList<NoticeSendUserDataDTO> noticeSendUserDataDTOList = new ArrayList<NoticeSendUserDataDTO>();

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_edit);
        // Must run before initUI, because initUI sets a click listener on the injected selectAt
        // button.
        ButterKnife.inject(this);

        sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
        // The auto-sync flags default to on for Wi-Fi and off for mobile data when the user has
        // never set them.
        wifiAutoFlag = this.sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
        noWifiAutoFlag = this.sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
        ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
        SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF, 0);
        String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        // Reads realname and userid by column position 4 and 6 from the first user row whose name
        // matches the stored user name.
        Cursor newuser = getContentResolver().query(UserEntity.CONTENT_URI, null, "name = ?", new String[]{userName}, null);
        newuser.moveToFirst();
        realname = newuser.getString(4);
        userid = newuser.getString(6);
        newuser.close();

        // initUI must come first: initBundle writes into bodyEditText and calls atUtil, and both
        // are created in initUI.
        initUI();
        initBundle();

        // 初始化识别对象
        mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The recognizer is created with the app id string resource; showIatDialog configures it
        // again before each use.
        iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
        iatDialog.setListener(this);

        //获取附件存储的路径
        File file = new File(SDCardUtil.getAttachmentDir());
        // mkdir creates only the last directory level, so the attachment directory's parent must
        // already exist.
        if (!file.exists()) {
            file.mkdir();
        }

        //创建录音文件名称
        DateTimeUtil dd = new DateTimeUtil();
        // A first recording path is set here. Each new recording gets its own path when it
        // starts.
        audioFileId = DateTimeUtil.formats(new Date()) + ".zy";
        audioFileName = SDCardUtil.getAttachmentDir() + "/" + FileUtil.getFilePath(audioFileId, audioFileExt);

        WindowManager  WM = (WindowManager)  getSystemService(Context.WINDOW_SERVICE);
        int  width = WM.getDefaultDisplay().getWidth();
        // Splits the screen width into three thumbnail columns after two 5 dp gaps; for example, a
        // 1080 px width with 15 px per gap gives (1080 - 15 - 15) / 3 = 350 px.
        int    imageWidth = (width - AppUtil.dip2px(this, 5) - AppUtil.dip2px(this, 5)) / 3;
        attachmentControl.setImageWidth(imageWidth);

        // Each of the three delete callbacks for pictures, audio and files routes to delFile with
        // the position in the shared list.
        attachmentControl.setMode(AttachmentControl.EDIT_MODE);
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
    }

    /**
     * Removes the same index from selectFileList and from the control's list, then redraws the
     * control; this only holds while both lists were appended in the same order.
     */
    private void delFile(int position) {
        selectFileList.remove(position);
        attachmentControl.getList().remove(position);
        attachmentControl.reLoad();
    }

    /**
     * Builds a display entry from a picked or captured image URI, resolving its name and local
     * path through IntentUtil and using the local path's extension as the file type.
     */
    private void addToAttachmentControl(Uri uri) {
        AttachmentData view = new AttachmentData();
        view.fileName = IntentUtil.getImageFilePath(uri, this);
        view.filePath = IntentUtil.getRealPathFromURI(uri, this);
        view.localPath = view.filePath;
        view.fileExt = FileUtil.getFileExtension(view.localPath);
        attachmentControl.addAttachment(view);
    }


    @Override
    protected void onResume() {
        // Paired with the analytics call in onPause so the session time for this screen is
        // counted.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    /**
     * Turns the mentions found in the body into message rows and notice recipients, and sets the
     * comment's isMsg flag to 1 when any group or user was mentioned and 0 otherwise.
     */
    private ArrayList<NoticeSendUserDataDTO> saveAt() {
        ArrayList<NoticeSendUserDataDTO> list = new ArrayList<NoticeSendUserDataDTO>();

        //@的群组
        List<AtInfo> atGroupList = atUtil.getAtGropuList(bodyEditText, selectAtList);

        //@的用户
        List<AtInfo> atUserList = atUtil.getAtUserList(bodyEditText, selectAtList);

        // For example, a body naming one user and no group gives an empty group list and a
        // one-item user list, so isMsg becomes 1 and the result has one USER recipient.
        int isMsg = 0;

        if (atGroupList != null && atGroupList.size() > 0) {
            isMsg = 1;
        }

        if (atUserList != null && atUserList.size() > 0) {
            isMsg = 1;
        }

        entity.setIsMsg(isMsg);
        if (isMsg == 1) {
            // Existing message rows for this comment id are deleted before new ones are inserted,
            // so each save keeps exactly one row per mention.
            getContentResolver().delete(MsgSendEntity.CONTENT_URI, "sendSourceId = ?  and sendSourceType=?", new String[]{entity.getTaskcommentid(), "TASKSCOMMENT"});

            if (atGroupList != null && atGroupList.size() > 0) {
                for (AtInfo atInfo : atGroupList) {
                    // One row per mentioned group, unsynced, with a fresh id; the matching
                    // recipient DTO reuses the same msgSendId so the notice and the local row
                    // refer to the same message.
                    MsgSendEntity msg = new MsgSendEntity();
                    msg.setCreaterId(userid);
                    msg.setCreateTime(DateTimeUtil.format(new Date()));
                    msg.setIssync("0");
                    msg.setMsgSendId(UUIDUtil.getUUID());
                    msg.setReceiverId(atInfo.id);
                    msg.setReceiverName(atInfo.name);
                    msg.setReceiverType("GROUP");
                    msg.setSendSourceId(entity.getTaskcommentid());
                    msg.setSendSourceType("TASKSCOMMENT");
                    getContentResolver().insert(MsgSendEntity.CONTENT_URI,
                            msg.toContentValues());

                    NoticeSendUserDataDTO user = new NoticeSendUserDataDTO();

                    user.setMsgSendId(msg.getMsgSendId());
                    user.setReceiverId(msg.getReceiverId());
                    user.setReceiverName(msg.getReceiverName());
                    user.setReceiverType(msg.getReceiverType());

                    list.add(user);
                }
            }

            if (atUserList != null && atUserList.size() > 0) {
                for (AtInfo atInfo : atUserList) {
                    // Same as the group loop, but marked as a USER receiver.
                    MsgSendEntity msg = new MsgSendEntity();
                    msg.setCreaterId(userid);
                    msg.setCreateTime(DateTimeUtil.format(new Date()));
                    msg.setIssync("0");
                    msg.setMsgSendId(UUIDUtil.getUUID());
                    msg.setReceiverId(atInfo.id);
                    msg.setReceiverName(atInfo.name);
                    msg.setReceiverType("USER");
                    msg.setSendSourceId(entity.getTaskcommentid());
                    msg.setSendSourceType("TASKSCOMMENT");
                    getContentResolver().insert(MsgSendEntity.CONTENT_URI,
                            msg.toContentValues());

                    NoticeSendUserDataDTO user = new NoticeSendUserDataDTO();

                    user.setMsgSendId(msg.getMsgSendId());
                    user.setReceiverId(msg.getReceiverId());
                    user.setReceiverName(msg.getReceiverName());
                    user.setReceiverType(msg.getReceiverType());

                    list.add(user);
                }
            }
        }else{
            // With no mentions left in the body, any earlier message rows for this comment id are
            // removed.
            getContentResolver().delete(MsgSendEntity.CONTENT_URI, "sendSourceId = ?  and sendSourceType=?", new String[]{entity.getTaskcommentid(), "TASKSCOMMENT"});
        }
        return list;
    }

    /**
     * Builds the header buttons, the input toolbar and the body filter; the save handler holds the
     * whole save flow.
     */
    private void  initUI() {
        ((TextView) findViewById(R.id.header_title)).setText("新增回复");

        //保存按钮
        Button right = (Button) findViewById(R.id.header_right_btn);
        right.setText("保存");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回复内容
                String body = bodyEditText.getText().toString();
                // An empty body is only accepted when there are attachments; then the body becomes
                // a summary of the attachment kinds from getBody, or a fixed fallback label when
                // getBody finds none.
                if (TextUtils.isEmpty(body)) {
                    if(selectFileList.isEmpty()){
                        Toast toast = Toast.makeText(getApplicationContext(), "回复内容不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }else {
                        body = getBody();
                        if (TextUtils.isEmpty(body)){
                            body="文档记录";
                        }
                    }
                }

                String currentTime = DateTimeUtil.format(new Date());

                entity.setBody(body);

                // Every save gives the comment a new UUID, and saveAt and msgSyncTask use that id
                // for the message rows and the notice.
                entity.setTaskcommentid(UUIDUtil.getUUID());
                entity.setCreatedat(currentTime);
                entity.setOwnerid(userid);
                entity.setOwnerName(realname);
                entity.setParentid(parentId);
                // Marked as not uploaded and, a few lines later, not synced; the upload and sync
                // steps change these later.
                entity.setIsUploadSuccess("0");
                JSONArray attachmentArray = new JSONArray();
                if (!selectFileList.isEmpty()) {


                    // Each attachment gets a new id from getFileId and is copied into the
                    // attachment directory under that id, so the stored comment refers to its own
                    // copy instead of the picked file.
                    for (int i = 0; i < selectFileList.size(); i++) {
                        JSONObject obj = new JSONObject();

                        AttachmentEntity attItem = selectFileList.get(i);
                        String item = attItem.getFileUri();
                        Uri uri = Uri.parse(item);
                        String previewFileName = "";
                        String previewFileExt = "";
                        String previewFilePath = "";
                        String localPath = "";
                        String scheme = uri.getScheme();
                        // A file URI, such as a recording, gives its name and path directly; a
                        // content URI, such as a gallery picture, is resolved through IntentUtil.
                        if (scheme.equals("file")) {
                            previewFileName = uri.getLastPathSegment();
                            localPath = uri.getPath();
                            previewFileExt = FileUtil.getFileExtension(previewFileName);
                            previewFilePath = TaskCommentEditActivity.this.getFileId();
                        } else if (scheme.equals("content")) {
                            previewFileName = IntentUtil.getImageFilePath(uri, TaskCommentEditActivity.this);
                            previewFileExt = FileUtil.getFileExtension(previewFileName);
                            previewFilePath = TaskCommentEditActivity.this.getFileId();
                            localPath = IntentUtil.getRealPathFromURI(uri, TaskCommentEditActivity.this);
                        }

                        // Copies from the resolved local path to the attachment directory; an
                        // empty local path skips the copy, but the JSON entry is still added.
                        writeFileToSDCard(localPath, SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(previewFilePath, previewFileExt));

                        try {
                            obj.put("filePath", previewFilePath);
                            obj.put("fileName", previewFileName);
                            obj.put("fileExt", previewFileExt);
                            // isSuccess 0 marks the attachment as not yet uploaded; the JSON array
                            // is stored as text in the comment's attachment field.
                            obj.put("isSuccess", 0);
                            obj.put("fileUri", uri);
                            attachmentArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    entity.setAttachment(attachmentArray.toString());
                }

                // Must come after the id is set, because saveAt, on the next line, uses the
                // comment id for its message rows.
                entity.setIssync("0");

                //消息处理
                noticeSendUserDataDTOList = saveAt();

                // The comment row is inserted before any network step, so it stays stored locally
                // whether the send succeeds or not.
                getContentResolver().insert(TaskCommentEntity.CONTENT_URI, entity.toContentValues());
                ContentResolver cr = getContentResolver();
                // Loads the parent task and raises its comment count by one, then marks it updated
                // now and unsynced; for example, a count of 3 becomes 4.
                Cursor cs = cr.query(TaskEntity.CONTENT_URI, null, "taskid = ? ", new String[]{parentId}, null);
                cs.moveToFirst();
                task = new TaskEntity(cs);
                cs.close();
                task.setCommentcount(task.getCommentcount() + 1);
                task.setUpdatedat(DateTimeUtil.format(new Date()));
                task.setIssync("0");

                // Replies with mentions go through the notice request when a network is available;
                // without one, the screen returns its result and closes with a toast saying the
                // reply is kept as a draft.
                if (entity.getIsMsg() == 1) {
                    if (NetworkStateUtil.checkNetworkInfo2(TaskCommentEditActivity.this)) {
                        new msgSyncTask().execute();
                        viewTask();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "当前网络状况不佳，已存入草稿箱！", Toast.LENGTH_LONG);
                        toast.show();
                        viewTask();
                        finish();
                    }
                } else {
                    // Replies without mentions write the task row at once and then let
                    // wifiAutoSync set the result and close the screen.
                    getContentResolver().update(TaskEntity.CONTENT_URI, task.toContentValues(), "taskid = ? ", new String[]{parentId});
                    wifiAutoSync();
                }

                // Tells subscribers such as draft lists to reload; it is posted after either
                // branch has started or finished.
                EventBus.getDefault().post(new RefreshDraftEntity());
            }

        });

        Button left = (Button) findViewById(R.id.header_left_btn);
        left.setVisibility(View.VISIBLE);
        // Closes without saving and without setting a result.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        bodyEditText = (EditText) findViewById(R.id.comment_body);

        cameraBtn=(Button)findViewById(R.id.comment_photo_btn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog();
            }
        });

        //@
        selectAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAt();
            }
        });

        //录音
        audioBtn = (Button) findViewById(R.id.audio_btn);
        // Starts a new recording under a fresh file id and shows the dialog that stops it; without
        // external storage it only shows a toast.
        audioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(SDCardUtil.isHasSdcard()) {
                    audioFileId = getFileId();
                    audioFileName = SDCardUtil.getAttachmentDir() + "/" + FileUtil.getFilePath(audioFileId, audioFileExt);
                    startRecording();
                    showRecordDialog();
                }else{
                    Toast.makeText(TaskCommentEditActivity.this,"SDCard不存在,录音功能暂时无法使用",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //位置
        locationBtn=(Button) findViewById(R.id.location_btn);
        // Opens the location picker; the choice returns through onActivityResult.
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectPio();
            }
        });

        //语音识别
        speakBtn = (Button) findViewById(R.id.comment_speak_btn);
        speakBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showIatDialog();
            }
        });

        // The filter replaces the body's default filters and opens the mention picker whenever "@"
        // is typed.
        bodyEditText.setFilters(new InputFilter[]{
                new MyInputFilter()//@ 符号过滤器
        });

        atUtil = new AtUtil(this);
    }

    //位置
    private void selectPio(){
        // Launches the picker with an empty extras bundle and the location request code.
        Intent intent = new Intent( this, LocationPoiActivity.class );
        Bundle bundle=  new Bundle();
        intent.putExtras( bundle );
        this.startActivityForResult(intent, LOCATION_POI_REQUEST_CODE );
    }

    /**
     * Opens the mention picker; the chosen mentions come back in onActivityResult under
     * REQUESTCODE_SELECT_AT.
     */
    private void goAt() {
        //按@事件处理
        Intent intent = new Intent();
        intent.setClass(TaskCommentEditActivity.this, SelectAtActivity.class);
        startActivityForResult(intent, REQUESTCODE_SELECT_AT);
    }

    /**
     * Swallows a single typed "@" and opens the mention picker instead; because it compares the
     * whole inserted text, pasting "a@b" is inserted unchanged and opens nothing.
     */
    private class MyInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            //输入 @ 符号
            if (source.toString().equalsIgnoreCase("@")) {
                //打开选择列表
                source = "";
                TaskCommentEditActivity.this.goAt();
            }
            return source;
        }
    }
    /**
     * Action sheet with two choices, gallery and camera; each one starts an activity whose result
     * arrives in onActivityResult with its own request code.
     */
    private void showSelectPhotoDialog() {
        new ActionSheetDialog(this).builder()
                .setTitle("请选择获取方式").setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                IntentUtil.pickPhotoFromGallery(TaskCommentEditActivity.this, PHOTO_PICKED_WITH_DATA);

                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                IntentUtil.cameraPhoto(TaskCommentEditActivity.this, CAMERA_WITH_DATA);
                            }
                        }).show();
    }

    /**
     * Reads parentid, replyto and replyid from the intent extras; all three must be present, since
     * each is converted with toString.
     */
    private void initBundle() {
        Intent intent = getIntent();
        bundle = intent.getExtras();

        parentId = bundle.get("parentid").toString();

        this.replyto = bundle.get("replyto").toString();
        this.replyid = bundle.get("replyid").toString();

        // When replying to a named person other than oneself, the body is prefilled with a reply
        // label, that person as a mention, and a colon, with the cursor placed at the end.
        if (!replyto.equals("")) {
            // 回复
            if (!replyid.equals(userid)) {
                bodyEditText.setText("回复");
                bodyEditText.setSelection(bodyEditText.getText().length());
                AtInfo atInfo=new AtInfo();
                atInfo.id=replyid;
                atInfo.name=replyto;
                selectAtList.add(atInfo);

                atUtil.setAt(bodyEditText, atInfo.name);

                bodyEditText.append(":");
                bodyEditText.setSelection(bodyEditText.getText().length());
            }
        } else {
            // Without a named target, a prefill is chosen only when the task has no comments yet;
            // if it has comments, the body stays empty.
            ContentResolver cr = getContentResolver();
            Cursor commentC = null;
            try {
                // 回复
                commentC = cr.query(TaskCommentEntity.CONTENT_URI, null, "parentid = ? ",
                        new String[]{parentId}, "createdat DESC");

                if (commentC.getCount() == 0) {
                    // 还未进行任何回复
                    Cursor cursor = cr.query(TaskEntity.CONTENT_URI, null, "taskid = ?",
                            new String[]{parentId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        TaskEntity worklog = new TaskEntity(cursor);
                        final String ownerid = worklog.getOwnerid();
                        final String ownername = worklog.getOwnername();
                        String createUserid = worklog.getCreateUserId();

                        bodyEditText.setText("回复");
                        bodyEditText.setSelection(bodyEditText.getText().length());

                        final AtInfo atInfo=new AtInfo();

                        // If the current user owns the task, the mention targets the creator,
                        // unless the owner created it too, in which case there is no mention;
                        // otherwise the mention targets the owner.
                        if (ownerid.equals(userid)) {
                            //支持责任人回复创建人和自己
                            if (!ownerid.equals(createUserid)) {
                                Cursor cs = null;
                                try {
                                    // Looks up the creator's name by column position 4 of the user
                                    // row; any error leaves the mention empty, so nothing is
                                    // prefilled beyond the reply label.
                                    cs = cr.query(UserEntity.CONTENT_URI, null, "userid = ?", new String[]{createUserid}, null);
                                    if (commentC != null) {
                                        cs.moveToFirst();
                                        String name = cs.getString(4);

                                        atInfo.id=createUserid;
                                        atInfo.name=name;
                                    }
                                } catch (Exception e) {
                                } finally {
                                    if (cs != null) {
                                        cs.close();
                                    }

                                }
                            } else {
                                atInfo.id=null;
                                atInfo.name=null;
                            }
                        } else {
                            atInfo.id=ownerid;
                            atInfo.name=ownername;
                        }

                        // A null id means the owner is replying to their own task, so only the
                        // reply label is kept.
                        if(atInfo.id!=null){
                            selectAtList.add(atInfo);

                            atUtil.setAt(bodyEditText, atInfo.name);

                            bodyEditText.append(":");
                            bodyEditText.setSelection(bodyEditText.getText().length());
                        }
                    }

                    cursor.close();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }finally {
                if (commentC != null) {
                    commentC.close();
                }
            }
        }
    }

    /**
     * Decides the networkStateFlag from the two auto-sync preferences and the current connection,
     * then returns the result and closes; with both preferences off it closes without setting a
     * result.
     */
    private void wifiAutoSync(){
        // For example, Wi-Fi on and mobile off checks only Wi-Fi, so on mobile data
        // networkStateFlag is false.
        if(wifiAutoFlag == false && noWifiAutoFlag == false){
            finish();
        }else {
//判断网络类型
            if(wifiAutoFlag==true && noWifiAutoFlag==true){
                //全部自动同步
                networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
            } else if(wifiAutoFlag==true && noWifiAutoFlag==false){
                //仅wifi自动同步
                networkStateFlag = NetworkStateUtil.checkWifi(getApplicationContext());
            } else if(wifiAutoFlag == false && noWifiAutoFlag == true){
//仅移动网络自动同步
                networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
            } else {
                //不自动同步
                networkStateFlag = false;
            }
            if(networkStateFlag){
                viewTask();
                finish();
            }else{
                viewTask();
                finish();
            }
        }
    }

    /**
     * Returns RESULT_OK to the caller; the networkStateFlag extra is added only for replies
     * without mentions.
     */
    private void viewTask(){
        Intent i = new Intent();
        if(entity.getIsMsg() != 1){
            i.putExtra("networkStateFlag", networkStateFlag);
        }
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Cancelled or failed results are ignored, so nothing is added.
        if (resultCode == RESULT_OK) {
            AttachmentEntity att = new AttachmentEntity();
            switch (requestCode) {
                case LOCATION_POI_REQUEST_CODE:
                    //获得位置
                    LocationPoiActivity.LocationResult selectedLocation = (LocationPoiActivity.LocationResult) data.getSerializableExtra(LocationPoiActivity.SELECT_LOCATION);
                    if(selectedLocation!=null) {
                        this.setLocation(selectedLocation);
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    // Gallery results carry the image URI in the intent; it goes to both
                    // attachment lists in the same order.
                    selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        att.setFileUri(selectedImageUri.toString());
                        selectFileList.add(att);
                        addToAttachmentControl(selectedImageUri);
                    }
                    break;
                case CAMERA_WITH_DATA:
                    // The camera result's own intent is not used; the URI comes from the one
                    // IntentUtil saved when it launched the camera.
                    selectedImageUri = IntentUtil.cameraUri;
                    if (selectedImageUri != null) {
                        att.setFileUri(selectedImageUri.toString());
                        att.setPhotoSource("camera");
                        selectFileList.add(att);
                        addToAttachmentControl(selectedImageUri);
                    }else{
                        Toast.makeText(this,"相机功能异常，无法得到图片路径",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUESTCODE_SELECT_AT:
                    Bundle b = data.getExtras();
                    if( b!=null) {
                        // New mentions are added to selectAtList and written into the body one by
                        // one through atUtil.
                        ArrayList<AtInfo> newList = (ArrayList<AtInfo>) b.getSerializable("data");
                        if(newList!=null) {
                            selectAtList.addAll(newList);

                            //写到EditText
                            for (AtInfo newAtInfo : newList) {

                                atUtil.setAt(bodyEditText, newAtInfo.name);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A non-empty place name fills the comment's location fields and shows the address row; an
     * empty one sets isLocation to 0 and hides the row.
     */
    private void setLocation( LocationPoiActivity.LocationResult locationResult ){
        if( !StringUtil.isEmpty(locationResult.location) ){
            //显示
            entity.setIsLocation(1);
            entity.setLongitude(String.valueOf(locationResult.longitude));
            entity.setLatitude(String.valueOf(locationResult.latitude));
            entity.setPlaceMark(locationResult.location);

            myAddress.setText( locationResult.location );

            locationView.setVisibility(View.VISIBLE);
        }else{
            //不显示
            entity.setIsLocation(0);
            locationView.setVisibility(View.GONE);

        }
    }

    /**
     * Unique attachment id: a yyMMddHHmmss timestamp followed by an MD5 of the encrypted user id
     * plus time and a random id, with ".zy" added. If encryption throws, the hash part is empty, and two files
     * made in the same second share an id.
     */
    private String getFileId() {
        String currentTime = new SimpleDateFormat("yyMMddHHmmss",
                Locale.getDefault()).format(new Date());
        String hash = "";
        try {
            hash = Md5.md5(MobiEncrptionUtil.Encrypt(userid + currentTime + UUIDUtil.getUUID()));
        } catch (Exception e) {

            e.printStackTrace();
        }
        return currentTime + hash + ".zy";
    }

    /**
     * Holds the speech settings, read from the package-named preferences file in showIatDialog.
     */
    private SharedPreferences mSharedPreferences;
    // 语音听写对象
    private RecognizerDialog iatDialog;

    /**
     * Reads engine, area and sample rate from preferences before each dictation, then shows the
     * dialog whose results arrive in onResults.
     */
    public void showIatDialog() {

//此处需要设置IAT的参数
        String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine),
                getString(R.string.preference_default_iat_engine));
        String poi = null;
        // A search area is added only for the poi engine and a non-default province; a non-default
        // city is appended directly, so province P and city C give "search_area=PC,".
        if ("poi".equals(engine)) {
            String defaultProvince = getString(R.string.preference_default_poi_province);
            String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province),
                    defaultProvince);
            String defaultCity = getString(R.string.preference_default_poi_city);
            String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), defaultCity);
            if (!defaultProvince.equals(province)) {
                poi = "search_area=" + province;
                if (!defaultCity.equals(city))
                    poi += city;
            }
        }
        // The trailing comma is added only when an area was set; otherwise an empty string is
        // passed.
        if (TextUtils.isEmpty(poi))
            poi = "";
        else
            poi += ",";
        iatDialog.setEngine(engine, poi, null);

        String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),
                getString(R.string.preference_default_iat_rate));
        // Only these four values set a rate; any other stored value leaves the dialog's current
        // rate unchanged.
        if (rate.equals("rate8k"))
            iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
        else if (rate.equals("rate11k"))
            iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
        else if (rate.equals("rate16k"))
            iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        else if (rate.equals("rate22k"))
            iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);

        iatDialog.show();
    }

    @Override
    public void onEnd(SpeechError error) {
//无需操作

    }

    /**
     * Each callback appends the recognised pieces to the body and moves the cursor to the end, so
     * several callbacks for one utterance add up.
     */
    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
//即时识别结果，在录音过程中返回的识别结果

        StringBuilder resultBuilder = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            resultBuilder.append(recognizerResult.text);
        }
        bodyEditText.append(resultBuilder);
        bodyEditText.setSelection(bodyEditText.length());
    }

    /**
     * Reads the whole source file into memory in 1 KB chunks and hands the bytes to FileUtil for
     * writing; read errors are only logged, and an empty source path does nothing.
     */
    private void writeFileToSDCard(String readFile, String path, String fileName) {

        if (!StringUtil.isEmpty(readFile)) {
            FileInputStream in;
            File sdcardFile = new File(readFile);
            try {
                in = new FileInputStream(sdcardFile);

                byte[] buff = new byte[1024];

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                int len;
                while ((len = in.read(buff)) != -1) {
                    byteStream.write(buff, 0, len);

                }

                in.close();

                byteStream.close();

                FileUtil.writeToBytes(byteStream.toByteArray(), path, fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * MediaRecorder must be configured in this order: source, output format, output file, encoder,
     * prepare, start. If prepare throws, mRecorder stays set, but no recording is started.
     */
    private void startRecording() {
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(audioFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
//开始
            mRecorder.start();
        } catch(IOException e) {
            LogUtil.e(TAG, "prepare() failed");
        }
    }

    /**
     * stop throws IllegalStateException when nothing was recorded; catching it lets release still
     * run, and clearing mRecorder means later calls, such as the one in onDestroy, do nothing.
     */
    private void stopRecording() {
        if(mRecorder != null) {
            try{
                mRecorder.stop();
            }catch(IllegalStateException ise){
                ise.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Shows the recording dialog; cancel and back stop the recorder and discard the recording from
     * the lists, while the done button stops it and adds the recording as an attachment.
     */
    private void showRecordDialog() {
        AlertDialog ad = new AlertDialog.Builder(TaskCommentEditActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("录音中...")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopRecording();
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int whichButton) {
                                // cancel also fires the cancel listener, which stops the recorder
                                // first, so the second stopRecording call finds mRecorder null.
                                dialog.cancel();
                                stopRecording();
                            }
                        })
                .setPositiveButton("完成",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface Dialog, int whichButton) {
                                // Stops before adding, so the file is complete; it is added to
                                // both lists in the same order as the other attachment kinds.
                                stopRecording();

                                Uri u = Uri.fromFile(new File(audioFileName));

                                AttachmentEntity att = new AttachmentEntity();
                                att.setFileUri(u.toString());
                                selectFileList.add(att);

//录音成功，增加附件空间
                                AttachmentData attachmentData = new AttachmentData();
                                attachmentData.fileName = audioFileName;
                                attachmentData.filePath = audioFileName;
                                attachmentData.localPath = audioFileName;
                                attachmentData.fileExt = FileUtil.getFileExtension(attachmentData.localPath);
                                attachmentControl.addAttachment(attachmentData);
                            }
                        }).create();
        ad.show();

    }

    /**
     * Injected with myAddress; setLocation shows or hides this row and writes the place name into
     * myAddress.
     */
    @InjectView(R.id.locationView)
    RelativeLayout locationView;

    @InjectView(R.id.myAddress)
    TextView myAddress;

    @Override
    public void onPause() {

        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRecording();
        // selectFileList is static, so replacing it here keeps attachments from this screen out of
        // the next one.
        selectFileList = new ArrayList<AttachmentEntity>();
    }

    /**
     * Summarises the attachment kinds as a label for an empty body; for example, one gallery
     * picture plus one recording gives the picture-and-audio label, and an empty list gives "".
     */
    private String getBody() {

        String sbody = "";
        boolean isFileAttachment = false;
        boolean isAudioAttachment = false;
        boolean isPicAttachment = false;

        if (!selectFileList.isEmpty()) {


            for (int i = 0; i < selectFileList.size(); i++) {

                AttachmentEntity attItem = selectFileList.get(i);

                // Attachments marked as coming from an edit are classified by their stored
                // extension against fixed picture, audio and document lists.
                if( attItem.getIsFromEdit().equals("1")){

                    String fileExt = attItem.getFileExt();

                    if (
                            fileExt != null
                                    && (
                                    fileExt.equals("jpg")
                                            || fileExt.equals("gif")
                                            || fileExt.equals("png")
                                            || fileExt.equals("jpeg")
                                            || fileExt.equals("bmp")
                                            || fileExt.equals("wbmp")
                                            || fileExt.equals("ico")
                                            || fileExt.equals("jpe")
                            )


                            ) {

                        isPicAttachment = true;
                    }

                    if (

                            fileExt != null && ( fileExt.equals("3gpp") || fileExt.equals("mp3") )

                            ) {

                        isAudioAttachment = true;
                    }

                    if (
                            fileExt != null
                                    && (
                                    fileExt.equals("txt")
                                            || fileExt.equals("doc")
                                            || fileExt.equals("docx")
                                            || fileExt.equals("xls")
                                            || fileExt.equals("xlsx")
                                            || fileExt.equals("ppt")
                                            || fileExt.equals("pptx")
                                            || fileExt.equals("pdf")
                            )


                            ) {

                        isFileAttachment = true;
                    }




                }else{
                    // 图片为 content:// 链接，录音和文件为 file:// 链接
                    String item=attItem.getFileUri();
                    Uri uri=Uri.parse(item);

                    String scheme = uri.getScheme();

                    // A file URI with the recording extension counts as audio, and any other file
                    // URI as a document; a content URI counts as a picture.
                    if (scheme.equals("file")) {

                        String previewFileExt = FileUtil.getFileExtension( uri.getLastPathSegment() );

                        if ( this.audioFileExt.equalsIgnoreCase(previewFileExt) ) {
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
                if (isAudioAttachment) {//都有
                    if (isFileAttachment) {
                        sbody = "图片、录音和文档回复";
                    } else {
                        sbody = "图片和录音回复";
                    }
                } else {
                    if (isFileAttachment) {

                        sbody = "图片和文档回复";

                    } else {
                        sbody = "图片回复";
                    }
                }

            } else {
                if (isAudioAttachment) {
                    if (isFileAttachment) {
                        sbody = "录音和文档回复";
                    } else {
                        sbody = "录音回复";
                    }
                } else {
                    if (isFileAttachment) {
                        sbody = "文档回复";
                    }
                }
            }


        }

        return sbody;
    }

    /**
     * Sends the saved reply as a notice to the recipients collected by saveAt, then applies the
     * task update and starts a full sync on success.
     */
    private class msgSyncTask extends AsyncTask<Void, Void, Result> {
        protected ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate dialog that the user can cancel, which dismisses only the
            // dialog; the request keeps running.
            pDialog = ProgressDialog.show(TaskCommentEditActivity.this,"", "发送中...", true,true);

        }

        @Override
        protected Result doInBackground(Void... params) {

            // Copies the comment's fields into a notice, using the comment id as the notice id and
            // the recipients serialised as JSON.
            NoticeSendAPI service = new NoticeSendAPI(getApplicationContext());

            NoticeSendEntity entityLocal = new NoticeSendEntity();
            entityLocal.setAttachment(entity.getAttachment());
            entityLocal.setBody(entity.getBody());
            entityLocal.setCreatedat(entity.getCreatedat());
            entityLocal.setIsLocation(entity.getIsLocation());
            entityLocal.setLatitude(entity.getLatitude());
            entityLocal.setLongitude(entity.getLongitude());
            entityLocal.setNoticeId(entity.getTaskcommentid());
            entityLocal.setNoticeType("TASKSCOMMENT");

            entityLocal.setNoticeUser(JsonUtil.toJson(noticeSendUserDataDTOList));

            entityLocal.setOwnerid(entity.getOwnerid());
            entityLocal.setOwnerName(entity.getOwnerName());

            entityLocal.setParentid(entity.getParentid());
            entityLocal.setPlaceMark(entity.getPlaceMark());

            return service.NoticeSend(ticketId, entityLocal);
        }

        @Override
        protected void onPostExecute(Result result) {
            try{
                pDialog.dismiss();
                pDialog = null;
            }catch(Exception e){
            }

            // The screen closes as soon as the request returns, whatever the outcome; the steps
            // below then use the application context.
            TaskCommentEditActivity.this.finish();

            // On success the task row with its raised comment count is written and a full task
            // sync starts; on failure the task row is left unchanged.
            if (result.isSuccess()) {

                getContentResolver().update(TaskEntity.CONTENT_URI, task.toContentValues(),
                        "taskid = ? ", new String[]{parentId});

                new taskSyncTask().execute();

                EventBus.getDefault().post(new RefreshDraftEntity());

            } else {
                // Two specific result codes show the shared sync-error message; any other failure
                // shows the server's own message.
                if("2002".equals(result.getCode())||"2003".equals(result.getCode())) {
                    Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            //启动服务上传附件（普通回复由同步上传，@回复的同步会跳过）
            if (!selectFileList.isEmpty()) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), FileUploadService.class);
                i.putExtra("ticketId", ticketId);
                i.putExtra("dataId", entity.getTaskcommentid());
                i.putExtra("dataType", "taskcomment");
                i.putExtra("attachment", entity.getAttachment());
                startService(i);
            }
        }

    }

    /**
     * Runs a full task sync in the background, with a notification that opens before the sync and
     * is marked complete when it ends.
     */
    private class taskSyncTask extends AsyncTask<Void, Void, Result> {

        private NotificationHelper mNotificationHelper;

        @Override
        protected void onPreExecute() {
            mNotificationHelper = new NotificationHelper(TaskCommentEditActivity.this);

            mNotificationHelper.createNotification();   //开启通知栏
        }

        @Override
        protected Result doInBackground(Void... params) {
            TaskSyncAPI taskS = new TaskSyncAPI(getApplicationContext());

            // Uses the ticket read in onCreate.
            return taskS.syncTask(ticketId);
        }

        @Override
        protected void onPostExecute(Result result) {
            // On failure, shows the same two-code error handling as msgSyncTask before the
            // notification is completed.
            if (!result.isSuccess()) {
                if("2002".equals(result.getCode())||"2003".equals(result.getCode())) {
                    Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            //通知栏显示同步结束
            mNotificationHelper.completed();
        }
    }
}
