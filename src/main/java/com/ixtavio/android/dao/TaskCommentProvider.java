package com.ixtavio.android.dao;

import com.ixtavio.android.entity.TaskCommentEntity;

/**
 * Task comments, table "task_comment".
 */
public class TaskCommentProvider extends TableProvider {

	public TaskCommentProvider() {
		super(TaskCommentEntity.CONTENT_URI, "task_comment", null);
	}
}
