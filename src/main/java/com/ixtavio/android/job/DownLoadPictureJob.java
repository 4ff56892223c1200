/*
 * Downloads a note attachment into the SD-card attachment directory and announces it on EventBus.
 * onRun skips the work when the file is already on disk, the network is down or no SD card is
 * present. Otherwise it fetches the bytes using the ticket id saved in shared preferences, writes
 * them, sets localPath and posts the same AttachmentData object. Each early return ends the job
 * normally, so none of them is retried.
 */
package com.ixtavio.android.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import de.greenrobot.event.EventBus;
import com.ixtavio.android.api.FileViewSyncAPI;
import com.ixtavio.android.application.IxtavioApplication;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;

public class DownLoadPictureJob extends Job {

	public static final int PRIORITY = 500;
	AttachmentData attachmentData;

	public DownLoadPictureJob(AttachmentData data) {
		super(new Params(PRIORITY).requireNetwork());
		attachmentData = data;
	}

	@Override
	protected int getCurrentRunCount() {
		return super.getCurrentRunCount();
	}

	@Override
	protected int getRetryLimit() {
		return super.getRetryLimit();
	}

	@Override
	public boolean isCancelled() {
		return super.isCancelled();
	}

	@Override
	public void assertNotCancelled() {
		super.assertNotCancelled();
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		// Checking the file first avoids a network call for pictures already stored. The name is
		// built from filePath and fileExt, the same way as for the write below.
		boolean isExist = FileUtil.isFileExist(SDCardUtil.getAttachmentDir(),
				FileUtil.getFilePath(attachmentData.filePath, attachmentData.fileExt));
		if (isExist) {
			return;
		}

		// 无网络
		if (!NetworkStateUtil.checkNetworkInfo(IxtavioApplication.mApplication)) {
			return;
		}

		// 没有SD卡
		if (!SDCardUtil.isHasSdcard()) {
			return;
		}
		
		String commentId = attachmentData.objectId;
		String filePath = attachmentData.filePath;
		String fileExt = attachmentData.fileExt;
		SharedPreferences pref = IxtavioApplication.mApplication.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		// The ticket is null when none has been saved, and it is passed to fileView unchanged.
		String ticket = pref.getString(Constants.PREF_TICKETID, null);
		byte[] b = new FileViewSyncAPI(IxtavioApplication.mApplication).fileView(ticket, commentId, "note", filePath);
		// A failed download writes nothing, so no empty file stops a later download.
		if (b == null || b.length == 0) {
			return;
		}
		FileUtil.writeToBytes(b, SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(filePath, fileExt));
		// localPath is set before posting, so subscribers receive an object that already points at
		// the written file.
		attachmentData.localPath = FileUtil.getRealFilePath(attachmentData.filePath, attachmentData.fileExt);
		EventBus.getDefault().post(attachmentData);
		Log.d("DownLoadPictureJob", "downloadpicture success");

	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Any throwable from onRun, such as a failed write, drops the job without another attempt.
		return false;
	}

}
