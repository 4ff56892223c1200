/*
 * Carries one sync batch of action entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.ActionEntity;

import java.util.List;

public class ActionSyncParamDTO {
    private List<ActionEntity> add;
    private List<ActionEntity> update;

    /**
     * Deletions come as a single String, not a list; nothing here parses or checks its format.
     */
    private String delId;

    public List<ActionEntity> getAdd() {
        return add;
    }

    public void setAdd(List<ActionEntity> add) {
        this.add = add;
    }

    public List<ActionEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<ActionEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
