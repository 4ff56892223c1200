package com.ixtavio.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtavio.android.adapter.DetailNoteAdapter;
import com.ixtavio.android.entity.DetailNote;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.viewmodel.DetailNoteViewModel;

import java.util.List;

/**
 * 详情界面（联系人、项目、销售机会）里的记录列表：一个对象的所有记录，点一行打开该记录。
 * 放在 ScrollView 里，所以一行一个子视图，不用 ListView。
 */
public class NoteView extends LinearLayout {

	private Context context;
	private DetailNoteAdapter adapter;
	private DetailNoteViewModel detailNoteViewModel;

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		adapter = new DetailNoteAdapter(context);
		detailNoteViewModel = new DetailNoteViewModel(context);
	}

	public void loadData(final String subjectId, final String subjectType, final String subjectName) {
		List<DetailNote> list = detailNoteViewModel.loadData(subjectId, subjectType);
		adapter.setDataList(list);
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final DetailNote note = (DetailNote) adapter.getItem(i);
			View row = adapter.getView(i, null, this);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(NoteEntity.CONTENT_URI);
					intent.setType("vnd.android.cursor.item/vnd.ixtavio.records");
					intent.putExtra("id", note.rid);
					intent.putExtra("subjectid", subjectId);
					intent.putExtra("subjecttype", subjectType);
					intent.putExtra("subjectname", subjectName);
					context.startActivity(intent);
				}
			});
			addView(row);
		}
	}
}
