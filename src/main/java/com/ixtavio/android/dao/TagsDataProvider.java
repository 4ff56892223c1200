package com.ixtavio.android.dao;

import com.ixtavio.android.entity.TagsDataEntity;

/**
 * Tags put on records, table "tags_data".
 */
public class TagsDataProvider extends TableProvider {

	public TagsDataProvider() {
		super(TagsDataEntity.CONTENT_URI, "tags_data", TagsDataEntity.DEFAULT_SORT_ORDER);
	}
}
