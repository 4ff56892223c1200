package com.ixtavio.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixtavio.android.api.FileViewSyncAPI;
import com.ixtavio.android.application.IxtavioApplication;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.AttachmentData;

/**
 * Downloads an attachment, writes it under the attachment directory, then opens it; setContext
 * must be called before execute.
 */
public class ViewFileAsyncTask extends AsyncTask<Object, Void, Result> {

	private Context context;
	private ProgressDialog pDialog;
	private byte[] fileBytes;
	private AttachmentData attachmentData;

	public ViewFileAsyncTask setContext(Context context) {
		this.context = context;
		return this;
	}

	@Override
	protected void onPreExecute() {
		// 显示对话框
		pDialog = ProgressDialog.show(context, "", "文件下载中...", true, true);
	}

	@Override
	protected Result doInBackground(Object... params) {
		// params[0] must be an AttachmentData; the field is kept for onPostExecute.
		attachmentData = (AttachmentData) params[0];

		SharedPreferences sp = context.getSharedPreferences(Constants.PREF, 0);
		// The ticket id is null if none has been stored.
		String ticketId = sp.getString(Constants.PREF_TICKETID, null);

		FileViewSyncAPI service = new FileViewSyncAPI(
				IxtavioApplication.mApplication);
		this.fileBytes = service.fileView(ticketId, attachmentData.objectId,
				"note", attachmentData.filePath);
		FileUtil.writeToBytes(
				fileBytes,
				SDCardUtil.getAttachmentDir(),
				FileUtil.getFilePath(attachmentData.filePath,
						attachmentData.fileExt));

		// An empty Result is always returned; onPostExecute does not check it and opens the file
		// either way.
		Result entity = new Result();
		return entity;
	}

	@Override
	protected void onPostExecute(Result result) {
		// Runs on the UI thread, so the dialog shown in onPreExecute is closed here.
		pDialog.dismiss();
		AppUtil.openAttachmentInSDCard(context, attachmentData.filePath,
				attachmentData.fileExt);
	}
}
