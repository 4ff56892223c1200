package com.ixtavio.android.dao;

import com.ixtavio.android.entity.AuthorityEntity;

/**
 * Access rows of tasks, table "tasks_users".
 */
public class AuthorityProvider extends TableProvider {

	public AuthorityProvider() {
		super(AuthorityEntity.CONTENT_URI, "tasks_users", null);
	}
}
