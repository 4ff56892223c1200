/*
 * Shows one coworker's profile, chosen by the "userId" intent extra, together with three
 * collapsible lists of notes, note comments and tasks that UserViewModel returns for that user.
 * onCreate sets the layout, binds the views, reads the extra, wires the adapters and click
 * handlers, then starts LoadUserDetail. Its background step fills the three list fields and loads
 * a UserData. Its main-thread step binds the profile, hands the non-empty lists to their adapters
 * and clicks each section header once. Each section's open or closed state lives as a Boolean tag
 * on its header view.
 */
package com.ixtavio.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.RelatedMeNoteAdapter;
import com.ixtavio.android.adapter.RelatedMeTaskAdapter;
import com.ixtavio.android.adapter.WorkMateDetailAdapter;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

public class WorkMateDetailActivity extends ShowLocalPwdBaseActivity {
	
	@InjectView(R.id.detailView)
	RelativeLayout detailView;
	@InjectView(R.id.header_title)
	TextView headerTitle;
	@InjectView(R.id.task_down_icon)
	ImageView taskDownIcon; 
	@InjectView(R.id.header_left_btn)
	Button headerLeftBtn;
	@InjectView(R.id.header_right_btn)
	Button headerRightBtn;
	@InjectView(R.id.headImg)
	ImageView headImg;
	@InjectView(R.id.name)
	TextView name;
	@InjectView(R.id.realName)
	TextView realName;
	@InjectView(R.id.email)
	TextView email;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.detailList)
	ListView detailList;
	@InjectView(R.id.workInfo)
	TextView workInfo;
	@InjectView(R.id.atNoteList)
	ListView atNoteListView;
	@InjectView(R.id.atCommentList)
	ListView atCommentList; 
	@InjectView(R.id.atTasksCommentList)
	ListView atTasksCommentList;
	@InjectView(R.id.expandNote)
	ImageView expandNote;
	@InjectView(R.id.expandComment)
	ImageView expandComment;
	@InjectView(R.id.expandTasksComment)
	ImageView expandTasksComment;
	@InjectView(R.id.expandNoteView)
	RelativeLayout expandNoteView;
	@InjectView(R.id.expandCommentView)
	RelativeLayout expandCommentView;
	@InjectView(R.id.expandTasksCommentView)
	RelativeLayout expandTasksCommentView;
	@InjectView(R.id.atNoteInfo)
	TextView atNoteInfo;
	@InjectView(R.id.atCommentInfo)
	TextView atCommentInfo;
	@InjectView(R.id.atTasksCommentInfo)
	TextView atTasksCommentInfo;



	/**
	 * Each list starts empty but is replaced in doInBackground by whatever the view model returns.
	 * The UI thread reads it only in onPostExecute.
	 */
	private List<NoteEntity> relatedMeNoteList = new ArrayList<NoteEntity>();
	private List<NoteEntity> relatedMeCommentNoteList = new ArrayList<NoteEntity>();
	private List<TaskEntity> relatedMeTaskList = new ArrayList<TaskEntity>();


	/**
	 * Stays null when the intent carries no extras. It is passed to the view model as it is.
	 */
	private String userId;
	private UserViewModel userViewModel;
	private WorkMateDetailAdapter workMateDetailAdapter;
	private RelatedMeNoteAdapter relatedMeNoteAdapter;
	private RelatedMeNoteAdapter relatedMeCommentNoteAdapter;

	private RelatedMeTaskAdapter relatedMeTaskAdapter;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_mate_detail);
		// Must follow setContentView, because the injector looks the views up in the content that
		// was just set.
		ButterKnife.inject(this);
		userViewModel = new UserViewModel(this);
		// getData must run before the task starts, since doInBackground reads userId. initUi must
		// run before it too, so the adapters and tags exist when onPostExecute uses them.
		getData();
		initUi();
		new LoadUserDetail().execute();
	}

	private void getData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
		}

	}

	private void initUi() {

		headerTitle.setText("详细信息");
		headerLeftBtn.setVisibility(View.VISIBLE);
		headerRightBtn.setVisibility(View.INVISIBLE);
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		workMateDetailAdapter = new WorkMateDetailAdapter(this);
		detailList.setAdapter(workMateDetailAdapter);

		relatedMeNoteAdapter = new RelatedMeNoteAdapter(this);
		atNoteListView.setAdapter(relatedMeNoteAdapter);

		relatedMeCommentNoteAdapter = new RelatedMeNoteAdapter(this);
		atCommentList.setAdapter(relatedMeCommentNoteAdapter);

		relatedMeTaskAdapter = new RelatedMeTaskAdapter(this);
		atTasksCommentList.setAdapter(relatedMeTaskAdapter);


		// A false tag marks a collapsed section. Every header click handler casts the tag to
		// Boolean, so the tags must be set before any click or performClick.
		expandNoteView.setTag(false);
		expandCommentView.setTag(false);
		expandTasksCommentView.setTag(false);

		expandNote.setImageResource(R.drawable.div_right);
		expandComment.setImageResource(R.drawable.div_right);
		expandTasksComment.setImageResource(R.drawable.div_right);

		// Flips the stored state and makes the arrow and list match it. For example, a false tag
		// becomes true, the arrow switches to div_down and atNoteListView becomes VISIBLE. A
		// second click restores div_right and GONE.
		expandNoteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean value = (Boolean) v.getTag();
				value = !value;
				v.setTag(value);
				if (value) {
					expandNote.setImageResource(R.drawable.div_down);
					atNoteListView.setVisibility(View.VISIBLE);
				} else {
					expandNote.setImageResource(R.drawable.div_right);
					atNoteListView.setVisibility(View.GONE);
				}

			}
		});

		expandCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean value = (Boolean) v.getTag();
				value = !value;
				v.setTag(value);
				if (value) {
					expandComment.setImageResource(R.drawable.div_down);
					atCommentList.setVisibility(View.VISIBLE);
				} else {
					expandComment.setImageResource(R.drawable.div_right);
					atCommentList.setVisibility(View.GONE);
				}

			}
		});

		expandTasksCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean value = (Boolean) v.getTag();
				value = !value;
				v.setTag(value);
				if (value) {
					expandTasksComment.setImageResource(R.drawable.div_down);
					atTasksCommentList.setVisibility(View.VISIBLE);
				} else {
					expandTasksComment.setImageResource(R.drawable.div_right);
					atTasksCommentList.setVisibility(View.GONE);
				}

			}
		});


	}




	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the Umeng analytics agent after the framework's own handling.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * userData must be non-null, because its fields are read directly. For name, realName, email
	 * and title, an empty or null value hides that view instead of leaving it blank.
	 */
	private void  bindData(UserData userData) {
		if (!TextUtils.isEmpty(userData.name)) {
			name.setVisibility(View.VISIBLE);
			name.setText(userData.name);
		}else {
			name.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(userData.realName)) {
			realName.setVisibility(View.VISIBLE);
			realName.setText(userData.realName);
		}else {
			realName.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(userData.email)) {
			email.setVisibility(View.VISIBLE);
			email.setText(userData.email);
		}else {
			email.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(userData.title)) {
			title.setVisibility(View.VISIBLE);
			title.setText(userData.title);
		}else {
			title.setVisibility(View.GONE);
		}

		// The detail section is shown whenever the list is non-null, even if it is empty. The list
		// height is set through IxtaVioUtil only after the adapter has its data.
		if (userData.getUserDetailInfoList() != null) {
			workMateDetailAdapter.setDataList( userData.getUserDetailInfoList());
			detailView.setVisibility(View.VISIBLE);
			IxtaVioUtil.setTotalHeightofListView(detailList);
		}else {
			detailView.setVisibility(View.GONE);
		}

		// Unlike the fields above, workInfo is not hidden when empty; it keeps whatever text the
		// layout gave it.
		if (!TextUtils.isEmpty(userData.workInfo)) {
			workInfo.setText(userData.workInfo);
		}
		IxtaVioUtil.showUserHead(userData.userFace,headImg);
		// Java string concatenation turns a null realName into the text "null" in these three
		// labels.
		atNoteInfo.setText(userData.realName + "@我的记录");
		atCommentInfo.setText(userData.realName + "@我的记录回复");
		atTasksCommentInfo.setText(userData.realName + "@我的任务回复");



	}

	/**
	 * The Integer parameters and progress values are unused. The task reads userId and writes the
	 * three list fields of the enclosing activity.
	 */
	class LoadUserDetail extends AsyncTask<Integer, Integer, UserData> {

		@Override
		protected void onPostExecute(UserData userData) {
			super.onPostExecute(userData);
			bindData(userData);


			// A null or empty list leaves its adapter untouched, so that section keeps showing
			// nothing.
			if (relatedMeNoteList != null && relatedMeNoteList.size() > 0) {
				relatedMeNoteAdapter.setDataList(relatedMeNoteList);
				IxtaVioUtil.setTotalHeightofListView(atNoteListView);
			}

			if (relatedMeCommentNoteList != null && relatedMeCommentNoteList.size() > 0) {
				relatedMeCommentNoteAdapter.setDataList(relatedMeCommentNoteList);
				IxtaVioUtil.setTotalHeightofListView(atCommentList);
			}

			if (relatedMeTaskList != null && relatedMeTaskList.size() > 0) {
				relatedMeTaskAdapter.setDataList(relatedMeTaskList);
				IxtaVioUtil.setTotalHeightofListView(atTasksCommentList);
			}

			// Each click flips its tag from false to true, so all three sections open once loading
			// ends. If the user has already opened one, the click closes it instead.
			expandNoteView.performClick();
			expandCommentView.performClick();
			expandTasksCommentView.performClick();


		}

		@Override
		protected UserData doInBackground(Integer... params) {
			// The three lists are fetched before the user info, all off the main thread. A null
			// result is allowed, because onPostExecute checks for null before using it.
			relatedMeNoteList = userViewModel.getRelatedMeNoteListByUserId(userId);
			relatedMeCommentNoteList = userViewModel.getRelatedMeCommentNoteListByUserId(userId);
			relatedMeTaskList = userViewModel.getRelatedMeTaskListByUserId(userId);
			return userViewModel.loadUserInfo(userId);
		}
	}

}
