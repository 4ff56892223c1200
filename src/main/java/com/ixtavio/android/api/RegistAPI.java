package com.ixtavio.android.api;

import android.content.Context;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.http.HttpUtils;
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

public class RegistAPI {

	private static final String TAG = "RegistAPI";

	private Context context;

	public RegistAPI(Context context) {
		super();
		this.context = context;
	}

	public Result regist(String name, String password, String realname,
			String email, String company) {

		String opUrl = IxtaVioUtil.getUrl(context) + "/regist";

		String sbodyData = "";

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("name", MobiEncrptionUtil.Encrypt(name));
		bodyData.put("password", MobiEncrptionUtil.Encrypt(password));
		bodyData.put("realname", realname);
		bodyData.put("email", email);
		bodyData.put("company", company);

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
			LogUtil.d(TAG, "注册_Send");
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResultDTO = HttpUtils
					.PostByHttpClientFromResResultDTO(context, opUrl,
							stringEntity);
			String code = resResultDTO.getCode();
			String msg = resResultDTO.getMsg();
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
		return Result.fail("注册失败", "-1");
	}
}
