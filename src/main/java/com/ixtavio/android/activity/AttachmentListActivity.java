/*
 * Lists the attachments handed over in the "selectFiles" extra, opens one on a tap, and deletes
 * one from a long-press menu. Attachments flagged as added on an edit page are opened from the
 * SD-card attachment directory; if missing there, ViewFileAsyncTask downloads them, writes them to
 * that directory and then opens them. Other attachments are opened from their own file or content
 * URI. Deleting edits the adapter's list and hands it back through a static selectFileList on the
 * note, comment or task-comment edit screen chosen by "from".
 */
package com.ixtavio.android.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.AttachmentAdapter;
import com.ixtavio.android.api.FileViewSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.util.AppUtil;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;

/**
 * 查看当前附件
 * 
 */
public class AttachmentListActivity extends ListActivity {

	private ArrayList<AttachmentEntity> fileList;

	private String from;// 附件来源: note, comment, taskcomment
	private String rid;// 附件所属记录的id
	private ListView listView;
	private static final int LONG_MENU_DELETE = 1;// 删除当前附件
	/**
	 * Read only by the download task to get the ticket id. It is assigned at the end of onCreate,
	 * before any tap can start that task.
	 */
	private SharedPreferences sharedPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_list);

		initUI();

		Bundle bundle = getIntent().getExtras();
		this.fileList = bundle.getParcelableArrayList("selectFiles");
		from = bundle.getString("from");
		rid = bundle.getString("id");

		doList();
		
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("附件");
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setVisibility(View.INVISIBLE);

		listView = getListView();
	}

	private void doList() {

		// The list view's context-menu listener and item-click listener are attached in this same
		// method.
		AttachmentAdapter adapter = new AttachmentAdapter(this, this.fileList);

		listView.setAdapter(adapter);

		// The menu has a single entry, whose id LONG_MENU_DELETE is handled in
		// onContextItemSelected.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("附件功能");
				menu.add(0, LONG_MENU_DELETE, 0, "删除");
			}
		});

		/** 点击打开附件 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AttachmentEntity entity = (AttachmentEntity) listView.getAdapter().getItem(position);

				// 是否是编辑页面添加的附件
				if ("1".equals(entity.getIsFromEdit())) {
					// 判断附件是否存在于SD卡
					boolean isExist = FileUtil.isFileExist(SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(entity.getFileId(), entity.getFileExt()));
					// 是否存在于SD卡
					if (isExist) {
						// The file name on the card is built from the file id and extension, the
						// same name the download task writes to.
						openAttachmentInSDCard(entity.getFileId(), entity.getFileExt());
					}

					// 不存在于SD卡,从网络下载
					else {
						if (NetworkStateUtil.checkNetworkInfo(getApplicationContext())) {
							if (SDCardUtil.isHasSdcard()) {
								// The parameters are the record id, the file id, an empty string
								// and the extension; the task reads indices 0, 1 and 3.
								new ViewFileAsyncTask().execute(rid, entity.getFileId(), "", entity.getFileExt());
							} else {
								Toast.makeText(AttachmentListActivity.this, "SDCard不存在,无法下载文件", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					Uri fileUri = Uri.parse(entity.getFileUri());
					String scheme = fileUri.getScheme();
					// A "file" scheme is opened by the URI itself, using the extension of its last segment.
					if (scheme.equals("file")) {
						String fileAbsPath = fileUri.getLastPathSegment();
						String fileExt = FileUtil.getFileExtension(fileAbsPath);
						Intent intent = IntentUtil.openFileIntent(fileUri, fileExt);
						startActivity(intent);
					} else if (scheme.equals("content")) {
						// For a camera photo, the real path string from getRealPathFromURI is
						// opened. For any other content URI, the URI itself is opened. In both
						// cases the extension comes from getImageFilePath.
						if ("camera".equalsIgnoreCase(entity.getPhotoSource())) {
							String fileAbsPath = IntentUtil.getImageFilePath(fileUri, getApplicationContext());
							String fileExt = FileUtil.getFileExtension(fileAbsPath);
							String fileName = IntentUtil.getRealPathFromURI(fileUri,getApplicationContext());
							Intent intent = IntentUtil.openFileIntent(fileName, fileExt);
							startActivity(intent);
						} else {
							String fileAbsPath = IntentUtil.getImageFilePath(fileUri, getApplicationContext());
							String fileExt = FileUtil.getFileExtension(fileAbsPath);
							Intent intent = IntentUtil.openFileIntent(fileUri, fileExt);
							startActivity(intent);
						}
					}

				}

			}

		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's position comes from the adapter context-menu info that the list
		// view attaches to the item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int position = info.position;

		switch (item.getItemId()) {

		case LONG_MENU_DELETE: {
			deleteItem(position);
			break;
		}
		default: {
		}
		}

		return super.onContextItemSelected(item);
	}

	private void deleteItem(int position) {
		AttachmentAdapter adapter = (AttachmentAdapter) listView.getAdapter();
		// Working on the adapter's own list means a removal shows up after notifyDataSetChanged,
		// with no new adapter needed.
		ArrayList<AttachmentEntity> list = adapter.list;

		AttachmentEntity entity = (AttachmentEntity) adapter.getItem(position);
		if ("note".equals(from)) {
			// 判断是否有附件id
			if (!StringUtil.isEmpty(entity.getFileId())) {
				NoteBusiness noteBusiness = new NoteBusiness(getApplicationContext());
				Result result = noteBusiness.deleteNoteAttachment(rid, entity.getFileId(), entity.getFileExt(), true, entity.getIsSuccess());
				if (!result.isSuccess()) {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					list.remove(entity);
					adapter.notifyDataSetChanged();
					// Handing back the shortened list lets the note edit screen show the reduced
					// set when the user returns.
					NoteEditActivity.selectFileList = list;
				}

			} else {
				list.remove(entity);
				adapter.notifyDataSetChanged();
				NoteEditActivity.selectFileList = list;

			}

		} else if ("comment".equals(from)) {
			// Comment and task-comment attachments are only dropped locally. Any other "from"
			// value leaves the list unchanged.
			list.remove(entity);
			adapter.notifyDataSetChanged();
			CommentEditActivity.selectFileList = list;
		} else if ("taskcomment".equals(from)) {
			list.remove(entity);
			adapter.notifyDataSetChanged();
			TaskCommentEditActivity.selectFileList = list;

		}
	}

	private void openAttachmentInSDCard(String filePath, String fileExt) {
		AppUtil.openAttachmentInSDCard(this, filePath, fileExt);
	}

	// 下载文件异步类
	private class ViewFileAsyncTask extends AsyncTask<String, Void, Result> {
		private String commentId;
		private String filePath;
		private String fileExt;
		private byte[] fileBytes;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog that the user may cancel.
			pDialog = ProgressDialog.show(AttachmentListActivity.this, "", "文件下载中...", true, true);

		}

		@Override
		protected Result doInBackground(String... params) {

			commentId = params[0];
			filePath = params[1];
			fileExt = params[3];
			// Null when no ticket id has been stored.
			String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			FileViewSyncAPI fileViewSyncAPI = new FileViewSyncAPI(getApplicationContext());
			fileBytes = fileViewSyncAPI.fileView(ticketId, commentId, "note", filePath);
			
			// Only a non-empty download is written, under the same name that the SD-card check
			// looks for.
			if (fileBytes != null && fileBytes.length > 0) {
				FileUtil.writeToBytes(fileBytes, SDCardUtil.getAttachmentDir(),FileUtil.getFilePath(filePath, fileExt));
			}

			// The returned Result carries nothing; onPostExecute judges success by fileBytes
			// alone.
			Result result = new Result();
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed before the outcome is checked, so it closes on both success
			// and failure.
			pDialog.dismiss();
			
			if (fileBytes == null || fileBytes.length == 0) {
				Toast.makeText(AttachmentListActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 根据附件扩展类型，打开相应的程序
			openAttachmentInSDCard(filePath,fileExt); 
		}
	}
	
	/***
	 * 友盟 统计相关
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session statistics need this call paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
