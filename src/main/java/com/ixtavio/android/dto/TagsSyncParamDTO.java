/*
 * Carries one sync batch of tag entities: added tags, updated tags and a delete identifier, with
 * "tags"-prefixed field names.
 */
package com.ixtavio.android.dto;

import com.ixtavio.android.entity.TagsEntity;

import java.util.List;

public class TagsSyncParamDTO {
    private List<TagsEntity> tagsAdd;
    private List<TagsEntity> tagsUpdate;

    /**
     * This is a single String; the holder neither splits nor validates it, and it stays null until
     * set.
     */
    private String tagsDelId;

    public List<TagsEntity> getTagsAdd() {
        return tagsAdd;
    }

    public void setTagsAdd(List<TagsEntity> tagsAdd) {
        this.tagsAdd = tagsAdd;
    }

    public List<TagsEntity> getTagsUpdate() {
        return tagsUpdate;
    }

    public void setTagsUpdate(List<TagsEntity> tagsUpdate) {
        this.tagsUpdate = tagsUpdate;
    }

    public String getTagsDelId() {
        return tagsDelId;
    }

    public void setTagsDelId(String tagsDelId) {
        this.tagsDelId = tagsDelId;
    }
}
