/*
 * Lists saved drafts; each row shows a title chosen by the draft's type, its content and its time,
 * with edit, delete and send controls. Each control reports to the single registered ClickListener
 * with an ACTION_ code, the draft's type and its id, and the list's owner carries out the action.
 * setDataList copies the given drafts and redraws the list.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.DraftEntity;

import java.util.ArrayList;
import java.util.List;

//*** 草稿仓库的适配器 ***//
public class DraftAdapter extends BaseAdapter {
    /**
     * These codes are passed as the first argument of ClickListener.onClick.
     */
    public static final int ACTION_DEL = 0x01;
    public static final int ACTION_EDIT = 0x02;
    public static final int ACTION_SEND = 0x03;
    private List<DraftEntity> mDataList = new ArrayList<DraftEntity>();
    private LayoutInflater inflater;
    private Context context;

    public DraftAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only one listener is held: addClickListener replaces any earlier one, and while it is null
     * the controls do nothing.
     */
    private ClickListener clickListener;

    static class ViewHolder {
        @InjectView(R.id.editButton)
        Button editButton;
        @InjectView(R.id.content)
        TextView content;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.toolbar)
        RelativeLayout toolbar;
        @InjectView(R.id.delButton)
        TextView delButton;
        @InjectView(R.id.sendButton)
        Button sendButton;
        @InjectView(R.id.date)
        TextView date;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public void addClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null list empties the adapter instead of failing.
     */
    public void setDataList(List<DraftEntity> list) {
        this.mDataList.clear();
        if (list != null) {
            this.mDataList.addAll(list);
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.draft_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DraftEntity draftEntity = mDataList.get(position);
        //根据case不同设置title和显示的编辑按钮
        if (draftEntity.type.equalsIgnoreCase(DraftEntity.NOTE)) {
            viewHolder.title.setText("发记录");
            viewHolder.editButton.setVisibility(View.VISIBLE);
        } else if (draftEntity.type.equalsIgnoreCase(DraftEntity.COMMENT)) {
            viewHolder.title.setText("发记录的回复");
            viewHolder.editButton.setVisibility(View.GONE);
        } else if (draftEntity.type.equalsIgnoreCase(DraftEntity.TASKSCOMMENT)) {
            viewHolder.title.setText("发任务的回复");
            viewHolder.editButton.setVisibility(View.GONE);
        } else {
            viewHolder.title.setText("发记录");
            viewHolder.editButton.setVisibility(View.VISIBLE);
        }
        viewHolder.content.setText(draftEntity.content); //设置内容
        viewHolder.date.setText(draftEntity.time); //设置时间

        //处理编辑按钮
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(ACTION_EDIT, draftEntity.type, draftEntity.id);
            }
        });
        //处理删除按钮
        viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(ACTION_DEL, draftEntity.type, draftEntity.id);
            }
        });
        //处理发送按钮
        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(ACTION_SEND, draftEntity.type, draftEntity.id);
            }
        });
        return convertView;
    }

    /**
     * Receives the action code, the draft type and the draft id of the control that was tapped.
     */
    public interface ClickListener {
        void onClick(int action, String type, String id);
    }
}
