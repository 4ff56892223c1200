package com.ixtavio.android.dao;

import com.ixtavio.android.entity.GroupEntity;

/**
 * User groups, table "groups".
 */
public class GroupProvider extends TableProvider {

	public GroupProvider() {
		super(GroupEntity.CONTENT_URI, "groups", null);
	}
}
