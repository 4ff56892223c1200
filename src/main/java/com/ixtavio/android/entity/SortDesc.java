package com.ixtavio.android.entity;

import java.io.Serializable;

/**
 * 
 * @ClassName: SortDesc
 * @Description: 排序说明
 * 
 */
public class SortDesc implements Serializable {
	/**
	 * A plain holder with public mutable fields and no accessors.
	 */
	public boolean isChecked;
	/**
	 * caption : 主题
	 */
	public String key, caption;

	public SortDesc() {

	}
}
