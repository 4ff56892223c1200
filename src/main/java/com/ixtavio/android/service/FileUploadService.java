package com.ixtavio.android.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.ixtavio.android.api.FileSyncAPI;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.SDCardUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 附件上传服务。extras：ticketId、dataId、dataType（note、comment、taskcomment）、attachment
 * （附件JSON数组）。逐个上传未上传的附件（isSuccess不为1），成功的标为1；全部上传后把附件JSON写回
 * 记录并将isUploadSuccess置为"1"。
 */
public class FileUploadService extends IntentService {

	private static final String TAG = "FileUploadService";

	public FileUploadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String ticketId = intent.getStringExtra("ticketId");
		String dataId = intent.getStringExtra("dataId");
		String dataType = intent.getStringExtra("dataType");
		String attachment = intent.getStringExtra("attachment");
		try {
			JSONArray attachmentArray = new JSONArray(attachment);
			boolean allSuccess = true;
			FileSyncAPI api = new FileSyncAPI(this);
			for (int i = 0; i < attachmentArray.length(); i++) {
				JSONObject file = attachmentArray.getJSONObject(i);
				if (file.optInt("isSuccess") == 1) {
					continue;
				}
				String filePath = file.getString("filePath");
				String fileExt = file.getString("fileExt");
				byte[] content = readFile(new File(SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(filePath, fileExt)));
				if (content != null && api.syncFile(ticketId, dataId, dataType, fileExt, file.optString("fileName"), filePath, content).isSuccess()) {
					file.put("isSuccess", 1);
				} else {
					allSuccess = false;
				}
			}

			Uri uri;
			String where;
			if ("note".equals(dataType)) {
				uri = NoteEntity.CONTENT_URI;
				where = "noteid = ?";
			} else if ("comment".equals(dataType)) {
				uri = CommentEntity.CONTENT_URI;
				where = "commentid = ?";
			} else {
				uri = TaskCommentEntity.CONTENT_URI;
				where = "taskcommentid = ?";
			}
			ContentValues values = new ContentValues();
			values.put("attachment", attachmentArray.toString());
			if (allSuccess) {
				values.put("isUploadSuccess", "1");
			}
			getContentResolver().update(uri, values, where, new String[] { dataId });
		} catch (Exception e) {
			LogUtil.d(TAG, "附件上传失败:" + e.getMessage());
		}
	}

	private static byte[] readFile(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
