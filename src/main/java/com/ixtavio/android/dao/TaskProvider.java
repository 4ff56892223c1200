package com.ixtavio.android.dao;

import com.ixtavio.android.entity.TaskEntity;

/**
 * Tasks (plans), table "tasks".
 */
public class TaskProvider extends TableProvider {

	public TaskProvider() {
		super(TaskEntity.CONTENT_URI, "tasks", null);
	}
}
