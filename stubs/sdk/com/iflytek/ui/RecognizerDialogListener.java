/*
 * Stand-in for com.iflytek.ui.RecognizerDialogListener of a speech-recognition service that no
 * registry serves: receives the dialog's results, then the end of the session.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
