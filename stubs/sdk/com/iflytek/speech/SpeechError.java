/*
 * Stand-in for com.iflytek.speech.SpeechError of a speech-recognition service that no registry
 * serves. The stand-in dialog never fails, so it hands onEnd a null error.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
}
