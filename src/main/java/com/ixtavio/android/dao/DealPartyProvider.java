package com.ixtavio.android.dao;

import com.ixtavio.android.entity.DealPartyEntity;

/**
 * Contacts and companies of a deal, table "deal_party".
 */
public class DealPartyProvider extends TableProvider {

	public DealPartyProvider() {
		super(DealPartyEntity.CONTENT_URI, "deal_party", DealPartyEntity.DEFAULT_SORT_ORDER);
	}
}
