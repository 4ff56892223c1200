package com.ixtavio.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.StringUtil;

/**
 * 最新动态一行（activity 表，查询不带 projection）：类型图标、对象、内容、记录人、时间、回复数、未同步标记。
 */
public class ActionAdapter extends CursorAdapter {

	public ActionAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.action_list_item, parent, false);
		ActionViewHolder holder = new ActionViewHolder();
		holder.typeIcon = (ImageView) view.findViewById(R.id.type_icon);
		holder.subject = (TextView) view.findViewById(R.id.action_subject);
		holder.type = (TextView) view.findViewById(R.id.action_type);
		holder.content = (TextView) view.findViewById(R.id.action_content);
		holder.person = (TextView) view.findViewById(R.id.action_person);
		holder.date = (TextView) view.findViewById(R.id.action_date);
		holder.replyCount = (TextView) view.findViewById(R.id.reply_count);
		holder.sync = (ImageView) view.findViewById(R.id.sync);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ActionViewHolder holder = (ActionViewHolder) view.getTag();
		ActionEntity action = new ActionEntity(cursor);
		String type = action.getActivitytype();
		String label;
		int icon;
		if ("deal".equals(type)) {
			label = "销售机会" + dealState(action.getActivitystatus());
			icon = R.drawable.action_type_deal;
		} else if ("task".equals(type)) {
			label = "完成任务";
			icon = R.drawable.action_type_plan;
		} else if ("comment".equals(type)) {
			label = "回复";
			icon = R.drawable.action_type_comment;
		} else {
			label = "记录";
			icon = R.drawable.action_type_note;
		}
		holder.typeIcon.setImageResource(icon);
		holder.type.setText(label);
		holder.subject.setText(action.getSubjectname());
		holder.content.setText(action.getActivitycontent());
		holder.person.setText("记录人：" + action.getOwnername());
		holder.date.setText(DateTimeUtil.friendly_datetime(action.getActivitydate()));
		if ("note".equals(type) && action.getCommentcount() > 0) {
			holder.replyCount.setVisibility(View.VISIBLE);
			holder.replyCount.setText("回复 " + action.getCommentcount());
		} else {
			holder.replyCount.setVisibility(View.GONE);
		}
		// issync 为 "0" 的动态还没有同步到服务器
		if ("0".equals(action.getIssync())) {
			holder.sync.setVisibility(View.VISIBLE);
		} else {
			holder.sync.setVisibility(View.GONE);
		}
		holder.ownerId = action.getOwnerid();
		holder.title = StringUtil.isEmpty(action.getSubjectname()) ? label : action.getSubjectname();
	}

	private static String dealState(String status) {
		if ("create".equals(status)) {
			return "（新建）";
		} else if ("pending".equals(status)) {
			return "（跟进中）";
		} else if ("won".equals(status)) {
			return "（成单）";
		} else if ("lost".equals(status)) {
			return "（丢单）";
		}
		return "";
	}

	public static class ActionViewHolder {
		ImageView typeIcon;
		TextView subject;
		TextView type;
		TextView content;
		TextView person;
		TextView date;
		TextView replyCount;
		ImageView sync;
		public String ownerId;
		public String title;
	}
}
