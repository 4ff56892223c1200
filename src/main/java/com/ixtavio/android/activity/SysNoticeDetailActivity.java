/*
 * Shows one system notice, picked by the id passed in the launching intent. onCreate binds the
 * header and content views and keeps that id. Each onResume queries the content provider with it,
 * fills in the title, HTML-rendered body and creation time from the first matching row, and then
 * closes the cursor. The header's right button opens SuggestActivity and the left button finishes
 * this screen.
 */
package com.ixtavio.android.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.NoticeInfoEntity;

public class SysNoticeDetailActivity extends ShowLocalPwdBaseActivity {

	private String noticeid;
	private Cursor mCursor;
	private TextView title;
	private NoticeInfoEntity entity;
	private TextView noticeContent;
	private TextView noticeTitleTextView;
	private TextView dateView;
	 
	 @Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sysnotice_detail);
			initUI();
			Intent intent = getIntent();
			// The launching intent must carry an "id" extra; its string form is the selection
			// argument reused on every resume.
			noticeid=intent.getExtras().get("id").toString();
			
		}
	 @Override
	protected void onResume() {
           super.onResume();
           MobclickAgent.onResume(this);
           ContentResolver cr = getContentResolver();
		  // The query runs on every resume, so the screen shows the stored row again after
		  // returning from another screen; only the first row matching noticeInfoId is used.
		  mCursor = cr.query(NoticeInfoEntity.CONTENT_URI, null, "noticeInfoId = ?", new String[] { noticeid }, null);
		
		 if(mCursor!=null && mCursor.moveToFirst()){
			entity=new NoticeInfoEntity(mCursor);
			// The body is stored as HTML markup and rendered through Html.fromHtml; if no row
			// matches, the three views keep their layout text.
			noticeContent.setText(Html.fromHtml(entity.getContent()));
			noticeTitleTextView.setText(entity.getTitle());
			dateView.setText(entity.getCreateTime());
		 }
		 // The cursor is closed right after reading because the entity already holds the values it
		 // needs.
		 if(mCursor!=null){
			mCursor.close();
		 }
	}
	
	private void initUI(){
		title=(TextView)findViewById(R.id.header_title);
		title.setText("系统通知");
		Button right=(Button) findViewById(R.id.header_right_btn);
		right.setText("反馈");
		right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i= new Intent();
				i.setClass(SysNoticeDetailActivity.this, SuggestActivity.class);
				startActivity(i);
			}
			
		});
		Button left=(Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SysNoticeDetailActivity.this.finish();
			}
			
		});
		noticeContent=(TextView)this.findViewById(R.id.notice_content);
		noticeTitleTextView=(TextView)this.findViewById(R.id.notice_title);
		dateView=(TextView)this.findViewById(R.id.notice_date);
	}
	@Override
	public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
	}
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
       
    }
    
}
