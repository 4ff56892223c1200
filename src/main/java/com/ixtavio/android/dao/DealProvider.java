package com.ixtavio.android.dao;

import com.ixtavio.android.entity.DealEntity;

/**
 * Deals, table "deal".
 */
public class DealProvider extends TableProvider {

	public DealProvider() {
		super(DealEntity.CONTENT_URI, "deal", DealEntity.DEFAULT_SORT_ORDER);
	}
}
