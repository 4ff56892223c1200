package com.ixtavio.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.android.activity.CompanyListActivity;
import com.ixtavio.android.activity.ContactListActivity;
import com.ixtavio.android.activity.NoticeInfoListActivity;
import com.ixtavio.android.activity.TaskListActivity;

/**
 * 推送时做敲门进入程序的弹出框
 * **/
public class DialogActivity extends ShowLocalPwdBaseActivity implements View.OnClickListener {
	/**
	 * Values come from the push extras; getExtras is not null-checked, so launching without extras
	 * throws.
	 */
	private String title;
	private String mssage;
	private String id;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		id = bundle.getString("id");
		mssage = bundle.getString("message");
		title = bundle.getString("title");
		TextView tvMessage = (TextView) findViewById(R.id.tv_content);
		// An empty message keeps the layout's default text.
		if (!TextUtils.isEmpty(mssage)) {
			tvMessage.setText(mssage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			// Opens SideSlipActivity with destIntent as the page to show in the center panel;
			// isfrompush marks the launch as coming from a push.
			Intent i = new Intent(this, SideSlipActivity.class);
			i.addCategory("android.intent.category.CENTER_PANEL");
			i.putExtra("destIdentify", "identify_hot");
			i.putExtra("isfrompush", true);
			i.putExtra("id", id);
			i.putExtra("type", type);
			// Types 1 to 3 and any unknown type all go to the notice list; 4 goes to tasks, 5 to
			// contacts, 6 to companies.
			switch (type) {
			case 1:
				// 公告列表
				Intent intent = new Intent(DialogActivity.this,
						NoticeInfoListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				i.putExtra("destIntent", intent);
				break;
			case 2:
				Intent intent1 = new Intent(this, NoticeInfoListActivity.class);
				intent1.putExtra("id", id);
				intent1.putExtra("type", type);
				i.putExtra("destIntent", intent1);
				break;
			case 3:
				Intent shawTime = new Intent(this, NoticeInfoListActivity.class);
				shawTime.putExtra("id", id);
				shawTime.putExtra("type", type);
				i.putExtra("destIntent", shawTime);
				break;
			case 4:
				// 我的任务
				Intent shawTime1 = new Intent(this, TaskListActivity.class);
				shawTime1.putExtra("id", id);
				shawTime1.putExtra("type", type);
				i.putExtra("destIntent", shawTime1);
				break;
			case 5:
				Intent contact = new Intent(this, ContactListActivity.class);
				contact.putExtra("id", id);
				contact.putExtra("type", type);
				i.putExtra("destIntent", contact);
				break;
			case 6:
				Intent company = new Intent(this, CompanyListActivity.class);
				company.putExtra("id", id);
				company.putExtra("type", type);
				i.putExtra("destIntent", company);
				break;
			default:
				// 公告列表
				Intent intent2 = new Intent(DialogActivity.this,
						NoticeInfoListActivity.class);
				intent2.putExtra("id", id);
				intent2.putExtra("type", type);
				i.putExtra("destIntent", intent2);
				break;
			}
			// The dialog is not finished after OK, so it stays on the back stack.
			this.startActivity(i);
			break;
		default:
			break;
		}
	}

}
