/*
 * Shown after a call or SMS, this screen builds a one-line Chinese summary of the event and offers
 * four follow-up forms, each pre-filled from the same contact: a note, a deal record, a new deal
 * or a planned task. initData reads the contact, time and event type from the current intent into
 * fields, and sets the title and message. onClick then copies those fields into the extras of the
 * chosen form's intent. Each action closes this screen after launching its form, and cancel just
 * closes it.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.StringUtil;

/**
 * 通话或短信之后的操作选择
 * 
 */
public class ActionPhoneAndSmsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ActionPhoneAndSmsActivity";
	
	private Button mBtnCancel;
	private Button mBtnRight;
	private TextView mTvTitle;
 

	private LinearLayout mLLAddRecord;
	private LinearLayout mLLAddDealRecord;
	private LinearLayout mLLAddDeal;
	private LinearLayout mLLAddPlanTask;
	
	 private TextView mTvMsg;
	 
	 //打电话 通信记录 相关
	 private ContactEntity mContactEntity;
	 private String mDateTime;
	 /**
	  * Decides the wording of the title and the message. Only CALL_IN, CALL_OUT, MSG_SEND_SMS and
	  * MSG_RECEIVE_SMS are recognised.
	  */
	 private String mType;
	 /**
	  * Built by initData and forwarded as the "msg" extra by the note and deal-record actions. If
	  * the type matches none of the four cases, it keeps its previous value.
	  */
	 private String mMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first, because initData writes into mTvTitle and mTvMsg, which are
		// only looked up in initView.
		initView();
		initData();

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes initData, which reads getIntent(), use the new event's
		// extras rather than those that first launched the screen.
		setIntent(intent);
		initData();
		LogUtil.d(TAG, "onNewIntent");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including right after onCreate and onNewIntent, so the intent is
		// parsed more than once; this only overwrites the same fields and text again.
		initData();
		LogUtil.d(TAG, "onResume");
	}
	 
		/** 重写 物理键 穿透 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Only delegates to the default handling, so the back key still closes the screen.
			return super.onKeyDown(keyCode, event);
		}
		
	private void initView() {
		setContentView(R.layout.activity_phone_sms_action);

		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setOnClickListener(this);
		left.setVisibility(View.VISIBLE);
		
		mTvTitle = (TextView)findViewById(R.id.header_title);

		mBtnRight = (Button) findViewById(R.id.header_right_btn);
		// INVISIBLE rather than GONE keeps the button's space, so the header layout does not
		// shift.
		mBtnRight.setVisibility(View.INVISIBLE);

		mLLAddRecord = (LinearLayout) findViewById(R.id.ll_add_record);
		mLLAddRecord.setOnClickListener(this);
		
		mLLAddDealRecord = (LinearLayout) findViewById(R.id.ll_add_deal_record);
		mLLAddDealRecord.setOnClickListener(this);
		
		mLLAddDeal = (LinearLayout) findViewById(R.id.ll_add_deal);
		mLLAddDeal.setOnClickListener(this);
		
		mLLAddPlanTask = (LinearLayout) findViewById(R.id.ll_add_plan_task);
		mLLAddPlanTask.setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		
		mTvMsg = (TextView)findViewById(R.id.tv_msg);

	}

	private void initData() {
		//判断打来电话,还是打去电话,还是收取短信,还是发送短信
		Bundle bundle = getIntent().getExtras();
		// Without extras, the fields and texts keep whatever a previous call set.
		if(null != bundle){
			mContactEntity = (ContactEntity)bundle.getSerializable("contact");
			mDateTime = bundle.getString("dateTime");
			mType = bundle.getString("type");
		
			String contactName = mContactEntity.getName();
			
			//获取用户名
			SharedPreferences sharedPrefs = this.getSharedPreferences(Constants.PREF, MODE_PRIVATE);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			
			if(mType.equals("CALL_IN")){
				// With contact name A, time T and user name B, this gives "A在T给B来电:"; the outgoing
				// case swaps A and B.
				mMsg = contactName + "在" + mDateTime + "给"+ userName + "来电:";
				mTvTitle.setText("来电");
				LogUtil.d(TAG,"================来电=======================");
				LogUtil.d(TAG, "msg:" + mMsg);
			}else if(mType.equals("CALL_OUT")){
				mMsg = userName + "在" + mDateTime + "给"+ contactName + "去电:";
				mTvTitle.setText("去电");
				LogUtil.d(TAG,"================去电=======================");
				LogUtil.d(TAG, "msg:" + mMsg);
			}else if(mType.equals("MSG_SEND_SMS")){
				String body = bundle.getString("smsBody");
				// The SMS body is wrapped in Chinese quotes, for example "B在T给A发送“hello”".
				mMsg = userName + "在" + mDateTime + "给"+ contactName + "发送" + "“" + body + "”";
				mTvTitle.setText("发送短信");
				LogUtil.d(TAG,"================去短信=======================");
				LogUtil.d(TAG, "msg:" + mMsg);
				
			}else if(mType.equals("MSG_RECEIVE_SMS")){
				String body = bundle.getString("smsBody");
				mMsg = contactName + "在" + mDateTime + "给"+ userName + "发送" + "“" + body + "”";
				mTvTitle.setText("接受短信");
				LogUtil.d(TAG,"================来短信=======================");
				LogUtil.d(TAG, "msg:" + mMsg);
			}
			
			mTvMsg.setText(mMsg);
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 响应按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_record: {

			// The note form is resolved by ACTION_INSERT on the note content URI. An empty partyid
			// sends blank subject extras, so the form opens with no linked subject.
			Intent i = new Intent();
			i.setAction(Intent.ACTION_INSERT);
			i.setData(NoteEntity.CONTENT_URI);
			
			if (StringUtil.isEmpty(mContactEntity.getPartyid())) {
				i.putExtra("subjectid", "");
				i.putExtra("subjecttype", "");
				i.putExtra("subjectname", "");
				i.putExtra("subjectface", "");

			} else {
				i.putExtra("subjectid", mContactEntity.getPartyid());
				i.putExtra("subjecttype", "contact");
				i.putExtra("subjectname", mContactEntity.getName());
				i.putExtra("subjectface", mContactEntity.getPartyface());
			}
			i.putExtra("msg", mMsg);
			i.putExtra("formtype", "phone_sms");

			startActivity(i);
			// Finishing right after the launch removes this chooser from the back stack.
			finish();

			break;
		}
		case R.id.ll_add_deal_record: {

			// Passes the whole serialized contact, and the target screen picks the subject from
			// it.
			Intent i = new Intent(this, DealTaskSubjectActivity.class);
			i.putExtra("contact", mContactEntity);
			i.putExtra("msg", mMsg);
			i.putExtra("formtype", "phone_sms");
			startActivity(i);
			finish();
			break;
		}
		case R.id.ll_add_deal: {

			Intent i = new Intent();
			i.setAction(Intent.ACTION_INSERT);
			i.setData(DealEntity.CONTENT_URI);
			
			if (StringUtil.isEmpty(mContactEntity.getPartyid())) {
				i.putExtra("partyid", "");
				i.putExtra("partytype", "");
				i.putExtra("partyname", "");
			} else {
				i.putExtra("partyid", mContactEntity.getPartyid());
				i.putExtra("partytype", "contact");
				i.putExtra("partyname", mContactEntity.getName());
			}
			// Unlike the other actions, a new deal uses formtype "list_new" and carries no
			// message.
			i.putExtra("formtype", "list_new");
			startActivity(i);
			finish();

			break;
		}
		case R.id.ll_add_plan_task: {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_INSERT);
			// The task form gets the subject fields, but neither a face nor the message.
			i.setData(TaskEntity.CONTENT_URI);
			
			if (StringUtil.isEmpty(mContactEntity.getPartyid())) {
				i.putExtra("subjectid", "");
				i.putExtra("subjecttype", "");
				i.putExtra("subjectname", "");

			} else {
				i.putExtra("subjectid", mContactEntity.getPartyid());
				i.putExtra("subjecttype", "contact");
				i.putExtra("subjectname", mContactEntity.getName());
			}
			
			i.putExtra("formtype", "phone_sms");

			startActivity(i);
			finish();

			break;
		}
		case R.id.btn_cancel:
		case R.id.header_left_btn: {
			finish();
			break;
		}
		default: {
			break;
		}
		}
	}

}
