/*
 * Lists tasks in rows showing the body, the owner, a due time and a reply count. setDataList
 * copies the tasks into the adapter's own list and refreshes. getView recycles rows, bindData
 * writes one task into the holder, and a row tap builds an ACTION_VIEW intent for that task's
 * detail screen.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我相关 任务的 的适配器
 * 
 */
public class RelatedMeTaskAdapter extends BaseAdapter {
	private List<TaskEntity> mDataList = new ArrayList<TaskEntity>();
	private Context context;
	private LayoutInflater inflater;
	
	public RelatedMeTaskAdapter(Context context){
		this.context = context;
	}
	/**
	 * The list is copied, so the caller's later edits are not seen. Passing null clears the old
	 * data and then throws.
	 */
	public void setDataList(List<TaskEntity> list){
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.atme_task_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final TaskEntity taskEntity = mDataList.get(position);
		bindData(holder, taskEntity);
		// A new listener is set on each bind and captures this position's task, so recycled rows
		// open the task they now show.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoTaskDetail(taskEntity);
			}
		});
		return convertView;
	}
	/**
	 * 绑定数据
	 * @param holder
	 * @param taskEntity
	 */
	private void bindData(ViewHolder holder, TaskEntity taskEntity){
		String dueat = taskEntity.getDueat();
		String issync = taskEntity.getIssync();
		String display = "";
		// A due time in the current year shows as MM-dd HH:mm and one in any other year as
		// yyyy-MM-dd HH:mm. An empty due time leaves the text blank.
		if (!TextUtils.isEmpty(dueat)) {
			String currentYear = DateTimeUtil.getCurrentYear();
			String year = DateTimeUtil.getDateString(dueat,
					"yyyy");
			if (currentYear.equals(year)) {
				display = DateTimeUtil.getDateString(dueat,
						"MM-dd HH:mm");
			} else {
				display = DateTimeUtil.getDateString(dueat,
						"yyyy-MM-dd HH:mm");
			}
		}
		holder.taskContent.setText(taskEntity.getBody());
		String owner = taskEntity.getOwnername();
		holder.taskPerson.setText(owner);
		int commentCount = taskEntity.getCommentcount();
		// A sync flag of 0, in any case, appends a space plus the common_issync_label string. With
		// no due time, the text is that space and label alone.
		if(!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")){
			display += " " + context.getString(R.string.common_issync_label);
		}
		holder.taskDate.setText(display);

		// Reply views are hidden for tasks with no comments, so a recycled row does not keep
		// the previous task's count.
		if (commentCount > 0) {
			holder.replyImg.setVisibility(View.VISIBLE);
			holder.replyCount.setVisibility(View.VISIBLE);
			holder.replyCount.setText("" + commentCount);
		} else {
			holder.replyImg.setVisibility(View.GONE);
			holder.replyCount.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 跳转到任务详情界面
	 * 
	 * @param taskEntity
	 */
	private void gotoTaskDetail(TaskEntity taskEntity) {

		// ACTION_VIEW together with the plans item MIME type selects the task detail screen. The
		// extras hold the task id and the subject's id, type and name, and from names this list as
		// the source.
		Uri uri = NoteEntity.CONTENT_URI;
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(uri);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
		i.putExtra("id", taskEntity.getTaskid());
		i.putExtra("subjectid", taskEntity.getSubjectid());
		i.putExtra("subjecttype", taskEntity.getSubjectType());
		i.putExtra("subjectname", taskEntity.getSubjectName());
		i.putExtra("from", "work_mate_detail");
		context.startActivity(i);
	}
	
	static class ViewHolder {

		@InjectView(R.id.record_star)
		ImageView recordStar;
		@InjectView(R.id.reply_count)
		TextView replyCount;
		@InjectView(R.id.reply_img)
		ImageView replyImg;
		@InjectView(R.id.task_date)
		TextView taskDate;
		@InjectView(R.id.right_arrow)
		ImageView rightArrow;
		@InjectView(R.id.task_person)
		TextView taskPerson;
		@InjectView(R.id.task_content)
		TextView taskContent;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
