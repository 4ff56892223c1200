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
import org.json.JSONObject;

/**
 * 登录：用户名和密码加密后送到服务器，成功时把服务器发的ticketId存入PREF_TICKETID。
 */
public class LoginAPI {

	private static final String TAG = "LoginAPI";
	private Context ctx;
	private SharedPreferences sharedPrefs;

	public LoginAPI(Context context) {
		ctx = context;
	}

	public Result login(String userName, String password) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/login";

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("name", MobiEncrptionUtil.Encrypt(userName));
		bodyData.put("password", MobiEncrptionUtil.Encrypt(password));

		String sign = "";
		String sbodyData = new JSONObject(bodyData).toString();
		try {
			sign = Md5.md5("YOUR_SIGN_KEY" + "00001000000" + sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("sendTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		postData.put("data", sbodyData);
		postData.put("sign", sign);

		try {
			String data = new JSONObject(postData).toString();
			LogUtil.d(TAG, "登录_Send");
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();

			if ("0000".equals(code)) {
				String ticketId = new JSONObject(resResult.getData()).getString("ticketId");
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_TICKETID, ticketId);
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
		return Result.fail("登录失败", "-1");
	}
}
