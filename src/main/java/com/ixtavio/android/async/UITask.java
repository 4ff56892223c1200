/*
 * Base for background tasks that end with a Result: after the work, a long toast shows the result
 * message, with a failure prefix when it did not succeed.
 */
package com.ixtavio.android.async;

import android.content.Context;
import android.widget.Toast;

public abstract class UITask extends BaseAsyncTask<Void, Integer, Result>{
	
	public UITask(Context ctx){
		super(ctx);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onPostExecute(Result result) {
		String msg;
		if(result.isSuccess()){
			msg = result.getMsg();
		}else{
			msg = "操作失败：" + result.getMsg();
		}
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        toast.show();
        // Called after the toast so the base class's own post-execute handling still runs.
        super.onPostExecute(result);
	}

}
