package com.ixtavio.android.dao;

import com.ixtavio.android.entity.TagsEntity;

/**
 * Tag names, table "tags".
 */
public class TagsProvider extends TableProvider {

	public TagsProvider() {
		super(TagsEntity.CONTENT_URI, "tags", TagsEntity.DEFAULT_SORT_ORDER);
	}
}
