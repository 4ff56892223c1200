/*
 * Removes the link rows that attach a tag to an object, and before each removal stamps the
 * matching tag row with the current time and an issync value of "0". Both delete methods keep the
 * same order: update the tag row found by tag name and object type, then delete the link row found
 * by tag name, object id and object type. isExist counts link rows for that same three-part key.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.util.DateTimeUtil;

import java.util.Date;

/** 
 * 描述：处理关联data的业务类
 */
public class TagsDataBusiness {
	/**
	 * Source of the content resolver used by every query, update and delete in this class.
	 */
	private Context context;
	
	public TagsDataBusiness(Context context) {
		this.context = context;
	}
	
	public void deleteTagsDataForObj(String tagName, String objid, String objtype) {
		Cursor c = null;
		try {
			// Only the first tag row matched by name and type is read. Its values, with a fresh
			// update time and issync "0", are then written back to every row matching the same
			// pair.
			c = context.getContentResolver().query(TagsEntity.CONTENT_URI, null, "tagname  = ? and objtype = ?", new String[]{tagName, objtype}, null);
			if (c != null) {
				c.moveToFirst();
				TagsEntity tagsEntity = new TagsEntity(c);
				tagsEntity.setUpdatedate(DateTimeUtil.format(new Date()));
				tagsEntity.setIssync("0");
				context.getContentResolver().update(TagsEntity.CONTENT_URI, tagsEntity.toContentValues(), "tagname  = ? and objtype = ?", new String[]{tagName, objtype});
			}
		} catch (Exception e) {
			// Any failure while reading or updating the tag row is printed and swallowed, so the
			// link row below is still deleted.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		context.getContentResolver().delete(TagsDataEntity.CONTENT_URI, "tagname  = ? and objid  = ? and objtype = ?", new String[]{tagName, objid, objtype});
	}
	
	/**
	 * Deletes every link row for one object, one tag name at a time, so each linked tag gets its
	 * own update stamp before its link row is removed.
	 */
	public void deleteTagsData4Sync(String objid, String objtype) {
		Cursor cursor = context.getContentResolver().query(TagsDataEntity.CONTENT_URI, null, "objid  = ? and objtype = ?", new String[]{objid, objtype}, null);
		try {
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			TagsDataEntity tagsDataEntity = new TagsDataEntity(cursor);
			String tagName = tagsDataEntity.getTagname();
			Cursor c = context.getContentResolver().query(TagsEntity.CONTENT_URI, null, "tagname  = ? and objtype = ?", new String[]{tagName, objtype}, null);
			try {
			// moveToFirst covers a tag name with no tag row: no update is made, but the link row
			// is still deleted below.
			if (c != null && c.moveToFirst()) {
				TagsEntity tagsEntity = new TagsEntity(c);
				tagsEntity.setUpdatedate(DateTimeUtil.format(new Date()));
				tagsEntity.setIssync("0");
				context.getContentResolver().update(TagsEntity.CONTENT_URI, tagsEntity.toContentValues(), "tagname  = ? and objtype = ?", new String[]{tagName, objtype});
			}
			} finally {
			c.close();
			}
			context.getContentResolver().delete(TagsDataEntity.CONTENT_URI, "tagname  = ? and objid  = ? and objtype = ?", new String[]{tagName, objid, objtype});
			cursor.moveToNext();
		}
		} finally {
		cursor.close();
		}
	}
	
	/**
	 * 判断 tagsdata是否存在 
	 */
	public boolean isExist(String tagName, String objid, String objtype) {
		
		Cursor cursor = context.getContentResolver().query(TagsDataEntity.CONTENT_URI, null, "tagname  = ? and objid  = ? and objtype = ?", new String[]{tagName, objid, objtype}, null);
		int recordNum = cursor.getCount();
		cursor.close();
		// True when at least one link row has the given tag name, object id and object type.
		return recordNum>0?true:false;
	}
}
