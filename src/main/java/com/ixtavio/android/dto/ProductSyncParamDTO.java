/*
 * Carries one sync batch of product entities: a list to add, a list to update and a delete
 * identifier, each stored and returned as given.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.ProductEntity;

import java.util.List;

public class ProductSyncParamDTO {
    private List<ProductEntity> add;
    private List<ProductEntity> update;

    /**
     * One String rather than a list; it is stored without any parsing.
     */
    private String delId;

    public List<ProductEntity> getAdd() {
        return add;
    }

    public void setAdd(List<ProductEntity> add) {
        this.add = add;
    }

    public List<ProductEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<ProductEntity> update) {
        this.update = update;
    }

    public String getDelId() {
        return delId;
    }

    public void setDelId(String delId) {
        this.delId = delId;
    }
}
