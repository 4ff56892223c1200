/*
 * Stand-in for com.iflytek.speech.SpeechConfig of a speech-recognition service that no registry
 * serves: the recording sample rates the editors choose from.
 */
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
