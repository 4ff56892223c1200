/*
 * Deletes a deal with its dependent local data, checks edit and delete rights, and copies a
 * renamed deal name into related tables. deleteDeal sends a deal created before the last deal sync
 * to the server first. Only after that succeeds does it remove the deal's notes, tasks, actions
 * and tags, then call deleteDB, which clears party, state, product and user rows before the deal
 * row. deleteDealDB4Sync does the same local work with the sync variants and no network call.
 * CompanyBusiness uses deleteDeal, deleteDealDB4Sync and deleteDealPartyByPartyId when a company
 * is removed.
 */
package com.ixtavio.android.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;

import java.util.Date;

public class DealBusiness {
    private Context context;

    /**
     * Preferences holding the last deal sync time and the ticket id used for server deletes.
     */
    private SharedPreferences sharedPrefs;

    public DealBusiness(Context context) {
        this.context = context;
        sharedPrefs = this.context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
    }

    /**
     * 删除商机
     */
    public Result deleteDeal(String rId) {
        // Finds the deal by dealid; a missing row yields a failure before anything is deleted.
        Cursor cursor = this.context.getContentResolver().query(DealEntity.CONTENT_URI, null,
                "dealid = ? ", new String[]{rId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            DealEntity pEntity = new DealEntity(cursor);
            cursor.close();

            //判断同步删除
            String createTime = pEntity.getCreatedat();
            // The strings are compared as in company deletion, so createdat must be non-null. With
            // a stored sync time of "2015-03-01 08:00:00", a deal created "2015-01-05 11:00:00" is
            // deleted on the server first. One created "2015-03-03 09:00:00" is deleted only
            // locally.
            String pref_syncTime = sharedPrefs.getString(
                    Constants.PREF_DEAL_SYNCTIME,
                    "2010-10-01 00:00:00");
            if (createTime.compareTo(pref_syncTime) <= 0) {
                // A deal already synced is deleted on the server first, and the local rows,
                // including notes, tasks, actions and tags, go only after it succeeds.
                if (NetworkStateUtil.checkNetworkInfo2(context)) {
                    String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
                    DeleteSyncAPI service = new DeleteSyncAPI(context);
                    Result rs = service
                            .delete(ticketId, rId, "deal");
                    if (!rs.isSuccess()) {
                        return Result.fail(rs.getMsg(), "-1");
                    }
                } else {
                    // Without a network the deal stays in place and a retry message is returned.
                    return Result.fail("网络问题，请稍后重试！", "-1");
                }
            }

            // Notes and tasks whose subject is this deal are removed one by one through their own
            // business classes, so the deletion logic in those classes also runs.
            Cursor noteCur = this.context.getContentResolver().query(NoteEntity.CONTENT_URI, null, "subjectid"
                    + " = ? ", new String[]{rId}, null);
            noteCur.moveToFirst();
            while (!noteCur.isAfterLast()) {
                NoteEntity noteEntity = new NoteEntity(noteCur);
                NoteBusiness noteBusiness = new NoteBusiness(context);
                noteBusiness.deleteNote(noteEntity.getNoteid());
                noteCur.moveToNext();
            }
            noteCur.close();

            Cursor taskCur = this.context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "subjectid"
                    + " = ? ", new String[]{rId}, null);
            taskCur.moveToFirst();
            while (!taskCur.isAfterLast()) {
                TaskEntity taskEntity = new TaskEntity(taskCur);
                TaskBusiness taskBusiness = new TaskBusiness(context);
                taskBusiness.deleteTask(taskEntity.getTaskid());
                taskCur.moveToNext();
            }
            taskCur.close();

            // Actions go through ActionBusiness.deleteAction, keyed by latestactivityid;
            // deleteDealDB4Sync uses deleteActionDB instead.
            Cursor action_cur = this.context.getContentResolver().query(ActionEntity.CONTENT_URI, null,
                    "subjectid = ? ", new String[]{rId}, null);
            action_cur.moveToFirst();
            while (!action_cur.isAfterLast()) {
                ActionEntity actionEntity = new ActionEntity(action_cur);
                ActionBusiness actionBusiness = new ActionBusiness(this.context);
                actionBusiness.deleteAction(actionEntity.getLatestactivityid());
                action_cur.moveToNext();
            }
            action_cur.close();

            TagsDataBusiness tagsDataBusiness =
                    new TagsDataBusiness(context);
            tagsDataBusiness.deleteTagsData4Sync(rId, "deal");

            // deleteDB removes the deal row only after all the related rows above.
            deleteDB(rId);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return Result.fail("删除错误", "-1");
        }
        return Result.success("删除成功");
    }

    /**
     * Removes the deal's party links, state rows and product rows, all keyed by dealid, then its
     * user rows keyed by dataId, and finally the deal row. It does not touch notes, tasks, actions
     * or tags, so callers remove those first.
     */
    public void deleteDB(String dealId) {
        Cursor cursor = this.context.getContentResolver()
                .query(DealPartyEntity.CONTENT_URI,
                        null, "dealid = ? ",
                        new String[]{dealId}, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            this.context.getContentResolver().delete(DealPartyEntity.CONTENT_URI, "dealid"
                    + " = ? ", new String[]{dealId});
            cursor.moveToNext();
        }
        cursor.close();

        // The same cursor variable is reused for each child table, and it is closed before each
        // reassignment.
        cursor = this.context.getContentResolver()
                .query(DealStateEntity.CONTENT_URI,
                        null, "dealid = ? ",
                        new String[]{dealId}, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            this.context.getContentResolver().delete(DealStateEntity.CONTENT_URI, "dealid"
                    + " = ? ", new String[]{dealId});
            cursor.moveToNext();
        }
        cursor.close();

        cursor = this.context.getContentResolver()
                .query(DealProductEntity.CONTENT_URI,
                        null, "dealid = ? ",
                        new String[]{dealId}, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            this.context.getContentResolver().delete(DealProductEntity.CONTENT_URI,
                    "dealid = ? ", new String[]{dealId});
            cursor.moveToNext();
        }
        cursor.close();


        Cursor partyUserCur = this.context.getContentResolver().query(DealUserEntity.CONTENT_URI, null,
                "dataId = ? ", new String[]{dealId}, null);
        partyUserCur.moveToFirst();
        while (!partyUserCur.isAfterLast()) {
            this.context.getContentResolver().delete(DealUserEntity.CONTENT_URI, "dataId"
                    + " = ? ", new String[]{dealId});
            partyUserCur.moveToNext();
        }
        partyUserCur.close();

        // The deal row is deleted after every row keyed to it.
        this.context.getContentResolver().delete(DealEntity.CONTENT_URI,
                "dealid = ? ", new String[]{dealId});
    }

    /**
     * 同步删除商机本地记录
     */
    public void deleteDealDB4Sync(String dealId) {
        // Local-only counterpart of deleteDeal: it has no existence check, no sync-time test and
        // no server call. Child records go through deleteNoteDB4Sync, deleteTask4Sync and
        // deleteActionDB, then the tags, then deleteDB.
        Cursor noteCur = this.context.getContentResolver().query(NoteEntity.CONTENT_URI, null, "subjectid"
                + " = ? ", new String[]{dealId}, null);
        noteCur.moveToFirst();
        while (!noteCur.isAfterLast()) {
            NoteEntity noteEntity = new NoteEntity(noteCur);
            NoteBusiness noteBusiness = new NoteBusiness(context);
            noteBusiness.deleteNoteDB4Sync(noteEntity.getNoteid());
            noteCur.moveToNext();
        }
        noteCur.close();

        Cursor taskCur = this.context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "subjectid"
                + " = ? ", new String[]{dealId}, null);
        taskCur.moveToFirst();
        while (!taskCur.isAfterLast()) {
            TaskEntity taskEntity = new TaskEntity(taskCur);
            TaskBusiness taskBusiness = new TaskBusiness(context);
            taskBusiness.deleteTask4Sync(taskEntity.getTaskid());
            taskCur.moveToNext();
        }
        taskCur.close();

        Cursor action_cur = this.context.getContentResolver().query(ActionEntity.CONTENT_URI, null,
                "subjectid = ? ", new String[]{dealId}, null);
        action_cur.moveToFirst();
        while (!action_cur.isAfterLast()) {
            ActionEntity actionEntity = new ActionEntity(action_cur);
            ActionBusiness actionBusiness = new ActionBusiness(this.context);
            actionBusiness.deleteActionDB(actionEntity.getLatestactivityid());
            action_cur.moveToNext();
        }
        action_cur.close();

        TagsDataBusiness tagsDataBusiness =
                new TagsDataBusiness(context);
        tagsDataBusiness.deleteTagsData4Sync(dealId, "deal");

        deleteDB(dealId);
    }


    /**
     * 删除指定相关企业的记录，并更新商机的更新时间
     */
    public void deleteDealPartyByPartyId(String partyId) {
        // For each link row naming this party, the link is deleted by its own dealpartyid, so only
        // that row goes. Its deal is then read, updatedat is set to now and the whole entity is
        // written back, marking a change in the deal's parties. The deal row must exist for every
        // link, because the cursor is read right after moveToFirst.
        Cursor cursor = this.context.getContentResolver()
                .query(DealPartyEntity.CONTENT_URI,
                        null, "partyid = ? ",
                        new String[]{partyId}, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DealPartyEntity dealPartyEntity = new DealPartyEntity(cursor);
            this.context.getContentResolver().delete(DealPartyEntity.CONTENT_URI, "dealpartyid"
                    + " = ? ", new String[]{dealPartyEntity.getDealpartyid()});

            Cursor cur = this.context.getContentResolver().query(DealEntity.CONTENT_URI, null,
                    "dealid = ? ",
                    new String[]{dealPartyEntity.getDealid()}, null);
            cur.moveToFirst();
            DealEntity dEntity = new DealEntity(cur);
            cur.close();
            dEntity.setUpdatedat(DateTimeUtil.format(new Date()));
            this.context.getContentResolver().update(DealEntity.CONTENT_URI,
                    dEntity.toContentValues(), "dealid = ? ",
                    new String[]{dealPartyEntity.getDealid()});
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * 判断是否有删除商机权限
     */
    public boolean getDealDeleteAuthority(String ownerId, String userid,
                                          String isDel, String isAdmin) {
        // Same rule as company deletion: isDel must be Y in any case. After that, isAdmin 0 or 1
        // passes, and otherwise userid must equal ownerId. Example: isDel "N" returns false even
        // for an admin.
        boolean isdo = true;
        if ("Y".equalsIgnoreCase(isDel)) {
            if ("0".equals(isAdmin) || "1".equals(isAdmin)) { //管理员
            } else {
                if (!userid.equals(ownerId)) {
                    isdo = false;
                }
            }
        } else {
            isdo = false;
        }
        return isdo;
    }

    /**
     * 判断是否有编辑商机权限
     */
    public boolean getDealUpdateAuthority(String ownerId, String userId, String isAdmin) {
        // An isAdmin of 0 or 1 may always edit, and others may edit only a deal they own, so
        // userId must be non-null outside the admin case.
        boolean isdo = true;
        if ("0".equals(isAdmin) || "1".equals(isAdmin)) { //管理员
        } else {
            if (!userId.equals(ownerId)) {
                isdo = false;
            }
        }
        return isdo;
    }

    /**
     * 判断商机是否存在
     */
    public boolean isExist(String dealId) {
        boolean isExist = false;
        Cursor cursor = this.context.getContentResolver()
                .query(DealEntity.CONTENT_URI, null,
                        "dealid = ? ",
                        new String[]{dealId}, null);
        // The deal exists when the dealid query returns at least one row.
        if (cursor.getCount() > 0) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }


    /**
     * 更新商机名称，连锁更新
     */
    public void updateDealNameCascade(String dealName, String dealId) {
        // Copies a new deal name into subjectname on actions, notes and tasks, each with a fresh
        // updatedat.
        ContentValues iv_activity =
                new ContentValues();
        iv_activity.put("updatedat", DateTimeUtil.format(new Date()));
        iv_activity.put("subjectname", dealName);
        this.context.getContentResolver().update(ActionEntity.CONTENT_URI,
                iv_activity, "subjectid = ? ",
                new String[]{dealId});

        ContentValues iv_note =
                new ContentValues();
        iv_note.put("updatedat", DateTimeUtil.format(new Date()));
        iv_note.put("subjectname", dealName);
        this.context.getContentResolver().update(NoteEntity.CONTENT_URI,
                iv_note, "subjectid = ? ",
                new String[]{dealId});

        ContentValues iv_tasks =
                new ContentValues();
        iv_tasks.put("updatedat", DateTimeUtil.format(new Date()));
        iv_tasks.put("subjectname", dealName);
        this.context.getContentResolver().update(TaskEntity.CONTENT_URI,
                iv_tasks, "subjectid = ? ",
                new String[]{dealId});

        ContentValues iv_dealstate =
                new ContentValues();
        // Deal-state rows receive the name in dealname only, with no updatedat written.
        iv_dealstate.put("dealname", dealName);
        this.context.getContentResolver().update(DealStateEntity.CONTENT_URI,
                iv_dealstate, "dealid = ? ",
                new String[]{dealId});
    }
}
