/*
 * Deletes tags and answers questions about whether a tag exists and who may delete it. deleteTags
 * compares the tag's creation time with the last tag sync time in preferences. A newer tag is
 * removed only locally; an older one is first deleted through DeleteSyncAPI and removed locally
 * only if that call succeeds. deleteTagsDB removes the tag row together with the tag data rows
 * that share its name and object type.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NetworkStateUtil;

/**
 * 
 * <p>标签业务类</p>
 */
public class TagsBusiness {

    private Context context;
    private SharedPreferences sharedPrefs;

    /**
     * <p>构造方法</p>
     */
    public TagsBusiness(Context ctx) {
        super();
        context = ctx;

        sharedPrefs = context.getSharedPreferences(Constants.PREF,
                Context.MODE_PRIVATE);
    }

    /**
     * 
     * <p>删除标签</p>
     * 
     * @param tagsid 标签ID
     * @return 删除结果
     */
    public Result deleteTags(String tagsid) {

        // Returns a failed Result with code "-1" in three cases: the tag row is not found, there
        // is no network, or the server call fails.
        Result result;

        Cursor tagsCursor = context.getContentResolver().query(
                TagsEntity.CONTENT_URI, null, "tagsid = ? ",
                new String[] { tagsid }, null);

        // The cursor is closed on both branches.
        if (tagsCursor != null && tagsCursor.moveToFirst()) {

            TagsEntity tags = new TagsEntity(tagsCursor);

            String createTime = tags.getCreatedate();

            tagsCursor.close();

            String pref_syncTime = sharedPrefs.getString(
                    Constants.PREF_TAGS_SYNCTIME, "2010-10-01 00:00:00");

            // The times are compared as strings, so the order is right only when both use the
            // fixed-width layout of the default value.
            int compareResult = createTime.compareTo(pref_syncTime);

            // created after the last sync: only exists locally
            if (compareResult > 0) {

                deleteTagsDB(tagsid);

                result = Result.success("删除成功");

            } else {

                if (NetworkStateUtil.checkNetworkInfo2(context)) {

                    // The ticket id is null if none was ever stored, and it is passed on as it is.
                    String ticketId = sharedPrefs.getString(
                            Constants.PREF_TICKETID, null);

                    DeleteSyncAPI deleteSyncApi = new DeleteSyncAPI(context);

                    Result apiResult = deleteSyncApi.delete(ticketId, tagsid,
                            "tag");
                    if (apiResult.isSuccess()) {

                        deleteTagsDB(tagsid);

                        result = Result.success("删除成功");
                    } else {
                        result = Result.fail(apiResult.getMsg(), "-1");
                    }

                } else {

                    result = Result.fail(
                            "网络问题，请稍后重试！", "-1");
                }

            }

        } else {

            if (tagsCursor != null) {
                tagsCursor.close();
            }

            result = Result.fail("删除错误", "-1");

        }

        return result;
    }

    /**
     * 
     * <p>删除标签数据库</p>
     * 
     * @param tagsid 标签ID
     */
    public void deleteTagsDB(String tagsid) {

        Cursor tagsCursor = context.getContentResolver().query(
                TagsEntity.CONTENT_URI, null, "tagsid = ? ",
                new String[] { tagsid }, null);

        if (tagsCursor != null && tagsCursor.moveToFirst()) {

            TagsEntity tags = new TagsEntity(tagsCursor);

            // Tag data rows are matched by tag name and object type rather than by tag id, and
            // they are deleted before the tag row. Nothing is deleted when tagsid matches no row.
            context.getContentResolver().delete(TagsDataEntity.CONTENT_URI,
                    "tagname = ?  and objtype= ? ",
                    new String[] { tags.getTagname(), tags.getObjtype() });

            context.getContentResolver().delete(TagsEntity.CONTENT_URI,
                    "tagsid = ? ", new String[] { tagsid });
        }

        if (tagsCursor != null) {
            tagsCursor.close();
        }
    }

    /**
     * 
     * <p>判断标签是否存在</p>
     * 
     * @param tagName
     * @param objType
     * @return
     */
    public boolean isExist(String tagName, String objType) {

        boolean flag = false;

        Cursor cursor = context.getContentResolver().query(
                TagsEntity.CONTENT_URI,
                null,
                "tagname  = ? and objtype = ?",
                new String[] { tagName, objType }, null);

        // Any number of matching rows above zero counts as existing.
        flag = cursor.getCount() > 0;
        
        cursor.close();

        return flag;
    }

    /**
     * 
     * <p>判断标签是否存在</p>
     * 
     * @param tagid
     * @return
     */
    public boolean isExist(String tagid) {

        boolean flag = false;

        Cursor cursor = context.getContentResolver().query(
                TagsEntity.CONTENT_URI, null, "tagsid  = ?  ",
                new String[] { tagid }, null);

        flag = cursor.getCount() > 0;
        
        cursor.close();

        return flag;
    }

    /**
     * 
     * <p>权限判断</p>
     * 
     * @param ownerId 创建者
     * @param userid 当前用户ID
     * @param isDel 是否删除权限
     * @param isAdmin 是否是管理员
     * @return
     */
    public boolean getTagsDeleteAuthority(String ownerId, String userid,
            String isDel, String isAdmin) {

        // Deletion needs isDel to be "Y" in either case. After that, isAdmin "0" or "1" may delete
        // any tag, while other users may delete only tags whose ownerId equals their userid.
        // Example: isDel "y", isAdmin "2" and a different owner give false.
        boolean flag = true;

        if ("Y".equalsIgnoreCase(isDel)) {

            if (!"0".equals(isAdmin) && !"1".equals(isAdmin)) {

                if (!userid.equals(ownerId)) {
                    flag = false;
                }
            }

        } else {
            flag = false;
        }

        return flag;
    }
}
