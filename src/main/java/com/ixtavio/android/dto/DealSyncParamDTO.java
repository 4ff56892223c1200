/*
 * Carries one sync batch of deal entities: added deals, updated deals and a delete identifier,
 * with "deal"-prefixed field names.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.DealEntity;

import java.util.List;

public class DealSyncParamDTO {
    private List<DealEntity> dealAdd;
    private List<DealEntity> dealUpdate;

    /**
     * This is a single String; the holder neither splits nor validates it, and it stays null until
     * set.
     */
    private String dealDelId;

    public List<DealEntity> getDealAdd() {
        return dealAdd;
    }

    public void setDealAdd(List<DealEntity> dealAdd) {
        this.dealAdd = dealAdd;
    }

    public List<DealEntity> getDealUpdate() {
        return dealUpdate;
    }

    public void setDealUpdate(List<DealEntity> dealUpdate) {
        this.dealUpdate = dealUpdate;
    }

    public String getDealDelId() {
        return dealDelId;
    }

    public void setDealDelId(String dealDelId) {
        this.dealDelId = dealDelId;
    }
}
