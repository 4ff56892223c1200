/*
 * Edits one user row from the local provider and sends the change to the server before storing it
 * locally. onCreate loads the row named by the "id" extra and fills the text fields, role
 * checkboxes and contact rows. It then hides rows by the "update_self" extra and by the signed-in
 * user's isadmin value. Save runs validateRegist, copies the form into entity and starts
 * userEditSyncTask. On success that task writes the local row, runs either a full sync or a photo
 * sync, and finishes the activity. The photo picker and the contact-type dialog write into
 * userFace and the tapped label button, which the save step reads later.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.ixtavio.android.api.CommonSyncAPI;
import com.ixtavio.android.api.UserEditAPI;
import com.ixtavio.android.api.UserPhotoSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.async.UITask;
import com.ixtavio.android.entity.RefreshHead;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.view.ActionSheetDialog;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends ShowLocalPwdBaseActivity {

    /**
     * Value of the "id" extra; selects the row by userid both when loading and when the saved
     * entity is written back.
     */
    private String rid;
    /**
     * Loaded once in onCreate and changed in place by the save handler; the sync task sends this
     * same object and then stores it.
     */
    private UserEntity entity;
    private Cursor mCursor;
    /**
     * "Y" means editing one's own details. It changes the title and hides the admin, group leader,
     * email and delete rows. After a successful save with a new password, it also refreshes the
     * stored password hash.
     */
    private String update_self;

    private Bundle extras;
    // 个人信息
    private TextView nameView;
    private EditText realnameView;
    private EditText emailView;
    private EditText pwdView;
    private EditText secondpwdView;


    private CheckBox mCbisadmin;
    private CheckBox mCbgroupleader;
    private CheckBox mCbisdel;
    private LinearLayout mLlisadmin;
    private LinearLayout mLlgroupleader;
    private LinearLayout mLlrealname;
    private LinearLayout mLlemail;
    private LinearLayout mLlpassword;
    private LinearLayout mLlsecondpassword;
    private LinearLayout mLlisdel;
    /**
     * Set when the typed real name differs from the loaded one. After the server accepts the edit,
     * it chooses a full sync over a photo-only sync. Nothing sets it back to false.
     */
    boolean is_change_realname = false;


    @InjectView(R.id.headImg)
    ImageView headImg;
    private SharedPreferences sharedPrefs;
    /**
     * isadmin column of the signed-in user, found by the username in preferences; stays null when
     * no row matches.
     */
    private String loginisAdmin;
    /**
     * Read from preferences in onCreate, null when absent, and passed to both the edit call and
     * the photo sync call.
     */
    private String ticketId;

    //不删除
    private String isdel = "N";
    //不是组长、不是管理员
    private String isadmin = "2";
    private EditText workInfoView;
    private EditText titleView;
    private String workInfo;
    private String stitle;
    private LinearLayout contactInfo_row_layout;
    private Button currentContactInfoBtn;
    /**
     * Number of contact rows ever added. genContactInfoLayout uses it to pick the default label
     * and never lowers it, so removing rows does not change the next default.
     */
    private int contactInfoCount = 0;
    /**
     * Choices of the contact-type dialog, in the same order as the defaults genContactInfoLayout
     * gives the first three rows.
     */
    final CharSequence[] contactInfoItems = {"电话", "QQ", "微信"};
    private static final int DIALOG_CONTACTINFO_CHOICE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit);
        // Must follow setContentView so headImg exists; the click listener and showUserHead below
        // use it.
        ButterKnife.inject(this);
        // Picked or taken photos are copied into this directory; mkdir creates only the last level
        // of the path.
        File dir = new File(SDCardUtil.getAttachmentDir());
        if (!dir.exists()) {
            dir.mkdir();
        }
        Intent intent = getIntent();
        extras = intent.getExtras();
        // Both extras must be present, since toString is called on whatever get returns.
        rid = extras.get("id").toString();
        update_self = extras.get("update_self").toString();
        ContentResolver cr = getContentResolver();
        // The cursor is closed in onDestroy. moveToFirst() is not checked, so an unknown id
        // makes the UserEntity constructor read from an empty cursor.
        mCursor = cr.query(UserEntity.CONTENT_URI, null, "userid = ?", new String[]{rid}, null);
        mCursor.moveToFirst();
        entity = new UserEntity(mCursor);

        TextView title = (TextView) findViewById(R.id.header_title);
        if ("Y".equals(update_self)) {
            title.setText("我的信息");
        } else {
            title.setText("修改用户");
        }

        Button right = (Button) findViewById(R.id.header_right_btn);
        right.setText("保存");
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing on entity changes unless validation and the network check both pass;
                // otherwise the loaded values stay as they were.
                if (validateRegist()) {
                    if (NetworkStateUtil.checkNetworkInfo2(UserEditActivity.this)) {
                        // The edit time is stamped on the client before the request is sent.
                        String date = DateTimeUtil.format(new Date());
                        entity.setUpdatedat(date);
                        entity.setEmail(emailView.getText().toString());

                        String realname_old = entity.getRealname();
                        // Compared with the loaded value before the next lines overwrite it, so
                        // this order is what makes is_change_realname meaningful.
                        if (!realname_old.equals(realnameView.getText().toString())) {
                            is_change_realname = true;
                        }

                        entity.setRealname(realnameView.getText().toString());

                        // isadmin and isdel start from the loaded row and are then rewritten by
                        // the checkbox listeners.
                        entity.setIsAdmin(isadmin);
                        entity.setIsDel(isdel);

                        // An empty password field leaves the password the entity was loaded with.
                        if (!StringUtil.isEmpty(pwdView.getText().toString())) {
                            entity.setPassword(pwdView.getText().toString());
                        }

                        workInfo = workInfoView.getText().toString();
                        stitle = titleView.getText().toString();
                        entity.setWorkInfo(workInfo);
                        entity.setTitle(stitle);
                        // userFace is non-empty only after onActivityResult stored a photo, so the
                        // photo date moves only with a new photo.
                        if (!TextUtils.isEmpty(userFace)) {
                            entity.setUserFace(userFace);
                            entity.setPhotoUpdateDate(DateTimeUtil.format(new Date()));
                        }

                        // Rows with an empty value are dropped. If every row is empty or removed,
                        // the contacts are cleared to an empty string.
                        JSONArray contactInfoAry = new JSONArray();
                        // Each child must be a RelativeLayout holding mobile_btn and mobile_edit,
                        // as genContactInfoLayout builds them; the label button's text becomes the
                        // contact type.
                        for (int i = 0; i < contactInfo_row_layout.getChildCount(); i++) {
                            RelativeLayout contactinfoMinusLayout = (RelativeLayout) contactInfo_row_layout.getChildAt(i);
                            Button label = (Button) contactinfoMinusLayout.findViewById(R.id.mobile_btn);
                            EditText value = (EditText) contactinfoMinusLayout.findViewById(R.id.mobile_edit);
                            if (!StringUtil.isEmpty(value.getText().toString())) {
                                JSONObject contactInfo = new JSONObject();
                                try {
                                    contactInfo.put("contactInfoType", label.getText().toString());
                                    contactInfo.put("contactInfoText", value.getText().toString());
                                    contactInfoAry.put(contactInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Example: rows 电话 "123" and QQ "" store
                        // [{"contactInfoType":"电话","contactInfoText":"123"}].
                        entity.setContactInfo(contactInfoAry.length() > 0 ? contactInfoAry.toString() : "");
                        // The task sends entity with ticketId in the background and handles the
                        // result back on the UI thread.
                        new userEditSyncTask().execute();
                    } else {
                        Toast.makeText(UserEditActivity.this, "网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        Button left = (Button) findViewById(R.id.header_left_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaves without saving; typed changes are discarded.
                finish();
            }
        });

        nameView = (TextView) findViewById(R.id.name);
        realnameView = (EditText) findViewById(R.id.realname);
        emailView = (EditText) findViewById(R.id.email);
        pwdView = (EditText) findViewById(R.id.password);
        secondpwdView = (EditText) findViewById(R.id.second_password);

        mCbisadmin = (CheckBox) findViewById(R.id.isadmin);
        // The two role boxes are exclusive. Checking admin stores "1" and unchecks group leader,
        // whose listener then sees admin checked and stores "1" again. Unchecking one while the
        // other is unchecked stores "2". mCbgroupleader is assigned below, before any state change
        // can fire this listener.
        mCbisadmin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isadmin = "1";
                    mCbgroupleader.setChecked(false);
                } else {
                    if (mCbgroupleader.isChecked()) {
                        isadmin = "3";
                    } else {
                        isadmin = "2";
                    }
                }

            }
        });

        // The chosen source starts another activity, and its reply arrives in onActivityResult.
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog();
            }
        });

        mCbgroupleader = (CheckBox) findViewById(R.id.isgroupleader);
        // Mirror of the admin listener: checking group leader stores "3" and clears the admin box.
        mCbgroupleader.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isadmin = "3";
                    mCbisadmin.setChecked(false);
                } else {
                    if (mCbisadmin.isChecked()) {
                        isadmin = "1";
                    } else {
                        isadmin = "2";
                    }
                }
            }
        });

        mCbisdel = (CheckBox) findViewById(R.id.isdel);
        // Only an actual change rewrites isdel to "Y" or "N"; otherwise it keeps the loaded value
        // as is.
        mCbisdel.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isdel = "Y";
                } else {
                    isdel = "N";
                }

            }
        });

        // Shows the stored face; a newly picked photo replaces it in onActivityResult.
        IxtaVioUtil.showUserHead(entity.getUserFace(), headImg);
        nameView.setText(entity.getName());
        realnameView.setText(entity.getRealname());
        emailView.setText(entity.getEmail());

        // The loaded values are copied first because setChecked calls a listener only when the
        // state really changes. For a stored "2", both boxes stay unchecked, no listener runs and
        // isadmin keeps "2". For "3", the group leader box turns on and its listener sets "3".
        isdel = entity.getIsDel();
        isadmin = entity.getIsAdmin();
        if ("Y".equals(entity.getIsDel())) {
            mCbisdel.setChecked(true);
        } else {
            mCbisdel.setChecked(false);
        }
        if ("1".equals(entity.getIsAdmin())) {
            mCbisadmin.setChecked(true);
        } else {
            mCbisadmin.setChecked(false);
        }
        if ("3".equals(entity.getIsAdmin())) {
            mCbgroupleader.setChecked(true);
        } else {
            mCbgroupleader.setChecked(false);
        }

        sharedPrefs = this.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
        // Signed-in username, "" if absent; used to look up that user's role here and to hash an
        // own new password after saving.
        String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        String[] user_from = new String[]{
                "realname",
                "userid",
                "isadmin"};

        // The projection order makes index 2 the isadmin column read below.
        Cursor user_cursor = cr.query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[]{userName}, null);
        if (user_cursor != null) {
            if (user_cursor.moveToFirst()) {
                loginisAdmin = user_cursor.getString(2);
            }
        }
        user_cursor.close();

        mLlisadmin = (LinearLayout) findViewById(R.id.ll_isadmin);
        mLlgroupleader = (LinearLayout) findViewById(R.id.ll_isgroupleader);
        mLlrealname = (LinearLayout) findViewById(R.id.ll_realname);
        mLlemail = (LinearLayout) findViewById(R.id.ll_email);
        mLlpassword = (LinearLayout) findViewById(R.id.ll_password);
        mLlsecondpassword = (LinearLayout) findViewById(R.id.ll_second_password);
        mLlisdel = (LinearLayout) findViewById(R.id.ll_isdel);

        workInfoView = (EditText) findViewById(R.id.workInfo);
        titleView = (EditText) findViewById(R.id.title);
        workInfoView.setText(entity.getWorkInfo());
        titleView.setText(entity.getTitle());

        contactInfo_row_layout = (LinearLayout) findViewById(R.id.contactInfo_row_layout);
        // Only a non-empty saved list replaces the rows the layout starts with; otherwise those
        // rows stay. Each element needs contactInfoType and contactInfoText. The first bad element
        // throws and ends the loop, and rows already added remain.
        final String contactInfoJSON = entity.getContactInfo();
        if (!StringUtil.isEmpty(contactInfoJSON)) {
            contactInfo_row_layout.removeAllViews();
            JSONArray contactInfoAry;
            try {
                contactInfoAry = new JSONArray(contactInfoJSON);
                for (int i = 0; i < contactInfoAry.length(); i++) {
                    JSONObject json = (JSONObject) contactInfoAry.get(i);
                    genContactInfoLayout(true, json.getString("contactInfoType"), json.getString("contactInfoText"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Own edit hides the role, email and delete rows. Editing someone else while signed in
        // with isadmin "1" hides the role, real name, email and both password rows. Otherwise
        // those six rows show. mLlisdel keeps its layout visibility in the last two branches.
        // Since validateRegist checks email only when mLlemail is visible, this choice also
        // decides which checks run.
        if ("Y".equals(update_self)) {
            mLlisadmin.setVisibility(View.GONE);
            mLlgroupleader.setVisibility(View.GONE);
            mLlemail.setVisibility(View.GONE);
            mLlisdel.setVisibility(View.GONE);
        } else if ("1".equals(loginisAdmin)) {
            mLlisadmin.setVisibility(View.GONE);
            mLlgroupleader.setVisibility(View.GONE);
            mLlrealname.setVisibility(View.GONE);
            mLlemail.setVisibility(View.GONE);
            mLlpassword.setVisibility(View.GONE);
            mLlsecondpassword.setVisibility(View.GONE);
        } else {
            mLlisadmin.setVisibility(View.VISIBLE);
            mLlgroupleader.setVisibility(View.VISIBLE);
            mLlrealname.setVisibility(View.VISIBLE);
            mLlemail.setVisibility(View.VISIBLE);
            mLlpassword.setVisibility(View.VISIBLE);
            mLlsecondpassword.setVisibility(View.VISIBLE);
        }

        ImageView contactInfoPlus = (ImageView) findViewById(R.id.contactInfo_plus);
        contactInfoPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds an empty row whose label is picked by contactInfoCount.
                genContactInfoLayout(false, null, null);
            }
        });
    }

    /**
     * 验证
     */
    private boolean validateRegist() {
        // Checks run in order and the first failure shows a toast and focuses that field; the
        // email is checked only where its row shows. Both password fields empty is valid (no
        // change). Otherwise the two must be equal.
        boolean flag = false;
        String realname = realnameView.getText().toString();
        String email = emailView.getText().toString();
        String password = pwdView.getText().toString();
        String secondpassword = secondpwdView.getText().toString();

        if (StringUtil.isEmpty(realname)) {
            Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_LONG).show();
            realnameView.requestFocus();
        } else if (mLlemail.getVisibility() == View.VISIBLE && StringUtil.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "请输入邮箱", Toast.LENGTH_LONG).show();
            emailView.requestFocus();
        } else if (mLlemail.getVisibility() == View.VISIBLE && !StringUtil.checkEmail(email)) {
            Toast.makeText(getApplicationContext(), "请输入合法格式邮箱", Toast.LENGTH_LONG).show();
            emailView.requestFocus();
        } else if (StringUtil.isEmpty(password) && StringUtil.isEmpty(secondpassword)) {
            flag = true;
        } else if (!password.equals(secondpassword)) {
            Toast.makeText(getApplicationContext(), "密码与确认密码不一致", Toast.LENGTH_LONG).show();
            pwdView.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Both items start an activity for a result, using the request codes declared below, which
     * onActivityResult matches.
     */
    private void showSelectPhotoDialog() {
        new ActionSheetDialog(this).builder().setTitle("请选择获取方式")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                IntentUtil.pickPhotoFromGallery(UserEditActivity.this, PHOTO_PICKED_WITH_DATA);
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                IntentUtil.cameraPhoto(UserEditActivity.this, CAMERA_WITH_DATA);
                            }
                        }).show();
    }

    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera shot.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 6021;
    private static final int CAMERA_WITH_DATA = 6023;
    /**
     * Name of the copied photo file in the attachment directory. "" means no new photo, so the
     * save handler leaves the face unchanged.
     */
    String userFace = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing, so userFace keeps any earlier pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        try {
                            // Each pick gets a fresh random name, so it writes a new file.
                            // userFace changes only if the copy exists, so a failed copy keeps the
                            // previous choice.
                            String face = UUIDUtil.getUUID() + ".zy";
                            String fileName = IntentUtil.getRealPathFromURI(selectedImageUri, this);

                            FileUtil.copyFile(fileName, SDCardUtil.getAttachmentDir() + "/" + face);
                            if (new File(SDCardUtil.getAttachmentDir() + "/" + face).exists()) {
                                userFace = face;
                                IxtaVioUtil.showUserHead(userFace, headImg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                case CAMERA_WITH_DATA: {
                    // The uri comes from IntentUtil.cameraUri, not from data.
                    Uri selectedImageUri = IntentUtil.cameraUri;
                    if (selectedImageUri != null) {
                        // Here userFace takes the new name before the copy runs.
                        userFace = UUIDUtil.getUUID() + ".zy";
                        String fileName = IntentUtil.getRealPathFromURI(selectedImageUri, this);

                        FileUtil.copyFile(fileName, SDCardUtil.getAttachmentDir() + "/" + userFace);

                        IxtaVioUtil.showUserHead(userFace, headImg);
                    } else {
                        Toast.makeText(this, "相机功能异常，无法得到图片路径", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time the session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the entity cursor opened in onCreate before the superclass teardown runs.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onDestroy();
    }

    /**
     * 异步用户保存任务
     */
    private class userEditSyncTask extends AsyncTask<Void, Void, Result> {
        /**
         * Indeterminate and cancelable: back dismisses the dialog while the request keeps running.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = ProgressDialog.show(UserEditActivity.this, "", "保存中...", true, true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Runs off the UI thread and sends the entity the save handler already filled.
            UserEditAPI userEditService = new UserEditAPI(getApplicationContext());
            return userEditService.userEdit(ticketId, entity);
        }

        @Override
        protected void onPostExecute(Result result) {
            // The dialog may already be gone if the user cancelled it.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Codes "2002" and "2003" get the shared sync-error text; any other failure shows the
            // server's message.
            if (!result.isSuccess()) {
                if ("2002".equals(result.getCode())
                        || "2003".equals(result.getCode())
                        ) {
                    Toast.makeText(UserEditActivity.this.getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserEditActivity.this.getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The local row is only updated after the server accepts the edit, so a failed
                // save leaves the local data untouched. A new password goes to the server only;
                // my own is kept as the hash the forgotten-gesture reset checks.
                if ("Y".equals(update_self) && !StringUtil.isEmpty(pwdView.getText().toString())) {
                    // The hash combines the stored username with the new password; commit writes
                    // it synchronously, before the local row changes.
                    sharedPrefs.edit().putString(Constants.PREF_PWD, MobiEncrptionUtil.passwordHash(
                            sharedPrefs.getString(Constants.PREF_USERNAME, ""), pwdView.getText().toString())).commit();
                }
                // Cleared before toContentValues, so the values written locally carry an empty
                // password.
                entity.setPassword("");
                getContentResolver().update(UserEntity.CONTENT_URI, entity.toContentValues(), "userid = ? ", new String[]{rid});
                // Posted after the update, so a RefreshHead subscriber reads the new row.
                EventBus.getDefault().post(new RefreshHead());
                // 修改了姓名则做全量同步，否则只同步头像
                if (is_change_realname) {
                    new UITask(UserEditActivity.this) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.setMessage("同步中...");
                        }

                        @Override
                        protected Result doInBackground(Void... params) {
                            CommonSyncAPI common = new CommonSyncAPI(getApplicationContext());
                            return common.sync();
                        }

                        @Override
                        protected void onPostExecute(Result result) {
                            // The activity finishes whatever the sync returns, before UITask's own
                            // post-processing.
                            UserEditActivity.this.finish();

                            super.onPostExecute(result);
                        }
                    }.execute();
                } else {
                    new UITask(UserEditActivity.this) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.setMessage("同步头像中...");
                        }

                        @Override
                        protected Result doInBackground(Void... params) {
                            UserPhotoSyncAPI userPhotoService = new UserPhotoSyncAPI(UserEditActivity.this);
                            // Passes only ticketId; this call does not take entity.
                            return userPhotoService.syncUserPhoto(ticketId);
                        }

                        @Override
                        protected void onPostExecute(Result result) {
                            // As in the full-sync branch, the activity finishes regardless of the
                            // photo sync result.
                            UserEditActivity.this.finish();

                            super.onPostExecute(result);
                        }
                    }.execute();
                }

            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CONTACTINFO_CHOICE:
                // Built once and cached by the managed-dialog mechanism, so the listener reads
                // currentContactInfoBtn at click time; each label button sets it right before
                // showDialog.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("选择联系信息")
                        .setSingleChoiceItems(contactInfoItems, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                dialog.cancel();
                                // item indexes contactInfoItems; the chosen text becomes the row's
                                // type when saving.
                                String label = contactInfoItems[item].toString();
                                currentContactInfoBtn.setText(label);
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
     * Inflates one contact row, appends it to contactInfo_row_layout and counts it. With isJSON,
     * the given label and value fill the row. Otherwise the label defaults by contactInfoCount: 0
     * gives 电话, 1 QQ, 2 微信, and anything higher 电话. Example: after two saved rows load, the count
     * is 2, so the first plus tap gives 微信 and the next gives 电话.
     */
    private void genContactInfoLayout(boolean isJSON, String label, String value) {
        // Inflated with a null parent; addView at the end attaches it.
        final RelativeLayout contactInfoMinusLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.row_mobilel_edit, null);
        Button label_btn = (Button) contactInfoMinusLayout.findViewById(R.id.mobile_btn);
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
        if (isJSON) {
            label_btn.setText(label);
        }
        label_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentContactInfoBtn = (Button) v;
                showDialog(DIALOG_CONTACTINFO_CHOICE);
            }
        });
        EditText contactInfoNumber = (EditText) contactInfoMinusLayout.findViewById(R.id.mobile_edit);
        if (isJSON) {
            contactInfoNumber.setText(value);
        }


        ImageView minus = (ImageView) contactInfoMinusLayout.findViewById(R.id.mobile_minus);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes exactly this row; contactInfoCount stays as it is.
                contactInfo_row_layout.removeView(contactInfoMinusLayout);
            }
        });
        contactInfo_row_layout.addView(contactInfoMinusLayout);
        contactInfoCount++;
    }
}
