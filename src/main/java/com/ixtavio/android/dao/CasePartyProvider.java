package com.ixtavio.android.dao;

import com.ixtavio.android.entity.CasePartyEntity;

/**
 * Contacts and companies of a case, table "cases_party".
 */
public class CasePartyProvider extends TableProvider {

	public CasePartyProvider() {
		super(CasePartyEntity.CONTENT_URI, "cases_party", CasePartyEntity.DEFAULT_SORT_ORDER);
	}
}
