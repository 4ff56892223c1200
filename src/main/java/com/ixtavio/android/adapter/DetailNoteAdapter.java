/*
 * Shows a list of notes, each row with its body, dueat value, owner, an optional place, a reply
 * count with its icon, and the author's head image. setDataList replaces the contents, and getView
 * binds them through a ButterKnife-injected ViewHolder cached on each inflated row.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.DetailNote;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailNoteAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater lf;
    private List<DetailNote> myList = new ArrayList<DetailNote>();

    public DetailNoteAdapter(Context context) {
        this.context = context;
        lf = LayoutInflater.from(context);
    }

    /**
     * Copies into the adapter's own list, so the caller may reuse theirs; dataList must not be
     * null, because addAll would throw.
     */
    public void setDataList(List<DetailNote> dataList) {
        myList.clear();
        myList.addAll(dataList);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the row's root in the XML are
            // not applied.
            convertView = lf.inflate(R.layout.note_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows carry the holder set in their tag at inflation, so the view lookups
            // are not repeated.
            holder = (DetailNoteAdapter.ViewHolder) convertView.getTag();
        }
        DetailNote detailNote = myList.get(position);
        holder.recordContent.setText(detailNote.body);
        holder.recordDate.setText(detailNote.dueat);
        holder.recordPerson.setText("记录人：" + detailNote.owner);
        // Both reply views are set in either branch, so a recycled row never shows a previous
        // note's count; a count of zero or below hides them.
        if (detailNote.commentCount > 0){
            holder.replyImg.setVisibility(View.VISIBLE);
            holder.replyCount.setVisibility(View.VISIBLE);
            holder.replyCount.setText(String.valueOf(detailNote.commentCount));
        }else {
            holder.replyImg.setVisibility(View.GONE);
            holder.replyCount.setVisibility(View.GONE);
        }
        // A null or empty placeMark hides the place line; otherwise the place is shown after a
        // fixed prefix.
        if (!TextUtils.isEmpty(detailNote.placeMark)){
            holder.recordPlacemark.setVisibility(View.VISIBLE);
            holder.recordPlacemark.setText("记录于：" + detailNote.placeMark);
        }else {
            holder.recordPlacemark.setVisibility(View.GONE);
        }
        IxtaVioUtil.showUserHead(detailNote.userFace, holder.head);
        return convertView;
    }

    class ViewHolder {
        @InjectView(R.id.reply_img) ImageView replyImg;
        @InjectView(R.id.contentView) RelativeLayout contentView;
        @InjectView(R.id.head) ImageView head;
        @InjectView(R.id.reply_count) TextView replyCount;
        @InjectView(R.id.record_content) TextView recordContent;
        @InjectView(R.id.record_placemark) TextView recordPlacemark;
        @InjectView(R.id.record_person) TextView recordPerson;
        @InjectView(R.id.record_date) TextView recordDate;
        @InjectView(R.id.right_arrow) ImageView rightArrow;

        /**
         * ButterKnife.inject fills the annotated fields from view, so it must run before getView
         * reads any of them.
         */
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
