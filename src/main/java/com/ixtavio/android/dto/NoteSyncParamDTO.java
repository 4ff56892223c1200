/*
 * Carries one sync batch of note entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.NoteEntity;

import java.util.List;

public class NoteSyncParamDTO {
    private List<NoteEntity> add;
    private List<NoteEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    public List<NoteEntity> getAdd() {
        return add;
    }

    public void setAdd(List<NoteEntity> add) {
        this.add = add;
    }

    public List<NoteEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<NoteEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
