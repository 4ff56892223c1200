/*
 * Fills the rows of a task list with each task's body, category label, due text and reply count,
 * plus either a completion checkbox or a delete button, chosen by the task's status and the
 * current user's rights. getView recycles rows through ViewHolder, which records how the reused
 * views looked in the layout so that a row can be put back after showing a task in another state.
 * Ticking the checkbox completes the task through TaskBusiness. The delete button opens a
 * confirmation dialog, and confirming starts DelSyncTaskForTask to delete the task off the UI
 * thread.
 */
package com.ixtavio.android.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.contact.DetailTask;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表适配器
 * 
 */
public class DetailTaskAdapter extends BaseAdapter {

	private List<DetailTask> myList = new ArrayList<DetailTask>();
	private LayoutInflater lf;
	private Context context;

	public DetailTaskAdapter(Context context) {
		this.context = context;
		this.lf = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows with the given list's elements and does not keep the list reference, so
	 * dataList must not be null. This method does not itself call notifyDataSetChanged.
	 */
	public void setDataList(List<DetailTask> dataList) {
		this.myList.clear();
		this.myList.addAll(dataList);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever setDataList reorders the data.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; a recycled one already
		// carries its holder in its tag.
		if (convertView == null) {
			convertView = lf.inflate(R.layout.record_plan_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DetailTask detailTask = myList.get(position);
		holder.name.setText(detailTask.body);
		holder.type.setText(detailTask.taskType);
		// With a category colour such as "#FF8800", the label gets a round background and orange
		// text; Color.parseColor throws on a malformed string. Otherwise the layout's own
		// background and colours saved in ViewHolder are restored, since a recycled row may still
		// carry another task's colour.
		if (!TextUtils.isEmpty(detailTask.categoryColor)) {
			holder.type.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(detailTask.categoryColor));
			holder.type.setTextColor(Color.parseColor(detailTask.categoryColor));
		} else {
			holder.type.setBackgroundDrawable(holder.typeBackground);
			holder.type.setTextColor(holder.typeTextColors);
		}
		// The label is hidden entirely when the task has no type text.
		holder.type.setVisibility(TextUtils.isEmpty(detailTask.taskType) ? View.GONE : View.VISIBLE);
		TaskBusiness taskBusiness = new TaskBusiness(context);
		String dueatType = taskBusiness.getDueatType(detailTask.taskid);
		// A task whose issync is "0" (case ignored) gets a space and the not-synced label appended
		// to its due text.
		if (!StringUtil.isEmpty(detailTask.issync)
				&& detailTask.issync.equalsIgnoreCase("0")) {
			dueatType += " "
					+ context.getString(R.string.common_issync_label);
		}
		holder.date.setText(dueatType);

		// The checkbox is shown only when the current user may finish this task, based on owner,
		// creator, the cached user id and the admin flag.
		if (taskBusiness
				.getTaskFinishAuthority(
						detailTask.ownerId,
						detailTask.createUserId,
						UserCache.getInstance(context).getUserId(),
						UserCache.getInstance(context).getIsAdmin())) {
			holder.done.setVisibility(View.VISIBLE);
		} else {
			holder.done.setVisibility(View.GONE);
		}

		// For an unfinished task the arrow gets back its layout defaults (no listener, plus its
		// original clickability, image and visibility), undoing a delete button left on this
		// recycled row by a finished task.
		if ("unfinish".equals(detailTask.status)) {
			holder.rightArrow.setOnClickListener(null);
			holder.rightArrow.setClickable(holder.arrowClickable);
			holder.rightArrow.setImageDrawable(holder.arrowDrawable);
			holder.rightArrow.setVisibility(holder.arrowVisibility);
			// The old listener is detached before unchecking, so resetting a recycled checkbox
			// never reaches a listener bound to an earlier task.
			holder.done.setOnCheckedChangeListener(null);
			holder.done.setChecked(false);
			holder.done
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only checking completes the task; unchecking does nothing.
							if (isChecked) {
								TaskBusiness taskBusiness = new TaskBusiness(
										context);
								taskBusiness.completeTask(detailTask.rid);
							}

						}
					});

		} else {
			// Any status other than "unfinish" hides the checkbox and turns the arrow into a
			// delete icon. The icon is visible only when getTaskDeleteAuthority allows it, judged
			// from the owner, the creator, the cached user and that user's delete and admin flags.
			holder.done.setVisibility(View.GONE);
			TaskBusiness tb = new TaskBusiness(context);
			if (tb.getTaskDeleteAuthority(
					detailTask.ownerId,
					detailTask.createUserId,
					UserCache.getInstance(context).getUserId(),
					UserCache.getInstance(context).getIsDel(),
					UserCache.getInstance(context).getIsAdmin())) {
				holder.rightArrow.setVisibility(View.VISIBLE);
			} else {
				holder.rightArrow.setVisibility(View.GONE);
			}
			holder.rightArrow.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.delete));
			holder.rightArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDeleteDialog(detailTask.rid);
				}
			});
		}

		// 有回复时显示回复数
		if (detailTask.commentCount > 0) {
			holder.replyImg.setVisibility(View.VISIBLE);
			holder.replyCount.setVisibility(View.VISIBLE);
			holder.replyCount.setText("" + detailTask.commentCount);
		} else {
			// A count of zero or less restores the visibility the reply views had in the layout.
			holder.replyImg.setVisibility(holder.replyImgVisibility);
			holder.replyCount.setVisibility(holder.replyCountVisibility);
		}

		return convertView;
	}

	/**
	 * Deletes one task on a background thread while a cancelable progress dialog is shown; execute
	 * must receive the task id as its only parameter.
	 */
	private class DelSyncTaskForTask extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(context, "", "删除中请稍等...", true, true);

		}

		@Override
		protected String doInBackground(String... params) {
			String taskid = params[0];
			TaskBusiness tb = new TaskBusiness(context);
			Result delresult = tb.deleteTask(taskid);
			// The result message replaces the dialog text, and the one-second sleep keeps it on
			// screen before onPostExecute dismisses the dialog.
			publishProgress(delresult.getMsg());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}
	}

	/**
	 * Shows a dialog that cannot be dismissed with the back key; only the confirm button starts
	 * the deletion, and cancel just closes it.
	 */
	private void showDeleteDialog(final String taskid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认要删除此任务吗?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								new DelSyncTaskForTask().execute(taskid);
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Holds the injected row views together with the state each had when first inflated, so that
	 * getView can restore that state on reuse.
	 */
	class ViewHolder {
		@InjectView(R.id.right_arrow)
		ImageView rightArrow;
		@InjectView(R.id.date)
		TextView date;
		@InjectView(R.id.reply_count)
		TextView replyCount;
		@InjectView(R.id.reply_img)
		ImageView replyImg;
		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.done)
		CheckBox done;
		@InjectView(R.id.type)
		TextView type;

		ColorStateList typeTextColors;
		Drawable typeBackground;
		Drawable arrowDrawable;
		int arrowVisibility;
		boolean arrowClickable;
		int replyImgVisibility;
		int replyCountVisibility;

		/**
		 * The defaults are read right after injection, before getView changes anything, so they
		 * reflect the layout file.
		 */
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
			typeTextColors = type.getTextColors();
			typeBackground = type.getBackground();
			arrowDrawable = rightArrow.getDrawable();
			arrowVisibility = rightArrow.getVisibility();
			arrowClickable = rightArrow.isClickable();
			replyImgVisibility = replyImg.getVisibility();
			replyCountVisibility = replyCount.getVisibility();
		}
	}
}
