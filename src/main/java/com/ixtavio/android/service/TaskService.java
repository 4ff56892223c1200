package com.ixtavio.android.service;

import com.ixtavio.android.application.IxtavioApplication;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.job.DownLoadPictureJob;

/**
 * 把后台任务交给应用的任务队列（IxtavioApplication.getJobManager()）。
 */
public class TaskService {

	private static TaskService instance;

	public static synchronized TaskService getInstance() {
		if (instance == null) {
			instance = new TaskService();
		}
		return instance;
	}

	/**
	 * 下载本地还没有的图片附件
	 */
	public void postDownLoadPicture(AttachmentData data) {
		IxtavioApplication.mApplication.getJobManager().addJobInBackground(new DownLoadPictureJob(data));
	}
}
