/*
 * Stand-in for com.iflytek.ui.RecognizerDialog, the dictation dialog of a speech-recognition
 * service that no registry serves and that can't be reached from here. The spoken text is typed
 * instead: show() opens a dialog with one text field; its OK button hands the text to the listener
 * as one RecognizerResult (isLast true), then calls onEnd(null). Cancel ends with no result.
 * Engine and sample rate mean nothing to typed text, so their setters do nothing.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog {

	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String initParams) {
		this.context = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void show() {
		final EditText input = new EditText(context);
		input.setHint("请输入要说的话");
		new AlertDialog.Builder(context)
				.setTitle("语音输入")
				.setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener == null) {
							return;
						}
						String text = input.getText().toString();
						if (text.length() > 0) {
							ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
							results.add(new RecognizerResult(text));
							listener.onResults(results, true);
						}
						listener.onEnd(null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onEnd(null);
						}
					}
				})
				.show();
	}
}
