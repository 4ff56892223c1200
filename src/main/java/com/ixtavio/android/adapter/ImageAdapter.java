/*
 * Shows attachment images as square tiles, loading each from its local path with Universal Image
 * Loader. Tapping a tile opens the attachment file from the SD card's attachment directory with a
 * matching app. In any mode other than VIEW_MODE each tile also shows a delete control, which
 * reports the attachment's own index to the registered DelPictureListener. The list is replaced
 * with setPicList, extended with addPic and emptied with clear.
 */
package com.ixtavio.android.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixtavio.android.R;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.view.AttachmentControl;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private DisplayImageOptions mOptions;
	private ArrayList<AttachmentData> bitmaps = new ArrayList<AttachmentData>();
	private DelPictureListener listener;
	/**
	 * VIEW_MODE (the default) hides the delete button on every image; any other value shows it.
	 */
	private int mode = AttachmentControl.VIEW_MODE;
	/**
	 * Used as both the width and the height of every tile, and 0 until set.
	 */
	private int imageWidth;

	public interface DelPictureListener {
		public void onDelPicture(int index);
	}

	public ImageAdapter(Context context) {
		mContext = context;

		// One placeholder is shown while loading, on failure and for an empty path. Images are
		// cached in memory, each view is reset before a load so a recycled tile never shows an old
		// image, and decoding subsamples by powers of two.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_img_big)
				.showImageOnFail(R.drawable.default_img_big)
				.showImageOnLoading(R.drawable.default_img_big)
				.cacheInMemory(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void addDelPictureListener(DelPictureListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置图片列表
	 */
	public void setPicList(List<AttachmentData> bitmaps) {
		this.bitmaps.clear();
		if (bitmaps != null) {
			this.bitmaps.addAll(bitmaps);
		}
		notifyDataSetChanged();
	}

	public void addPic(AttachmentData attachmentData) {
		bitmaps.add(attachmentData);
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself rather than a copy.
	 */
	public List<AttachmentData> getPicList() {
		return bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.image_item, null);
			holder = new ViewHolder(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		final AttachmentData attachmentData = bitmaps.get(position);
		ImageLoader.getInstance().displayImage("file://" + attachmentData.localPath,
				holder.item, mOptions, null);
		//浏览大图
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAttachmentInSDCard(attachmentData.filePath, attachmentData.fileExt);
			}
		});
		//设置宽高
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.root.getLayoutParams();
		params.height = getImageWidth();
		params.width = getImageWidth();
		holder.root.setLayoutParams(params);
		//删除图片
		holder.delPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reports attachmentData.index, which may differ from the row position.
					listener.onDelPicture(attachmentData.index);
				}

			}
		});
		//模式为VIEW_MODE时隐藏删除按钮
		if (mode == AttachmentControl.VIEW_MODE) {
			holder.delPicture.setVisibility(View.GONE);
		} else {
			holder.delPicture.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	/**
	 * 在SDCard中打开附件
	 */
	private void openAttachmentInSDCard(String filePath, String fileExt) {
		// Without an SD card only a toast appears. With one, the path is the attachment directory,
		// then "/", then the name FileUtil builds from filePath and fileExt. If no app can open
		// the file, the exception is only printed.
		if (SDCardUtil.isHasSdcard()) {// 先看SDCard在不在
			String targetFileName = SDCardUtil.getAttachmentDir() + "/" + FileUtil.getFilePath(filePath, fileExt);
			try {
				Intent i = IntentUtil.openFileIntent(targetFileName, fileExt);
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "SDCard不存在,无法查看文件", Toast.LENGTH_SHORT)
					.show();
		}
	}


	static class ViewHolder {
		@InjectView(R.id.item)
		ImageView item;
		@InjectView(R.id.delPicture)
		View delPicture;
		@InjectView(R.id.root)
		View root;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

    /*
     *
     * 清空图片列表
     */
	public void clear() {
		// Empties the list without calling notifyDataSetChanged.
		bitmaps.clear();
	}
}
