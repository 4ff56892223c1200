/*
 * Carries one sync batch of user entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.UserEntity;

import java.util.List;

public class UserSyncParamDTO {
    private List<UserEntity> add;
    private List<UserEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    public List<UserEntity> getAdd() {
        return add;
    }

    public void setAdd(List<UserEntity> add) {
        this.add = add;
    }

    public List<UserEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<UserEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
