/*
 * Lists follow-up notes in rows showing the body, the owner, a due time, a reply count and an
 * optional place mark. setDataList copies the given list into the adapter's own list and
 * refreshes. getView recycles rows, then bindData writes the note into the holder, and a click
 * listener opens the note's detail screen through an ACTION_VIEW intent.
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
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我相关 跟进记录的适配器
 * 
 */
public class RelatedMeNoteAdapter extends BaseAdapter {
	private List<NoteEntity> mDataList = new ArrayList<NoteEntity>();
	private Context context;
	private LayoutInflater inflater;
	
	public RelatedMeNoteAdapter(Context context){
		this.context = context;
		
	}
	/**
	 * Copies the elements, so later changes to the caller's list do not reach the adapter. A null
	 * list throws from addAll after the old data is already cleared.
	 */
	public void setDataList(List<NoteEntity> list){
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
					R.layout.atme_note_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final NoteEntity noteEntity = mDataList.get(position);
		bindData(holder, noteEntity);
		// The listener is replaced on every bind and captures this position's note, so a recycled
		// row opens the note it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoNoteDetail(noteEntity);
			}
		});
		return convertView;
	}
	/**
	 * 绑定数据
	 * @param holder
	 * @param noteEntity
	 */
	private void bindData(ViewHolder holder, NoteEntity noteEntity){
		String dueat = noteEntity.getDueat();
		String issync = noteEntity.getIssync();
		String display = "";
		// Notes due in the current year drop the year and show as MM-dd HH:mm, while others use
		// yyyy-MM-dd HH:mm. An empty due time leaves the text empty.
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
		holder.recordContent.setText(noteEntity.getBody());
		String owner = noteEntity.getOwnerName();
		holder.recordPerson.setText(owner);
		int commentCount = noteEntity.getCommentcount();
		// A sync flag of 0, in any case, appends a space and the common_issync_label string, so a
		// note with no due time shows only the space and the label.
		if(!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")){
			display += " " + context.getString(R.string.common_issync_label);
		}
		holder.recordDate.setText(display);

		// The reply marker is shown for notes with comments and hidden otherwise, since rows are recycled.
		if (commentCount > 0) {
			holder.replyImg.setVisibility(View.VISIBLE);
			holder.replyCount.setVisibility(View.VISIBLE);
			holder.replyCount.setText("" + commentCount);

		} else {
			holder.replyImg.setVisibility(View.GONE);
			holder.replyCount.setVisibility(View.GONE);
		}
		// The place mark line appears only when set and is hidden otherwise, so a recycled row
		// cannot show another note's place.
		if (!StringUtil.isEmpty(noteEntity.getPlaceMark())) {
			holder.recordPlacemark.setVisibility(View.VISIBLE);
			holder.recordPlacemark.setText("记录于："
					+ noteEntity.getPlaceMark());
		} else {
			holder.recordPlacemark.setVisibility(View.GONE);
		}
	}
	/**
	 * 跳转到跟进记录详情界面
	 * 
	 * @param noteEntity
	 */
	private void gotoNoteDetail(NoteEntity noteEntity) {

		// The detail screen is chosen by ACTION_VIEW and the records item MIME type. The extras
		// carry the note id and its subject's id, type and name, and from marks this list as the
		// caller.
		Uri uri = NoteEntity.CONTENT_URI;
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(uri);
		i.setType("vnd.android.cursor.item/vnd.ixtavio.records");
		i.putExtra("id", noteEntity.getNoteid());
		i.putExtra("subjectid", noteEntity.getSubjectid());
		i.putExtra("subjecttype", noteEntity.getSubjecttype());
		i.putExtra("subjectname", noteEntity.getSubjectname());
		i.putExtra("from", "work_mate_detail");
		context.startActivity(i);
	}
	
	static class ViewHolder {

		@InjectView(R.id.record_content)
		TextView recordContent;
		@InjectView(R.id.right_arrow)
		ImageView rightArrow;
		@InjectView(R.id.reply_count)
		TextView replyCount;
		@InjectView(R.id.reply_img)
		ImageView replyImg;
		@InjectView(R.id.record_placemark)
		TextView recordPlacemark;
		@InjectView(R.id.record_star)
		ImageView recordStar;
		@InjectView(R.id.record_date)
		TextView recordDate;
		@InjectView(R.id.record_person)
		TextView recordPerson;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
