/*
 * Carries one sync batch of category entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.CategoryEntity;

import java.util.List;

public class CategorySyncParamDTO {
    private List<CategoryEntity> add;
    private List<CategoryEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    public List<CategoryEntity> getAdd() {
        return add;
    }

    public void setAdd(List<CategoryEntity> add) {
        this.add = add;
    }

    public List<CategoryEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<CategoryEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
