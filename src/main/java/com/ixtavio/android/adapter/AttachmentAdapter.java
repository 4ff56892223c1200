package com.ixtavio.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.util.FileUtil;

import java.util.ArrayList;

/**
 * 附件列表的适配器（AttachmentListActivity）
 */
public class AttachmentAdapter extends BaseAdapter {

	public ArrayList<AttachmentEntity> list;
	private final Context mContext;

	public AttachmentAdapter(Context context, ArrayList<AttachmentEntity> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.other_file_item, null);
			view.findViewById(R.id.del).setVisibility(View.GONE);
		}
		AttachmentEntity entity = list.get(position);
		String fileName = Uri.parse(entity.getFileUri()).getLastPathSegment();
		String fileExt = entity.getFileExt();
		if (fileExt == null || fileExt.length() == 0) {
			fileExt = FileUtil.getFileExtension(fileName);
		}
		((TextView) view.findViewById(R.id.file_name)).setText(fileName);
		ImageView fileType = (ImageView) view.findViewById(R.id.file_type);
		//显示什么图标
		if ("jpg".equalsIgnoreCase(fileExt)) {
			fileType.setImageResource(R.drawable.file_jpg);
		} else if ("png".equalsIgnoreCase(fileExt)) {
			fileType.setImageResource(R.drawable.file_png);
		} else if ("doc".equalsIgnoreCase(fileExt) || "docx".equalsIgnoreCase(fileExt)) {
			fileType.setImageResource(R.drawable.file_word);
		} else if ("xls".equalsIgnoreCase(fileExt) || "xlsx".equalsIgnoreCase(fileExt)) {
			fileType.setImageResource(R.drawable.file_xls);
		} else if ("ppt".equalsIgnoreCase(fileExt) || "pptx".equalsIgnoreCase(fileExt)) {
			fileType.setImageResource(R.drawable.file_ppt);
		} else if ("pdf".equalsIgnoreCase(fileExt)) {
			fileType.setImageResource(R.drawable.file_pdf);
		} else {
			fileType.setImageResource(R.drawable.file_txt);
		}
		return view;
	}
}
