/*
 * One-method callback interface; implementers react through onDel with an int.
 */
package com.ixtavio.android.view;

public interface DelFileListener {
	//当删除了一个表格时，回调的函数，id是删除的表格文件的在list中的索引
	public abstract void onDel(int id);
}
