package com.ixtavio.android.api;

import android.content.Context;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.http.HttpUtils;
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

/**
 * 服务器端删除一条已同步过的数据（type：company、contact、note、activity、cases、tag、deal、
 * comment、product、taskcomment、task、category）。调用方只在成功后删除本地数据，所以从不返回null。
 */
public class DeleteSyncAPI {

	private static final String TAG = "DeleteSyncAPI";
	private Context ctx;

	public DeleteSyncAPI(Context context) {
		ctx = context;
	}

	public Result delete(String ticketId, String id, String type) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/dataDelete";

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", DateTimeUtil.format(new Date()));
		bodyData.put("dataId", id);
		bodyData.put("dataType", type);

		String sign = "";
		String sbodyData = new JSONObject(bodyData).toString();
		try {
			sign = Md5.md5("YOUR_SIGN_KEY" + "00001000000" + ticketId + sbodyData);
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
			LogUtil.d(TAG, "数据删除_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();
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
		return Result.fail("删除错误", "-1");
	}
}
