package com.ixtavio.android.dao;

import com.ixtavio.android.entity.PhotoEntity;

/**
 * Contact and company pictures, table "photo".
 */
public class PhotoProvider extends TableProvider {

	public PhotoProvider() {
		super(PhotoEntity.CONTENT_URI, "photo", null);
	}
}
