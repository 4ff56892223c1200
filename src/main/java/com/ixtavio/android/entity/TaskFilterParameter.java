package com.ixtavio.android.entity;

import java.io.Serializable;

/**
 * The filter chosen for the task list (TaskListFilterActivity), passed as a Serializable
 * extra under the key "TaskFilterParameter": the ids of the checked options.
 */
public class TaskFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String owner;

	private String status;

	private String category;

	private String sync;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}
}
