/*
 * Shows the logged-in user's profile together with their unsent drafts, and lets the user edit,
 * delete or send each draft. onCreate inflates the layout, registers on EventBus, binds the views
 * and wires the listeners in initUi. It then reads the ticket id and starts LoadUserDetail, which
 * loads the user and drafts off the main thread and binds them when done. Draft actions from
 * DraftAdapter go to editNote, del or send. A confirmed send runs msgSyncTask; on success that
 * task marks the draft sent, runs actionSyncTask, refreshes everything and may start
 * FileUploadService. The noticeSendEntity field carries the draft being sent across these steps.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.DraftAdapter;
import com.ixtavio.android.adapter.WorkMateDetailAdapter;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.NoticeSendAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.DraftEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.RefreshDraftEntity;
import com.ixtavio.android.entity.RefreshHead;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.service.FileUploadService;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.viewmodel.DraftViewModel;
import com.ixtavio.android.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

public class MyDetailActivity extends ShowLocalPwdBaseActivity{
	@InjectView(R.id.draftText) TextView draftText;
	
	@InjectView(R.id.workInfo) TextView workInfo;
	@InjectView(R.id.realName) TextView realName;
	@InjectView(R.id.email) TextView email;
	@InjectView(R.id.headImg) ImageView headImg;
	@InjectView(R.id.detailView) RelativeLayout detailView;
	@InjectView(R.id.name) TextView name;
	@InjectView(R.id.title) TextView title;
	@InjectView(R.id.expandDraftView) RelativeLayout expandDraftView;
	@InjectView(R.id.expandDraftIco) ImageView expandDraftIco;
	@InjectView(R.id.workView) LinearLayout workView;
	@InjectView(R.id.header_title) TextView headerTitle;
	@InjectView(R.id.detailList) ListView detailList;
	@InjectView(R.id.header_right_btn) Button headerRightBtn;
	@InjectView(R.id.header_left_btn) Button headerLeftBtn;
	@InjectView(R.id.task_down_icon) ImageView taskDownIcon;
	@InjectView(R.id.draftList) ListView draftList;
	/**
	 * Written on a background thread by LoadUserDetail and read on the main thread by bindData and
	 * the edit button.
	 */
	private UserData currUser;
	private UserViewModel userViewModel;
	private WorkMateDetailAdapter workMateDetailAdapter;
	private DraftViewModel draftViewModel;
	/**
	 * Each load clears and refills this same list instance, which is then passed to
	 * draftAdapter.setDataList.
	 */
	private List<DraftEntity> draftEntityList=new ArrayList<DraftEntity>();
	private DraftAdapter draftAdapter;
	/**
	 * Set by the confirm handlers in send. It is read by msgSyncTask and by
	 * startFileUploadService.
	 */
	private NoticeSendEntity noticeSendEntity = null;
	private SharedPreferences sharedPrefs; 
	/**
	 * Read once in onCreate and null when none is stored. It is passed to every API call and to
	 * the upload service.
	 */
	private String ticketId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.my_detail);
		EventBus.getDefault().register(this);
		// Must run before initUi, which uses the injected view fields.
		ButterKnife.inject(this);
		initUi();
		sharedPrefs=getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		ticketId=sharedPrefs.getString(Constants.PREF_TICKETID, null);
		
		// Until this task finishes, the views keep their layout defaults and currUser stays null.
		new LoadUserDetail().execute();
	}

	private void initUi() {
		headerTitle.setText("个人信息");
		headerLeftBtn.setVisibility(View.VISIBLE);
		headerRightBtn.setVisibility(View.VISIBLE);
		headerRightBtn.setText("编辑");
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDetailActivity.this.finish();
				
			}
		});
		userViewModel = new UserViewModel(this);
		workMateDetailAdapter = new WorkMateDetailAdapter(this);
		detailList.setAdapter(workMateDetailAdapter);
		  
		headerRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The editor is opened only with a network connection. Without one, a toast is
				// shown instead.
				if(!NetworkStateUtil.checkNetworkInfo2(MyDetailActivity.this))
				{
					Toast.makeText(MyDetailActivity.this, "网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
				}
				else if(currUser != null)
				{
					Bundle bundle=new Bundle();
					// currUser is only set by LoadUserDetail, so a tap before the first load
					// finishes does nothing.
					bundle.putString("id", currUser.userId);
					// Passed to UserEditActivity along with the user id.
					bundle.putString("update_self", "Y");
					Intent intent=new Intent();
					intent.putExtras(bundle);
					intent.setClass(MyDetailActivity.this, UserEditActivity.class);
					startActivity(intent);
				}
				
			}
		});
		draftViewModel = new DraftViewModel(this);
		draftAdapter = new DraftAdapter(this);
		draftList.setAdapter(draftAdapter);
		// The tag holds the expanded state as a Boolean, starting collapsed. It must be set before
		// any bind, because bindData unboxes it and a null tag would throw.
		expandDraftView.setTag(false);
		expandDraftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the stored state.
				boolean isExpand = (Boolean)v.getTag();
				isExpand = isExpand ? false : true; 
				v.setTag(isExpand);  
				// The expanded state shows the down icon and the list. The collapsed state shows
				// the right icon and removes the list from layout with GONE.
				if(isExpand){
					expandDraftIco.setImageResource(R.drawable.div_down);
					draftList.setVisibility(View.VISIBLE);
				}else{
					expandDraftIco.setImageResource(R.drawable.div_right);
					draftList.setVisibility(View.GONE);
				}
				
			}
		});
		// Dispatches the adapter's action codes. Any other code is ignored.
		draftAdapter.addClickListener(new DraftAdapter.ClickListener(){

			@Override
			public void onClick(int action, String type, String id) {
				if(action == DraftAdapter.ACTION_EDIT){
					editNote(id);
				}else if(action == DraftAdapter.ACTION_DEL){
					del(type, id);
				}else if(action == DraftAdapter.ACTION_SEND){
					send(type, id);
				}
			}
			
		});
    }

	/**
	 * Asks for confirmation, then deletes the draft through the lookup matching its type. If the
	 * type matches none of the three, nothing is deleted, but the reload and the
	 * RefreshDraftEntity post still happen.
	 */
	private void del(final String type,final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除吗？");
		builder.setTitle("提示");
		
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// type must be non-null, since equalsIgnoreCase is called on it.
				if(type.equalsIgnoreCase(DraftEntity.NOTE)){
					draftViewModel.delNoteById(id);
				}else if (type.equalsIgnoreCase(DraftEntity.COMMENT)){
					draftViewModel.delCommentById(id);
				}else if(type.equalsIgnoreCase(DraftEntity.TASKSCOMMENT)){
					draftViewModel.delTasksCommentById(id);
				}
				new LoadUserDetail().execute();
				EventBus.getDefault().post(new RefreshDraftEntity());
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Does nothing if no note exists for the id. Otherwise it opens the editor through an implicit
	 * ACTION_EDIT intent carrying the content URI, the item MIME type and the note's subject
	 * fields.
	 */
	private void editNote(String id) {
		NoteEntity noteEntity = draftViewModel.getNoteEntityById(id);
		if(noteEntity != null){
			Intent i = new Intent();
			i.setAction(Intent.ACTION_EDIT); 
			i.setData(NoteEntity.CONTENT_URI);
			i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
	
			i.putExtra("id", id);
			i.putExtra("subjectid", noteEntity.getSubjectid() ); 
            i.putExtra("subjecttype", noteEntity.getSubjecttype() ); 
            i.putExtra("subjectname", noteEntity.getSubjectname() );
			startActivityForResult(i, 339);
			// Runs as soon as the editor is started, not when it returns.
			new LoadUserDetail().execute();
			EventBus.getDefault().post(new RefreshDraftEntity());
		}
	}

	/**
	 * The network is checked before any dialog. Each of the three draft types gets the same
	 * confirmation, differing only in which lookup fills noticeSendEntity. An unrecognized type
	 * shows nothing.
	 */
	private void send(final String type,final String id) {
		if(NetworkStateUtil.checkNetworkInfo2(this)){
			if(type.equalsIgnoreCase(DraftEntity.NOTE)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否立即发送选中的草稿？");
				builder.setTitle("提示");
				
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// msgSyncTask takes the entity from this field when it starts and puts it
						// back when it ends, so a second send does not change the first one's.
						noticeSendEntity = draftViewModel.getNoticeSendEntityByNoteId(id);
						new msgSyncTask().execute();
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else if(type.equalsIgnoreCase(DraftEntity.COMMENT)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否立即发送选中的草稿？");
				builder.setTitle("提示");
				
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						noticeSendEntity = draftViewModel.getNoticeSendEntityByCommentId(id);
						new msgSyncTask().execute();
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else if(type.equalsIgnoreCase(DraftEntity.TASKSCOMMENT)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否立即发送选中的草稿？");
				builder.setTitle("提示");
				
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						noticeSendEntity = draftViewModel.getNoticeSendEntityByTasksCommentId(id);
						new msgSyncTask().execute();
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "网络问题，请稍后重试！", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onPause() {
		super.onPause();  
		// Reports the pause to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to, and
		// holding, this activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Async Task
	 * 
	 */
	class LoadUserDetail extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// loadDraft fills the view model's items, which getItems then returns. The two calls
			// must stay in this order.
			currUser = userViewModel.loadLoginUserData();
			draftViewModel.loadDraft();
			List<DraftEntity> list = draftViewModel.getItems();
			// A null list from the view model leaves draftEntityList empty.
			draftEntityList.clear();
			if(list != null){
				draftEntityList.addAll(list);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// bindData reads fields of its argument directly, so loadLoginUserData must have
			// returned a non-null user.
			bindData(currUser);
			draftAdapter.setDataList(draftEntityList);
			// Called after the adapter gets its data, so the measured height reflects the new
			// rows.
			IxtaVioUtil.setTotalHeightofListView(draftList);
		}
	}
	
	/**
	 * Bind user info to view
	 */
	private void bindData(UserData userData) {
		currUser=userData;
		// Each text field follows one rule: it is shown with its value when non-empty and set GONE
		// otherwise, so blank fields take no space.
		if(!TextUtils.isEmpty(userData.name)){
			name.setVisibility(View.VISIBLE);
			name.setText(userData.name);
		}else{
			name.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(userData.realName)){
			realName.setVisibility(View.VISIBLE);
			realName.setText(userData.realName);
		}else{
			realName.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(userData.email)){
			email.setVisibility(View.VISIBLE);
			email.setText(userData.email);
		}else{
			email.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(userData.title)){
			title.setVisibility(View.VISIBLE);
			title.setText(userData.title);
		}else{
			title.setVisibility(View.GONE);
		}
		// The whole detail block is hidden when the list is null or empty.
		if(userData.getUserDetailInfoList()!=null&&userData.getUserDetailInfoList().size()>0){
			workMateDetailAdapter.setDataList(userData.getUserDetailInfoList());
			detailView.setVisibility(View.VISIBLE);
			IxtaVioUtil.setTotalHeightofListView(detailList);
		}else{
			detailView.setVisibility(View.GONE);
		}
		// An empty workInfo hides the containing workView, not just the text.
		if(!TextUtils.isEmpty(userData.workInfo)){
			workInfo.setText(userData.workInfo);
			workView.setVisibility(View.VISIBLE);
		}else{
			workView.setVisibility(View.GONE);
		}
		IxtaVioUtil.showUserHead(userData.userFace,headImg);
		
		// Opens the draft list after each bind if it is closed. See the expand listener.
		if (!(Boolean) expandDraftView.getTag()) {
			expandDraftView.performClick();
		}
	}
	
	/**
	 * EventBus calls this on the main thread for each posted RefreshHead, which triggers a full
	 * reload.
	 */
	public void onEventMainThread(RefreshHead refreshHead) {
		new LoadUserDetail().execute();
	}
	
	private class msgSyncTask extends AsyncTask<Void, Void, Result> {
		
		private ProgressDialog pDialog;
		private NoticeSendEntity entity;
		@Override
		protected void onPreExecute() {			
			entity = noticeSendEntity;
			// The progress dialog is indeterminate and cancelable.
			pDialog=ProgressDialog.show(MyDetailActivity.this,"","发送中...",true,true);
		}
		@Override
		protected Result doInBackground(Void... params) {
			NoticeSendAPI service = new NoticeSendAPI(getApplicationContext());
			// The Result must be non-null, since onPostExecute calls isSuccess on it.
			return service.NoticeSend(ticketId, entity);
		}

		@Override
		protected void onPostExecute(Result result) {
			pDialog.dismiss();
			// Restores this task's entity into the field, so sendSuccess and
			// startFileUploadService below act on the draft this task sent.
			noticeSendEntity = entity;
			if (!result.isSuccess()) {
				// Codes 2002 and 2003 show the fixed sync-error string. Any other failure shows
				// the message the server returned.
				if ("2002".equals(result.getCode())
						|| "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// On success, the draft is marked sent first, then the background sync starts,
				// other screens are told to refresh, this screen reloads and the attachment upload
				// starts.
				draftViewModel.sendSuccess(noticeSendEntity);
				new actionSyncTask().execute();
				EventBus.getDefault().post(new RefreshDraftEntity());
				new LoadUserDetail().execute();
				startFileUploadService();
			}
		}
	}

	/**
	 * Starts the upload only when the entity has a non-empty attachment. The notice type is
	 * compared case-sensitively, and a type other than NOTE, COMMENT or TASKSCOMMENT starts the
	 * service without a dataType extra.
	 */
	private void startFileUploadService() {
       String attachment=noticeSendEntity.getAttachment();
       if(!StringUtil.isEmpty(attachment)){
    	   Intent i=new Intent();       
           i.setClass(getApplicationContext(),FileUploadService.class);  
           i.putExtra("ticketId",ticketId);
           i.putExtra("dataId",noticeSendEntity.getNoticeId());
           if(noticeSendEntity.getNoticeType().equals("NOTE")){
               i.putExtra("dataType","note");
           }else if(noticeSendEntity.getNoticeType().equals("COMMENT")){
               i.putExtra("dataType","comment");
           }else if(noticeSendEntity.getNoticeType().equals("TASKSCOMMENT")){
               i.putExtra("dataType","taskcomment");
           }
           i.putExtra("attachment",attachment);
           startService(i);
       }
		
	}
	/**
	 * Shows a notification for the length of a sync. It creates the notification before the
	 * background work and completes it afterwards.
	 */
	private class actionSyncTask extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;
		@Override
		protected void onPreExecute(){
			mNotificationHelper = new NotificationHelper(MyDetailActivity.this);
            mNotificationHelper.createNotification();
		}
		@Override
		protected Result doInBackground(Void... params) {
			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
			// The result of syncAction is discarded. Only the note sync's Result decides the
			// toast.
			actionS.syncAction(ticketId);
			
			NoteSyncAPI noteS = new NoteSyncAPI(getApplicationContext());
			return noteS.syncNote(ticketId);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode())
						|| "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs on both success and failure, so the notification always finishes.
			mNotificationHelper.completed();
		}
	}
	
}
