package com.ixtavio.android.dao;

import com.ixtavio.android.entity.CompanyEntity;

/**
 * Companies: the same "party" table as ContactProvider, under the companys MIME types.
 */
public class CompanyProvider extends TableProvider {

	public CompanyProvider() {
		super(CompanyEntity.CONTENT_URI, "party", null);
	}
}
