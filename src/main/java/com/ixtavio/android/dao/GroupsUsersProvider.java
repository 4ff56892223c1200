package com.ixtavio.android.dao;

import com.ixtavio.android.entity.GroupsUsersEntity;

/**
 * Group memberships, table "groups_users".
 */
public class GroupsUsersProvider extends TableProvider {

	public GroupsUsersProvider() {
		super(GroupsUsersEntity.CONTENT_URI, "groups_users", GroupsUsersEntity.DEFAULT_SORT_ORDER);
	}
}
