/*
 * A feedback screen: the user types text and taps submit. Blank or whitespace-only input is
 * rejected with a toast. When the network check passes, the text is sent in the background
 * together with the stored ticket id, behind a progress dialog, and the screen then closes
 * whatever the outcome. onCreate also records the display size in static fields, and the screen
 * reports resume and pause to MobclickAgent.
 */
package com.ixtavio.android.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.SuggestSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NetworkStateUtil;

public class SuggestActivity extends ShowLocalPwdBaseActivity {

	/**
	 * Static, so the values are shared by all instances and overwritten on each onCreate; both
	 * read 0 until this screen has been created once.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	EditText contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_edit);
		// initUI assigns contentView at its end, so the field is set before any submit click can
		// read it.
		initUI();
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
	}

	private void initUI() {
		
		((TextView) findViewById(R.id.header_title)).setText("反馈意见");
		
		Button okBtn = (Button) findViewById(R.id.header_right_btn);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setText("提交");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty. The same trimmed text is
				// what gets submitted.
				String content = contentView.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					Toast.makeText(SuggestActivity.this.getApplicationContext(), "请输入反馈意见", Toast.LENGTH_SHORT).show();
				}else{
					// When checkNetworkInfo returns false, nothing is submitted and the screen
					// stays open with the text kept.
					if (NetworkStateUtil.checkNetworkInfo(SuggestActivity.this)) {
						new MySyncTask().execute(content);
					}
				}
			}
		});
		
		Button backBtn = (Button) findViewById(R.id.header_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SuggestActivity.this.finish();
			}
		});
		
		contentView = (EditText) findViewById(R.id.suggest_content);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class MySyncTask extends AsyncTask<String, Void, Result> {

		private ProgressDialog pDialog = null;
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable. Cancelling only dismisses the dialog;
			// the background task keeps running and still finishes the activity.
			pDialog = ProgressDialog.show(SuggestActivity.this, "", "提交中...", true, true);
		}
		
		@Override
		protected Result doInBackground(String... params) {
			SuggestSyncAPI service = new SuggestSyncAPI(SuggestActivity.this.getApplicationContext());
			
			SharedPreferences pref = SuggestActivity.this.getApplicationContext().getSharedPreferences(Constants.PREF,
					SuggestActivity.MODE_PRIVATE);
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);
			// params[0] is the trimmed content passed to execute; the ticket id is null if none
			// was stored.
			return service.syncSuggest(ticketId,params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			// Any exception from dismissing is swallowed, so finish below still runs.
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {};
			
			// The Result is not inspected, so the screen closes after both successful and failed
			// submissions.
			SuggestActivity.this.finish();
		}

	}
	
}
