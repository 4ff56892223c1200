package com.ixtavio.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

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
		if (fileBytes == null || fileBytes.length == 0) {
			return null;
		}
		if (SDCardUtil.isHasSdcard()) {
			FileUtil.writeToBytes(
					fileBytes,
					SDCardUtil.getAttachmentDir(),
					FileUtil.getFilePath(attachmentData.filePath,
							attachmentData.fileExt));
		}

		// An empty Result is returned once the file is downloaded; null is returned otherwise and
		// onPostExecute then reports the failure instead of opening the file. Without an SD card
		// nothing is written, and opening reports the missing card.
		return new Result();
	}

	@Override
	protected void onPostExecute(Result result) {
		// Runs on the UI thread, so the dialog shown in onPreExecute is closed here.
		pDialog.dismiss();
		if (result == null) {
			Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		AppUtil.openAttachmentInSDCard(context, attachmentData.filePath,
				attachmentData.fileExt);
	}
}
