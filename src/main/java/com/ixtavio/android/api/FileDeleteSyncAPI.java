/*
 * Asks the server to delete one attachment, named by data id, data type and file id, and keeps
 * track of when a delete last succeeded. It reads the last delete sync time from shared
 * preferences, putting it in the body, signs the JSON body with MD5 together with the ticket, and
 * posts a JSON envelope. Only a "0000" response moves the stored sync time forward, to the
 * device's current time. Other codes return the server's message and code, and exceptions return
 * code "-1".
 */
package com.ixtavio.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FileDeleteSyncAPI {

	private Context ctx;
	private static final String TAG = "FileDeleteSyncAPI";
	private SharedPreferences sharedPrefs;

	public FileDeleteSyncAPI(Context context) {
		ctx = context;
	}

	public Result fileDelete(String ticketId,String dataId,
			String dataType,String fileId) {
		StringBuilder sbURL = new StringBuilder();
		sbURL.append(IxtaVioUtil.getUrl(this.ctx));
		sbURL.append("/fileDelete");
		String opUrl = sbURL.toString();

		Map<String, String> bodyData = new HashMap<String, String>();

		// 获取本地存储的最后一次同步的时间
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		// The fixed default is used until a first delete succeeds.
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_FILE_DELETE_SYNCTIME, "2010-10-01 00:00:00");

		bodyData.put("syncTime", pref_syncTime);
		bodyData.put("dataId", dataId);
		bodyData.put("dataType", dataType);
		bodyData.put("fileId", fileId);

		String sign = "";
		// The same string is signed and sent as "data", so the signature matches the bytes the
		// server sees.
		String sbodyData = new JSONObject(bodyData).toString();
		try {
			String signOrg = "YOUR_SIGN_KEY" + "00001000000" + ticketId
					+ sbodyData;
			sign = Md5.md5(signOrg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();

		postData.put("sendTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		postData.put("data", sbodyData);
		postData.put("sign", sign);
		postData.put("ticketId", ticketId);

		try {
			String data = new JSONObject(postData).toString();
			LogUtil.d(TAG, "附件删除_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");

			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(
					ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();

			if ("0000".equals(code)) {

				// 保存同步时间
				String syncTime = DateTimeUtil.format(new Date());
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_FILE_DELETE_SYNCTIME, syncTime);
				// commit writes to disk before success is returned, so the new sync time is saved
				// by then.
				editor.commit();

				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when an exception was thrown while building or posting the request.
		return Result.fail("附件删除错误", "-1");
	}
}
