/*
 * Stand-in for com.iflytek.speech.RecognizerResult of a speech-recognition service that no
 * registry serves and that can't be reached from here: one piece of recognised text.
 */
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
