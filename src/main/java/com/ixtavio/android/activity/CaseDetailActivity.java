/*
 * Shows one case record, found by its casesid in the content provider, with its name, background,
 * creation date, a category badge colored from the category table, its tags, any close details,
 * its notes, and counts of its tasks and linked parties. The header edit button and the delete
 * menu appear only when CaseBusiness grants the current UserCache user update or delete rights.
 * Case edits and new notes are opened for a result. When the returned extras carry
 * networkStateFlag, an AsyncTask syncs the matching kinds of entity with the stored ticket id and
 * shows a toast for each failure. Reopening a closed case writes status "open" locally, then runs
 * a full sync if the auto-sync preferences match the current network.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.CaseSyncAPI;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.CommentSyncAPI;
import com.ixtavio.android.api.CommonSyncAPI;
import com.ixtavio.android.api.NoteSyncAPI;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.api.TaskCommentSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.business.CaseBusiness;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.view.NoteView;

import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CaseDetailActivity extends ShowLocalPwdBaseActivity {
	/**
	 * Request codes tell onActivityResult which launched screen has returned, and each one picks a
	 * different background sync task.
	 */
	private final static int CASEDETAIL_REQUEST_CODE = 229;
    private final static int CASEDETAIL_NOTE_REQUESTCODE = 231;
    private final static int CASEDETAIL_TASK_REQUESTCODE = 232;

    private TextView nameView, backgroundView,
	createDateView, typeView, tagView, title;
    
    @InjectView(R.id.contact)
    TextView contact;

    @InjectView(R.id.noteView)
    NoteView noteView;

    @InjectView(R.id.addRecord)
    Button addRecord;

    @InjectView(R.id.task)
    TextView task;

	/**
	 * rid is the casesid of the shown record and keys every query here. from and fromid come from
	 * the launching intent and are passed on to CasePartyListActivity. A case edit result
	 * overwrites from.
	 */
	private String rid, from, fromid;
    private Button right;
    /**
     * Read from case edit extras. When true, WifiSyncTaskForEdit also syncs actions, tasks and
     * notes after cases and tags.
     */
    private boolean isUpdateName;
	/**
	 * Set in onResume and read again in onCreateOptionsMenu to rebuild entity for the owner check.
	 */
	private Cursor mCursor;
	/**
	 * Loaded in onResume. The click handlers, the count queries and the note list all read it, so
	 * they assume onResume found the row.
	 */
	private CaseEntity entity;
	private LinearLayout closeLayout;
	private TextView closeDate, closeNote;
	private Button reopenView;

	/**
	 * Auto-sync preferences read at the end of onCreate, defaulting to true for Wi-Fi and false
	 * for mobile. wifiAutoSync combines them.
	 */
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	private SharedPreferences sharedPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_detail);
        ButterKnife.inject(this);

		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		UserCache userCache = UserCache.getInstance(this);
		userCache.getUserData();

		// The listeners set up here read rid and entity only when clicked, so wiring them before
		// the extras are parsed is enough.
		initUI();
		Intent intent = getIntent();
		Bundle b = intent.getExtras(); //得到传过来的bundle
		// The extras must hold id, from and fromid. A missing key makes toString throw, because
		// get returns null.
		rid = b.get("id").toString();
		from = b.get("from").toString();
		fromid = b.get("fromid").toString();
		// Only an arrival from case edit can start a sync here. A missing isUpdateName counts as
		// false, and a missing networkStateFlag counts as false, so no sync runs.
		if(from.equals("caseedit")) {
			if(b.get("isUpdateName") != null) {
				isUpdateName = b.getBoolean("isUpdateName");
			} else {
				isUpdateName = false;
			}
			boolean networkStateFlag = false;
			if(b.get("networkStateFlag") != null) {
				networkStateFlag = b.getBoolean("networkStateFlag");
			}
			if(networkStateFlag) {
				new WifiSyncTaskForEdit(CaseDetailActivity.this).execute();
			}
		}

		sharedPrefs = this.getSharedPreferences(Constants.PREF, 0);
		wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ContentResolver cr = getContentResolver();
		// Re-queried on every resume, so changes made in the edit screen or by a sync show when
		// the user returns.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = cr.query(CaseEntity.CONTENT_URI, null,
				"casesid = ?", new String[] { rid }, null);
		if (mCursor != null && mCursor.moveToFirst()){
			entity = new CaseEntity(mCursor);
			// An issync of "0" marks the record as not yet synced, so the title gets the unsynced
			// label. A successful WifiSyncTaskForEdit later clears it through udpateTitle.
			if (entity.getIssync().equals("0")) {
				title.setText("项目信息" + getString(R.string.common_issync_label));
			} else {
				title.setText("项目信息");
			}

            nameView.setText(entity.getName());
            backgroundView.setText(entity.getBackground());
            createDateView.setText(entity.getCreatedat());

            // get owner id
            String ownerId = entity.getOwnerid();

            Button right = (Button) findViewById(R.id.header_right_btn);

            CaseBusiness caseBusiness = new CaseBusiness(this);
            // The edit button is shown only when CaseBusiness allows the current user to update a
            // case with this owner. A closed status below hides it again.
            if (caseBusiness.getCaseUpdateAuthority(ownerId,
                    UserCache.getInstance(this).getUserId(),
                    UserCache.getInstance(this).getIsAdmin())) {
                right.setVisibility(View.VISIBLE);
            } else {
                right.setVisibility(View.GONE);
            }

            String type = entity.getCasestype();
            // Column 4 of the matching category row holds its color string, which styles the badge
            // as a rounded background and as the text color. With no row or an empty color, the
            // badge keeps its layout styling.
            Cursor c = cr.query(CategoryEntity.CONTENT_URI, null,
                    "categoryid = ?", new String[] { entity.getCasestypeid() }, null);
            if (c.moveToFirst()) {
                String categoryColor = c.getString(4);
                if (!StringUtil.isEmpty(categoryColor)) {
                    typeView.setBackgroundDrawable(IxtaVioUtil
                            .getRoundDrawable(categoryColor));
                    typeView.setTextColor(Color.parseColor(categoryColor));
                }
            }
            c.close();
            typeView.setText(type);

			String status = entity.getStatus();
			// A closed case hides the edit button and shows the close panel. closedat must have at
			// least 10 characters, since only its first 10 are shown.
			if("closed".equals(status)){
				right.setVisibility(View.GONE);
				closeLayout.setVisibility(View.VISIBLE);
				closeDate.setText("此项目已于" + entity.getClosedat().substring(0, 10) + "关闭");
				closeNote.setText("关闭说明：" + entity.getClosenote());
			}else{
				closeLayout.setVisibility(View.GONE);
			}
		} else {
			return;
		}

        // Tag names, taken from column 2, are joined with a trailing comma, then the last
        // character is cut. For example, tags A and B give "A,B," and then "A,B". With no tags,
        // tagView keeps its previous text.
        Cursor tagsDataCursor = getContentResolver().query(
                TagsDataEntity.CONTENT_URI, null, "objid  = ? and objtype = ?",
                new String[] { entity.getCasesid(), "cases" }, null);

        String stagName = "";
        for (tagsDataCursor.moveToFirst(); !tagsDataCursor.isAfterLast(); tagsDataCursor
                .moveToNext()) {
            stagName += tagsDataCursor.getString(2) + ",";
        }
        tagsDataCursor.close();

        if (!StringUtil.isEmpty(stagName)) {
            stagName = stagName.substring(0, stagName.length() - 1);
            tagView.setText(stagName);
        }

        // Both of these read entity, so they must run after it is loaded above.
        loadNoteListData();
        loadCountData();
	}

    private void loadCountData() {
        loadTaskCount();
        loadContactCount();
    }

    /**
     * Counts the tasks whose subject is this case and shows the count under the "计划任务" label.
     * onError is empty, so a failed query leaves the label as it was.
     */
    private void loadTaskCount() {
        Subscriber<Long> subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Long value) {
                task.setText("计划任务\n" + value);
            }
        };

        Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                ContentResolver cr = getContentResolver();
                Cursor taskCursor = cr.query(TaskEntity.CONTENT_URI, null,
                        "subjectid = ? and subjecttype = 'cases' ", new String[] { entity.getCasesid() },
                        "dueat desc");

                long count = taskCursor.getCount();
                taskCursor.close();
                subscriber.onNext(count);
            }
        });

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(subscriber);
    }

    /**
     * Counts the CasePartyEntity rows linked to this casesid and shows the count under the contact
     * title string. Errors are ignored, as in loadTaskCount.
     */
    private void loadContactCount() {
        Subscriber<Long> subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Long value) {
                contact.setText(getString(R.string.contact_company_title) +
                        "\n" + value);
            }
        };

        Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(CasePartyEntity.CONTENT_URI, null,
                        "casesid = ?", new String[] { entity.getCasesid() }, null);

                long count = cursor.getCount();
                cursor.close();
                subscriber.onNext(count);
            }
        });

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(subscriber);
    }

    private void initUI() {
		title = (TextView) findViewById(R.id.header_title);
		
		// Opens CaseEditActivity for this rid. Its result arrives under CASEDETAIL_REQUEST_CODE.
		right = (Button) findViewById(R.id.header_right_btn);
        right.setBackgroundResource(R.drawable.edit_shape);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						CaseEditActivity.class);
				i.putExtra("id", rid);
				startActivityForResult(i, CASEDETAIL_REQUEST_CODE);
			}
		});
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaseDetailActivity.this.finish();
			}
		});
		
		nameView = (TextView) findViewById(R.id.name);
        nameView.getPaint().setFakeBoldText(true);
		backgroundView = (TextView) findViewById(R.id.background);
		createDateView = (TextView) findViewById(R.id.createdate);
		typeView = (TextView) findViewById(R.id.type);

		tagView = (TextView) findViewById(R.id.tags_value);

		// Starts note creation through an ACTION_INSERT intent on the note URI, with this case as
		// subject and an empty face. onActivityResult handles the result under the note request
		// code.
		addRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_INSERT);
                i.setData(NoteEntity.CONTENT_URI);
                i.putExtra("subjectid", entity.getCasesid());
                i.putExtra("subjecttype", "cases");
                i.putExtra("subjectname", entity.getName());
                i.putExtra("subjectface", "");
                startActivityForResult(i, CASEDETAIL_NOTE_REQUESTCODE);
            }
        });

        // Opened without a result, so the task count refreshes only through onResume when the user
        // comes back.
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(CaseDetailActivity.this, SubTaskListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subjectid", entity.getCasesid());
                bundle.putSerializable("subjecttype", "cases");
                bundle.putSerializable("subjectname", entity.getName());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

		// Passes the whole entity along with the origin values, so the party list can navigate
		// with the same context.
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CaseDetailActivity.this, CasePartyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				bundle.putString("fromid", fromid);
				bundle.putString("from", from);
				bundle.putString("rid", rid);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		
		closeDate = (TextView) findViewById(R.id.closeDate);
		closeLayout = (LinearLayout) findViewById(R.id.close_layout);
		closeNote = (TextView) findViewById(R.id.closeNote);
		
		reopenView = (Button) findViewById(R.id.reopen);
		// Reopening changes only the local row, matched by rid, with status "open" and a fresh
		// updatedat. The UI is then switched to the open state directly instead of re-querying,
		// and the change is pushed only if wifiAutoSync finds a suitable network.
		reopenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity.setUpdatedat(DateTimeUtil.format(new Date()));
				entity.setStatus("open");
				getContentResolver().update(
								CaseEntity.CONTENT_URI,
								entity.toContentValues(), 
										"casesid = ? ",
										new String[]{rid});
				closeLayout.setVisibility(View.GONE);
				if (new CaseBusiness(CaseDetailActivity.this).getCaseUpdateAuthority(entity.getOwnerid(),
						UserCache.getInstance(CaseDetailActivity.this).getUserId(),
						UserCache.getInstance(CaseDetailActivity.this).getIsAdmin())) {
					right.setVisibility(View.VISIBLE);
				}
				wifiAutoSync();
			}
		});
	}

    /**
     * Loads the notes whose subject is this case. Focus then goes to the task view, which must be
     * focusable in touch mode for requestFocus to succeed while the user is touching the screen.
     */
    private void loadNoteListData() {
		noteView.loadData(entity.getCasesid(), "cases", entity.getName());

        task.setFocusableInTouchMode(true);
        task.setFocusable(true);
        task.requestFocus();
    }

	/**
	 * Scales x and y separately to exactly 64 by 64, so the aspect ratio is not kept. For example,
	 * a 128 by 32 bitmap gets factors 0.5 and 2.0.
	 */
	private Bitmap scaleImg(Bitmap bm) {
		// size of the original Bitmap
		int width = bm.getWidth();
		int height = bm.getHeight();

		// wanted size
		int newWidth = 64;
		int newHeight = 64;

		// calculate scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create matrix for the manipulation
		Matrix matrix = new Matrix();

		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;

	}

	/**
	 * Rebuilds entity from the first row of mCursor to get the owner id. If onResume has not set
	 * the cursor or found no row, the owner id stays empty. The delete menu is inflated only when CaseBusiness
	 * allows deletion for this user's delete and admin flags, and true is always returned so the
	 * menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        String ownerId = "";

        if (null != mCursor && mCursor.moveToFirst()) {
            entity = new CaseEntity(mCursor);
            ownerId = entity.getOwnerid();
        }

        CaseBusiness caseBusiness = new CaseBusiness(this);
        if (caseBusiness.getCaseDeleteAuthority(ownerId,
                UserCache.getInstance(this).getUserId(),
                UserCache.getInstance(this).getIsDel(),
                UserCache.getInstance(this).getIsAdmin())) {
            getMenuInflater().inflate(R.menu.case_detail_menu, menu);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete_case:
			showDeleteDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * setCancelable(false) means the back key cannot dismiss the dialog. Only "确定" deletes, by
	 * passing rid to DelSyncTask.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
						"所有与此项目直接关联的记录和文件都会被删除掉。与此项目关联的联系人信息不会被删除。此删除操作不可以恢复")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								new DelSyncTask()
										.execute(new String[] { rid });
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes the case off the UI thread and shows the result message in the progress dialog. The
	 * sleep of one second keeps that message visible. The activity then finishes whatever the
	 * result, since the record may no longer exist.
	 */
	private class DelSyncTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(CaseDetailActivity.this, "",
					"删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			String casesid = params[0];

			CaseBusiness cb = new CaseBusiness(CaseDetailActivity.this);
			com.ixtavio.android.async.Result delresult = cb.deleteCase(casesid);
			publishProgress(delresult.getMsg());
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			CaseDetailActivity.this.finish();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
	}
	
	/**
	 * Both flags use checkNetworkInfo2, Wi-Fi only uses checkWifi, and mobile only uses
	 * checkMobile. With neither flag set, no sync runs. For example, with Wi-Fi on and mobile off,
	 * a full sync starts only if checkWifi returns true.
	 */
	private void wifiAutoSync(){
		if(wifiAutoFlag||noWifiAutoFlag){
			boolean networkStateFlag = false;
			if(wifiAutoFlag&&noWifiAutoFlag){
				networkStateFlag = NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
			}else if(wifiAutoFlag&&!noWifiAutoFlag){
				networkStateFlag= NetworkStateUtil.checkWifi(getApplicationContext());
			}else if(!wifiAutoFlag&&noWifiAutoFlag){
				networkStateFlag = NetworkStateUtil.checkMobile(getApplicationContext());
			}
			
			if(networkStateFlag){
				new WifiSyncTask().execute();
			}
		}
	}

	/**
	 * Runs a full CommonSyncAPI sync behind a notification. The notification is created before the
	 * work and marked completed afterwards, whether or not the sync succeeded.
	 */
	private class WifiSyncTask extends
			AsyncTask<Void, Void, com.ixtavio.android.async.Result> {

		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(CaseDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected com.ixtavio.android.async.Result doInBackground(Void... params) {
			CommonSyncAPI common = new CommonSyncAPI(getApplicationContext());
			return common.sync();
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			// Codes "2002" and "2003" show the generic sync error string. Any other failure shows
			// the message from the result.
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode())
						|| "2003".equals(result
								.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			mNotificationHelper.completed();
		}
	}
	
	/**
	 * Syncs cases and then tags, and also actions, tasks and notes when isUpdateName is set. The
	 * first failed result of the case, tag and note syncs decides, so a failed upload is shown.
	 */
	private class WifiSyncTaskForEdit extends AsyncTask<Void, Void, com.ixtavio.android.async.Result> {
		private NotificationHelper mNotificationHelper;
		private CaseDetailActivity activity;
		
		public WifiSyncTaskForEdit(CaseDetailActivity act){
			this.activity = act;
		}
		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(CaseDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected com.ixtavio.android.async.Result  doInBackground(
				Void... params) {
			CaseSyncAPI  service = new CaseSyncAPI(getApplicationContext());
			// The ticket id comes from the same preferences, with null when it has never been
			// stored.
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			com.ixtavio.android.async.Result syncResult = service.syncCase(ticketId);
			
			TagsSyncAPI tagsSyncAPI = new TagsSyncAPI(getApplicationContext());
			com.ixtavio.android.async.Result tagsResult = tagsSyncAPI.syncTags(ticketId);
			if (syncResult.isSuccess()) {
				syncResult = tagsResult;
			}
			if(isUpdateName){
				ActionSyncAPI actionApi = new ActionSyncAPI(getApplicationContext());
				actionApi.syncAction(ticketId);
				TaskSyncAPI taskSyncAPI = new TaskSyncAPI(getApplicationContext());
				taskSyncAPI.syncTask(ticketId);
				NoteSyncAPI noteSyncAPI = new NoteSyncAPI(getApplicationContext());
				com.ixtavio.android.async.Result noteResult = noteSyncAPI.syncNote(ticketId);
				if (syncResult.isSuccess()) {
					syncResult = noteResult;
				}
             }
			return syncResult;
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				// On success the record is synced, so the unsynced label is removed.
				activity.udpateTitle();
			}
			mNotificationHelper.completed();
		}
	}
	
	/**
	 * Resets the title to the plain label without the unsynced suffix.
	 */
	public void udpateTitle(){
		title.setText("项目信息");
	}
	
	/**
	 * Syncs notes, then comments, then actions. Only the action result is checked, and on success
	 * the note list is reloaded to show synced data.
	 */
	private class WifiSyncTaskForNoteEdit extends AsyncTask<Void, Void, com.ixtavio.android.async.Result> {
		private NotificationHelper mNotificationHelper;
		private CaseDetailActivity activity;
		
		public WifiSyncTaskForNoteEdit(CaseDetailActivity act){
			this.activity = act;
		}
		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(CaseDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected com.ixtavio.android.async.Result  doInBackground(
				Void... params) {
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
			String ticketId = pref.getString(Constants.PREF_TICKETID, null);
			
			NoteSyncAPI service = new NoteSyncAPI(getApplicationContext());
			service.syncNote(ticketId);
			CommentSyncAPI comments = new CommentSyncAPI(getApplicationContext());
			comments.syncComment(ticketId);
			
			ActionSyncAPI actionS = new ActionSyncAPI(getApplicationContext());
			return actionS.syncAction(ticketId);
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}else{
                activity.loadNoteListData();
			}
			mNotificationHelper.completed();
		}
	}
	
	/**
	 * Syncs categories, then tasks, then task comments. Success is judged only by the task comment
	 * result.
	 */
	private class WifiSyncTaskForTaskEdit extends AsyncTask<Void, Void, com.ixtavio.android.async.Result> {
		private NotificationHelper mNotificationHelper;
		private CaseDetailActivity activity;
		
		public WifiSyncTaskForTaskEdit(CaseDetailActivity act){
			this.activity = act;
		}
		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(CaseDetailActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected com.ixtavio.android.async.Result  doInBackground(
				Void... params) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(Constants.PREF, 0);
            String ticketId = pref.getString(Constants.PREF_TICKETID, null);

            CategorySyncAPI categoryservice = new CategorySyncAPI(getApplicationContext());
            categoryservice.syncCategory(ticketId);

            TaskSyncAPI service = new TaskSyncAPI(getApplicationContext());
            service.syncTask(ticketId);

            TaskCommentSyncAPI tcs = new TaskCommentSyncAPI(getApplicationContext());
            return tcs.syncTaskComment(ticketId);
		}

		@Override
		protected void onPostExecute(com.ixtavio.android.async.Result result) {
			if (!result.isSuccess()) {
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
					Toast.makeText(getApplicationContext(),
							R.string.common_sync_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			mNotificationHelper.completed();
		}
	}
	
	/**
	 * Each case ignores a result that is not RESULT_OK or has no extras. A sync starts only when
	 * the returned from value matches its screen and networkStateFlag is true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  switch (requestCode) {
          case CASEDETAIL_REQUEST_CODE:
    		  Bundle b;
    	      if (resultCode != RESULT_OK){  
    	        return;  
    	      }  
    	      b = data.getExtras(); //data为B中回传的Intent  

    	      if(b==null) return;
    	      if(b.get("from") != null) {
    	    	  // from is stored on the field so that CasePartyListActivity later receives the
    	    	  // latest origin.
    	    	  from = b.getString("from");
					if(from.equals("caseedit")){
						if(b.get("isUpdateName") != null) {
							isUpdateName = b.getBoolean("isUpdateName");
						} else {
							isUpdateName = false;
						}
						boolean networkStateFlag = false;
						if(b.get("networkStateFlag") != null) {
							networkStateFlag = b.getBoolean("networkStateFlag");
						}
						if(networkStateFlag){
							new WifiSyncTaskForEdit(CaseDetailActivity.this).execute();
						}
					}
    	      }
    	      break;
          case CASEDETAIL_NOTE_REQUESTCODE:
        	  Bundle bn;
  	      if (resultCode != RESULT_OK){  
  	        return;  
  	      }  
	      bn = data.getExtras(); //data为B中回传的Intent  
	      if(bn==null) return;
	      if(bn.get("from")!=null){
	    	  String froms = bn.getString("from");
	    	  // "noteedit" marks a return from note editing. Any other origin does not start a
	    	  // sync.
	    	  if(froms.equals("noteedit")){
	    		  boolean networkStateFlag = false;
	    			 if(bn.get("networkStateFlag") != null) {
	    			    networkStateFlag = bn.getBoolean("networkStateFlag");
	    			  }
	    			 if(networkStateFlag){
	    				 new WifiSyncTaskForNoteEdit(CaseDetailActivity.this).execute();
	    			 }
	    	  }
	      }
    	      break;
          case CASEDETAIL_TASK_REQUESTCODE:
        	  Bundle bt;
    	      if (resultCode != RESULT_OK){  
    	        return;  
    	      }  
  	      bt = data.getExtras(); //data为B中回传的Intent  
  	      if(bt==null) return;
  	      if(bt.get("from")!=null){
  	    	  String froms = bt.getString("from");
  	    	  // "taskedit" marks a return from task editing and starts the task-related sync.
  	    	  if(froms.equals("taskedit")){
  	    		  boolean networkStateFlag = false;
	    			 if(bt.get("networkStateFlag") != null) {
	    			    networkStateFlag = bt.getBoolean("networkStateFlag");
	    			  }
	    			 if(networkStateFlag){
	    				 new WifiSyncTaskForTaskEdit(CaseDetailActivity.this).execute();
	    			 }
  	    	  }
  	      		}
      	      break;
          }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume to track the analytics session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
	
}
