/*
 * Uploads local notice-info rows changed since the last sync to the noticeInfoSync endpoint, then
 * bulk-inserts the notice info the server returns. After each insert it posts a
 * RefreshNoticeEntity on the default EventBus so subscribers can redisplay. syncAction pages
 * through results like the note sync, through the shared pageNo and totalPages fields, but its
 * loop also stops as soon as a page's code is not "0000".
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.NoticeInfoEntity;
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

public class NoticeInfoSyncAPI {
	private static final String TAG = "NoticeInfoSyncService";
	
	private SharedPreferences sharedPrefs;
	
	private Context ctx;
	/**
	 * Rows per page sent as pageCount on each request.
	 */
	private String rowsPerPage = "2000";
	private String pageNo = "1";
	private String totalPages = "1";

	public NoticeInfoSyncAPI(Context context) {
		this.ctx = context;
	}

	public Result syncAction(String ticketId) {
		// 通知信息同步
		Result result;
		// Reset so the first syncData call uploads local changes.
		pageNo = "1";
		// 同步时间
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_NOTICEINFO_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(
				Constants.PREF_NOTICEINFO_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		// 从服务器取回同步数据
		ResResultDTO resResult = syncData(ticketId, pref_syncTime,
				pref_syncTime_service);
		// 返回字符串不是空时
		if (resResult != null) {
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			pageNo = resResult.getPageSize();
			totalPages = resResult.getTotalPageSize();
			
			// Example: code "0000" on page 1 of 2 requests page 2. A non-"0000" code ends the loop
			// at that page, and a failure is returned.
			while ("0000".equals(code) && Integer.parseInt(pageNo) != Integer.parseInt(totalPages) && Integer.parseInt(totalPages) != 0) {
				int nextPage = Integer.parseInt(pageNo) + 1;
				pageNo = String.valueOf(nextPage);
				resResult = syncData(ticketId, pref_syncTime,
						pref_syncTime_service);
				if (resResult == null) {
					return Result.fail("同步错误", "-1");
				}
				code = resResult.getCode();
				msg = resResult.getMsg();
				sendTime = resResult.getSendTime();
				pageNo = resResult.getPageSize();
				totalPages = resResult.getTotalPageSize();
			}
			
			// Taken after the last page returns and stored as the updateTime threshold for the
			// next run.
			String syncTime = DateTimeUtil.format(new Date());

			// 执行返回
			if ("0000".equals(code)) {
				// 同一时间
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_NOTICEINFO_SYNCTIME, syncTime);
				editor.putString(Constants.PREF_NOTICEINFO_SYNCTIME_SERVICE, sendTime);
				editor.commit();
				result = Result.success(msg);
			} else {
				result = Result.fail(msg, code);
			}
		} else {
			result = Result.fail("同步错误", "-1");
		}
		return result;
	}
	
	public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service) {
		String opUrl = IxtaVioUtil.getUrlNew(ctx) + "/noticeInfoSync";

		// 同步更新的数据
		List<NoticeInfoEntity> updateNoticeInfoList = new ArrayList<NoticeInfoEntity>();

		// Local rows are read and sent only with the first page.
		if (Integer.parseInt(pageNo) == 1) {
			Cursor updateCursor = null;
			try {
				// 获取记录
				updateCursor = ctx.getContentResolver().query(
						NoticeInfoEntity.CONTENT_URI, null,
						"updateTime >= ?", new String[]{pref_syncTime}, null);
				// A null cursor leaves the list empty, and an empty array is still sent.
				if(updateCursor != null) {
					updateCursor.moveToFirst();
					
					while (!updateCursor.isAfterLast()) {
						NoticeInfoEntity entity = new NoticeInfoEntity(updateCursor);
						
						updateNoticeInfoList.add(entity);
						
						updateCursor.moveToNext();
					}
				}
			} catch(Exception e) {
				// 读取失败时只发送已读取的数据
			} finally {
				if(updateCursor != null) {
					updateCursor.close();
				}
			}
		}

		String sign = "";
		// The body is a bare JSON array of notice entities, with no add or update wrapper.
		String sbodyData = JsonUtil.toJson(updateNoticeInfoList);
		try {
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "00001000000" + ticketId
					+ sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设定发送参数
		ReqParamDTO reqParamDTO = new ReqParamDTO();

		// Here the server time goes on the request DTO itself rather than in the body, with
		// syncType "ALL".
		reqParamDTO.setSyncTime(pref_syncTime_service);
		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("00001000000");
		reqParamDTO.setData(sbodyData);
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(ticketId);
		// 页数
		reqParamDTO.setPageCount(rowsPerPage);
		reqParamDTO.setPageSize(pageNo);
		reqParamDTO.setSyncType("ALL");

		StringEntity httpentity;
		ResResultDTO resResult = null;

		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "notice_info:" + data);
			httpentity = new StringEntity(data, "UTF-8");
			// 开始请求
			long t1 = System.currentTimeMillis();

			resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, httpentity);

			long t2 = System.currentTimeMillis();
			LogUtil.d(TAG, "notice_info:" + (t2 - t1) + "ms");
			// 接收返回的Json
			String code = resResult.getCode();
			// Overwritten with the server's page, which syncAction reads to continue paging.
			pageNo = resResult.getPageSize();
			
			// Empty data skips the database write and the refresh event.
			if ("0000".equals(code) && !TextUtils.isEmpty(resResult.getData())) {
				ArrayList<ContentValues> noticeinfoList_action = new ArrayList<ContentValues>();

				ContentValues[] bulkaction;

				List<NoticeInfoEntity> noticeinfoList = JsonUtil
						.fromJson(resResult.getData(),
								new TypeReference<List<NoticeInfoEntity>>() {
								});

				if (noticeinfoList.size() > 0) {
					for (int i = 0; i < noticeinfoList.size(); i++) {
						noticeinfoList_action.add(noticeinfoList.get(i)
								.toContentValues());
					}
				}

				// bulkaction用于存放批量添加的数据
				bulkaction = new ContentValues[noticeinfoList.size()];
				// The array is sized from the entity list, which the conversion loop fills
				// one-to-one.
				noticeinfoList_action.toArray(bulkaction);
				ctx.getContentResolver().bulkInsert(
						NoticeInfoEntity.CONTENT_URI, bulkaction);

				long t3 = System.currentTimeMillis();
				LogUtil.d(TAG, "noticeinfoDB执行时间::" + (t3 - t2) + "ms");

				// 发送重新显示更新对象
				EventBus eventBus = EventBus.getDefault();
				RefreshNoticeEntity refreshNoticeEntity = new RefreshNoticeEntity();
				// Posted after the insert, so subscribers read rows that are already stored.
				eventBus.post(refreshNoticeEntity);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any failure returns null, which syncAction reports as code "-1".
			resResult = null;
		} catch (Exception e) {
			e.printStackTrace();
			resResult = null;
		}
		
		return resResult;
	}
}
