/*
 * Carries one sync batch of case entities: added cases, updated cases and a delete identifier,
 * with prefixed field names.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.CaseEntity;

import java.util.List;

public class CaseSyncParamDTO {
    private List<CaseEntity> casesAdd;
    private List<CaseEntity> casesUpdate;

    /**
     * This is a single String; the holder neither splits nor validates it, and it stays null until
     * set.
     */
    private String casesDelId;

    public List<CaseEntity> getCasesAdd() {
        return casesAdd;
    }

    public void setCasesAdd(List<CaseEntity> casesAdd) {
        this.casesAdd = casesAdd;
    }

    public List<CaseEntity> getCasesUpdate() {
        return casesUpdate;
    }

    public void setCasesUpdate(List<CaseEntity> casesUpdate) {
        this.casesUpdate = casesUpdate;
    }

    public String getCasesDelId() {
        return casesDelId;
    }

    public void setCasesDelId(String casesDelId) {
        this.casesDelId = casesDelId;
    }
}
