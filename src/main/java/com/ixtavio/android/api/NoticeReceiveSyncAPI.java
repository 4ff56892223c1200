/*
 * Pulls received notices from the server page by page and stores them in the local message table.
 * syncAction starts at page 1 and calls syncData once per page. When the last code is a success,
 * it saves two sync cursors to shared preferences. syncData builds and signs each request, posts
 * it, bulk-inserts the returned rows and posts a refresh event. Both methods share the pageNo and
 * totalPages fields, so syncData requests whatever page pageNo last held.
 */
package com.ixtavio.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.RefreshNoticeEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.type.TypeReference;

public class NoticeReceiveSyncAPI {
	private static final String TAG = "NoticeReceiveSyncService";
	private Context ctx;
	private SharedPreferences sharedPrefs;
	/**
	 * Sent as pageCount, the number of rows asked for per page. pageNo goes out as pageSize, and
	 * the server echoes the current page in its own pageSize field and the page count in
	 * totalPageSize.
	 */
	private String rowsPerPage = "2000";
	private String pageNo = "1";
	private String totalPages = "1";

	public NoticeReceiveSyncAPI(Context context) {
		this.ctx = context;
	}

	/**
	 * Returns fail("同步错误", "-1") when any page yields no response.
	 */
	public Result syncAction(String ticketId) {
		String pref_syncTime;
		String pref_syncTime_service;
		String code;
		String msg;
		String sendTime;
		Result result=null;
		// Reset so every run starts from the first page, since pageNo still holds the last page of
		// any previous run.
		pageNo = "1";
		sharedPrefs = ctx
				.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		pref_syncTime = sharedPrefs.getString(
				Constants.PREF_NOTICERECEIVE_SYNCTIME, "2010-10-01 00:00:00");
		// Only this server-side cursor goes into the request, as syncTime. Both cursors fall back
		// to the same default until the first successful sync.
		pref_syncTime_service = sharedPrefs.getString(
				Constants.PREF_NOTICERECEIVE_SYNCTIME_SERVICE,
				"2010-10-01 00:00:00");
		ResResultDTO resResult = syncData(ticketId, pref_syncTime,
				pref_syncTime_service);
		// A null first response means the request threw or failed, and no cursor is saved.
		if (resResult != null) {
			code = resResult.getCode();
			msg = resResult.getMsg();
			sendTime = resResult.getSendTime();
			pageNo = resResult.getPageSize();
			// The loop below stops when the echoed page equals the total or when the total is 0.
			// For example, page 1 of 3 leads to requests for pages 2 and 3, while page 1 of 1 or a
			// total of 0 requests nothing more.
			totalPages = resResult.getTotalPageSize();
			// fetch the remaining pages one by one
			while ((Integer.parseInt(pageNo) != Integer
					.parseInt(totalPages))
					&& (Integer.parseInt(totalPages) != 0)) {
				// pageNo is read by syncData as the page number to request, so it is advanced
				// before the call, e.g. 1 of 3 becomes 2.
				int nextPage = Integer.parseInt(pageNo) + 1;
				pageNo = String.valueOf(nextPage);
				resResult = syncData(ticketId, pref_syncTime,
						pref_syncTime_service);
				if (resResult == null) {
					// A page that fails midway ends the run without saving cursors, though rows
					// from earlier pages were already inserted by syncData.
					return Result.fail("同步错误", "-1");
				}
				code = resResult.getCode();
				msg = resResult.getMsg();
				sendTime = resResult.getSendTime();
				pageNo = resResult.getPageSize();
				totalPages = resResult.getTotalPageSize();
			}

			// The cursors are saved only when the last code is "0000", and the service cursor
			// takes the server's sendTime from the last page.
			if ("0000".equals(code)) {
				// The local cursor is the device clock at completion, formatted by DateTimeUtil.
				String syncTime = DateTimeUtil.format(new Date());
				
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_NOTICERECEIVE_SYNCTIME, syncTime);
				editor.putString(Constants.PREF_NOTICERECEIVE_SYNCTIME_SERVICE,
						sendTime);
				// commit writes synchronously, so both cursors are stored before the result is
				// returned.
				editor.commit();
			}

			if ("0000".equals(code)) {
				result= Result.success(msg);
			} else {
				// On a non-success code the server's own msg and code are passed through to the
				// caller.
				result= Result.fail(msg, code);
			}

		} else {
			result = Result.fail("同步错误", "-1");
		}
		return result;
	}

	/**
	 * Requests the page held in pageNo and bulk-inserts its rows; also overwrites pageNo with
	 * the server's echo, which the paging loop relies on.
	 */
	public ResResultDTO syncData(String ticketId, String pref_syncTime,
			String pref_syncTime_service) {
		String opUrl = IxtaVioUtil.getUrlNew(ctx) + "/noticeReceiveSync";
		String sign = "";
		try {
			// The signature covers the key, the fixed sid and the ticket. If hashing throws, the
			// request goes out with an empty sign.
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "00001000000"
					+ ticketId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ResResultDTO log_result = null;

		ReqParamDTO reqParamDTO = new ReqParamDTO();

		reqParamDTO.setSyncTime(pref_syncTime_service);
		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("00001000000");
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(ticketId);
		reqParamDTO.setPageCount(rowsPerPage);
		reqParamDTO.setPageSize(pageNo);
		// Asks for all notice types changed since the service cursor.
		reqParamDTO.setSyncType("ALL");

		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "notice_receive:" + opUrl);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");

			long t1 = System.currentTimeMillis();
			log_result = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl,
					stringEntity);
			long t2 = System.currentTimeMillis();
			LogUtil.d(TAG, "notice_receive:" + (t2 - t1) + "ms");

			String code = log_result.getCode();
			// Stored even for non-success codes, so the paging loop sees the server's page echo
			// for every response.
			pageNo = log_result.getPageSize();
			if ("0000".equals(code)) {

				// A success with empty data inserts nothing and posts no event.
				if (!TextUtils.isEmpty(log_result.getData())) {

					ArrayList<ContentValues> msgsendList_action = new ArrayList<ContentValues>();

					List<MsgSendEntity> msgSendList = JsonUtil.fromJson(
							log_result.getData(),
							new TypeReference<List<MsgSendEntity>>() {
							});
					if (msgSendList.size() > 0) {
						for (int i = 0; i < msgSendList.size(); i++) {
							MsgSendEntity msgSendItem = msgSendList.get(i);
							msgsendList_action
									.add(msgSendItem.toContentValues());
						}
					}

					// The array is sized from the entity list, which has exactly one ContentValues
					// per entity, so toArray fills it exactly.
					ContentValues[] bulkaction = new ContentValues[msgSendList
							.size()];
					msgsendList_action.toArray(bulkaction);

					ContentResolver resoler = ctx.getContentResolver();

					// All rows of the page go to the provider in a single bulkInsert.
					resoler.bulkInsert(MsgSendEntity.CONTENT_URI, bulkaction);
					long t3 = System.currentTimeMillis();
					LogUtil.d(TAG, "noticereceiveDB执行时间::" + (t3 - t2) + "ms");

					// Posted once for each page that carried data, so subscribers to
					// RefreshNoticeEntity can reload.
					EventBus.getDefault().post(new RefreshNoticeEntity());

				}
			}

		} catch (IOException e) {
			// An IOException keeps whatever log_result already held, which is null if the post
			// itself threw.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception returns null, which syncAction reports as a sync error.
			log_result = null;
		}

		return log_result;
	}
}
