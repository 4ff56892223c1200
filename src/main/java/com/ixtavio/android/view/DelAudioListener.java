/*
 * One-method callback interface; implementers react through onDel with an int.
 */
package com.ixtavio.android.view;

public interface DelAudioListener {
	//当删除了一个录音时，回调的函数，id是删除的录音文件的在list中的索引
	public abstract void onDel(int id);
}
