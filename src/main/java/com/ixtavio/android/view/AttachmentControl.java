/*
 * Shows a record's attachments in three sections: pictures (jpg, png) in a PictureControl, audio
 * (mp3, 3gpp) in an AudioControl, and every other extension in a ListView backed by an
 * OtherFileAdapter. The list field holds the attachments in order. setAttachment fills it from
 * JSON, addAttachment appends to it, and reLoad rebuilds the sections from it after clear has
 * emptied them. Each section stays hidden until setItem routes a first item into it. Delete events
 * from the three children go to whichever outer listener was registered, and setMode pushes edit
 * or view mode into all three.
 */
package com.ixtavio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtavio.android.R;
import com.ixtavio.android.adapter.OtherFileAdapter;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.JsonTool;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.ArrayList;
import java.util.List;

public class AttachmentControl extends LinearLayout {
	// 编辑
	public static final int EDIT_MODE = 1;
	// 查看
	public static final int VIEW_MODE = 2;
	private Context context;
	/**
	 * Ordered attachments; setAttachment, reLoad and addAttachment each keep every item's index
	 * field equal to its position here.
	 */
	private List<AttachmentData> list = new ArrayList<AttachmentData>();
	private PictureControl pictureControl;
	private AudioControl audioControl;
	private ListView otherListView;
	private OtherFileAdapter otherFileAdapter;
	private int imageWidth;

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Passed on to the picture section, so this relies on init having run, which both constructors
	 * do.
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		pictureControl.setImageWidth(imageWidth);
	}

	public AttachmentControl(Context context) {
		super(context);
		init(context);
	}

	public AttachmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Returns the backing list itself, so changes made through it reach the views only after
	 * reLoad.
	 */
	public List<AttachmentData> getList() {
		return list;
	}

	public void setMode(int mode) {
		pictureControl.setMode(mode);
		audioControl.setMode(mode);
		otherFileAdapter.setMode(mode);
	}

	private DelPictureListener delPictureListener;

	public void addDelPictureListener(DelPictureListener listener) {
		delPictureListener = listener;
	}

	private DelAudioListener delAudioListener;

	public void addDelAudioListener(DelAudioListener listener) {
		delAudioListener = listener;
	}

	private DelFileListener delFileListener;

	public void addDelFileListener(DelFileListener listener) {
		delFileListener = listener;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater li = LayoutInflater.from(context);
		// Inflated without a parent and then attached with addView; all three sections start
		// hidden.
		View view = li.inflate(R.layout.attachment_view, null);
		pictureControl = (PictureControl) view.findViewById(R.id.pictureView);
		pictureControl.setVisibility(View.GONE);
		audioControl = (AudioControl) view.findViewById(R.id.audioView);
		audioControl.setVisibility(View.GONE);
		otherListView = (ListView) view.findViewById(R.id.otherView);
		otherListView.setVisibility(View.GONE);
		otherFileAdapter = new OtherFileAdapter(context);
		otherListView.setAdapter(otherFileAdapter);

		addView(view);

		// The inner listeners are installed once and read the outer fields when an event fires, so
		// a listener registered later still receives deletes, and with none registered the event
		// is dropped.
		pictureControl.addDelPictureListener(new PictureControl.DelPictureListener() {
			@Override
			public void onDelPicture(int position) {
				if (delPictureListener != null) {
					delPictureListener.onDel(position);
				}
			}
		});
		audioControl.addDelAudioListener(new DelAudioListener() {
			@Override
			public void onDel(int position) {
				if (delAudioListener != null) {
					delAudioListener.onDel(position);
				}
			}
		});
		otherFileAdapter.addOnDelListener(new DelFileListener() {
			@Override
			public void onDel(int position) {
				if (delFileListener != null) {
					delFileListener.onDel(position);
				}
			}
		});

	}

	/**
	 * 设定附件
	 */
	public void setAttachment(String objectId, String attachment) {
		list.clear();
		clear();
		// If parsing yields null the control stays empty; otherwise each parsed item gets the
		// given objectId, a local path built from filePath and fileExt, and its position as index.
		List<AttachmentData> myList = JsonTool.toList(attachment, AttachmentData.class);
		if (myList != null) {
			list.addAll(myList);
			clear();
			for (int i = 0; i <= list.size() - 1; i++) {
				AttachmentData attachmentData = list.get(i);
				attachmentData.objectId = objectId;
				attachmentData.localPath = FileUtil.getRealFilePath(attachmentData.filePath,
						attachmentData.fileExt);
				attachmentData.index = i;
				setItem(attachmentData);
			}
		}
	}

	public void reLoad() {
		clear();
		// Renumbers before re-adding: after the middle one of three items is removed from the
		// list, the former third item gets index 1.
		for (int i = 0; i <= list.size() - 1; i++) {
			AttachmentData attachmentData = list.get(i);
			attachmentData.index = i;
			setItem(attachmentData);
		}
	}

	private void setItem(AttachmentData attachmentData) {
		// Extensions match without regard to case, so JPG counts as a picture; a null or unmatched
		// extension falls through to the other-files list.
		if ("jpg".equalsIgnoreCase(attachmentData.fileExt)
				|| "png".equalsIgnoreCase(attachmentData.fileExt)) {
			pictureControl.add(attachmentData);
			if (pictureControl.getVisibility() != View.VISIBLE) {
				pictureControl.setVisibility(View.VISIBLE);
			}
		} else if ("mp3".equalsIgnoreCase(attachmentData.fileExt)
				|| "3gpp".equalsIgnoreCase(attachmentData.fileExt)) {
			audioControl.add(attachmentData);
			if (audioControl.getVisibility() != View.VISIBLE) {
				audioControl.setVisibility(View.VISIBLE);
			}
		} else {
			otherFileAdapter.add(attachmentData);
			IxtaVioUtil.setTotalHeightofListView(otherListView);
			if (otherListView.getVisibility() != View.VISIBLE) {
				otherListView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void addAttachment(AttachmentData attachmentData) {
		// The index is taken before the add, so it equals the new position: with two items
		// present, the new one gets 2.
		attachmentData.index = list.size();
		list.add(attachmentData);
		setItem(attachmentData);
	}

	public void refresh() {
		// Only the picture and audio sections are refreshed here; the other-files list is not.
		pictureControl.refresh();
		audioControl.refresh();
	}

	/**
	 * Empties and hides the sections but leaves list untouched, which is what lets reLoad rebuild
	 * from it.
	 */
	public void clear() {
		pictureControl.setVisibility(View.GONE);
		audioControl.setVisibility(View.GONE);
		otherListView.setVisibility(View.GONE);
		pictureControl.clear();
		audioControl.clear();
		otherFileAdapter.clear();
	}

}
