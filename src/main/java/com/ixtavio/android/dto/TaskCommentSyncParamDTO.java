/*
 * Carries one sync batch of task comment entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.TaskCommentEntity;

import java.util.List;

public class TaskCommentSyncParamDTO {
    private List<TaskCommentEntity> add;
    private List<TaskCommentEntity> update;

    /**
     * One String rather than a list; it is not parsed here and stays null until set.
     */
    private String delId;

    public List<TaskCommentEntity> getAdd() {
        return add;
    }

    public void setAdd(List<TaskCommentEntity> add) {
        this.add = add;
    }

    public List<TaskCommentEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<TaskCommentEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
