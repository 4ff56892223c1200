package com.ixtavio.android.dao;

import com.ixtavio.android.entity.UserEntity;

/**
 * Users, table "user".
 */
public class UserProvider extends TableProvider {

	public UserProvider() {
		super(UserEntity.CONTENT_URI, "user", null);
	}
}
