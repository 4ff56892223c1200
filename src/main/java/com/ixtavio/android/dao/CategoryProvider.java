package com.ixtavio.android.dao;

import com.ixtavio.android.entity.CategoryEntity;

/**
 * Categories, table "category".
 */
public class CategoryProvider extends TableProvider {

	public CategoryProvider() {
		super(CategoryEntity.CONTENT_URI, "category", null);
	}
}
