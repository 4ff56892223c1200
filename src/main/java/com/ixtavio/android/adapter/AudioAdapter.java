/*
 * Backs a list of audio attachments with its own ArrayList, which setAudioList or addAudio fill
 * and getView reads through the ViewHolder. On each bind, tapping the row opens the local file, or
 * hands the item to ViewFileAsyncTask if the file is absent. The delete icon reports the item's
 * index to the one registered DelAudioListener. The mode field decides on each bind whether the
 * delete icon shows.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.ViewFileAsyncTask;
import com.ixtavio.android.view.DelAudioListener;
import com.ixtavio.android.view.AttachmentControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for audio attachments; each row opens its file on tap and, unless in VIEW_MODE, shows
 * a delete button.
 */
public class AudioAdapter extends BaseAdapter {
  private final Context mContext;
  private ArrayList<AttachmentData> dataList = new ArrayList<AttachmentData>();
  /**
   * Starts read-only; setMode does not call notifyDataSetChanged, so rows already on screen keep
   * their delete visibility until they are rebound.
   */
  private int mode = AttachmentControl.VIEW_MODE;
  private DelAudioListener listener;

  public AudioAdapter(Context c) {
    this.mContext = c;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Replaces any earlier listener, since only one is kept; with none set, a tap on delete does
   * nothing.
   */
  public void addDelAudioListener(DelAudioListener listener) {
    this.listener = listener;
  }

  /**
   * Copies the items into the adapter's own list, so later changes to the caller's list are not
   * seen; null leaves the list empty.
   */
  public void setAudioList(List<AttachmentData> audioList) {
    dataList.clear();
    if (audioList != null) {
      dataList.addAll(audioList);
    }
    notifyDataSetChanged();
  }

  /**
   * Returns the live backing list, not a copy; edits made through it do not call
   * notifyDataSetChanged.
   */
  public List<AttachmentData> getList() {
    return dataList;
  }

  /**
   * Unlike setAudioList, this does not notify, so the caller must call notifyDataSetChanged for
   * the new row to appear.
   */
  public void addAudio(AttachmentData attachmentData) {
    dataList.add(attachmentData);
  }

  public int getCount() {
    return dataList.size();
  }

  public Object getItem(int position) {
    return dataList.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  @SuppressWarnings("deprecation")
  public View getView(int position, View contentView, ViewGroup parent) {
    ViewHolder holder;
    if (contentView == null) {
      contentView = LayoutInflater.from(mContext).inflate(R.layout.audio_item, null);
      holder = new ViewHolder(contentView);
      contentView.setTag(holder);
    } else {
      holder = (ViewHolder) contentView.getTag();
    }
    final AttachmentData attachmentData = dataList.get(position);
    // Listeners are set on every bind rather than once per inflated row, so a recycled row always
    // acts on the item at its current position.
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        File file = new File(attachmentData.localPath);
        if (file.exists()) {
          try {
            Intent i = IntentUtil.openFileIntent(attachmentData.localPath, attachmentData.fileExt);
            mContext.startActivity(i);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          }
        } else {
          // not available locally: fetch it first, then open
          new ViewFileAsyncTask().setContext(mContext).execute(attachmentData);
        }
      }
    });
    holder.del.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Passes the attachment's own index field, not the list position, so the listener gets
          // the item's index whatever order the rows are in.
          listener.onDel(attachmentData.index);
        }
      }
    });
    // VIEW_MODE is read-only: no delete button
    if (mode == AttachmentControl.VIEW_MODE) {
      holder.del.setVisibility(View.GONE);
    } else {
      holder.del.setVisibility(View.VISIBLE);
    }
    return contentView;
  }

  public void clear() {
    dataList.clear();
    notifyDataSetChanged();
  }

  static class ViewHolder {
    @InjectView(R.id.item) ImageView item;
    @InjectView(R.id.root) View root;
    @InjectView(R.id.del) ImageView del;

    ViewHolder(View view) {
      ButterKnife.inject(this, view);
    }
  }
}
