package com.ixtavio.android.dao;

import com.ixtavio.android.entity.ContactEntity;

/**
 * Contacts and companies, table "party".
 */
public class ContactProvider extends TableProvider {

	public ContactProvider() {
		super(ContactEntity.CONTENT_URI, "party", null);
	}
}
