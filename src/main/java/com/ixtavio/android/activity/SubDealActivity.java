/*
 * Shows the deals linked to one subject in a SubDealView and lets the user start a new deal for
 * it. The subject's id, type and name come from the intent extras. They are handed to the view on
 * create and again on every resume, so the list picks up deals added from the new-deal screen. A
 * returned result marked as a task edit with its network flag set starts a background sync of
 * categories, tasks and task comments. That sync reloads the view on success and shows a
 * notification while it runs.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.Context;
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
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.view.SubDealView;

public class SubDealActivity extends Activity {

    @InjectView(R.id.header_title)
    TextView headerTitle;

    @InjectView(R.id.header_left_btn)
    Button headerLeftBtn;

    @InjectView(R.id.header_right_btn)
    Button headerRightBtn;

    @InjectView(R.id.body)
    SubDealView body;

    /**
     * All three stay null when the intent has no extras. They are passed unchanged to the view and
     * to the new-deal intent.
     */
    private String subjectid, subjecttype, subjectname;
    /**
     * Request code matched in onActivityResult; only a result returned for this code can start the
     * sync.
     */
    private static final int CONTACTDETAIL_TASK_REQUESTCODE = 0x123;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in screens opened from here, such as a
        // newly added deal.
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_deal_activity);
        ButterKnife.inject(this);
        // initUi only wires listeners that read the subject fields when clicked, so it can run
        // before getData; loadData needs getData to have run first.
        initUi();
        getData();
        loadData();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subjectid = bundle.getString("subjectid");
            subjecttype = bundle.getString("subjecttype");
            subjectname = bundle.getString("subjectname");
        }
    }

    private void loadData() {
        body.loadData(subjectid, subjecttype, subjectname);
    }

    private void initUi() {

        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText(getString(R.string.deal_relation_title));

        headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
        headerRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Asks for an insert on the deal URI, passing this subject as the party and
                // "view_new" as the form type.
                i.setAction(Intent.ACTION_INSERT);
                i.setData(DealEntity.CONTENT_URI);
                i.putExtra("partyid", subjectid);
                i.putExtra("partytype", subjecttype);
                i.putExtra("partyname", subjectname);
                i.putExtra("formtype", "view_new");
                startActivity(i);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONTACTDETAIL_TASK_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    // The sync only follows a result whose "from" is "taskedit". get is checked
                    // first, so a missing key never reaches equals.
                    if ((b != null) && (b.get("from") != null) && b.getString("from").equals("taskedit")) {
                        boolean networkStateFlag = false;
                        // If the flag is absent, networkStateFlag stays false and no sync starts.
                        if (b.get("networkStateFlag") != null)
                            networkStateFlag = b.getBoolean("networkStateFlag");
                        if (networkStateFlag)
                            new WifiSyncTaskForTaskEdit(this).execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the sync calls off the main thread, with a notification shown from start to finish.
     */
    private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result> {
        private NotificationHelper mNotificationHelper;
        private SubDealActivity activity;

        public WifiSyncTaskForTaskEdit(SubDealActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the background work starts. The same helper is
            // completed in onPostExecute.
            mNotificationHelper = new NotificationHelper(SubDealActivity.this);
            mNotificationHelper.createNotification();
        }

        @Override
        protected Result doInBackground(Void... params) {

            // Reads the string saved under Constants.PREF_TICKETID, which is null if nothing was
            // saved, and passes it unchanged to each sync call.
            SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
            String ticketId = pref.getString(Constants.PREF_TICKETID, null);

            // Categories, then tasks, then task comments are synced in this order. Only the
            // comment sync's Result is returned and decides what onPostExecute shows.
            CategorySyncAPI categoryservice = new CategorySyncAPI(SubDealActivity.this.getApplicationContext());
            categoryservice.syncCategory(ticketId);

            TaskSyncAPI service = new TaskSyncAPI(SubDealActivity.this.getApplicationContext());
            service.syncTask(ticketId);

            TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(SubDealActivity.this.getApplicationContext());
            return tcs.syncTaskComment(ticketId);
        }

        @Override
        protected void onPostExecute(Result result) {
            if (!result.isSuccess()) {
                // These two codes get the generic sync-error text; any other failure shows the
                // message carried in the Result.
                if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
                    Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // On success the view reloads with the same subject so the synced data appears.
                body.loadData(subjectid, subjecttype, subjectname);
            }

            // Completed on both branches, so the notification is closed whether or not the sync
            // succeeded.
            mNotificationHelper.completed();
        }
    }
}
