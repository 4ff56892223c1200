/*
 * Shows one contact's detail screen. On every resume it reads the contact row from the content
 * provider by the "id" extra, then fills the header, photo, name, title and company, the note list
 * and four relation counts. Header and caption buttons open the editor, a new note, or the related
 * task, deal and case screens, and two toggles switch between the note list and a detail view.
 * When an editor returns a true networkStateFlag, one of three AsyncTasks runs the server sync
 * APIs with the ticket stored in shared preferences, then refreshes the title or notes. Deleting
 * goes through a confirmation dialog and an AsyncTask that closes the screen.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.CompanyContactSyncAPI;
import com.ixtavio.android.api.DealSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.PhotoSyncAPI;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.ContactDetailView;
import com.ixtavio.android.view.NoteView;
import com.ixtavio.android.viewmodel.ContactDetailViewModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactDetailActivity extends ShowLocalPwdBaseActivity{
	
	/**
	 * Request code for the contact editor; onActivityResult matches it to decide whether to run
	 * WifiSyncTaskForEdit.
	 */
	private static final int CONTACTDETAIL_REQUEST_CODE = 29;
	
	/**
	 * Request code for the note editor opened by the add-record button; its result may start
	 * WifiSyncTaskForNoteEdit.
	 */
	private static final int CONTACTDETAIL_NOTE_REQUESTCODE = 290;
	
	/**
	 * Request code whose results, when they come from the task editor, start
	 * WifiSyncTaskForTaskEdit.
	 */
	private static final int CONTACTDETAIL_TASK_REQUESTCODE = 291;

	private ImageView iconView;

	private TextView companyView;

	private TextView titleView;

	private TextView nameTextView;

	private TextView title;

	/**
	 * Key of the shown contact, taken from the "id" extra in onCreate and used for the provider
	 * query, the edit intent and deletion.
	 */
	private String partyId;

	/**
	 * Row loaded in onResume and rebuilt in onCreateOptionsMenu; it stays null until a matching
	 * row is found, and the click handlers read it without a check.
	 */
	private ContactEntity entity;

	private Button record_btn;

	private String sfrom;

	/**
	 * Set from the editor's "isUpdateName" extra; when true, WifiSyncTaskForEdit also syncs deals,
	 * actions, tasks and notes.
	 */
	private boolean isUpdateName;

	@InjectView(R.id.cases)
	TextView cases;

	@InjectView(R.id.detailButton) ToggleButton detailButton;
	@InjectView(R.id.detailView) ContactDetailView detailView;
	@InjectView(R.id.recordListButton) ToggleButton recordListButton;

	@InjectView(R.id.inCaption) TextView inCaption;
	@InjectView(R.id.noteView) NoteView noteView;

	@InjectView(R.id.puCaption) TextView puCaption;

	@InjectView(R.id.dealCaption) TextView dealCaption;

	@InjectView(R.id.taskCaption)
	TextView taskCaption;

	private Context context;

	private Button plan_btn;

	/**
	 * Cursor from the latest onResume query; onCreateOptionsMenu reads its first row again to get
	 * the owner.
	 */
	private Cursor mCursor;

	public static List<ContentValues> recordList = new ArrayList();

	String currentYear = DateTimeUtil.getCurrentYear();

	/**
	 * Supplies the task, case, note and deal counts shown in the captions.
	 */
	ContactDetailViewModel contactDetailViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		this.context = this;

		contactDetailViewModel = new ContactDetailViewModel(context);

		// Must run before initUI, because initUI sets click listeners on injected fields such as
		// taskCaption, which are null until injection.
		ButterKnife.inject(this);

		UserCache uc = UserCache.getInstance(ContactDetailActivity.this);
		uc.getUserData();

		this.initUI();

		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		// The activity must be started with an "id" extra; without extras or that key this line
		// throws.
		partyId = b.get("id").toString();

		// A launch straight from the contact editor carries the same extras as a returned result,
		// so the same sync decision is made here as in onActivityResult.
		if(b.get("from") != null){
			this.sfrom = b.getString("from");

			if(sfrom.equals("contactedit")){

				if (b.get("isUpdateName") != null) {
					this.isUpdateName = b.getBoolean("isUpdateName");
				}else {
					this.isUpdateName = false;
				}
				boolean networkStateFlag = false;
				//是否开启了手机通任务
				if (b.get("networkStateFlag")!=null){
					networkStateFlag = b.getBoolean("networkStateFlag");	
				}
				//开启手机通时
				if (networkStateFlag) {
					new WifiSyncTaskForEdit(ContactDetailActivity.this).execute();
				}
			}
		}
	}

	private void loadNoteData() {
		// Loads the notes of this contact with subject type "contact", the same type passed to the
		// task, deal and note screens.
		noteView.loadData(entity.getPartyid(),"contact",entity.getName());
		// requestFocus has no effect in touch mode on a view that is not focusable there, so both
		// flags are set first.
		taskCaption.setFocusableInTouchMode(true);
		taskCaption.setFocusable(true);
		taskCaption.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		ContentResolver cr = getContentResolver();
		// Queried again on each resume, so changes made in the editor or by a sync show when the
		// user comes back.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = cr.query(ContactEntity.CONTENT_URI, null, "partyid = ?", new String[]{this.partyId}, null);

		if (mCursor != null && mCursor.moveToFirst()){
			this.entity = new ContactEntity(mCursor);
			String partyFace = entity.getPartyface();

			// The photo is found by the contact's partyface name; String.valueOf turns a null
			// partyface into the text "null", which then matches no photo row.
			Cursor cursor = cr.query(PhotoEntity.CONTENT_URI, null, "name = ?", new String[]{String.valueOf(partyFace)}, null);

			if(cursor.moveToFirst()){
				// Column index 4 of the photo row holds the Base64 image data, which is decoded
				// into a bitmap.
				byte[] datas = Base64.decode(cursor.getString(4),Base64.DEFAULT);
				Bitmap icon = BitmapFactory.decodeByteArray(datas, 0, datas.length);
				iconView.setImageBitmap(icon);
			}else{
				// Without a photo the default icon is set as the background, not as the image.
				iconView.setBackgroundResource(R.drawable.contact_icon);
			}
			cursor.close();

			String ownerId = entity.getOwnerid();
			Button rightbtn = (Button)findViewById(R.id.header_right_btn);
			ContactBusiness cb = new ContactBusiness(this);
			// The edit button is visible only when ContactBusiness grants update rights for this
			// owner, the current user id and the admin flag.
			if(cb.getContactUpdateAuthority(ownerId, UserCache.getInstance(this).getUserId(), UserCache.getInstance(this).getIsAdmin())){
				rightbtn.setVisibility(View.VISIBLE);
			}else {
				rightbtn.setVisibility(View.GONE);
			}

			// An issync of "0" adds the unsynced label to the header name; any other value shows
			// the name alone.
			if (entity.getIssync().equals("0")) {//未同步显示
				title.setText(entity.getName() + this.getString(R.string.common_issync_label));
			}else {
				title.setText(entity.getName());
			}

			// Keeps long names on one line, cut off with an ellipsis at the end.
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);

			nameTextView.setText(entity.getName());
			titleView.setText(entity.getTitle());

			String companyName = entity.getCompanyname();
			if(!StringUtil.isEmpty(companyName)){
				companyView.setText(companyName);
			}else{
				companyView.setText("");
			}

			// Notes and counts are reloaded on every resume, so counts changed on the sub-screens
			// show when the user returns.
			loadNoteData();

			loadCountData();
		}

	}

	/**
	 * Pairs a count with a key, so one subscriber can send each emitted count to its caption.
	 */
	class KeyValue {
		public String key;
		public long count;

		public KeyValue(String key, long count){
			this.key = key;
			this.count = count;
		}
	}

	// 加载任务、案例、记录、销售机会的数量
	private void loadCountData(){
		// onNext picks the caption by key, ignoring case; for example a task count of 3 sets
		// taskCaption to the task title, a newline and "3", while the note count is formatted into
		// the detail_pu_caption resource.
		Subscriber<KeyValue> mObserver = new Subscriber<KeyValue>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable throwable) {

			}

			@Override
			public void onNext(KeyValue keyValue) {
				if (keyValue != null){
					if (keyValue.key.equalsIgnoreCase("task")){
						taskCaption.setText(context.getString(R.string.task_relation_title) + "\n" + keyValue.count);
					} else if (keyValue.key.equalsIgnoreCase("case")){
						cases.setText(context.getString(R.string.case_relation_title) + "\n" + keyValue.count);
					} else if (keyValue.key.equalsIgnoreCase("note")){
						puCaption.setText(context.getString(R.string.detail_pu_caption,keyValue.count));
					} else if (keyValue.key.equalsIgnoreCase("deal")){
						dealCaption.setText(context.getString(R.string.deal_relation_title) + "\n" + keyValue.count);
					}
				}
			}
		};

		// Emits the four counts in a fixed order, task, case, note, deal, each read by the view
		// model for the entity's party id.
		Observable<KeyValue> syncCountValueTask = Observable.create(new Observable.OnSubscribe<KeyValue>() {
			@Override
			public void call(Subscriber<? super KeyValue> subscriber) {
				subscriber.onNext(new KeyValue("task", contactDetailViewModel.getTaskCount(entity.getPartyid())));
				subscriber.onNext(new KeyValue("case", contactDetailViewModel.getCaseCount(entity.getPartyid())));
				subscriber.onNext(new KeyValue("note", contactDetailViewModel.getNoteCount(entity.getPartyid())));
				subscriber.onNext(new KeyValue("deal", contactDetailViewModel.getDealCount(entity.getPartyid())));
			}
		});

		syncCountValueTask = syncCountValueTask.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());
		// Subscribing runs call() above, which runs the four count queries and feeds each result
		// to mObserver.
		syncCountValueTask.subscribe(mObserver); // 订阅
	}
	
	private void initUI(){
		title=(TextView)findViewById(R.id.header_title);
		Button rightbtn = (Button)findViewById(R.id.header_right_btn);
		
		// Opens the contact editor for this id with ACTION_EDIT and the contact item MIME type;
		// its result comes back under CONTACTDETAIL_REQUEST_CODE.
		rightbtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_EDIT);
				i.setData(ContactEntity.CONTENT_URI);		
				i.setType("vnd.android.cursor.item/vnd.ixtavio.contacts");
				i.putExtra("id", partyId);
				startActivityForResult(i,CONTACTDETAIL_REQUEST_CODE);		
			}
		});

		// Opens the task list filtered to this contact by subject id, type and name.
		taskCaption.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				if (entity == null) {
					return;
				}
				Intent i = new Intent();
				i.setClass(ContactDetailActivity.this, SubTaskListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subjectid", entity.getPartyid());
				bundle.putSerializable("subjecttype", "contact");
				bundle.putSerializable("subjectname", entity.getName());
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		dealCaption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (entity == null) {
					return;
				}
				Intent i = new Intent();
				i.setClass(ContactDetailActivity.this, SubDealActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subjectid", entity.getPartyid());
				bundle.putSerializable("subjecttype", "contact");
				bundle.putSerializable("subjectname",entity.getName());
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// The note count caption opens SubCaseActivity with the whole entity serialized, not just
		// its id.
		puCaption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(ContactDetailActivity.this, SubCaseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity",entity);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// The case caption passes only the subject id to SubCaseListActivity.
		cases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (entity == null) {
					return;
				}
				Intent i = new Intent();
				i.setClass(ContactDetailActivity.this, SubCaseListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subjectid", entity.getPartyid());
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// Starts with the note list shown and the record toggle checked, matching what
		// recordListButton's handler sets.
		detailView.setVisibility(View.GONE);
		noteView.setVisibility(View.VISIBLE);
		recordListButton.setChecked(true);
		detailButton.setChecked(false);

		recordListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailView.setVisibility(View.GONE);
				noteView.setVisibility(View.VISIBLE);
				recordListButton.setChecked(true);
				detailButton.setChecked(false);
			}
		});

		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail view is filled from the current entity on every click, so it reflects
				// the row loaded by the latest onResume.
				detailView.loadData(entity);
				detailView.setVisibility(View.VISIBLE);
				noteView.setVisibility(View.GONE);
				recordListButton.setChecked(false);
				detailButton.setChecked(true);
			}
		});

		rightbtn.setBackgroundResource(R.drawable.edit_shape);
		Button leftButton = (Button)findViewById(R.id.header_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These views are not injected, so they are looked up here; initUI runs before onResume
		// fills them.
		nameTextView = (TextView) findViewById(R.id.contact_name);
		nameTextView.getPaint().setFakeBoldText(true);
		titleView = (TextView) findViewById(R.id.contact_title);
		companyView = (TextView) findViewById(R.id.contact_company);
		iconView = (ImageView) findViewById(R.id.contact_icon);
		record_btn=(Button) findViewById(R.id.addRecord);
		record_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (entity == null) {
					return;
				}
				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(NoteEntity.CONTENT_URI);
				i.putExtra("subjectid", entity.getPartyid());
				i.putExtra("subjecttype", "contact");
				// The subject name is taken from the name shown on screen, not from the entity.
				i.putExtra("subjectname", nameTextView.getText().toString());
				i.putExtra("subjectface", entity.getPartyface());
				startActivityForResult(i, CONTACTDETAIL_NOTE_REQUESTCODE);	
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String ownerId = "";

		// Rebuilds the entity from the first row of the latest cursor; if no cursor or no row
		// exists, an empty owner id goes to the permission check.
		if(mCursor != null && mCursor.moveToFirst()){
			entity = new ContactEntity(mCursor);
			ownerId = entity.getOwnerid();
		}

		ContactBusiness cb = new ContactBusiness(this);
		//判断是否有删除权限
		if(cb.getContactDeleteAuthority(ownerId,UserCache.getInstance(context).getUserId(),UserCache.getInstance(context).getIsDel(),UserCache.getInstance(context).getIsAdmin())){
			getMenuInflater().inflate(R.menu.contact_detail_menu, menu);
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the delete item is handled here; every item is then passed on to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_delete_contact:
			this.showDeleteDialog();			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showDeleteDialog(){
		// The dialog cannot be dismissed with back; only the positive button starts deleting this
		// contact's partyId in the background.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setMessage("所有与此联系人直接关联的记录和计划任务、销售机会都会被删除掉。此删除操作不可以恢复")  
	           .setCancelable(false)  
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	               public void onClick(DialogInterface dialog, int id) {  
	                    dialog.cancel();
	                    new DelSyncTask().execute(partyId);
	               }  
	           })  
	           .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	               public void onClick(DialogInterface dialog, int id) {  
	                    dialog.cancel();  
	               }  
	           });  
	    AlertDialog alert = builder.create();  
	    alert.show(); 
	}
	
	private void showDeleteDialog(final String taskid){
		// Same confirmation as above, but the positive button deletes the given task id through
		// DelSyncTaskForTask.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setMessage("确认要删除此任务吗?")  
	           .setCancelable(false)  
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	               public void onClick(DialogInterface dialog, int id) {  
	                    dialog.cancel();
	                    new DelSyncTaskForTask().execute(taskid);
	               }  
	           })  
	           .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	               public void onClick(DialogInterface dialog, int id) {  
	                    dialog.cancel();  
	               }  
	           });  
	    AlertDialog alert = builder.create();  
	    alert.show(); 
	}
	
	private class DelSyncTask extends AsyncTask<String, String, String> {
		/**
		 * Shown in onPreExecute and cancelable; its text is replaced by the delete result message.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {// 任务启动，可以在这里显示一个对话框，这里简单处理
			pDialog = ProgressDialog.show(ContactDetailActivity.this, "",
					"删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {// 处理后台执行的任务，在后台线程执行
			String contactId = params[0];
			ContactBusiness contactBusiness = new ContactBusiness(ContactDetailActivity.this);
			// The result message is published first, so it shows in the progress dialog, then the
			// thread sleeps for one second before the task ends, keeping the message on screen
			// that long.
			Result delresult = contactBusiness.deleteContact(contactId);
			this.publishProgress(delresult.getMsg());

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {// 该方法运行在UI线程中，可对UI控件进行设置
			// 将ProgressDialog隐藏
			
			pDialog.dismiss();
			// The screen closes after the delete whether it succeeded or not, because only the
			// result message was checked, not its outcome.
			ContactDetailActivity.this.finish();
		}

		@Override
		protected void onProgressUpdate(String... values) {// 在调用publishProgress之后被调用，在UI线程中执行
			pDialog.setMessage(values[0]);
		}

	}
	
	private class DelSyncTaskForTask extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {// 任务启动，可以在这里显示一个对话框，这里简单处理
                pDialog = ProgressDialog
                                .show(ContactDetailActivity.this, "", "删除中请稍等...", true, true);
        }

        @Override
        protected String doInBackground(String... params) {// 处理后台执行的任务，在后台线程执行
                String taskid = params[0];
                TaskBusiness tb=new TaskBusiness(ContactDetailActivity.this);
                // Deletes the task and publishes the result message; unlike the contact delete,
                // the activity stays open afterwards.
                Result delresult=tb.deleteTask(taskid);
                this.publishProgress(delresult.getMsg());

                try {
                        Thread.sleep(1000);
                } catch (InterruptedException e) {
                        e.printStackTrace();
                }

                return delresult.getMsg();
        }

        @Override
        protected void onPostExecute(String result) {
                // Only hides the dialog; nothing on screen is reloaded here.
                pDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... values) {// 在调用publishProgress之后被调用，在UI线程中执行
                pDialog.setMessage(values[0]);
        }

	}
	
	public void udpateTitle(){
		// Sets the plain name without the unsynced label; WifiSyncTaskForEdit calls it after a
		// successful sync.
		title.setText(entity.getName());
	}
	
	protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
		// Each branch acts only on RESULT_OK with a "from" extra naming its editor and a true
		// networkStateFlag; any other result just falls back to the reload in onResume.
		switch (requestCode) {
		case CONTACTDETAIL_REQUEST_CODE:

			// On a contact edit, isUpdateName is refreshed before the sync starts, because the
			// sync task reads it in the background.
			if(resultCode == RESULT_OK){

				Bundle b = data.getExtras();
				if(b != null && b.get("from") != null){
					this.sfrom = b.getString("from");

					if(sfrom.equals("contactedit")){

						if(b.get("isUpdateName") != null){
							this.isUpdateName = b.getBoolean("isUpdateName");
						}else {
							this.isUpdateName = false;
						}

						boolean networkStateFlag = false;
						//是否开启了手机通任务
						if (b.get("networkStateFlag")!=null){
							networkStateFlag = b.getBoolean("networkStateFlag");	
						}
						//开启手机通时
						if (networkStateFlag) {
							new WifiSyncTaskForEdit(ContactDetailActivity.this).execute();
						}
					}	
				}
			}
			break;

		case CONTACTDETAIL_NOTE_REQUESTCODE:
			if(resultCode == RESULT_OK){

				Bundle b = data.getExtras();
				if(b != null && b.get("from") != null ){

					// Only results marked "noteedit" trigger the note sync.
					if(b.getString("from").equals("noteedit")){
						
						boolean networkStateFlag = false;
						//是否开启了手机通任务
						if (b.get("networkStateFlag")!=null){
							networkStateFlag = b.getBoolean("networkStateFlag");	
						}
						//开启手机通时
						if (networkStateFlag) {
							new WifiSyncTaskForNoteEdit(ContactDetailActivity.this).execute();
						}		
					}	
				}
			}
			break;
		case CONTACTDETAIL_TASK_REQUESTCODE:

			if(resultCode == RESULT_OK){

				Bundle b = data.getExtras();
				if(b != null && b.get("from") != null){

					// Only results marked "taskedit" trigger the task sync.
					if(b.getString("from").equals("taskedit")){
						
						boolean networkStateFlag = false;
						//是否开启了手机通任务
						if (b.get("networkStateFlag")!=null){
							networkStateFlag = b.getBoolean("networkStateFlag");	
						}
						//开启手机通时
						if (networkStateFlag) {
							new WifiSyncTaskForTaskEdit(ContactDetailActivity.this).execute();
						}
					}	
				}
			}
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.onDestroy();
	}

	/**
	 * Pager adapter over a fixed list of page views; each page's key object is the view itself.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// Inserts the page view at index 0 of the container and returns the same view, which
			// isViewFromObject then compares by identity.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * 联系人修改同步数据
	 */
	private class WifiSyncTaskForEdit extends AsyncTask<Void, Void, Result>{
		/**
		 * Notification created in onPreExecute and completed in onPostExecute, so it covers the
		 * whole sync.
		 */
		private NotificationHelper mNotificationHelper;
		private ContactDetailActivity activity;
		public WifiSyncTaskForEdit(ContactDetailActivity act){
			this.activity = act;
		}

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(ContactDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			
			// Always syncs companies and contacts, photos and tags, using the ticket stored in
			// preferences, or null if none is stored.
			CompanyContactSyncAPI contactService =new CompanyContactSyncAPI(getApplicationContext());
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
			String ticketId=pref.getString(Constants.PREF_TICKETID, null);
			Result syncResult = contactService.syncCompany(ticketId);
			PhotoSyncAPI photo =new PhotoSyncAPI(getApplicationContext());
			Result photoResult = photo.syncPhoto(ticketId);
			
			//同步标签
			TagsSyncAPI tagsSyncAPI = new TagsSyncAPI(getApplicationContext());
			// The first failed result of the contact, photo, tag and (when isUpdateName is true)
			// note syncs is returned, so a failed upload is shown and keeps the unsynced label.
			Result tagsResult = tagsSyncAPI.syncTags(ticketId);
			if (syncResult.isSuccess()) {
				syncResult = !photoResult.isSuccess() ? photoResult : tagsResult;
			}

			// After a name change, the deals, actions, tasks and notes are synced as well.
			if (isUpdateName) {
				//同步销售机会
				DealSyncAPI dealService =new DealSyncAPI(getApplicationContext());
				dealService.syncDeal(ticketId);
				ActionSyncAPI actionApi = new ActionSyncAPI(getApplicationContext());
				actionApi.syncAction(ticketId);
				
				//同步计划
				TaskSyncAPI taskSyncAPI = new TaskSyncAPI(getApplicationContext());
				taskSyncAPI.syncTask(ticketId);
				
				//同步建议
				NoteSyncAPI noteSyncAPI =new NoteSyncAPI(getApplicationContext());
		        Result noteResult = noteSyncAPI.syncNote(ticketId);
		        if (syncResult.isSuccess()) {
		        	syncResult = noteResult;
		        }
			}

			return syncResult;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				// Codes "2002" and "2003" show the generic sync error string; any other failure
				// shows the server's message, and success refreshes the title.
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}	
			}else {
				activity.udpateTitle();
			}

			// Runs on both failure and success, so the notification always finishes.
			mNotificationHelper.completed();
		}
	}

	/**
	 * 联系人详情建议修改同步数据
	 */
	private class WifiSyncTaskForNoteEdit extends AsyncTask<Void, Void, Result>{
		private NotificationHelper mNotificationHelper;
		private ContactDetailActivity activity;
		public WifiSyncTaskForNoteEdit(ContactDetailActivity act){
			this.activity = act;
		}

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(ContactDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			// Syncs notes, then comments, then actions in that order; only the action sync's
			// result decides the toast or the reload.
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
			String ticketId=pref.getString(Constants.PREF_TICKETID, null);
			
			//同步建议
			NoteSyncAPI service =new NoteSyncAPI(getApplicationContext());
			service.syncNote(ticketId);
			
			CommentSyncAPI comments = new CommentSyncAPI(getApplicationContext());
			comments.syncComment(ticketId);
			
			//联动同步action
			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());

			return actionS.syncAction(ticketId);
		}

		@Override
		protected void onPostExecute(Result result) {

			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}	
			}else {
				// On success the note list is reloaded so synced notes appear.
				loadNoteData();
			}

			mNotificationHelper.completed();
		}

	}

	/**
	 * 任务编辑同步异步任务
	 */
	private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, Result>{
		private NotificationHelper mNotificationHelper;
		private ContactDetailActivity activity;
		public WifiSyncTaskForTaskEdit(ContactDetailActivity act){
			this.activity = act;
		}

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(ContactDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			// Syncs categories, then tasks, then task comments; only the task comment result is
			// reported, and success triggers no reload.
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
			String ticketId=pref.getString(Constants.PREF_TICKETID, null);

			//同步任务
			CategorySyncAPI categoryservice =new CategorySyncAPI(getApplicationContext());
			categoryservice.syncCategory(ticketId);
			
			TaskSyncAPI service =new TaskSyncAPI(getApplicationContext());
			service.syncTask(ticketId);
			
			//同步任务评论
			TaskCommentSyncAPI tcs =new TaskCommentSyncAPI(getApplicationContext());
			
			return tcs.syncTaskComment(ticketId);
			
		}

		@Override
		protected void onPostExecute(Result result) {

			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}	
			}

			mNotificationHelper.completed();
		}

	}
}
