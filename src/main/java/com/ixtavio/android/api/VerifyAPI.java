/*
 * Re-verifies the stored session with a password and, on success, replaces the stored ticket with
 * the one the server returns. verify reads the ticket from shared preferences, encrypts it and the
 * password into the signed body, and posts the envelope to the verify endpoint under the base URL
 * from IxtaVioUtil.getUrl. It then writes the new ticket back to the same preferences.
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
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAPI {

	private static final String TAG = "VerifyAPI";

	private Context ctx;

	private SharedPreferences sharedPrefs;

	public VerifyAPI(Context ctx) {
		super();
		this.ctx = ctx;
	}

	public Result verify(String password) {

		String opUrl = IxtaVioUtil.getUrl(ctx) + "/verify";

		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		// This is null when no ticket has been stored, and it is passed to Encrypt as is.
		String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);

		String sbodyData = "";

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("password", MobiEncrptionUtil.Encrypt(password));
		// Here the ticket travels only inside the encrypted body. The envelope has no ticketId
		// field, and the signature covers key, sid and body only.
		bodyData.put("ticketId", MobiEncrptionUtil.Encrypt(ticketId));

		JSONObject json_newData = new JSONObject(bodyData);
		sbodyData = json_newData.toString();

		String sign = "";
		try {

			sign = Md5.md5("YOUR_SIGN_KEY" + "00001000000" + sbodyData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("sendTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		postData.put("data", sbodyData);
		postData.put("sign", sign);

		try {
			JSONObject json_postData = new JSONObject(postData);
			String data = json_postData.toString();
			LogUtil.d(TAG, "重新验证_Send");
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResultDTO = HttpUtils
					.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResultDTO.getCode();
			String msg = resResultDTO.getMsg();

			// 取得Data参数
			String jdata = resResultDTO.getData();
			LogUtil.d(TAG, "重新验证_Recv:" + code);
			// The new ticket is read from the data JSON. A missing ticketId key or unparsable data
			// throws JSONException, which yields failure "-1" and leaves the stored ticket
			// unchanged. A non-"0000" code returns the server's message and code without touching
			// preferences.
			if ("0000".equals(code)) {
				// 返回成功
				JSONObject json_data = new JSONObject(jdata);
				String ticketId_New = json_data.getString("ticketId");
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_TICKETID, ticketId_New);
				editor.commit();

				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result.fail("登录错误", "-1");
	}

}
