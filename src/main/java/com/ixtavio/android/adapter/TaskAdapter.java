package com.ixtavio.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.util.StringUtil;

/**
 * 任务列表（TaskListActivity）的适配器：一行一个任务，画法同 DetailTaskAdapter
 * （record_plan_list_item：完成勾选、内容、分类、到期类型、回复数）。
 * 按 tasks 表的列序读（null projection）。
 */
public class TaskAdapter extends SimpleCursorAdapter {

	/**
	 * 勾选“完成”时回调列表，由列表完成任务并刷新。
	 */
	public interface FinishListener {
		void onFinish(String taskid);
	}

	private Context context;
	private FinishListener finishListener;

	public TaskAdapter(Context context, Cursor c, FinishListener finishListener) {
		super(context, R.layout.record_plan_list_item, c, new String[] { "body" }, new int[] { R.id.name });
		this.context = context;
		this.finishListener = finishListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.record_plan_list_item, parent, false);
			holder = new TaskViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.typeView = (TextView) convertView.findViewById(R.id.type);
			holder.typeBackground = holder.typeView.getBackground();
			holder.typeTextColors = holder.typeView.getTextColors();
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.replyImg = (ImageView) convertView.findViewById(R.id.reply_img);
			holder.replyCount = (TextView) convertView.findViewById(R.id.reply_count);
			holder.done = (CheckBox) convertView.findViewById(R.id.done);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		Cursor item = (Cursor) getItem(position);
		holder.body = item.getString(1);
		String typeId = item.getString(5);
		String type = item.getString(6);
		String dueat = item.getString(8);
		holder.ownerId = item.getString(9);
		String ownerName = item.getString(10);
		String status = item.getString(11);
		holder.createUserId = item.getString(14);
		holder.taskid = item.getString(18);
		int commentCount = item.getInt(19);
		String issync = item.getString(21);

		holder.nameView.setText(holder.body);

		if (TextUtils.isEmpty(type) || "无".equals(type)) {
			holder.typeView.setVisibility(View.GONE);
		} else {
			holder.typeView.setVisibility(View.VISIBLE);
			holder.typeView.setText(type);
			Cursor c = context.getContentResolver().query(CategoryEntity.CONTENT_URI, null,
					"categoryid = ?", new String[] { String.valueOf(typeId) }, null);
			if (c.moveToFirst() && !StringUtil.isEmpty(c.getString(4))) {
				try {
					holder.typeView.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(c.getString(4)));
					holder.typeView.setTextColor(Color.parseColor(c.getString(4)));
				} catch (Exception e) {
				}
			} else {
				// 无分类颜色时恢复布局原样，免得复用的行留着上一行的颜色
				holder.typeView.setBackgroundDrawable(holder.typeBackground);
				holder.typeView.setTextColor(holder.typeTextColors);
			}
			c.close();
		}

		// 到期类型（已过期、今天、明天……已完成），再加到期时间和负责人
		TaskBusiness taskBusiness = new TaskBusiness(context);
		String display = taskBusiness.getDueatType(holder.taskid);
		if (!TextUtils.isEmpty(dueat)) {
			display += " " + DateTimeUtil.getDateString(dueat, "yyyy-MM-dd HH:mm");
		}
		if (!TextUtils.isEmpty(ownerName)) {
			display += " " + ownerName;
		}
		if (!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")) {
			display += " " + context.getString(R.string.common_issync_label);
		}
		holder.dateView.setText(display);

		// 只有未完成且有完成权限的任务显示勾选框
		holder.done.setOnCheckedChangeListener(null);
		holder.done.setChecked(false);
		if ("unfinish".equals(status)
				&& taskBusiness.getTaskFinishAuthority(holder.ownerId, holder.createUserId,
						UserCache.getInstance(context).getUserId(),
						UserCache.getInstance(context).getIsAdmin())) {
			holder.done.setVisibility(View.VISIBLE);
			final String taskid = holder.taskid;
			holder.done.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked && finishListener != null) {
						finishListener.onFinish(taskid);
					}
				}
			});
		} else {
			holder.done.setVisibility(View.GONE);
		}

		if (commentCount > 0) {
			holder.replyImg.setVisibility(View.VISIBLE);
			holder.replyCount.setVisibility(View.VISIBLE);
			holder.replyCount.setText("" + commentCount);
		} else {
			holder.replyImg.setVisibility(View.GONE);
			holder.replyCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class TaskViewHolder {
		TextView nameView;
		TextView typeView;
		Drawable typeBackground;
		ColorStateList typeTextColors;
		TextView dateView;
		ImageView replyImg;
		TextView replyCount;
		CheckBox done;
		public String taskid;
		public String body;
		public String ownerId;
		public String createUserId;
	}
}
