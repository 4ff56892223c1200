/*
 * Dialog that creates or edits a category with a name and a color picked in a ColorPickerView. The
 * constructor stores the values, and onCreate builds the views and pre-fills them. OK turns the
 * picked color into a #RRGGBB string, calls insert or update depending on isNew, then dismisses.
 * Both methods write through the ContentResolver, load the auto-sync preferences into the two flag
 * fields and call wifiAutoSync, which may start WifiSyncTask. They then make the hosting
 * CategoryListActivity reload its list, so the dialog's context must be that activity.
 */
package com.ixtavio.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtavio.android.R;
import com.ixtavio.android.activity.CategoryListActivity;
import com.ixtavio.android.api.CaseSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.ToastUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.Date;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {
    private ColorPickerView mColorPickerView;
    private int mInitialColor; // 初始显示颜色
    private int mDefaultColor; // 默认颜色
    private String mName;
    /**
     * True makes OK call insert; false makes it update the row whose categoryid is mId and
     * pre-fills the name field.
     */
    private boolean mIsNew;
    private String mType;
    private String mId;
    private Context mContext;
    private EditText mEtName;
    /**
     * Set in onClick before insert or update reads it.
     */
    private String mColor;
    /**
     * insert and update load both flags from preferences, which must happen before wifiAutoSync
     * reads them; the defaults are true for Wi-Fi and false for mobile.
     */
    private boolean wifiAutoFlag;
    private boolean noWifiAutoFlag;

    public ColorPickerDialog(Context context,
            int initialColor,
            int defaultColor,
            boolean isNew,
            String name,
            String type,
            String id) {
        super(context);
        mInitialColor = initialColor;
        mDefaultColor = defaultColor;
        mIsNew = isNew;
        mName = name;
        mType = type;
        mId = id;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category);

        mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker);

        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        mEtName = (EditText) findViewById(R.id.et_name);
        // Only in edit mode is the old name shown and the update title used.
        if (!mIsNew) {
            mEtName.setText(mName);
            setTitle(R.string.settings_bg_color_dialog_update);
        } else {
            setTitle(R.string.settings_bg_color_dialog_new);
        }
        mColorPickerView.setCurrentColor(mInitialColor);
        mColorPickerView.setDefaultColor(mDefaultColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                int color = mColorPickerView.getCurrentColor();
                Integer.toHexString(color).toUpperCase();
                mColor = Integer.toHexString(color).toUpperCase();
                // 去掉透明度
                mColor = mColor.substring(2);
                mColor = "#" + mColor;
                mName = mEtName.getText().toString();
                // An empty name shows a toast and keeps the dialog open; only a non-empty name is
                // saved, after which the dialog is dismissed.
                if (TextUtils.isEmpty(mName)) {
                    ToastUtil.showShortToast(mContext, R.string.dialog_category_name_err);
                } else {
                    if (mIsNew) {
                        insert();
                    } else {
                        update();
                    }
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void update() {
        Cursor mCursor = null;
        try {
            // 获取更新 category 用
            mCursor = this.mContext
                    .getContentResolver()
                    .query(CategoryEntity.CONTENT_URI,
                            null,
                            "categoryid = ?",
                            new String[] { mId },
                            null);

            // If no category matches mId, nothing is written and the list is not reloaded.
            if (mCursor != null && mCursor.moveToFirst()) {
                CategoryEntity entity = new CategoryEntity(mCursor);
                // 判断是否是无线同步
                SharedPreferences sharedPrefs = mContext
                        .getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
                noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
                entity.setCategorycolor(mColor);
                entity.setCategoryname(mName);
                // Sets issync to "0" and stamps updatedat before the row is written back by
                // categoryid.
                entity.setIssync("0");
                entity.setUpdatedat(DateTimeUtil.format(new Date()));
                mContext.getContentResolver()
                        .update(CategoryEntity.CONTENT_URI,
                                entity.toContentValues(),
                                "categoryid = ? ",
                                new String[] { mId });

                // 如果允许无线同步
                wifiAutoSync();

                // The cast needs the dialog's context to be a CategoryListActivity; any exception
                // here or above is printed and swallowed, and the cursor is still closed in
                // finally.
                CategoryListActivity activity = (CategoryListActivity) mContext;
                activity.doList(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
    }

    private void insert() {
        // 获取插入用户id
        String userid = "";
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(Constants.PREF,
                Context.MODE_PRIVATE);
        wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
        noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
        // The owner id is looked up in the users table by the saved user name; if no row matches,
        // it stays an empty string.
        String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        String[] user_from = new String[] { "userid" };

        Cursor user_cursor = mContext.getContentResolver().query(UserEntity.CONTENT_URI,
                user_from,
                "name = ?",
                new String[] { userName },
                null);

        if (user_cursor != null && user_cursor.moveToFirst()) {
            userid = user_cursor.getString(0);
        }
        if (user_cursor != null) {
            user_cursor.close();
        }

        CategoryEntity entity = new CategoryEntity();
        // A fresh UUID becomes the new category's id; mType and createdat are set only on insert.
        entity.setCategoryid(UUIDUtil.getUUID());
        entity.setCategorycolor(mColor);
        entity.setCategoryname(mName);
        entity.setCategorytype(mType);
        entity.setIssync("0");
        entity.setOwnerid(userid);
        entity.setCreatedat(DateTimeUtil.format(new Date()));
        // 插入数据
        mContext.getContentResolver().insert(CategoryEntity.CONTENT_URI, entity.toContentValues());
        // 如果允许无线同步
        wifiAutoSync();

        // 重新查询数据并更新ListView
        CategoryListActivity activity = (CategoryListActivity) mContext;
        // Unlike update, insert has no try block, so an exception here propagates to onClick.
        activity.doList(null);
    }

    /**
     * 无线同步
     */
    private void wifiAutoSync() {
        // 如果允许无线同步
        if (wifiAutoFlag || noWifiAutoFlag) {
            // Which check runs depends on the two flags: both true uses checkNetworkInfo2, Wi-Fi
            // only uses checkWifi, and mobile only uses checkMobile. With both false the method
            // does nothing. The sync task starts only if the chosen check returns true.
            boolean networkStateFlag = false;
            if (wifiAutoFlag && noWifiAutoFlag) {
                networkStateFlag = NetworkStateUtil.checkNetworkInfo2(mContext);
            } else if (wifiAutoFlag && !noWifiAutoFlag) {
                networkStateFlag = NetworkStateUtil.checkWifi(mContext);
            } else if (!wifiAutoFlag && noWifiAutoFlag) {
                networkStateFlag = NetworkStateUtil.checkMobile(mContext);
            }
            if (networkStateFlag) {
                WifiSyncTask wifiSyncTask = new WifiSyncTask();
                wifiSyncTask.execute();
            }
        }
    }

    /**
     * 
     * 数据同步非同步处理类
     * 
     * 
     */
    private class WifiSyncTask extends AsyncTask<Void, Void, Result> {

        private NotificationHelper mNotificationHelper;

        @Override
        protected void onPreExecute() {
            // The notification is created on the UI thread before the work starts and is marked
            // completed in onPostExecute whatever the result.
            mNotificationHelper = new NotificationHelper(mContext);
            mNotificationHelper.createNotification();
        }

        @Override
        protected Result doInBackground(Void... params) {

            // /////////////分类信息同步//////////////////////
            CategorySyncAPI service = new CategorySyncAPI(mContext);

            SharedPreferences sharedPrefs = mContext.getSharedPreferences(Constants.PREF,
                    Context.MODE_PRIVATE);
            // The same ticket id from preferences, which may be null, is passed to all four sync
            // calls.
            String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);

            // The four syncs run one after another in this order; only the task sync's Result is
            // returned, so only it decides what onPostExecute shows.
            service.syncCategory(ticketId);

            // /////////////////交易进展信息同步//////////////////
            DealSyncAPI dealservice = new DealSyncAPI(mContext);
            dealservice.syncDeal(ticketId);

            // /////////////////客户案例信息同步//////////////////
            CaseSyncAPI caseservice = new CaseSyncAPI(mContext);
            caseservice.syncCase(ticketId);

            // /////////////////活动信息同步//////////////////
            TaskSyncAPI taskservice = new TaskSyncAPI(mContext);

            return taskservice.syncTask(ticketId);

        }

        @Override
        protected void onPostExecute(Result result) {

            // 出错情况
            if (!result.isSuccess()) {
                // 通常错误
                if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
                    // Codes 2002 and 2003 show the common sync error string, any other failure
                    // shows the message carried in the result, and success shows nothing.
                    Toast.makeText(mContext, R.string.common_sync_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            mNotificationHelper.completed();
        }
    }
}
