/*
 * Carries one sync batch of ContactEntity records: a list to add, a list to update and a delete
 * identifier.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.ContactEntity;

import java.util.List;

public class PartySyncParamDTO {
    private List<ContactEntity> add;
    private List<ContactEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    /**
     * The update accessors come before the add accessors here, which changes nothing in behaviour.
     */
    public List<ContactEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<ContactEntity> update) {
        this.update = update;
    }

    public List<ContactEntity> getAdd() {
        return add;
    }

    public void setAdd(List<ContactEntity> add) {
        this.add = add;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
