/*
 * Uploads the bytes of one file as a multipart form, with the metadata JSON and a signature sent
 * as form fields through FormFile.post. The signature covers only the prefix, the sid constant and
 * ticketId, not the metadata. The result's success flag is whatever FormFile.post returns, and an
 * exception gives a failure with code "-1". The stored file sync time is read and sent but never
 * written here.
 */
package com.ixtavio.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FormFile;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSyncAPI {
	private Context ctx;
	private static final String TAG = "FileSyncAPI";
	private SharedPreferences sharedPrefs;

	public FileSyncAPI(Context context) {
		ctx = context;
	}

	public Result syncFile(String ticketId, String dataId, String dataType,
			String ext, String fileName, String fileId, byte[] content) {
		StringBuilder sbURL = new StringBuilder();
		sbURL.append(IxtaVioUtil.getUrl(this.ctx));
		sbURL.append("/fileUpload");
		String opUrl = sbURL.toString();

		Map<String, String> bodyData = new HashMap<String, String>();

		// 获取本地存储的最后一次同步的时间
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_FILE_SYNCTIME, "2010-10-01 00:00:00");

		bodyData.put("syncTime", pref_syncTime);
		bodyData.put("dataId", dataId);
		bodyData.put("dataType", dataType);
		bodyData.put("ext", ext);
		bodyData.put("name", fileName);
		bodyData.put("fileId", fileId);

		String sign = "";
		try {
			// No body text is included, so the sign is the same for any upload made with the same
			// ticket.
			String signOrg = "YOUR_SIGN_KEY" + "00001000000" + ticketId;
			sign = Md5.md5(signOrg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();

		postData.put("sendTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		// The metadata goes as one JSON string in the "data" form field.
		postData.put("data", new JSONObject(bodyData).toString());
		postData.put("sign", sign);
		postData.put("ticketId", ticketId);

		// POST远程服务器上，传送文件。
		try {
			// This logs the map's toString form, not the JSON that is sent.
			LogUtil.d(TAG, "同步附件_Send:" + bodyData);
			// The bytes are sent under the form field name "content".
			FormFile f = new FormFile(fileName, content, "content", null);
			boolean fileSuccess = FormFile.post(opUrl, postData, f);
			// The result has no message set, only the success flag from the post.
			Result result = new Result();
			result.setSuccess(fileSuccess);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result.fail("同步附件错误", "-1");
	}

}
