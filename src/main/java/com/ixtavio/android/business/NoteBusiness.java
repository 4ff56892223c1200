/*
 * Deletes notes and the rows that depend on them from the local content provider, and asks the
 * server to delete notes that have already been synced. deleteNote is the path the user triggers:
 * it compares the note's creation time with the stored note sync time, calls the server when
 * needed, then removes comments, actions, attachment files and, through deleteDB, the remaining
 * rows. deleteNoteDB4Sync runs the same cascade with local-only helpers and no server call.
 * deleteNoteAttachment removes one attachment and can rewrite the note's attachment JSON through
 * updateNoteAttachment. The ticket id and the sync time are read from the shared preferences file
 * named by Constants.PREF.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.api.FileDeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBusiness {
    private Context context;
    /**
     * Read for the ticket id sent with server deletes and for the last note sync time; nothing in
     * this class writes to it.
     */
    private SharedPreferences sharedPrefs;

    public NoteBusiness(Context ctx) {
        context = ctx;
        sharedPrefs = context.getSharedPreferences(Constants.PREF,
                Context.MODE_PRIVATE);
    }

    /**
     * Deletes a note together with its comments, actions, attachment files and linked rows.
     * Children are deleted only after the sync-time check, so a failed server delete or a missing
     * network leaves them in place.
     */
    public Result deleteNote(String noteId) {
        // 删除动态
        Cursor noteCursor = context.getContentResolver().query(
                NoteEntity.CONTENT_URI, null, "noteid = ? ",
                new String[] { noteId }, null);
        if (noteCursor != null && noteCursor.moveToFirst()) {
            NoteEntity note = new NoteEntity(noteCursor);
            noteCursor.close();
            String createTime = note.getCreatedat();
            // The attachment JSON is copied here because deleteDB later removes the note row,
            // after which it could no longer be read; the attachment deletion works from this
            // copy.
            String attach = note.getAttachment();
            String pref_syncTime = sharedPrefs.getString(
                    Constants.PREF_NOTE_SYNCTIME, "2010-10-01 00:00:00");
            // Both strings are compared as text, which orders them by time only when they share
            // the fixed-width yyyy-MM-dd HH:mm:ss layout of the default. For example, a createdat
            // of 2010-09-30 18:00:00 against a sync time of 2010-10-01 00:00:00 gives a negative
            // value, so the note counts as synced and needs the server. A note created after the
            // last sync gives a positive value and is deleted only locally, with no network
            // needed.
            int v = createTime.compareTo(pref_syncTime);
            if (v <= 0) {
                // An already-synced note must be deleted on the server first; comments, actions,
                // local rows and attachment files are removed only after the server confirms, so a
                // failed call leaves the note intact on the device.
                if (NetworkStateUtil.checkNetworkInfo2(context)) {
                    // May be null if no ticket has been stored; it is passed to the server call as
                    // read.
                    String ticketId = sharedPrefs.getString(
                            Constants.PREF_TICKETID, null);
                    DeleteSyncAPI service = new DeleteSyncAPI(context);
                    Result result = service.delete(ticketId, noteId, "note");
                    if (!result.isSuccess()) {
                        return Result.fail(result.getMsg(), "-1");
                    }
                } else {
                    return Result.fail("网络问题，请稍后重试！", "-1");
                }
            }

            // 删除下边相关动态评论
            Cursor commentCursor = context.getContentResolver().query(
                    CommentEntity.CONTENT_URI, null, "parentid = ? ",
                    new String[] { noteId }, "createdat DESC");
            // Each comment goes through CommentBusiness.deleteComment rather than a bulk delete,
            // so that method's per-comment handling runs for every row; with no comments the
            // cursor is already after the last row and the loop body never runs.
            commentCursor.moveToFirst();
            while (!commentCursor.isAfterLast()) {
                CommentEntity comment = new CommentEntity(commentCursor);
                CommentBusiness cb = new CommentBusiness(context);
                cb.deleteComment(comment.getCommentid());

                // 指针
                commentCursor.moveToNext();
            }
            commentCursor.close();

            // 删除下边相关动态跟进
            Cursor actionCursor = context.getContentResolver().query(
                    ActionEntity.CONTENT_URI, null,
                    "parentid = ? ", new String[] { noteId }, null);
            // Actions are matched by parentid and removed one at a time through
            // ActionBusiness.deleteAction, keyed by each row's latest activity id.
            actionCursor.moveToFirst();
            while (!actionCursor.isAfterLast()) {
                ActionEntity action = new ActionEntity(actionCursor);
                ActionBusiness actionBusiness = new ActionBusiness(context);
                actionBusiness.deleteAction(action.getLatestactivityid());

                // 指针
                actionCursor.moveToNext();
            }
            actionCursor.close();

            // 删除动态附件
            deleteAttachment(noteId, attach);
            // 删除本地DB
            deleteDB(noteId);
        } else {
            // Reached when the query returns no row for this id; nothing is deleted and the caller
            // gets a failure.
            noteCursor.close();
            return Result.fail("删除错误", "-1");
        }

        return Result.success("删除成功");
    }

    /**
     * Removes only local rows: the note's linked contacts, its message-send entries and the note
     * itself, with no network call. Callers must read anything they still need from the note row,
     * such as its attachment JSON, before calling it.
     */
    public void deleteDB(String noteId) {
        // 删除动态关联联系人
        Cursor noteUserCursor = context.getContentResolver().query(
                NoteUserEntity.CONTENT_URI, null, "dataId = ? ",
                new String[] { noteId }, null);
        noteUserCursor.moveToFirst();
        while (!noteUserCursor.isAfterLast()) {
            context.getContentResolver().delete(NoteUserEntity.CONTENT_URI,
                    "dataId = ? ", new String[] { noteId });

            noteUserCursor.moveToNext();
        }
        noteUserCursor.close();

        // 删除消息发送表中该关联Id的动态相关消息
        context.getContentResolver().delete(MsgSendEntity.CONTENT_URI,
                "sendSourceId = ? ", new String[] { noteId });

        // 删除动态
        context.getContentResolver().delete(NoteEntity.CONTENT_URI,
                "noteid = ? ", new String[] { noteId });
    }

    // 4Sync
    public void deleteNoteDB4Sync(String noteId) {
        // 删除下边相关动态评论
        Cursor commentCursor = context.getContentResolver().query(
                CommentEntity.CONTENT_URI, null, "parentid = ? ",
                new String[] { noteId }, "createdat DESC");
        // Local-only counterpart of deleteNote: it makes no sync-time check and no server call,
        // and comments and actions go through their DB-only delete methods.
        commentCursor.moveToFirst();
        while (!commentCursor.isAfterLast()) {
            CommentEntity comment = new CommentEntity(commentCursor);
            CommentBusiness cb = new CommentBusiness(context);
            cb.deleteCommentDB4Sync(comment.getCommentid());

            // 指针
            commentCursor.moveToNext();
        }
        commentCursor.close();

        // 删除下边相关动态跟进
        Cursor actionCursor = context.getContentResolver().query(
                ActionEntity.CONTENT_URI, null, "parentid = ? ",
                new String[] { noteId }, null);
        actionCursor.moveToFirst();
        while (!actionCursor.isAfterLast()) {
            ActionEntity action = new ActionEntity(actionCursor);
            ActionBusiness actionBusiness = new ActionBusiness(context);
            // deleteActionDB is used here in place of deleteAction, so the whole cascade makes no
            // server calls.
            actionBusiness.deleteActionDB(action.getLatestactivityid());

            // 指针
            actionCursor.moveToNext();
        }
        // The attachment step must come before deleteDB, because deleteNoteAttachmentDB4Sync looks
        // up the note row to read its attachment JSON and would find nothing once that row is
        // gone.
        actionCursor.close();

        // 删除动态附件
        deleteNoteAttachmentDB4Sync(noteId);
        // 删除本地DB
        deleteDB(noteId);
    }

    // 4Sync
    public void deleteNoteAttachmentDB4Sync(String noteId) {
        // Deletes every listed attachment file from the attachment directory without looking at
        // isSuccess and without touching the database; a missing note or an empty attachment
        // string does nothing.
        Cursor noteCursor = context.getContentResolver().query(
                NoteEntity.CONTENT_URI, null, "noteid = ? ",
                new String[] { noteId }, null);
        if (noteCursor != null && noteCursor.moveToFirst()) {
            NoteEntity note = new NoteEntity(noteCursor);
            String attachment = note.getAttachment();
            if (!StringUtil.isEmpty(attachment)) {
                try {
                    // A malformed array, or an entry without filePath or fileExt, throws a
                    // JSONException that is only logged; files for the entries before the bad one
                    // are already deleted, and the rest stay.
                    JSONArray attachmentArray = new JSONArray(attachment);
                    for (int j = 0; j < attachmentArray.length(); j++) {
                        JSONObject attachmentJSON = (JSONObject) attachmentArray
                                .get(j);
                        String filePath = attachmentJSON.getString("filePath");
                        String fileExt = attachmentJSON.getString("fileExt");

                        // 删除文件
                        FileUtil.deleteFile(SDCardUtil.getAttachmentDir(),
                                FileUtil.getFilePath(filePath, fileExt));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (noteCursor != null) {
            noteCursor.close();
        }
    }

    // 4UI
    public Result deleteNoteAttachment(String dataId, String fileId,
            String fileExt, boolean isSingle, String isSuccess) {
        // Called for one file with isSingle true, and by deleteAttachment for every file of a note
        // being deleted with isSingle false, since that note row is removed afterwards. fileId is
        // the entry's filePath and names both the server file and, with fileExt, the local file.
        Result result = null;
        if (!StringUtil.isEmpty(fileId)) {
            // Only the string 1 sends a server delete first; any other value, including null,
            // treats the file as never uploaded and deletes it locally only. On the server path,
            // the local file and the JSON entry are removed only after the server reports success.
            if ("1".equals(isSuccess)) {
                // 远程删除
                if (NetworkStateUtil.checkNetworkInfo2(context)) {
                    String ticketId = sharedPrefs.getString(
                            Constants.PREF_TICKETID, null);
                    FileDeleteSyncAPI service = new FileDeleteSyncAPI(context);
                    Result deleteSyncResult = service.fileDelete(ticketId,
                            dataId, "note", fileId);
                    if (deleteSyncResult != null) {
                        if (deleteSyncResult.isSuccess()) {
                            // 删除文件
                            FileUtil.deleteFile(SDCardUtil.getAttachmentDir(),
                                    FileUtil.getFilePath(fileId, fileExt));
                            // 更新本地DB中的附件信息
                            if (isSingle) {
                                updateNoteAttachment(dataId, fileId);
                            }
                            result = Result.success("删除成功");
                        } else {
                            result = Result.fail(
                                    deleteSyncResult.getMsg(), "-1");
                        }
                    } else {
                        result = Result
                                .fail("删除出错！", "-1");
                    }
                } else {
                    result = Result.fail("网络问题，请稍后重试！", "-1");
                }
            } else {
                // 删除文件
                FileUtil.deleteFile(SDCardUtil.getAttachmentDir(),
                        FileUtil.getFilePath(fileId, fileExt));
                // 更新本地DB中的附件信息
                if (isSingle) {
                    updateNoteAttachment(dataId, fileId);
                }
                result = Result.success("删除成功");
            }
        } else {
            // An empty fileId is rejected before any network or file work.
            result = Result.fail("删除附件错误", "-1");
        }

        return result;
    }

    /**
     * Rewrites the attachment JSON of both the note row and its note-type action row, so the two
     * stay equal after one file is removed, and updates updatedat on each.
     */
    private void updateNoteAttachment(String dataId, String fileId) {
        // 更新Note的Attachment
        Cursor cursor = context.getContentResolver().query(
                NoteEntity.CONTENT_URI, null, "noteid = ? ",
                new String[] { String.valueOf(dataId) }, null);
        cursor.moveToFirst();
        NoteEntity note = new NoteEntity(cursor);
        cursor.close();

        String attachment = note.getAttachment();
        JSONArray newAry = new JSONArray();
        try {
            // If the stored string is not a JSON array, the exception is only logged and neither
            // row is updated.
            JSONArray attachmentArray = new JSONArray(attachment);
            for (int i = 0; i < attachmentArray.length(); i++) {
                JSONObject attachmentJson = (JSONObject) attachmentArray.get(i);
                String filePath = attachmentJson.getString("filePath");
                // Entries are dropped by a case-insensitive filePath match, so every matching
                // entry goes: with entries a1, B2 and b2 and a fileId of b2, only a1 remains.
                if (!fileId.equalsIgnoreCase(filePath)) {
                    newAry.put(attachmentJson);
                }
            }

            note.setAttachment(newAry.toString());
            note.setUpdatedat(DateTimeUtil.format(new Date()));
            context.getContentResolver().update(NoteEntity.CONTENT_URI,
                    note.toContentValues(), "noteid = ? ",
                    new String[] { String.valueOf(dataId) });

            // 更新最新动态
            Cursor actionCursor = context.getContentResolver().query(
                    ActionEntity.CONTENT_URI, null,
                    "parentid = ? and activitytype = 'note' ",
                    new String[] { String.valueOf(dataId) }, null);
            // The action values come from the first row that matches parentid and activitytype
            // note, and the update uses the same filter, so every matching action row receives
            // them.
            actionCursor.moveToFirst();
            ActionEntity action = new ActionEntity(actionCursor);
            actionCursor.close();
            action.setAttachment(newAry.toString());
            action.setUpdatedat(DateTimeUtil.format(new Date()));
            context.getContentResolver().update(ActionEntity.CONTENT_URI, action.toContentValues(),
                    "parentid = ? and activitytype = 'note' ",
                    new String[] { String.valueOf(dataId) });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes each attachment entry, with its own isSuccess flag, to deleteNoteAttachment with
     * isSingle false; each call's Result is not checked, so deleteNote continues to deleteDB
     * whatever each call returns.
     */
    private void deleteAttachment(String noteId, String attachment) {
        if (!StringUtil.isEmpty(attachment)) {
            try {
                JSONArray attachmentArray = new JSONArray(attachment);

                for (int j = 0; j < attachmentArray.length(); j++) {
                    JSONObject attachmentJSON = (JSONObject) attachmentArray
                            .get(j);
                    String filePath = attachmentJSON.getString("filePath");
                    String fileExt = attachmentJSON.getString("fileExt");
                    // getString throws if isSuccess is absent, which ends the loop through the
                    // catch below and leaves the later files in place.
                    String isSuccess = attachmentJSON.getString("isSuccess");
                    deleteNoteAttachment(noteId, filePath, fileExt, false,
                            isSuccess);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletion needs isDel equal to Y, in either case; only then does an isAdmin of 0 or 1, or a
     * userid equal to ownerId, grant it. For example, isDel y, isAdmin 2, userid u1 and ownerId u1
     * give true, while isDel N gives false even for an admin.
     */
    public boolean getNoteDeleteAuthority(String ownerId, String userid,
            String isDel, String isAdmin) {
        boolean isAuthority = false;
        if ("Y".equalsIgnoreCase(isDel)) {
            if ("0".equals(isAdmin) || "1".equals(isAdmin)
                    || userid.equals(ownerId)) {
                isAuthority = true;
            }
        }
        return isAuthority;
    }

    /**
     * Same admin-or-owner rule as delete authority, without the isDel check.
     */
    public boolean getNoteUpdateAuthority(String ownerId, String userId,
            String isAdmin) {
        if ("0".equals(isAdmin) || "1".equals(isAdmin)
                || userId.equals(ownerId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when at least one note row has this id; the row itself is not read.
     */
    public boolean isExist(String noteId) {
        boolean result = false;

        Cursor cursor = context.getContentResolver().query(
                NoteEntity.CONTENT_URI, null, "noteid = ? ",
                new String[] { noteId }, null);

        if (cursor.getCount() > 0) {
            result = true;
        }

        cursor.close();
        return result;
    }
}
