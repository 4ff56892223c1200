package com.ixtavio.android.dao;

import com.ixtavio.android.entity.RemindEntity;

/**
 * Alarm request codes, table "remind".
 */
public class RemindProvider extends TableProvider {

	public RemindProvider() {
		super(RemindEntity.CONTENT_URI, "remind", null);
	}
}
