/*
 * Loads the tasks attached to one subject, newest due time first, and maps each row to a
 * DetailTask. For every task it runs a further category query keyed by the task type id to pick up
 * a display color. getCount runs the same task query but only returns its row count.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.contact.DetailTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务相关代码
 *
 */
public class DetailTaskViewModel {

	private Context context;

	public DetailTaskViewModel(Context context) {
		this.context = context;
	}

	public List<DetailTask> loadData(String subjectId, String subjectTtype) {
		List<DetailTask> list = new ArrayList<>();
		ContentResolver cr = context.getContentResolver();
		// The empty list from the declaration is replaced by the one built from the cursor.
		Cursor cursor = cr.query(TaskEntity.CONTENT_URI, null, "subjectid = ? and subjecttype = ? ", new String[]{String.valueOf(subjectId), String.valueOf(subjectTtype)}, "dueat desc");
		list = getDataListFromCursor(cursor);
		cursor.close();
		return list;
	}

	public long getCount(String subjectId, String subjectTtype) {
		ContentResolver cr = context.getContentResolver();
		// The full query, with all columns and the ordering, runs just to read the row count.
		Cursor cursor = cr.query(TaskEntity.CONTENT_URI, null, "subjectid = ? and subjecttype = ? ", new String[]{String.valueOf(subjectId), String.valueOf(subjectTtype)}, "dueat desc");
		long count = cursor.getCount();
		cursor.close();
		return count;
	}

	private List<DetailTask> getDataListFromCursor(Cursor cursor) {
		List<DetailTask> list = new ArrayList<>();
		DetailTask contactTask;
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			contactTask = new DetailTask();

			contactTask.body = cursor.getString(1);
			// rid and taskid are both filled from column 18. Like the other fields, they rely on
			// the provider's full column order.
			contactTask.rid = cursor.getString(18);
			contactTask.taskType = cursor.getString(6);
			contactTask.taskTypeId = cursor.getString(5);
			contactTask.taskid = cursor.getString(18);
			contactTask.status = cursor.getString(11);
			contactTask.commentCount = cursor.getInt(19);
			contactTask.ownerId = cursor.getString(9);
			contactTask.createUserId = cursor.getString(14);
			contactTask.issync = cursor.getString(21);
			// This runs one category query per task row. When no category matches, categoryColor
			// is left unset. The inner cursor is closed before the next row.
			Cursor currCursor = context.getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categoryid = ?", new String[]{contactTask.taskTypeId}, null);
			if (currCursor.moveToFirst()) {
				contactTask.categoryColor = currCursor.getString(4);
			}
			currCursor.close();
			list.add(contactTask);
		}
		return list;
	}
}
