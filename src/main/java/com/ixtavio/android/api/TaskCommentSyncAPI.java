/*
 * Pushes locally created and edited task comments to the server and pulls the server's comment
 * changes back into the local content provider, one page at a time. syncTaskComment reads two
 * watermarks from shared preferences and then calls syncData once per page. The two methods share
 * the pageNo and totalPages fields: syncData sends pageNo in each request and overwrites it from
 * each response. Only the first page uploads local rows, starts attachment uploads, marks local
 * rows synced and applies server deletions, while every successful page bulk-inserts the server's
 * added and updated rows. The watermarks are saved only when the last response carries code
 * "0000".
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskCommentBusiness;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.TaskCommentSyncParamDTO;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.service.FileUploadService;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.MobiUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TaskCommentSyncAPI {
    private Context ctx;
    private static final String TAG = "TaskCommentSyncService";
    // 签名密钥与合作方标识
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String PARTNER_ID = "YOUR_PARTNER_ID";
    private SharedPreferences sharedPrefs;
    /**
     * Sent as the request's pageCount, the number of rows the server is asked to put on each page.
     */
    private String rowsPerPage = "2000";
    /**
     * Current page number as text; syncTaskComment resets it to "1" and syncData replaces it with
     * the page number echoed in each response, so calls on one instance must not overlap.
     */
    private String pageNo = "1";
    private String totalPages = "1";

    /**
     * The context is used for preferences, the content resolver, the base URL and starting the
     * upload service.
     */
    public TaskCommentSyncAPI(Context context) {
        this.ctx = context;
    }

    /**
     * 任务回复同步
     *
     * @param ticketId 会话标识
     * @return Result 任务回复是否同步成功
     */
    public Result syncTaskComment(String ticketId) {

        Result asyncResult;

        pageNo = "1";
        // PREF_TASK_COMMENT_SYNCTIME is a client-clock time that selects which local rows to
        // upload, and PREF_TASK_COMMENT_SYNCTIME_SERVICE is the server's last sendTime, sent as
        // syncTime so the server returns its changes since then; on the first run both fall back
        // to the same fixed default.
        sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
        String pref_syncTime = sharedPrefs.getString(
                Constants.PREF_TASK_COMMENT_SYNCTIME,
                "2010-10-01 00:00:00");
        String pref_syncTime_service = sharedPrefs
                .getString(
                        Constants.PREF_TASK_COMMENT_SYNCTIME_SERVICE,
                        "2010-10-01 00:00:00");
        // Taken before any request is made, so a comment created or edited while paging is in
        // progress has a time at or after the saved value and is uploaded again on the next run.
        String syncTime = DateTimeUtil.format(new Date());
        ResResultDTO resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);

        if (resResult != null) {
            String code = resResult.getCode();
            String msg = resResult.getMsg();
            String sendTime = resResult.getSendTime();
            pageNo = resResult.getPageSize();
            totalPages = resResult.getTotalPageSize();
            // Keeps requesting while the page number echoed by the server differs from the total
            // page count. Example: a first response with pageSize "1" and totalPageSize "3" leads
            // to requests for pages 2 and 3, stopping when the server echoes "3"; a total of "0"
            // stops after the first request. Non-numeric values make parseInt throw
            // NumberFormatException here.
            while ((Integer.parseInt(pageNo) != Integer
                    .parseInt(totalPages))
                    && (Integer.parseInt(totalPages) != 0)) {
                pageNo = String.valueOf(Integer.parseInt(pageNo) + 1);

                resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
                // A later page that fails ends the run without saving the watermarks, so the next
                // run starts again from the same times.
                if (resResult == null) {
                    return Result.fail("同步错误", "-1");
                }
                code = resResult.getCode();
                msg = resResult.getMsg();
                sendTime = resResult.getSendTime();
                pageNo = resResult.getPageSize();
                totalPages = resResult.getTotalPageSize();
            }
            // Only the code and sendTime of the last page decide whether the watermarks advance;
            // data applied by earlier pages stays in the database either way.
            if ("0000".equals(code)) {
                sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(Constants.PREF_TASK_COMMENT_SYNCTIME, syncTime);
                editor.putString(Constants.PREF_TASK_COMMENT_SYNCTIME_SERVICE,
                        sendTime);
                // commit writes synchronously, and its boolean result is not checked.
                editor.commit();
            }

            if ("0000".equals(code)) {
                asyncResult = Result.success(msg);
            } else {
                asyncResult = Result.fail(msg, code);
            }

        } else {
            // A null from the first syncData means an exception was thrown while sending the
            // request or applying its data.
            asyncResult = Result.fail("同步错误", "-1");
        }
        return asyncResult;

    }

    /**
     * 同步数据
     */
    public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service) {
        // 操作的URI地址
        String opUrl = IxtaVioUtil.getUrl(ctx) + "/tasksCommentSync";
        // Builds and sends one page request and, when the response code is "0000", applies that
        // page to the local database; it returns null whenever an exception is thrown, including
        // while applying data.
        TaskCommentBusiness taskCommentBusiness = new TaskCommentBusiness(ctx);
        String sign = "";
        Map<String, String> bodyData = new HashMap<String, String>();
        String sbodyData = null;
        bodyData.put("syncTime", pref_syncTime_service);
        String allId = "";

        List<TaskCommentEntity> addTaskCommentList = new ArrayList<TaskCommentEntity>();
        List<TaskCommentEntity> updateTaskCommentList = new ArrayList<TaskCommentEntity>();
        Intent i;
        // Local changes are collected only for page 1; later pages send empty add and update lists
        // and only fetch server data.
        if (Integer.parseInt(pageNo) == 1) {
            // 把未同步到服务器上的条目同步过去。(数据增加的情况)
            Cursor addCursor = ctx.getContentResolver().query(
                    TaskCommentEntity.CONTENT_URI,
                    null, "createdat >= '" + pref_syncTime + "' and  ismsg<>1", null, null);
            // The add list holds rows created at or after the local watermark, excluding rows with
            // ismsg 1.
            try {
            addCursor.moveToFirst();
            while (!addCursor.isAfterLast()) {
                TaskCommentEntity entity = new TaskCommentEntity(addCursor);
                addTaskCommentList.add(entity);
                String isUploadSuccess = entity.getIsUploadSuccess();
                // An isUploadSuccess of "0" starts FileUploadService for this comment's
                // attachment, keyed by the ticket, the comment id and the type "taskcomment"; the
                // comment itself is still sent without waiting for the upload.
                if ("0".equals(isUploadSuccess)) {
                    //启动服务上传附件
                    i = new Intent();
                    i.setClass(ctx, FileUploadService.class);
                    i.putExtra("ticketId", ticketId);
                    i.putExtra("dataId", entity.getTaskcommentid());
                    i.putExtra("dataType", "taskcomment");
                    i.putExtra("attachment", entity.getAttachment());
                    ctx.startService(i);
                }
                addCursor.moveToNext();
            }
            } finally {
                addCursor.close();
            }

            // 把未同步到服务器上的条目同步过去。(数据更新的情况)
            Cursor updateCursor = ctx.getContentResolver().query(
                    TaskCommentEntity.CONTENT_URI,
                    null, "updatedat >= '" + pref_syncTime + "' and createdat < '" + pref_syncTime + "'   and  ismsg<>1", null, null);
            // The update query also requires createdat to be before the watermark, so a row
            // created and then edited since the last run is sent only once, in the add list.
            try {
            updateCursor.moveToFirst();
            while (!updateCursor.isAfterLast()) {
                TaskCommentEntity entity = new TaskCommentEntity(updateCursor);
                updateTaskCommentList.add(entity);
                String isUploadSuccess = entity.getIsUploadSuccess();
                if ("0".equals(isUploadSuccess)) {
                    //启动服务上传附件
                    i = new Intent();
                    i.setClass(ctx, FileUploadService.class);
                    i.putExtra("ticketId", ticketId);
                    i.putExtra("dataId", entity.getTaskcommentid());
                    i.putExtra("dataType", "taskcomment");
                    i.putExtra("attachment", entity.getAttachment());
                    ctx.startService(i);
                }
                updateCursor.moveToNext();
            }
            } finally {
                updateCursor.close();
            }

        }


        bodyData.put("add", JsonUtil.toJson(addTaskCommentList));
        bodyData.put("update", JsonUtil.toJson(updateTaskCommentList));

        bodyData.put("checkAllId", allId);
        sbodyData = JsonUtil.toJson(bodyData);
        try {
            // The signature is the MD5 of the key, the partner id, the ticket id and the exact
            // body JSON concatenated, so the body must not change after this point; if hashing
            // throws, an empty sign is sent.
            sign = Md5.md5(SIGN_KEY + PARTNER_ID
                    + ticketId + sbodyData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReqParamDTO reqParamDTO = new ReqParamDTO();
        reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
        reqParamDTO.setSid(PARTNER_ID);
        reqParamDTO.setData(sbodyData);
        reqParamDTO.setSign(sign);
        reqParamDTO.setTicketId(ticketId);
        // pageCount carries the rows per page, and pageSize carries the page number being
        // requested.
        reqParamDTO.setPageCount(rowsPerPage);
        reqParamDTO.setPageSize(pageNo);

        ResResultDTO resResult = null;
        try {
            String data = JsonUtil.toJson(reqParamDTO);
            LogUtil.d(TAG, "计划任务回复_Send:" + sbodyData);
            StringEntity stringEntity = new StringEntity(data,
                    "UTF-8");
            long t1 = System.currentTimeMillis();
            // If this call returns null, the getCode call below throws and the method returns
            // null.
            resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
            long t2 = System.currentTimeMillis();
            LogUtil.d(TAG, "任务回复同步执行时间::" + (t2 - t1) + "ms");
            String code = resResult.getCode();
            // The echoed page number overwrites the shared field before the page-1 checks below,
            // so those checks follow the server's answer rather than the number that was
            // requested.
            pageNo = resResult.getPageSize();
            String resData = resResult.getData();
            // MobiUtil reshapes the response data before it is bound to a TaskCommentSyncParamDTO
            // holding delId, add and update.
            String str = MobiUtil.parseJsonTaskCommentParam(resData);
            TaskCommentSyncParamDTO taskCommentSyncParamDTO = JsonUtil.fromJson(str, TaskCommentSyncParamDTO.class);

            //同步成功
            if ("0000".equals(code)) {
                //第一页 更新客户端本地数据
                if (Integer.parseInt(pageNo) == 1) {
                    // Once the server accepts page 1, every local non-message row still flagged
                    // issync '0' is marked as synced.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("issync", "1");
                    ctx.getContentResolver().update(
                            TaskCommentEntity.CONTENT_URI, contentValues, "issync = '0' and ismsg<>1", null);
                }

                // 接收删除的数据
                if ("1".equals(pageNo)) {
                    String delId = taskCommentSyncParamDTO.getDelId();
                    if (!StringUtil.isEmpty(delId)) {
                        // delId is a comma-separated list of comment ids, and ids not present
                        // locally are skipped; for example, "a,b" with only b stored locally
                        // deletes just b.
                        String[] dels = delId.split(",");

                        for (int j = 0; j < dels.length; j++) {
                            String del = dels[j];
                            if (taskCommentBusiness.isExist(del)) {
                                taskCommentBusiness.deleteTaskCommentDB4Sync(del);
                            }
                        }
                    }
                }
                // 接收全部的数据
                ArrayList<ContentValues> arrayList_taskComment = new ArrayList<ContentValues>();

                //增加的数据
                List<TaskCommentEntity> add = taskCommentSyncParamDTO.getAdd();
                if (add.size() > 0) {
                    for (int j = 0; j < add.size(); j++) {
                        TaskCommentEntity addItem = add.get(j);
                        // Rows from the server are stored with issync "1", so they are not counted
                        // among local unsynced rows.
                        addItem.setIssync("1");
                        arrayList_taskComment.add(addItem.toContentValues());
                    }
                }

                //更新的数据
                List<TaskCommentEntity> update = taskCommentSyncParamDTO.getUpdate();
                if (update.size() > 0) {
                    for (int j = 0; j < update.size(); j++) {

                        TaskCommentEntity updateItem = update.get(j);
                        updateItem.setIssync("1");
                        arrayList_taskComment.add(updateItem.toContentValues());
                    }
                }

                // Added and updated rows go into one bulkInsert call, so whether an updated row
                // replaces the stored one is decided by the provider's insert.
                ContentValues[] bulktaskComment = new ContentValues[arrayList_taskComment.size()];
                arrayList_taskComment.toArray(bulktaskComment);
                ctx.getContentResolver().bulkInsert(
                        TaskCommentEntity.CONTENT_URI, bulktaskComment);

                long t3 = System.currentTimeMillis();
                LogUtil.d(TAG, "任务回复DB执行时间::" + (t3 - t2) + "ms");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any exception yields null, which syncTaskComment reports as "同步错误" with code "-1".
            resResult = null;
        } catch (Exception e) {
            e.printStackTrace();
            resResult = null;
        }
        return resResult;
    }
}
