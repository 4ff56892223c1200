/*
 * One-method callback interface; implementers react through onDel with an int.
 */
package com.ixtavio.android.view;

public interface DelPictureListener {
	//当删除了一个相片时，回调的函数，id是删除的相片的在list中的索引
	public abstract void onDel(int id);
}
