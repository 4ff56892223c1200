/*
 * Deletes a note attachment as a background job that needs network. The constructor keeps the
 * context and the attachment. When the queue runs the job, onRun asks NoteBusiness to delete the
 * attachment by its object id, path and extension. It then posts a Toast to the main thread,
 * showing either the result's message or a success text.
 */
package com.ixtavio.android.job;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.entity.AttachmentData;

public class DelAttachmentData extends Job {

	public static final int PRIORITY = 500;
	AttachmentData attachmentData;
	private Context context;

	public DelAttachmentData(Context context, AttachmentData data) {
		super(new Params(PRIORITY).requireNetwork());
		attachmentData = data;
		this.context = context;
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
		
		NoteBusiness nb = new NoteBusiness(context);
		// The call runs synchronously on the job thread. The result is final so that the Runnable
		// below can read it.
		final Result result =  nb.deleteNoteAttachment(attachmentData.objectId, attachmentData.filePath, attachmentData.fileExt, true, "1");
		// Toasts need a thread with a Looper, so the message is shown through the main looper
		// rather than from the job thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!result.isSuccess()) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false drops the job after any throwable instead of retrying it.
		return false;
	}

}
