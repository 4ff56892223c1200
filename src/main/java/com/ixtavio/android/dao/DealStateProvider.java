package com.ixtavio.android.dao;

import com.ixtavio.android.entity.DealStateEntity;

/**
 * Stage history of deals, table "deal_state".
 */
public class DealStateProvider extends TableProvider {

	public DealStateProvider() {
		super(DealStateEntity.CONTENT_URI, "deal_state", DealStateEntity.DEFAULT_SORT_ORDER);
	}
}
