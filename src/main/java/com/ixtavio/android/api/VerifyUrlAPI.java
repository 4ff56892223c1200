/*
 * Checks whether a candidate server base URL answers the verification call. verifyUrl appends the
 * fixed service path to the given URL, posts an envelope holding only send time, sid and a
 * signature, and maps the reply code to a Result. Any exception gives failure with code "-1".
 */
package com.ixtavio.android.api;

import android.content.Context;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class VerifyUrlAPI {

	private static final String TAG = "VerifyUrlAPI";
	private Context ctx;

	public VerifyUrlAPI(Context ctx) {
		this.ctx = ctx;
	}

	public Result verifyUrl(String Url) {

		String opUrl = Url + "/openapi/MobiService" + "/verifyUrl";

		String sign = "";
		try {
			// With no body, the signature covers only key and sid, so it is the same on every
			// call.
			sign = Md5.md5("YOUR_SIGN_KEY" + "00001000000");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("sendTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		postData.put("sign", sign);

		try {
			JSONObject json_postData = new JSONObject(postData);
			String data = json_postData.toString();
			// The whole envelope, signature included, goes to the debug log. The reply's data is
			// logged but not otherwise used.
			LogUtil.d(TAG, "验证url_Send:" + data);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResultDTO = HttpUtils
					.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResultDTO.getCode();
			String msg = resResultDTO.getMsg();

			// 取得Data参数
			String jdata = resResultDTO.getData();
			LogUtil.d(TAG, "验证Url_Recv:" + jdata);
			if ("0000".equals(code)) {

				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result.fail("验证Url错误", "-1");
	}

}
