/*
 * Carries one sync batch of group entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.GroupEntity;

import java.util.List;

public class GroupSyncParamDTO {
    private List<GroupEntity> add;
    private List<GroupEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    public List<GroupEntity> getAdd() {
        return add;
    }

    public void setAdd(List<GroupEntity> add) {
        this.add = add;
    }

    public List<GroupEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<GroupEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
