/*
 * Syncs the comment table with the server in pages. syncComment reads the two stamps, calls
 * syncData once per page, and saves new stamps only when the last page reports "0000". syncData
 * uploads local changes only while pageNo is 1, skipping rows with ismsg 1. For each uploaded row
 * whose attachment is not yet uploaded, it starts FileUploadService. On "0000" it marks local rows
 * synced and applies server deletions on page 1, then bulk-inserts each page's added and updated
 * comments. The fields pageNo and totalPages are shared by both methods and overwritten from every
 * response.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CommentBusiness;
import com.ixtavio.android.dto.CommentSyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.CommentEntity;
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

/**
 * 同步服务
 * 
 * 
 */
public class CommentSyncAPI {

	/** LOG_TAG */
	private static final String TAG = "CommentSyncService";

	/** ctx */
	private Context ctx = null;

	/** sharedPrefs */
	private SharedPreferences sharedPrefs = null;

	/** rowsPerPage */
	private String rowsPerPage = "2000";

	/** pageNo */
	private String pageNo = "1";

	/** totalPages */
	private String totalPages = "1";

	/**
	 * 构造
	 * 
	 * @param ctx
	 */
	public CommentSyncAPI(Context ctx) {
		// pageNo starts at "1", which makes the first syncData call collect and upload local
		// changes.
		this.ctx = ctx;
	}

	/**
	 * 同步信息
	 * 
	 * @return
	 */
	public Result syncComment(String ticketId) {
		// Reset because the field survives from an earlier call on this instance; page 1 is the
		// request that carries local changes.
		pageNo = "1";
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_COMMENT_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(
				Constants.PREF_COMMENT_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		// Captured before any local query and saved as the next local stamp, so rows changed
		// during the sync are selected again next time.
		String syncTime = DateTimeUtil.format(new Date());
		
		// syncData uses the pageNo field, which this loop advances; it starts again at page 1
		// on each call.
		ResResultDTO resResult = this.syncData(ticketId, pref_syncTime,
				pref_syncTime_service);

		if (resResult != null) {
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			// The response's pageSize holds the page number the server returned and totalPageSize
			// the page count; both are strings parsed in the loop below.
			pageNo = resResult.getPageSize();
			totalPages = resResult.getTotalPageSize();

			// This keeps requesting pages until pageNo equals totalPages or a page fails. A
			// total of "0" means there is nothing to page. For example, with total "3", pages 2
			// and 3 are fetched after the first. A non-numeric value throws out of syncComment; a
			// null response inside the loop returns a failure.
			while ((Integer.parseInt(pageNo) != Integer
					.parseInt(totalPages))&&(Integer.parseInt(totalPages)!=0)
					&& "0000".equals(code)) {
				// Asks for the next page; syncData sends this value and then overwrites pageNo
				// with the page in its response.
				pageNo = String.valueOf(Integer.parseInt(pageNo) + 1);

				resResult = this.syncData(ticketId, pref_syncTime,
						pref_syncTime_service);
				// A null here means syncData caught an exception for this page.
				if (resResult == null) {
					return Result.fail("同步错误", "-1");
				}
				code = resResult.getCode();
				msg = resResult.getMsg();
				sendTime = resResult.getSendTime();
				pageNo = resResult.getPageSize();
				totalPages = resResult.getTotalPageSize();
			}

			// The stamps are saved only when the final code is 0000, so a failed window is
			// synced again next time.
			if ("0000".equals(code)) {
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_COMMENT_SYNCTIME, syncTime);
				// The server stamp comes from the last page's response.
				editor.putString(Constants.PREF_COMMENT_SYNCTIME_SERVICE, sendTime);
				editor.commit();
			}

			if ("0000".equals(code)) {
				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}
		} else {
			// The first page request failed with an exception.
			return Result.fail("同步错误", "-1");
		}
	}

	/**
	 * 同步信息
	 * 
	 * @return
	 * 
	 */
	public ResResultDTO syncData(String ticketId, String pref_syncTime,
			String pref_syncTime_service) {

		// This endpoint uses the base URL from IxtaVioUtil.getUrlNew, not getUrl.
		String opUrl = IxtaVioUtil.getUrlNew(ctx) + "/commentSync";

		// Used on page 1 to check and delete comments the server reports as removed.
		CommentBusiness commentBusiness = new CommentBusiness(ctx);

		Map<String, String> bodyData = new HashMap<String, String>();

		// 上传本地数据库中最新的同步时间
		bodyData.put("syncTime", pref_syncTime_service);

		// allId is never assigned here, so checkAllId is always an empty string.
		String allId = "";

		// 取得当前数据库内的所有新增信息项目数据
		List<CommentEntity> addCommentList = new ArrayList<CommentEntity>();
		List<CommentEntity> updateCommentList = new ArrayList<CommentEntity>();
		// Local changes are collected only for page 1; later pages send empty add and update
		// lists, so each syncComment uploads local rows once.
		if (Integer.parseInt(pageNo) == 1) {

			CommentEntity entity = null;
			// Rows with ismsg 1 are left out here and in the issync update, so they are neither
			// uploaded nor marked synced.
			Cursor addCursor = ctx.getContentResolver().query(
					CommentEntity.CONTENT_URI,
					null,
					"createdat >= '" + pref_syncTime + "' and  ismsg<>1", null,
					null);

			// try/finally closes the cursor even if building an entity or starting the service
			// throws.
			try {
			addCursor.moveToFirst();
			while (!addCursor.isAfterLast()) {
				entity = new CommentEntity(addCursor);
				addCommentList.add(entity);

				String isUploadSuccess = entity.getIsUploadSuccess();
				// An upload flag of "0" starts FileUploadService with this comment's id and
				// attachment; startService returns at once, so the sync does not wait for the
				// upload.
				if ("0".equals(isUploadSuccess)) {
					Intent i = new Intent();
					i.setClass(ctx, FileUploadService.class);
					i.putExtra("ticketId", ticketId);
					i.putExtra("dataId", entity.getCommentid());
					i.putExtra("dataType", "comment");
					i.putExtra("attachment", entity.getAttachment());
					ctx.startService(i);
				}
				addCursor.moveToNext();
			}
			} finally {
				addCursor.close();
			}

			// 取得当前数据库内的所有修改过的信息项目数据
			Cursor updateCursor = ctx.getContentResolver().query(
					CommentEntity.CONTENT_URI,
					null,
					"updatedat >= '" + pref_syncTime + "' and createdat < '"
							+ pref_syncTime + "'  and  ismsg<>1", null, null);

			try {
			updateCursor.moveToFirst();
			while (!updateCursor.isAfterLast()) {
				entity = new CommentEntity(updateCursor);
				updateCommentList.add(entity);

				String isUploadSuccess = entity.getIsUploadSuccess();
				// Updated rows have createdat before the stamp, so they are disjoint from the
				// added rows and a row's upload starts at most once per call.
				if ("0".equals(isUploadSuccess)) {
					Intent i = new Intent();
					i.setClass(ctx, FileUploadService.class);
					i.putExtra("ticketId", ticketId);
					i.putExtra("dataId", entity.getCommentid());
					i.putExtra("dataType", "comment");
					i.putExtra("attachment", entity.getAttachment());
					ctx.startService(i);
				}
				updateCursor.moveToNext();
			}
			} finally {
				updateCursor.close();
			}
		}

		// 新增的信息项目
		bodyData.put("add", JsonUtil.toJson(addCommentList));

		// 修改过的信息项目
		bodyData.put("update", JsonUtil.toJson(updateCommentList));

		bodyData.put("checkAllId", allId);

		// 产生Sign
		String sign = "";
		// The exact serialized body is both signed and sent, so the server can check the MD5 over
		// the same string.
		String sbodyData = JsonUtil.toJson(bodyData);
		try {
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "SID_PLACEHOLDER"
					+ ticketId + sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReqParamDTO reqParamDTO = new ReqParamDTO();
		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("SID_PLACEHOLDER");
		reqParamDTO.setData(sbodyData);
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(ticketId);
		// rowsPerPage "2000" is sent as a constant with every request, alongside the page number
		// held in pageNo.
		reqParamDTO.setPageCount(rowsPerPage);
		// The page number travels in the pageSize field of the request.
		reqParamDTO.setPageSize(pageNo);

		ResResultDTO resResult = null;
		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "回复_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");

			long t1 = System.currentTimeMillis();
			// 通过httpClient取得服务器上面的调用接口处理

			resResult = HttpUtils
					.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);

			long t2 = System.currentTimeMillis();
			LogUtil.d(TAG, "回复同步执行时间::" + (t2 - t1) + "ms");

			String code = resResult.getCode();
			// pageNo is replaced by the page the server reports before the checks below, so they
			// test the server's page, not the requested one.
			pageNo = resResult.getPageSize();

			// Decoded before the code check, so a parse error on any response makes this method
			// return null.
			CommentSyncParamDTO commentSyncParamDTO = JsonUtil.fromJson(
					MobiUtil.parseJsonCommentParam(resResult.getData()),
					CommentSyncParamDTO.class);

			if ("0000".equals(code)) {
				// 将本地数据库comment表数据（草稿除外）的项目标志全部设置成已同步
				// 0：未同步，1：同步成功，2：同步失败
				if (Integer.parseInt(pageNo) == 1) {
					ContentValues values = new ContentValues();
					values.put("issync", "1");
					ctx.getContentResolver().update(
							CommentEntity.CONTENT_URI, values, "issync = '0' and ismsg<>1",
							null);
				}

				// 删处回复------------------
				if ("1".equals(pageNo)) {
					String delId = commentSyncParamDTO.getDelId();
					if (!StringUtil.isEmpty(delId)) {
						String[] dels = delId.split(",");
						for (int i = 0; i < dels.length; i++) {
							String del = dels[i];
							// Ids not stored locally are skipped; existing ones are removed
							// through CommentBusiness.deleteCommentDB4Sync.
							if (commentBusiness.isExist(del)) {
								commentBusiness.deleteCommentDB4Sync(del);
							}
						}
					}
				}

				ArrayList<ContentValues> arrayList_comment = new ArrayList<ContentValues>();
				// 新增回复------------------
				List<CommentEntity> add = commentSyncParamDTO.getAdd();
				if (add.size() > 0) {
					for (int i = 0; i < add.size(); i++) {
						CommentEntity addItem = add.get(i);
						addItem.setIssync("1");
						arrayList_comment.add(addItem.toContentValues());
					}
				}

				// 修改回复------------------
				List<CommentEntity> update = commentSyncParamDTO.getUpdate();
				if (update.size() > 0) {
					for (int i = 0; i < update.size(); i++) {
						CommentEntity updateItem = update.get(i);
						updateItem.setIssync("1");
						arrayList_comment.add(updateItem.toContentValues());
					}
				}

				ContentValues[] bulkcomment = new ContentValues[arrayList_comment
						.size()];
				arrayList_comment.toArray(bulkcomment);

				// Each page's added and updated server comments are written in one bulkInsert,
				// flagged issync "1".
				ctx.getContentResolver().bulkInsert(CommentEntity.CONTENT_URI,
						bulkcomment);

				long t3 = System.currentTimeMillis();
				// t3 - t2 measures only the local database writes for this page.
				LogUtil.d(TAG, "回复DB执行时间::" + (t3 - t2) + "ms");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing the response makes syncComment treat this page as a failure.
			resResult = null;
		} catch (Exception e) {
			e.printStackTrace();
			resResult = null;
		}
		// This returns null if the post itself threw, or if parsing or local writing failed.
		return resResult;
	}
}
