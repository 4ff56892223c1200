package com.ixtavio.android.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that shows a progress dialog while it runs; subclasses set its message after
 * super.onPreExecute().
 */
public abstract class BaseAsyncTask<Params, Progress, Res> extends AsyncTask<Params, Progress, Res> {

	protected Context ctx;
	protected ProgressDialog progressDialog;

	public BaseAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Res result) {
		dismissDialog();
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	// the activity may already be finishing
	private void dismissDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
