/*
 * Carries group–user link entities in a single list plus a delete identifier, with no split
 * between added and updated records.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.GroupsUsersEntity;

import java.util.List;

public class GroupsUsersSyncParamDTO {
    private List<GroupsUsersEntity> groupUser;

    /**
     * One String, null until set, stored without parsing.
     */
    private String delId;

    public List<GroupsUsersEntity> getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(List<GroupsUsersEntity> groupUser) {
        this.groupUser = groupUser;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
