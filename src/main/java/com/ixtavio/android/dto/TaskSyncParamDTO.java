/*
 * Carries one sync batch of task entities: added tasks, updated tasks and a delete identifier,
 * with "task"-prefixed field names.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.TaskEntity;

import java.util.List;

public class TaskSyncParamDTO {
    private List<TaskEntity> taskAdd;
    private List<TaskEntity> taskUpdate;

    /**
     * This is a single String; the holder neither splits nor validates it, and it stays null until
     * set.
     */
    private String taskDelId;

    public List<TaskEntity> getTaskAdd() {
        return taskAdd;
    }

    public void setTaskAdd(List<TaskEntity> taskAdd) {
        this.taskAdd = taskAdd;
    }

    public List<TaskEntity> getTaskUpdate() {
        return taskUpdate;
    }

    public void setTaskUpdate(List<TaskEntity> taskUpdate) {
        this.taskUpdate = taskUpdate;
    }

    public String getTaskDelId() {
        return taskDelId;
    }

    public void setTaskDelId(String taskDelId) {
        this.taskDelId = taskDelId;
    }
}
