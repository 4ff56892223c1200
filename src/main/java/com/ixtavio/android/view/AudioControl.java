package com.ixtavio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtavio.android.adapter.AudioAdapter;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.util.IxtaVioUtil;

/**
 * 用于显示附件录音（AttachmentControl 的录音部分）
 */
public class AudioControl extends LinearLayout {

	private ListView lvAudio;
	private AudioAdapter audioAdapter;

	public AudioControl(Context context) {
		super(context);
		init(context);
	}

	public AudioControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		lvAudio = new ListView(context);
		addView(lvAudio, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		audioAdapter = new AudioAdapter(context);
		lvAudio.setAdapter(audioAdapter);
	}

	public void setMode(int mode) {
		audioAdapter.setMode(mode);
	}

	public void addDelAudioListener(DelAudioListener listener) {
		audioAdapter.addDelAudioListener(listener);
	}

	public void add(AttachmentData attachmentData) {
		audioAdapter.addAudio(attachmentData);
		audioAdapter.notifyDataSetChanged();
		IxtaVioUtil.setTotalHeightofListView(lvAudio);
	}

	public void refresh() {
		audioAdapter.notifyDataSetChanged();
	}

	public void clear() {
		audioAdapter.clear();
	}
}
