package com.ixtavio.android.dao;

import com.ixtavio.android.entity.DealProductEntity;

/**
 * Product lines of deals, table "deal_product_detail".
 */
public class DealProductProvider extends TableProvider {

	public DealProductProvider() {
		super(DealProductEntity.CONTENT_URI, "deal_product_detail", null);
	}
}
