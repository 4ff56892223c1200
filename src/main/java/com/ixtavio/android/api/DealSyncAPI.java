/*
 * Synchronizes sales-opportunity deals with a server endpoint in pages, together with each deal's
 * users, parties, states and products held in the device's content provider. syncDeal drives a
 * run: it reads two saved sync times, calls syncData once per page and, when the last reply
 * succeeds, stores a new pair of times. syncData builds a signed JSON request, adding local
 * additions and edits only when the requested page is 1, then deletes and bulk-inserts rows from
 * the server's reply. The two methods share the pageNo and totalPages fields, and syncData both
 * reads and overwrites pageNo, so it depends on syncDeal having set that field before each call.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.DealBusiness;
import com.ixtavio.android.dto.DealSyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.http.HttpUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state lives in instance fields rather than locals, so one instance carries the state of
 * the run in progress from one syncData call to the next.
 */
public class DealSyncAPI {

    /**
     * Log tag for the request body and for the HTTP and database timing messages written by
     * syncData.
     */
    private static final String TAG = "DealSyncService";

    // 同步时间
    private SharedPreferences sharedPrefs;

    /**
     * Supplies preferences, the content resolver and the server base URL; it is set once by the
     * constructor.
     */
    private Context ctx = null;

    /**
     * Sent unchanged as the request's pageCount on every page; nothing in this class modifies it.
     */
    private String rowsPerPage = "2000";
    /**
     * Current page number as a string: syncDeal resets and advances it, and syncData reads it to
     * choose the requested page and whether to upload, then replaces it with the page number the
     * server echoes.
     */
    private String pageNo = "1";
    /**
     * Total page count from the latest reply, read only by the loop condition in syncDeal.
     */
    private String totalPages = "1";

    /**
     * Keeps only the context; preferences are read later, when syncDeal runs.
     */
    public DealSyncAPI(Context context){
        this.ctx = context;
    }

    /**
     * 销售机会同步，按页循环直到取完所有页
     */
    public Result syncDeal(String ticketId) {

        // Resetting is needed because the field survives between runs; without it a reused
        // instance would start from the previous run's last page, and syncData would skip the
        // page-1 upload.
        pageNo = "1";
        // 同步共通信息参数
        sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
        // Local sync time, compared only with the local createdat and updatedat columns to choose
        // deals to upload; the fixed default is used until a run has succeeded.
        String pref_syncTime = sharedPrefs.getString(Constants.PREF_DEAL_SYNCTIME, "2010-10-01 00:00:00");
        // Server-side sync time: the sendTime of the last successful reply, sent back in the
        // request body, so the server receives a time from its own earlier reply rather than from
        // the device clock.
        String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_DEAL_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
        // The local clock is read before the first page's upload queries. Deals created or edited
        // on the device from this second on are picked up by the next run's createdat/updatedat
        // queries.
        String syncTime = DateTimeUtil.format(new Date());
        // First page; if the reply reports more pages, the while loop below requests the rest.
        ResResultDTO resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
        Result result;
        // A null first reply skips paging and leaves both saved times unchanged, returning the
        // generic failure from the else branch.
        if (resResult != null) {
            String code = resResult.getCode();
            String msg = resResult.getMsg();
            String sendTime = resResult.getSendTime();
            // syncData has already copied this value into pageNo from the same reply; reading it
            // again here keeps the loop driven by the echoed page number.
            pageNo = resResult.getPageSize();
            totalPages = resResult.getTotalPageSize();
            // pageNo holds the current page number. The server echoes it back with
            // totalPages, and the loop asks for the next page until they match. A total of 0
            // means the server had no pages to send, so the loop stops after the first call.
            while (Integer.parseInt(pageNo) != Integer.parseInt(totalPages) && Integer.parseInt(totalPages) != 0) {
                // The page number is bumped before the call because syncData reads the pageNo
                // field to decide which page to request and whether to upload. For example, page 1
                // of 3 becomes a request for page 2.
                int nextPage = Integer.parseInt(pageNo) + 1;
                pageNo = String.valueOf(nextPage);
                resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
                // A failed page stops paging, and the code -1 keeps the sync times from being
                // saved, so the next run uploads and requests again from the same two times.
                if (resResult == null) {
                    code = "-1";
                    msg = "同步错误";
                    break;
                }
                // code, msg and sendTime are overwritten on every page, so the saved times and the
                // returned Result reflect only the last page's reply; the loop condition checks
                // page numbers, not the code.
                code = resResult.getCode();
                msg = resResult.getMsg();
                sendTime = resResult.getSendTime();
                pageNo = resResult.getPageSize();
                totalPages = resResult.getTotalPageSize();
            }
            // The local clock read before the first page is stored after all pages finish.
            if ("0000".equals(code)) {
                // 保存同步时间到本地
                sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
                // Both times are saved together: the local one bounds the next run's upload
                // queries and the server's sendTime becomes the next body syncTime; commit writes
                // synchronously before the Result is built.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(Constants.PREF_DEAL_SYNCTIME, syncTime);
                editor.putString(Constants.PREF_DEAL_SYNCTIME_SERVICE, sendTime);
                editor.commit();
            }
            // 0000 is the only code treated as success; any other code is passed to Result.fail
            // together with the server's message.
            if ("0000".equals(code)) {
                // 返回同步成功消息
                result = Result.success(msg);
            } else {
                // 返回同步失败消息
                result = Result.fail(msg, code);
            }

        } else {
            // 返回同步失败消息
            result = Result.fail("同步错误", "-1");
        }
        return result;
    }

    /**
     * Sends one page request and applies the server's reply to the local database. It returns the
     * raw response, or null if the HTTP call itself failed. Exceptions raised while applying data
     * are caught, and null is returned for them too.
     */
    public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service) {
        // Every page posts to the same address, the configured base URL plus /dealSync.
        String opUrl = IxtaVioUtil.getUrl(ctx) + "/dealSync";

        // Used only further down, to delete the deals listed by the server for removal.
        DealBusiness dealBusiness = new DealBusiness(ctx);
        Map<String, String> bodyData = new HashMap<String, String>();
        // Only the server-side time goes into the body; the local time is used just in the
        // content-provider queries below.
        bodyData.put("syncTime", pref_syncTime_service); // 同步时间

        List<DealEntity> addDealList = new ArrayList<DealEntity>();
        List<DealEntity> updateDealList = new ArrayList<DealEntity>();

        String allId = "";
        // 只在第一页上传本地新增和修改的数据
        if (Integer.parseInt(pageNo) == 1) {

            // Deals created at or after the last local sync time are sent as additions. Each one carries
            // its users, parties, states and products serialized as JSON strings. An empty cursor
            // skips the loop because isAfterLast is already true after moveToFirst.
            Cursor addCursor = ctx.getContentResolver().query(DealEntity.CONTENT_URI, null, "createdat >= ?",
                    new String[] { pref_syncTime }, null);
            addCursor.moveToFirst();
            while (!addCursor.isAfterLast()) {
                DealEntity entity = new DealEntity(addCursor);
                // dealuser
                List<DealUserEntity> dealUserList = new ArrayList<DealUserEntity>();
                // User rows are matched on the dataId column while the other three child tables
                // use dealid; each child list is turned into a JSON string on the entity, so the
                // whole deal list later serializes with its children nested as strings.
                Cursor dealUserCursor = ctx.getContentResolver().query(DealUserEntity.CONTENT_URI, null,
                        "dataId = ?", new String[] { entity.getDealid() }, null);
                dealUserCursor.moveToFirst();
                while (!dealUserCursor.isAfterLast()) {
                    DealUserEntity dealUser = new DealUserEntity(dealUserCursor);
                    dealUserList.add(dealUser);
                    dealUserCursor.moveToNext();
                }
                dealUserCursor.close();
                entity.setDealUserAdd(JsonUtil.toJson(dealUserList));
                // partys
                List<DealPartyEntity> dealPartyList = new ArrayList<DealPartyEntity>();
                Cursor dealPartyCursor = ctx.getContentResolver().query(DealPartyEntity.CONTENT_URI, null,
                        "dealid = ? ", new String[] { entity.getDealid() }, null);
                dealPartyCursor.moveToFirst();
                while (!dealPartyCursor.isAfterLast()) {
                    DealPartyEntity dealParty = new DealPartyEntity(dealPartyCursor);
                    dealPartyList.add(dealParty);
                    dealPartyCursor.moveToNext();
                }
                dealPartyCursor.close();
                entity.setDealParty(JsonUtil.toJson(dealPartyList));
                // DealState
                List<DealStateEntity> dealStateList = new ArrayList<DealStateEntity>();
                Cursor dealStateCursor = ctx.getContentResolver().query(DealStateEntity.CONTENT_URI, null,
                        "dealid = ? ", new String[] { entity.getDealid() }, null);
                dealStateCursor.moveToFirst();
                while (!dealStateCursor.isAfterLast()) {
                    DealStateEntity dealState = new DealStateEntity(dealStateCursor);
                    dealStateList.add(dealState);
                    dealStateCursor.moveToNext();
                }
                dealStateCursor.close();
                entity.setDealState(JsonUtil.toJson(dealStateList));
                // DealProduct
                List<DealProductEntity> dealProductList = new ArrayList<DealProductEntity>();
                Cursor dealProductCursor = ctx.getContentResolver().query(DealProductEntity.CONTENT_URI, null,
                        "dealid = ? ", new String[] { entity.getDealid() }, null);
                dealProductCursor.moveToFirst();
                while (!dealProductCursor.isAfterLast()) {
                    DealProductEntity dealProduct = new DealProductEntity(dealProductCursor);
                    dealProductList.add(dealProduct);
                    dealProductCursor.moveToNext();
                }
                dealProductCursor.close();
                entity.setDealProduct(JsonUtil.toJson(dealProductList));
                addDealList.add(entity);
                addCursor.moveToNext();
            }
            addCursor.close();

            // Deals edited at or after the last sync but created before it are sent as updates. This
            // keeps them out of the addition list built above.
            Cursor updateCursor = ctx.getContentResolver().query(DealEntity.CONTENT_URI, null,
                    "updatedat >= ? and createdat < ?", new String[] { pref_syncTime, pref_syncTime }, null);
            // Each update runs the same four child lookups as an addition, so it carries the
            // deal's full current set of child rows, not only the rows that changed.
            updateCursor.moveToFirst();
            while (!updateCursor.isAfterLast()) {
                DealEntity entity = new DealEntity(updateCursor);

                // dealuser
                List<DealUserEntity> dealUserList = new ArrayList<DealUserEntity>();
                Cursor dealUserCursor = ctx.getContentResolver().query(DealUserEntity.CONTENT_URI, null,
                        "dataId = ?", new String[] { entity.getDealid() }, null);
                dealUserCursor.moveToFirst();
                while (!dealUserCursor.isAfterLast()) {
                    DealUserEntity dealUser = new DealUserEntity(dealUserCursor);
                    dealUserList.add(dealUser);
                    dealUserCursor.moveToNext();
                }
                dealUserCursor.close();
                entity.setDealUserAdd(JsonUtil.toJson(dealUserList));
                // partys
                List<DealPartyEntity> dealPartyList = new ArrayList<DealPartyEntity>();
                Cursor dealPartyCursor = ctx.getContentResolver().query(DealPartyEntity.CONTENT_URI, null,
                        "dealid = ? ", new String[] { entity.getDealid() }, null);
                dealPartyCursor.moveToFirst();
                while (!dealPartyCursor.isAfterLast()) {
                    DealPartyEntity dealParty = new DealPartyEntity(dealPartyCursor);
                    dealPartyList.add(dealParty);
                    dealPartyCursor.moveToNext();
                }
                dealPartyCursor.close();
                entity.setDealParty(JsonUtil.toJson(dealPartyList));
                // DealState
                List<DealStateEntity> dealStateList = new ArrayList<DealStateEntity>();
                Cursor dealStateCursor = ctx.getContentResolver().query(DealStateEntity.CONTENT_URI, null,
                        "dealid = ? ", new String[] { entity.getDealid() }, null);
                dealStateCursor.moveToFirst();
                while (!dealStateCursor.isAfterLast()) {
                    DealStateEntity dealState = new DealStateEntity(dealStateCursor);
                    dealStateList.add(dealState);
                    dealStateCursor.moveToNext();
                }
                dealStateCursor.close();
                entity.setDealState(JsonUtil.toJson(dealStateList));
                // DealProduct
                List<DealProductEntity> dealProductList = new ArrayList<DealProductEntity>();
                Cursor dealProductCursor = ctx.getContentResolver().query(DealProductEntity.CONTENT_URI, null,
                        "dealid = ? ", new String[] { entity.getDealid() }, null);
                dealProductCursor.moveToFirst();
                while (!dealProductCursor.isAfterLast()) {
                    DealProductEntity dealProduct = new DealProductEntity(dealProductCursor);
                    dealProductList.add(dealProduct);
                    dealProductCursor.moveToNext();
                }
                dealProductCursor.close();
                entity.setDealProduct(JsonUtil.toJson(dealProductList));
                updateDealList.add(entity);
                updateCursor.moveToNext();
            }

            updateCursor.close();

        }
        // On pages after the first both lists are still empty here, so local changes travel only
        // in the page-1 request.
        bodyData.put("dealAdd", JsonUtil.toJson(addDealList));
        bodyData.put("dealUpdate", JsonUtil.toJson(updateDealList));
        bodyData.put("dealCheckAllId", allId);

        // 数据签名
        String sign = "";
        // The body is serialized once, and that same string is both hashed and sent as data;
        // re-serializing between the two steps could produce a different string and a signature
        // that no longer matches. If hashing throws, sign stays empty and the request is still
        // sent.
        String sbodyData = JsonUtil.toJson(bodyData);
        try {
            sign = Md5.md5("YOUR_SIGN_KEY" + ticketId + sbodyData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 构造ReqParamDTO对象
        ReqParamDTO reqParamDTO = new ReqParamDTO();
        // Request send time comes from the device clock at the moment of sending and is separate
        // from the syncTime inside the body.
        reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
        reqParamDTO.setSid("00001000000");
        reqParamDTO.setData(sbodyData);
        reqParamDTO.setSign(sign);
        reqParamDTO.setTicketId(ticketId);
        // pageCount carries the rows-per-page value and pageSize carries the page number; the
        // reply's getPageSize is likewise read as a page number.
        reqParamDTO.setPageCount(rowsPerPage);
        reqParamDTO.setPageSize(pageNo);
        ResResultDTO resResult = null;
        try {
            String data = JsonUtil.toJson(reqParamDTO);
            LogUtil.d(TAG, "销售机会_Send:" + data);

            // Explicit UTF-8 so non-ASCII text in deal fields is encoded the same way regardless
            // of platform default.
            StringEntity stringEntity = new StringEntity(data, "UTF-8");

            long t1 = System.currentTimeMillis();
            // 请求Http
            resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);

            // t2 also marks the start of the database timing logged after the bulk inserts.
            long t2 = System.currentTimeMillis();
            LogUtil.d(TAG, "销售机会同步执行时间::" + (t2 - t1) + "ms");

            // If the HTTP helper returned null, this call throws NullPointerException, which the
            // generic handler below catches, and the method then returns null.
            String code = resResult.getCode();
            // pageNo is replaced with the server's page number before the checks below, so the
            // page-1 flagging and deletions follow the reply, not the request.
            pageNo = resResult.getPageSize();
            // The data string is reshaped by MobiUtil and mapped onto DealSyncParamDTO before the
            // code is checked, so a parse exception here makes the method return null even for a
            // non-success reply.
            DealSyncParamDTO dealSyncParamDTO = JsonUtil.fromJson(
                    MobiUtil.parseJsonDealParam(resResult.getData()), DealSyncParamDTO.class);
            // Any other code leaves the database untouched and returns the reply as it is, so
            // syncDeal sees the server's code and message.
            if ("0000".equals(code)) {
                if (Integer.parseInt(pageNo) == 1) {
                    // 标记为已经被同步了的数据
                    ContentValues values = new ContentValues();
                    // Once page 1 succeeds, every deal row still flagged '0' is flagged '1',
                    // whichever query picked it up; the upload queries themselves select by
                    // timestamps, not by this flag.
                    values.put("issync", "1");
                    ctx.getContentResolver().update(DealEntity.CONTENT_URI, values, "issync = '0'", null);
                }
                // Deletions are applied only with page 1. The ids arrive comma separated, so two
                // ids joined by one comma remove two deals; ids not found locally are skipped by
                // the isExist check.
                if("1".equals(pageNo)){
                    String delId = dealSyncParamDTO.getDealDelId();
                    if (!StringUtil.isEmpty(delId)) {
                        String[] dels = delId.split(",");
                        for (int i = 0; i < dels.length; i++) {
                            String del = dels[i];
                            if (dealBusiness.isExist(del)) {
                                dealBusiness.deleteDealDB4Sync(del);
                            }
                        }
                    }
                }
                // 准备批量更新数据
                ArrayList<ContentValues> arrayList_deal = new ArrayList<ContentValues>();
                ArrayList<ContentValues> arrayList_dealUser = new ArrayList<ContentValues>();
                ArrayList<ContentValues> arrayList_dealParty = new ArrayList<ContentValues>();
                ArrayList<ContentValues> arrayList_dealState = new ArrayList<ContentValues>();
                ArrayList<ContentValues> arrayList_dealProduct = new ArrayList<ContentValues>();

                // 同步Add数据
                List<DealEntity> add = dealSyncParamDTO.getDealAdd();
                // Incoming deals are stored with issync set to 1, the same flag that local rows
                // get after a successful page-1 upload.
                if (add.size() > 0) {
                    for (int i = 0; i < add.size(); i++) {
                        DealEntity addItem = add.get(i);
                        String dealid = addItem.getDealid();
                        addItem.setIssync("1");
                        arrayList_deal.add(addItem.toContentValues());
                        // 同步DEALUSER
                        String dealUserAdd = addItem.getDealUserAdd();
                        if (!StringUtil.isEmpty(dealUserAdd)) {
                            ctx.getContentResolver().delete(DealUserEntity.CONTENT_URI, "dataId = ?",
                                    new String[] { dealid });
                            JSONArray dealUserAddAry = new JSONArray(dealUserAdd);
                            for (int j = 0; j < dealUserAddAry.length(); j++) {
                                JSONObject dealUser = (JSONObject) dealUserAddAry.get(j);
                                arrayList_dealUser.add(new DealUserEntity(dealUser).toContentValues());
                            }
                        }
                        // 同步DEALPARTY
                        String dealParty = addItem.getDealParty();
                        ctx.getContentResolver().delete(DealPartyEntity.CONTENT_URI, "dealid = ? ",
                                new String[] { dealid });
                        if (!StringUtil.isEmpty(dealParty)) {
                            JSONArray dealPartyAddAry = new JSONArray(dealParty);
                            for (int j = 0; j < dealPartyAddAry.length(); j++) {
                                JSONObject dealPartyObj = (JSONObject) dealPartyAddAry.get(j);
                                arrayList_dealParty.add(new DealPartyEntity(dealPartyObj).toContentValues());
                            }
                        }
                        // 同步DEALSTATE
                        String dealState = addItem.getDealState();
                        ctx.getContentResolver().delete(DealStateEntity.CONTENT_URI, "dealid = ? ",
                                new String[] { dealid });
                        if (!StringUtil.isEmpty(dealState)) {
                            JSONArray dealStateAddAry = new JSONArray(dealState);
                            for (int j = 0; j < dealStateAddAry.length(); j++) {
                                JSONObject dealStateObj = (JSONObject) dealStateAddAry.get(j);
                                arrayList_dealState.add(new DealStateEntity(dealStateObj).toContentValues());
                            }
                        }
                        // 同步DEALPRODUCT
                        String dealProduct = addItem.getDealProduct();
                        ctx.getContentResolver().delete(DealProductEntity.CONTENT_URI, "dealid = ? ",
                                new String[] { dealid });
                        if (!StringUtil.isEmpty(dealProduct)) {
                            JSONArray dealProductAddAry = new JSONArray(dealProduct);
                            for (int j = 0; j < dealProductAddAry.length(); j++) {
                                JSONObject dealProductObj = (JSONObject) dealProductAddAry.get(j);
                                // Products are the only child rows given issync 1 here; users,
                                // parties and states are converted without setting it.
                                DealProductEntity dealProductEntity = new DealProductEntity(dealProductObj);
                                dealProductEntity.setIssync("1");
                                arrayList_dealProduct.add(dealProductEntity.toContentValues());
                            }
                        }
                    }
                }
                // 同步Update数据
                List<DealEntity> update = dealSyncParamDTO.getDealUpdate();
                int updatecount = update.size();
                if (update.size() > 0) {
                    for (int i = 0; i < updatecount; i++) {
                        DealEntity updateItem = update.get(i);

                        String dealid = updateItem.getDealid();
                        updateItem.setIssync("1");
                        arrayList_deal.add(updateItem.toContentValues());
                        // 同步DEALUSER
                        String dealUserAdd = updateItem.getDealUserAdd();
                        if (!StringUtil.isEmpty(dealUserAdd)) {
                            ctx.getContentResolver().delete(DealUserEntity.CONTENT_URI, "dataId = ?",
                                    new String[] { dealid });
                            JSONArray dealUserAddAry = new JSONArray(dealUserAdd);
                            for (int j = 0; j < dealUserAddAry.length(); j++) {
                                JSONObject dealUser = (JSONObject) dealUserAddAry.get(j);
                                arrayList_dealUser.add(new DealUserEntity(dealUser).toContentValues());
                            }
                        }
                        // 同步DEALPARTY
                        String dealParty = updateItem.getDealParty();
                        ctx.getContentResolver().delete(DealPartyEntity.CONTENT_URI, "dealid = ? ",
                                new String[] { dealid });
                        if (!StringUtil.isEmpty(dealParty)) {
                            JSONArray dealPartyAddAry = new JSONArray(dealParty);
                            for (int j = 0; j < dealPartyAddAry.length(); j++) {
                                JSONObject dealPartyObj = (JSONObject) dealPartyAddAry.get(j);
                                arrayList_dealParty.add(new DealPartyEntity(dealPartyObj).toContentValues());
                            }
                        }
                        // 同步DEALSTATE
                        String dealState = updateItem.getDealState();
                        ctx.getContentResolver().delete(DealStateEntity.CONTENT_URI, "dealid = ? ",
                                new String[] { dealid });
                        if (!StringUtil.isEmpty(dealState)) {
                            JSONArray dealStateAddAry = new JSONArray(dealState);
                            for (int j = 0; j < dealStateAddAry.length(); j++) {
                                JSONObject dealStateObj = (JSONObject) dealStateAddAry.get(j);
                                arrayList_dealState.add(new DealStateEntity(dealStateObj).toContentValues());
                            }
                        }
                        // 同步DEALPRODUCT
                        String dealProduct = updateItem.getDealProduct();
                        ctx.getContentResolver().delete(DealProductEntity.CONTENT_URI, "dealid = ? ",
                                new String[] { dealid });
                        if (!StringUtil.isEmpty(dealProduct)) {
                            JSONArray dealProductAddAry = new JSONArray(dealProduct);
                            for (int j = 0; j < dealProductAddAry.length(); j++) {
                                JSONObject dealProductObj = (JSONObject) dealProductAddAry.get(j);
                                DealProductEntity dealProductEntity = new DealProductEntity(dealProductObj);
                                dealProductEntity.setIssync("1");
                                arrayList_dealProduct.add(dealProductEntity.toContentValues());
                            }
                        }
                    }
                }

                // Each array is sized from its list so toArray fills it in place; an empty list
                // gives a zero-length bulkInsert for that table.
                ContentValues[] bulkdeal = new ContentValues[arrayList_deal.size()];
                arrayList_deal.toArray(bulkdeal);
                ctx.getContentResolver().bulkInsert(DealEntity.CONTENT_URI, bulkdeal);

                ContentValues[] bulkdealuser = new ContentValues[arrayList_dealUser.size()];
                arrayList_dealUser.toArray(bulkdealuser);
                ctx.getContentResolver().bulkInsert(DealUserEntity.CONTENT_URI, bulkdealuser);

                ContentValues[] bulkdealparty = new ContentValues[arrayList_dealParty.size()];
                arrayList_dealParty.toArray(bulkdealparty);
                ctx.getContentResolver().bulkInsert(DealPartyEntity.CONTENT_URI, bulkdealparty);

                ContentValues[] bulkdealstate = new ContentValues[arrayList_dealState.size()];
                arrayList_dealState.toArray(bulkdealstate);
                ctx.getContentResolver().bulkInsert(DealStateEntity.CONTENT_URI, bulkdealstate);

                ContentValues[] bulkdealproduct = new ContentValues[arrayList_dealProduct.size()];
                arrayList_dealProduct.toArray(bulkdealproduct);
                ctx.getContentResolver().bulkInsert(DealProductEntity.CONTENT_URI, bulkdealproduct);

                // Measures how long it took to apply the reply to the database, counted from the
                // end of the HTTP call.
                long t3 = System.currentTimeMillis();
                LogUtil.d(TAG, "销售机会DB执行时间::" + (t3 - t2) + "ms");

            }

        } catch (IOException e) {
            // Unlike the two handlers below, this one does not clear resResult, so the method
            // returns whatever it held when the exception was thrown.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing the reply here makes syncDeal report failure and keep the old sync times,
            // even though the server did answer.
            resResult = null;
        } catch (Exception e) {
            e.printStackTrace();
            resResult = null;
        }
        // Null when applying the data failed, so callers see the local outcome rather than the
        // server's code.
        return resResult;
    }
}
