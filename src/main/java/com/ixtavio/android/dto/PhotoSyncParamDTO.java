/*
 * Carries photo entities to add; it has no update list and no delete identifier.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.PhotoEntity;

import java.util.List;

/**
 * The setter stores the reference it receives, so the caller's list is shared.
 */
public class PhotoSyncParamDTO {
    private List<PhotoEntity> add;

    public List<PhotoEntity> getAdd() {
        return add;
    }

    public void setAdd(List<PhotoEntity> add) {
        this.add = add;
    }
}
