package com.ixtavio.android.dao;

import com.ixtavio.android.entity.ActionEntity;

/**
 * The activity stream, table "activity".
 */
public class ActionProvider extends TableProvider {

	public ActionProvider() {
		super(ActionEntity.CONTENT_URI, "activity", null);
	}
}
