package com.ixtavio.android.dao;

import com.ixtavio.android.entity.DealUserEntity;

/**
 * Access rows of deals, table "deal_users".
 */
public class DealUserProvider extends TableProvider {

	public DealUserProvider() {
		super(DealUserEntity.CONTENT_URI, "deal_users", null);
	}
}
