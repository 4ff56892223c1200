/*
 * Shows the cases linked to one contact inside a ContactCaseView and lets the user add a new one.
 * getData copies the "entity", "userid", "isDel" and "isAdmin" extras into the view, and loadData
 * asks the view to load. onCreate runs initUi, then getData, then loadData, and onResume loads
 * again, so returning from the case editor refreshes the list. The header's right button sends an
 * INSERT intent for the case URI with the contact's party id and name. When a task edit returns
 * under the request code below and asks for an immediate sync, WifiSyncTaskForTaskEdit syncs
 * categories, tasks and task comments in the background and then reloads the view.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.view.ContactCaseView;

public class SubCaseActivity extends Activity {
    /**
     * The only request code handled in onActivityResult.
     */
    private static final int CONTACTDETAIL_TASK_REQUESTCODE = 291;
    @InjectView(R.id.header_left_btn)
    Button headerLeftBtn;
    @InjectView(R.id.header_title)
    TextView headerTitle;
    @InjectView(R.id.header_right_btn)
    Button headerRightBtn;
    @InjectView(R.id.body)
    ContactCaseView body;
    private ContactEntity entity;
    /**
     * These start empty and are replaced in getData. A key missing from the extras gives null
     * there.
     */
    private String userid="",isDel="",isAdmin="";
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_case_activity);
        // Views must be bound before initUi and getData use the header buttons and the body.
        ButterKnife.inject(this);
        initUi();
        getData();
        loadData();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, the view receives no user data and entity stays null.
        if (bundle != null) {
            entity = (ContactEntity) bundle.getSerializable("entity");
            userid=bundle.getString("userid");
            isDel=bundle.getString("isDel");
            isAdmin=bundle.getString("isAdmin");
            body.setUserid(userid);
            body.setIsDel(isDel);
            body.setIsAdmin(isAdmin);
            body.setEntity(entity);
        }
    }

    private void loadData() {
            body.loadData();
    }

    private void initUi() {
        // 返回按钮事件
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubCaseActivity.this.finish();
            }
        });

        headerTitle.setText(getString(R.string.case_relation_title));
        headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
        headerRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An implicit INSERT on the case URI lets the system choose the activity
                // registered for it. The party type is fixed to "contact" because the entity is a
                // ContactEntity.
                Intent i = new Intent();
                i.setAction("android.intent.action.INSERT");
                i.setData(CaseEntity.CONTENT_URI);
                i.putExtra("partyid", entity.getPartyid());
                i.putExtra("partytype", "contact");
                i.putExtra("partyname", entity.getName());
                i.putExtra("formtype", "view_new");
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONTACTDETAIL_TASK_REQUESTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 以防万一
                    Bundle resultExtras = data.getExtras();
                    // Each key is checked with get(...) != null before it is read, so equals never
                    // runs on a null "from".
                    if (resultExtras != null && resultExtras.get("from") != null
                            && resultExtras.getString("from").equals("taskedit")) {
                        // 查看是否需要立即同步
                        Boolean l_networkStateFlag = false;
                        // The flag defaults to false when absent, so a sync starts only when the
                        // editor sets it to true.
                        if (resultExtras.get("networkStateFlag") != null)
                            l_networkStateFlag = resultExtras.getBoolean("networkStateFlag");
                        if (l_networkStateFlag) {
                            WifiSyncTaskForTaskEdit wifiSyncTaskForTaskEdit = new WifiSyncTaskForTaskEdit(this);
                            wifiSyncTaskForTaskEdit.execute();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 任务编辑后同步分类、任务和任务评论
     */
    private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result> {
        private NotificationHelper mNotificationHelper;
        /**
         * Stored from the constructor. The task itself uses the enclosing activity's members
         * directly.
         */
        private SubCaseActivity activity;

        public WifiSyncTaskForTaskEdit(SubCaseActivity act)
        {
            activity=act;
        }

        @Override
        protected void onPreExecute() {
            // The notification is created on the UI thread before the work starts, and completed()
            // closes it in onPostExecute.
            mNotificationHelper = new NotificationHelper(SubCaseActivity.this);
            mNotificationHelper.createNotification();
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The ticket id is null if it was never stored, and it is passed as it is to all three
            // sync calls.
            SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
            String ticketId = pref.getString(Constants.PREF_TICKETID, null);
            Result result = null;
            CategorySyncAPI categoryservice = new CategorySyncAPI(getApplicationContext());
            // Sync order is categories, then tasks, then task comments. Only the comment sync's
            // Result is kept, and it alone decides what onPostExecute shows.
            categoryservice.syncCategory(ticketId);

            // 再同步任务
            TaskSyncAPI service = new TaskSyncAPI(getApplicationContext());

            service.syncTask(ticketId);

            // 再同步任务评论
            TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
            result = tcs.syncTaskComment(ticketId);

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // On success the view reloads to show the synced data. Codes "2002" and "2003" get a
            // fixed sync-error message, and any other failure shows the result's own message.
            if (result.isSuccess()) {

                body.loadData();
            } else {
                if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
                    Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after both branches, so the notification closes whether the sync succeeded or
            // not.
            mNotificationHelper.completed();
        }

    }
}
