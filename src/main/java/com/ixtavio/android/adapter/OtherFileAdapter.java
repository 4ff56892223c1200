/*
 * Shows a list of attachments as rows, each with a type icon, a file name and an optional delete
 * button. The rows are backed by an in-memory list that add and clear change and then refresh.
 * Tapping a row hands its AttachmentData to ViewFileAsyncTask, and tapping delete reports the
 * item's own index to the single registered DelFileListener. The mode decides the delete button's
 * visibility each time a row is bound.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.util.ViewFileAsyncTask;
import com.ixtavio.android.view.DelFileListener;
import com.ixtavio.android.view.AttachmentControl;

import java.util.ArrayList;

/**
 * 其他文件列表的适配器
 * 
 */
public class OtherFileAdapter extends BaseAdapter {
	/**
	 * Only one listener is held: addOnDelListener replaces any earlier one, and while it is null,
	 * deletes go unreported.
	 */
	private DelFileListener delFileListener;
	//模式（2只能查看，其他可删除）
	private int mode = AttachmentControl.VIEW_MODE;
	/**
	 * 数据源
	 */
	private ArrayList<AttachmentData> dataList = new ArrayList<AttachmentData>();
	private final Context mContext;

	public OtherFileAdapter(Context c) {
		mContext = c;
	}
	
	/**
	 * VIEW_MODE hides the delete button on every row, and any other value shows it; rows pick up
	 * the new mode only when they are next bound.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	public void addOnDelListener(DelFileListener delFileListener){
		this.delFileListener = delFileListener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live backing list, so changes made through it appear only after the caller calls
	 * notifyDataSetChanged.
	 */
	public ArrayList<AttachmentData> getDataList() {
		return dataList;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parant) {
		// A fresh row is inflated and its holder stored as the tag. A recycled row reuses that
		// tag, so every view below is reset for the new item.
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.other_file_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final AttachmentData attachmentData = dataList.get(position);
		
		// Listeners are replaced on every bind and capture the current item, so a recycled row
		// never opens or deletes the item it showed before.
		holder.root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new ViewFileAsyncTask().setContext(mContext).execute(attachmentData);
				
			}
		});
		
		//显示什么图标
		String fileExt = attachmentData.fileExt;
		
		
		// An extension outside this list shows the layout's own icon, file_txt, so a recycled row
		// does not keep the icon of the item it showed before.
		if("jpg".equalsIgnoreCase(attachmentData.fileExt)){
			holder.fileType.setImageResource(R.drawable.file_jpg);
		}else if("png".equalsIgnoreCase(fileExt)){
			holder.fileType.setImageResource(R.drawable.file_png);
		}else if("txt".equalsIgnoreCase(fileExt)){
			holder.fileType.setImageResource(R.drawable.file_txt);
		}else if("doc".equalsIgnoreCase(fileExt) || "docx".equalsIgnoreCase(fileExt)){
			// equalsIgnoreCase makes each test ignore case, so an extension of DOCX also selects
			// file_word.
			holder.fileType.setImageResource(R.drawable.file_word);
		}else if("xls".equalsIgnoreCase(fileExt) || "xlsx".equalsIgnoreCase(fileExt)){
			holder.fileType.setImageResource(R.drawable.file_xls);
		}else if("ppt".equalsIgnoreCase(fileExt) || "pptx".equalsIgnoreCase(fileExt)){
			holder.fileType.setImageResource(R.drawable.file_ppt);
		}else if("pdf".equalsIgnoreCase(fileExt)){
			holder.fileType.setImageResource(R.drawable.file_pdf);
		}else{
			// A null extension fails every equalsIgnoreCase test and ends here.
			holder.fileType.setImageResource(R.drawable.file_txt);
		}
		
		
		holder.fileName.setText(attachmentData.fileName);
		holder.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delFileListener != null){
					// Sends the item's own index field, not the row position. The listener is read
					// at tap time, so one registered after binding still receives it.
					delFileListener.onDel(attachmentData.index);
				}
			}
		});
		//是否可删除
		if(mode == AttachmentControl.VIEW_MODE){
			holder.del.setVisibility(View.GONE);
		}else{
			holder.del.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		// Empties the list and refreshes at once; add likewise appends at the end and refreshes on
		// each call.
		dataList.clear();
		notifyDataSetChanged();
	}

	public void add(AttachmentData attachmentData) {
		dataList.add(attachmentData);
		notifyDataSetChanged();
	}

	static class ViewHolder {

		@InjectView(R.id.root)
		View root;
		@InjectView(R.id.file_type)
		ImageView fileType;
		@InjectView(R.id.file_name)
		TextView fileName;
		@InjectView(R.id.del)
		View del;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
