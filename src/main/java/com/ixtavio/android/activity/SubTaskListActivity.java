/*
 * Hosts a SubTasklView that lists the tasks of one subject, given by the subjectid, subjecttype
 * and subjectname extras. The header's right button opens a task insert screen for a result and
 * passes the same subject along. When that screen returns OK with from "taskedit" and
 * networkStateFlag true, a background task syncs categories, tasks and task comments using the
 * stored ticket id. It then reloads the list, or shows an error toast if the sync failed. A
 * notification stays up for the length of the sync.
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
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.view.SubTasklView;

public class SubTaskListActivity extends Activity {

	@InjectView(R.id.header_left_btn)Button headerLeftBtn;
	@InjectView(R.id.header_title)TextView headerTitle;
	@InjectView(R.id.header_right_btn)Button headerRightBtn;
	@InjectView(R.id.body)SubTasklView body;
	
	private String subjectid;
	private String subjecttype;
	private String subjectname;
	
	public static final int CONTACTDETAIL_TASK_REQUESTCODE = 291;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from other screens. It also
		// means the first start loads twice: once in onCreate and again here.
		loadData();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_task_activity);
		ButterKnife.inject(this);
		initUi();
		// Must precede loadData so the subject fields are set; without extras all three stay null
		// and are passed through as null.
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
	
	private void loadData(){
		body.loadData(subjectid,subjecttype,subjectname);
	}
	
	private void initUi()
	{
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {finish();}
		});
		headerTitle.setText(getString(R.string.task_relation_title));
		headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);
		headerRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An implicit insert intent on the task content URI, so whichever activity handles
				// that action and data opens. The subject extras tie the new task to this subject.
				Intent i = new Intent();
		        i.setAction(Intent.ACTION_INSERT);
		        i.setData(TaskEntity.CONTENT_URI);
		        i.putExtra("subjectid", subjectid);
		        i.putExtra("subjecttype", subjecttype);
		        i.putExtra("subjectname", subjectname);
		        startActivityForResult(i,CONTACTDETAIL_TASK_REQUESTCODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the insert request started above are handled; any other request code
		// falls to the empty default.
		switch (requestCode) {
			case CONTACTDETAIL_TASK_REQUESTCODE:
				boolean networkStateFlag = false;
				// Sync starts only if every condition holds: RESULT_OK, non-null extras, from
				// equal to "taskedit", and networkStateFlag present and true. Any miss leaves
				// networkStateFlag false.
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					if(b != null){
						if(b.get("from")!=null && "taskedit".equals(b.getString("from"))){
							if(b.get("networkStateFlag")!=null){
								networkStateFlag = b.getBoolean("networkStateFlag");
							}
							if (networkStateFlag) {
								new WifiSyncTaskForTaskEdit(SubTaskListActivity.this).execute();
							}
						}
					}
				}
			default:
				break;
		}
	}

	/**
	 * An inner class, so it reaches the outer activity's application context and body view
	 * directly.
	 */
	private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;
		private SubTaskListActivity activity;

		public WifiSyncTaskForTaskEdit(SubTaskListActivity act) {
			activity = act;
		}

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work, then closed in onPostExecute on
			// both success and failure.
			mNotificationHelper = new NotificationHelper(SubTaskListActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, MODE_PRIVATE);
			// Null when no ticket id has been stored; it is passed on to every sync call
			// unchanged.
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);
			
			// The three syncs run one after another on the background thread. Only the comment
			// sync's Result is returned, so the outcome of the category and task syncs never
			// reaches onPostExecute.
			CategorySyncAPI categoryservice = new CategorySyncAPI(getApplicationContext());
	    	categoryservice.syncCategory(ticketId);
	    	
	    	TaskSyncAPI service = new TaskSyncAPI(getApplicationContext());
			service.syncTask(ticketId);
			
			TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
			return tcs.syncTaskComment(ticketId);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				// Codes "2002" and "2003" show the app's generic sync error string; any other
				// failure shows the message carried in the Result.
				if("2002".equals(result.getCode())||"2003".equals(result.getCode())){
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				// Runs only on success, re-querying the list with the same subject values.
				body.loadData(subjectid, subjecttype,subjectname);
			}
			mNotificationHelper.completed();
		}
	}
}
