/*
 * Carries one sync batch of comment entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.CommentEntity;

import java.util.List;

public class CommentSyncParamDTO {
    private List<CommentEntity> add;
    private List<CommentEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    public List<CommentEntity> getAdd() {
        return add;
    }

    public void setAdd(List<CommentEntity> add) {
        this.add = add;
    }

    public List<CommentEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<CommentEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
