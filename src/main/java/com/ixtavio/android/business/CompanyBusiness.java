/*
 * Deletes a company and everything attached to it on this device, and decides who may edit or
 * delete it. A company created before the last company sync is removed on the server first, which
 * needs network access. The local cascade then cancels its reminders and passes each note, task
 * and deal to its own business class. It drops the company's case links, deal links and tags, and
 * ends in deleteCompanyDB, which unlinks contacts and removes the company row.
 * deleteCompanyDB4Sync runs the same local cascade without the server, and a rename is copied into
 * the name columns that deals, actions, notes, tasks and contacts keep.
 */
package com.ixtavio.android.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;

import java.util.Date;

public class CompanyBusiness {

    private Context context;

    /**
     * Shared app preferences, read for the last company sync time and for the ticket id sent with
     * server deletes.
     */
    private SharedPreferences sharedPrefs;


    public CompanyBusiness(Context context) {
        this.context = context;
        sharedPrefs = this.context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
    }

    /**
     * 删除企业
     */
    public Result deleteCompany(String partyId) {
        // Looks up the company by partyid; when no row matches, the method returns a failure and
        // changes nothing.
        Cursor cursor = this.context.getContentResolver().query(CompanyEntity.CONTENT_URI, null,
                "partyid = ? ", new String[]{partyId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The entity is built before the cursor closes, because its creation time and main day
            // are needed after that.
            CompanyEntity pEntity = new CompanyEntity(cursor);
            cursor.close();

            String createTime = pEntity.getCreatedat();
            // Both values are compared as plain strings, character by character, so createdat must
            // be non-null. With a stored sync time of "2015-03-01 08:00:00", a company created
            // "2015-02-20 09:30:00" sorts at or before it and goes through the server. One created
            // "2015-03-02 10:00:00" sorts after it and is removed only locally. When no sync time
            // is stored, the default string is used.
            String pref_syncTime = sharedPrefs.getString(
                    Constants.PREF_COMPANY_SYNCTIME,
                    "2010-10-01 00:00:00");
            if (createTime.compareTo(pref_syncTime) <= 0) {
                // A company the server already knows about is removed there first, and the local
                // rows, with its reminders, notes, tasks, deals, case links and tags, are deleted
                // only after it succeeds, so a failure leaves the company in place for a retry.
                if (NetworkStateUtil.checkNetworkInfo2(context)) {
                    // The ticket id is passed as stored, and it is null when none has been saved.
                    String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
                    DeleteSyncAPI service = new DeleteSyncAPI(context);
                    Result rs = service
                            .delete(ticketId, partyId, "company");
                    if (!rs.isSuccess()) {
                        return Result.fail(rs.getMsg(), "-1");
                    }
                } else {
                    // Without a network the company is left untouched and a retry message is
                    // returned.
                    return Result.fail("网络问题，请稍后重试！", "-1");
                }
            }

            //取消相关提醒
            if (!TextUtils.isEmpty(pEntity.getMainDay())) {
                // Reminders are cancelled only when the company has a main day, which is passed
                // along to select this party's alarms.
                RemindBusiness business = new RemindBusiness(context);
                business.cancelAlarmsForParty(partyId, "company",
                        pEntity.getMainDay());
            }

            // Each note whose subject is this company is deleted row by row through
            // NoteBusiness.deleteNote, so any cleanup that method does per note also runs.
            Cursor noteCur = this.context.getContentResolver().query(NoteEntity.CONTENT_URI, null, "subjectid"
                    + " = ? ", new String[]{partyId}, null);
            noteCur.moveToFirst();
            while (!noteCur.isAfterLast()) {
                NoteEntity noteEntity = new NoteEntity(noteCur);
                NoteBusiness noteBusiness = new NoteBusiness(context);
                noteBusiness.deleteNote(noteEntity.getNoteid());
                noteCur.moveToNext();
            }
            noteCur.close();

            // Tasks tied to the company go through TaskBusiness.deleteTask in the same way.
            Cursor taskCur = this.context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "subjectid"
                    + " = ? ", new String[]{partyId}, null);
            taskCur.moveToFirst();
            while (!taskCur.isAfterLast()) {
                TaskEntity taskEntity = new TaskEntity(taskCur);
                TaskBusiness taskBusiness = new TaskBusiness(context);
                taskBusiness.deleteTask(taskEntity.getTaskid());
                taskCur.moveToNext();
            }
            taskCur.close();


            // Deals whose partyid is this company are deleted first. The link rows left afterwards
            // belong to other deals, and deleteDealPartyByPartyId then removes them and stamps
            // those deals' update time.
            DealBusiness dealBusiness = new DealBusiness(context);
            Cursor dealCur = this.context.getContentResolver().query(DealEntity.CONTENT_URI, null,
                    "partyid = ? ", new String[]{partyId}, null);
            dealCur.moveToFirst();
            while (!dealCur.isAfterLast()) {
                DealEntity dealEntity = new DealEntity(dealCur);
                dealBusiness.deleteDeal(dealEntity.getDealid());
                dealCur.moveToNext();
            }
            dealCur.close();
            dealBusiness.deleteDealPartyByPartyId(partyId);
 
            // Case links and tag rows for the company are removed next, and the tag call is told
            // the data type is company.
            CaseBusiness caseBusiness = new CaseBusiness(context);
            caseBusiness.deleteCasePartyByPartyId(partyId);

            TagsDataBusiness tagsDataBusiness =
                    new TagsDataBusiness(context);
            tagsDataBusiness.deleteTagsData4Sync(partyId, "company");

            // The company's own rows are deleted last, after every child record has been handled.
            deleteCompanyDB(partyId);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return Result.fail("删除错误", "-1");
        }
        // Success is reported for both the server-backed path and the local-only path.
        return Result.success("删除成功");
    }

    /**
     * 删除企业本地记录
     */
    private void deleteCompanyDB(String partyId) {

        // Actions whose subject is the company are deleted directly, without going through another
        // business class.
        this.context.getContentResolver().delete(ActionEntity.CONTENT_URI,
                "subjectid = ? ", new String[]{partyId});

        // Contacts are kept but unlinked: companyid and companyname become null and updatedat is
        // stamped. Each update call targets every contact that still holds this companyid.
        Cursor cursor = this.context.getContentResolver()
                .query(ContactEntity.CONTENT_URI, null,
                        "companyid = ? ",
                        new String[]{partyId}, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContactEntity cEntity = new ContactEntity(cursor);
            cEntity.setCompanyid(null);
            cEntity.setCompanyname(null);
            cEntity.setUpdatedat(DateTimeUtil.format(new Date()));
            ContentValues unlinkValues = new ContentValues();
            unlinkValues.putNull("companyid");
            unlinkValues.putNull("companyname");
            unlinkValues.put("updatedat", DateTimeUtil.format(new Date()));
            this.context.getContentResolver().update(ContactEntity.CONTENT_URI,
                    unlinkValues, "companyid = ? ",
                    new String[]{partyId});
            cursor.moveToNext();
        }
        cursor.close();

        // Party-user rows whose dataId is the company are deleted; each delete call matches all
        // such rows at once.
        Cursor partyUserCur = this.context.getContentResolver().query(PartyUserEntity.CONTENT_URI, null,
                "dataId = ? ", new String[]{partyId}, null);
        partyUserCur.moveToFirst();
        while (!partyUserCur.isAfterLast()) {
            this.context.getContentResolver().delete(PartyUserEntity.CONTENT_URI, "dataId"
                    + " = ? ", new String[]{partyId});
            partyUserCur.moveToNext();
        }
        partyUserCur.close();

        // The company row goes after all rows that refer to it.
        this.context.getContentResolver().delete(CompanyEntity.CONTENT_URI,
                "partyid = ? ", new String[]{partyId});
    }


    /**
     * 同步删除企业本地记录
     */
    public void deleteCompanyDB4Sync(String partyId) {
        // Does the local part of deleteCompany, with no server call and no return value; if no
        // company row matches, nothing changes. Notes, tasks and deals are removed with their sync
        // variants: deleteNoteDB4Sync, deleteTask4Sync and deleteDealDB4Sync.
        Cursor cursor = this.context.getContentResolver()
                .query(CompanyEntity.CONTENT_URI, null,
                        "partyid = ? ",
                        new String[]{partyId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            CompanyEntity pEntity = new CompanyEntity(cursor);
            cursor.close();

            //取消相关提醒
            if (!TextUtils.isEmpty(pEntity.getMainDay())) {
                RemindBusiness business = new RemindBusiness(context);
                business.cancelAlarmsForParty(partyId, "company",
                        pEntity.getMainDay());
            }

            Cursor noteCur = this.context.getContentResolver().query(NoteEntity.CONTENT_URI, null, "subjectid"
                    + " = ? ", new String[]{partyId}, null);
            noteCur.moveToFirst();
            while (!noteCur.isAfterLast()) {
                NoteEntity noteEntity = new NoteEntity(noteCur);
                NoteBusiness noteBusiness = new NoteBusiness(context);
                noteBusiness.deleteNoteDB4Sync(noteEntity.getNoteid());
                noteCur.moveToNext();
            }
            noteCur.close();

            Cursor taskCur = this.context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "subjectid"
                    + " = ? ", new String[]{partyId}, null);
            taskCur.moveToFirst();
            while (!taskCur.isAfterLast()) {
                TaskEntity taskEntity = new TaskEntity(taskCur);
                TaskBusiness taskBusiness = new TaskBusiness(context);
                taskBusiness.deleteTask4Sync(taskEntity.getTaskid());
                taskCur.moveToNext();
            }
            taskCur.close();


            DealBusiness dealBusiness = new DealBusiness(context);
            Cursor dealCur = this.context.getContentResolver().query(DealEntity.CONTENT_URI, null,
                    "partyid = ? ", new String[]{partyId}, null);
            dealCur.moveToFirst();
            while (!dealCur.isAfterLast()) {
                DealEntity dealEntity = new DealEntity(dealCur);
                dealBusiness.deleteDealDB4Sync(dealEntity.getDealid());
                dealCur.moveToNext();
            }
            dealCur.close();
            dealBusiness.deleteDealPartyByPartyId(partyId);

  
            CaseBusiness caseBusiness = new CaseBusiness(context);
            caseBusiness.deleteCasePartyByPartyId(partyId);

            TagsDataBusiness tagsDataBusiness =
                    new TagsDataBusiness(context);
            tagsDataBusiness.deleteTagsData4Sync(partyId, "company");

            // Ends with the same deleteCompanyDB that the server-backed path uses.
            deleteCompanyDB(partyId);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 判断是否有删除企业权限
     */
    public boolean getCompanyDeleteAuthority(String ownerId, String userid,
                                             String isDel, String isAdmin) {
        // Delete needs isDel equal to Y, in either case. After that, an isAdmin of 0 or 1 allows
        // it, and any other value allows it only when userid equals ownerId. Example: isDel "y",
        // isAdmin "2", userid "u1", ownerId "u2" returns false. userid must be non-null whenever
        // the owner check runs.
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
     * 判断是否有编辑企业权限
     */
    public boolean getCompanyUpdateAuthority(String ownerId, String userId, String isAdmin) {
        // An isAdmin of 0 or 1 may always edit, and anyone else only when userId equals ownerId,
        // so userId must be non-null on that path.
        boolean isdo = true;
        if ("0".equals(isAdmin) || "1".equals(isAdmin)) { //管理员
        } else {
            if (!userId.equals(ownerId)) {
                isdo = false;
            }
        }
        return isdo;
    }

    public boolean isExist(String partyId) {
        boolean isExist = false;
        Cursor cursor = this.context.getContentResolver()
                .query(CompanyEntity.CONTENT_URI, null,
                        "partyid = ? ",
                        new String[]{partyId}, null);
        // Returns true when at least one row has this partyid, and the cursor is closed after
        // counting.
        if (cursor.getCount() > 0) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }


    /**
     * 修改企业名称
     */
    public void updateCompanyNameCascade(String partyName, String partyId) {
        // Copies a new company name into the columns other tables keep: partyName on deals,
        // subjectname on actions, notes and tasks, and companyname on contacts. Each gets a fresh
        // updatedat, and the company row itself is not changed here.
        ContentValues iv_deal =
                new ContentValues();
        iv_deal.put("updatedat", DateTimeUtil.format(new Date()));
        iv_deal.put("partyName", partyName);
        this.context.getContentResolver().update(DealEntity.CONTENT_URI,
                iv_deal, "partyid = ? ",
                new String[]{partyId});

        ContentValues iv_activity =
                new ContentValues();
        iv_activity.put("updatedat", DateTimeUtil.format(new Date()));
        iv_activity.put("subjectname", partyName);
        this.context.getContentResolver().update(ActionEntity.CONTENT_URI,
                iv_activity, "subjectid = ? ",
                new String[]{partyId});

        ContentValues iv_note =
                new ContentValues();
        iv_note.put("updatedat", DateTimeUtil.format(new Date()));
        iv_note.put("subjectname", partyName);
        this.context.getContentResolver().update(NoteEntity.CONTENT_URI,
                iv_note, "subjectid = ? ",
                new String[]{partyId});

        ContentValues iv_tasks =
                new ContentValues();
        iv_tasks.put("updatedat", DateTimeUtil.format(new Date()));
        iv_tasks.put("subjectname", partyName);
        this.context.getContentResolver().update(TaskEntity.CONTENT_URI,
                iv_tasks, "subjectid = ? ",
                new String[]{partyId});

        ContentValues iv_contact =
                new ContentValues();
        iv_contact.put("updatedat", DateTimeUtil.format(new Date()));
        iv_contact.put("companyname", partyName);
        // Contacts are matched on companyid, the same key that deleteCompanyDB clears when it
        // unlinks them.
        this.context.getContentResolver().update(ContactEntity.CONTENT_URI,
                iv_contact, "companyid = ? ",
                new String[]{partyId});
    }
}
