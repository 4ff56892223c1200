package com.ixtavio.android.dao;

import com.ixtavio.android.entity.PartyUserEntity;

/**
 * Access rows of contacts and companies, table "party_users".
 */
public class PartyUserProvider extends TableProvider {

	public PartyUserProvider() {
		super(PartyUserEntity.CONTENT_URI, "party_users", null);
	}
}
