/*
 * Sends one notice to the server's noticeSend endpoint and, on success, marks the matching local
 * rows as synced. NoticeSend serializes the entity to JSON and signs it with an MD5 over the key,
 * sid, ticket and that body. It then wraps everything in a JSON object and posts it through
 * HttpUtils. A success code triggers four content-provider updates keyed by the notice id.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NoticeSendAPI {

	private Context context;
	private static final String TAG = "NoticeSendAPI";

	public NoticeSendAPI(Context context) {
		this.context = context;
	}

	public Result NoticeSend(String ticketId, NoticeSendEntity entity) {
		String opUrl = IxtaVioUtil.getUrlNew(context) + "/noticeSend";
		String sign = "";
		// Serialized once, so the signed text and the data field are the same string.
		String sbodyData = JsonUtil.toJson(entity);
		try {
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "00001000000" + ticketId
					+ sbodyData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("sendTime", DateTimeUtil.format(new Date()));
		// Both time fields carry the current device time.
		postData.put("syncTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		postData.put("ticketId", ticketId);
		postData.put("data", sbodyData);
		postData.put("sign", sign);
		try {
			String data = new JSONObject(postData).toString();
			LogUtil.d(TAG, "notice_Send:" + opUrl);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO result = HttpUtils.PostByHttpClientFromResResultDTO(
					context, opUrl, stringEntity);
			String code = result.getCode();
			String msg = result.getMsg();
			// A non-success code returns the server's message and code and leaves every local row
			// unsynced.
			if ("0000".equals(code)) {
				// 成功
				ContentValues noticereview_values = new ContentValues();
				// The same notice id is matched against noteid, sendSourceId, commentid and
				// taskcommentid in the four tables below. Only rows still at issync '0' change, so
				// a repeated success updates nothing further.
				String[] noticeIdArgs = new String[] { String.valueOf(entity
						.getNoticeId()) };

				noticereview_values.put("issync", "1");
				context.getContentResolver().update(
						NoteEntity.CONTENT_URI,
						noticereview_values,
						"issync = '0' and noteid = ?", noticeIdArgs);
				noticereview_values.put("issync", "1");
				context.getContentResolver().update(
						MsgSendEntity.CONTENT_URI,
						noticereview_values,
						"issync = '0' and sendSourceId = ?", noticeIdArgs);
				noticereview_values.put("issync", "1");
				context.getContentResolver().update(
						CommentEntity.CONTENT_URI,
						noticereview_values,
						"issync = '0' and commentid = ?", noticeIdArgs);
				noticereview_values.put("issync", "1");
				context.getContentResolver().update(
						TaskCommentEntity.CONTENT_URI,
						noticereview_values,
						"issync = '0' and taskcommentid = ?", noticeIdArgs);
				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception is caught; it returns a fixed failure with code -1.
		return Result.fail("消息发送失败", "-1");
	}

}
