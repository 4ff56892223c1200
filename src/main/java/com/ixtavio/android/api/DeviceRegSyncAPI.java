/*
 * Registers this device with the server. It resolves a per-user device id, binds that id as the
 * push alias, gathers build details and the app version into a JSON body, signs the body with an
 * MD5 digest and posts it. The device id is cached in the shared preferences file, keyed by the
 * user name, so later calls for the same user reuse it. The response code decides the Result:
 * "0000" is success, other codes fail with the server's message, and any thrown exception fails
 * with code "-1".
 */
package com.ixtavio.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.SharedPreferenceUtil;
import com.ixtavio.android.util.UUIDUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DeviceRegSyncAPI {
	private Context ctx;
	private static final String TAG = "BaseDataDeviceRegSyncService";
	/**
	 * Reassigned on each call to the PREF preferences file; it is not kept ready between calls.
	 */
	private SharedPreferences sharedPrefs;

	public DeviceRegSyncAPI(Context context) {
		ctx = context;
	}

	public Result syncDeviceReg(String ticketId, String state) {
		StringBuilder sbURL = new StringBuilder();
		sbURL.append(IxtaVioUtil.getUrl(this.ctx));
		sbURL.append("/deviceReg");
		String opUrl = sbURL.toString();

		Map<String, String> bodyData = new HashMap<String, String>();

		// 获取本地存储的用户标识
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		// An empty string stands in when no user name is stored, and the device id is then cached
		// under that empty key.
		String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

		JPushInterface.setDebugMode(Constants.debug);
		// Push must be initialised here, before the alias is set further down.
		JPushInterface.init(ctx);

		// The key is the user name itself, so each user keeps their own device id in the same
		// file.
		String deviceId = SharedPreferenceUtil.getString(this.ctx,
				Constants.PREF, userName, null);
		// The lookup goes from the cached value, to IxtaVioUtil.getDeviceId, to a random UUID, and
		// the result is stored so a random fallback stays the same on later calls.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = IxtaVioUtil.getDeviceId(this.ctx);
			if (TextUtils.isEmpty(deviceId)) {
				// 取不到设备号时使用随机UUID
				deviceId =UUIDUtil.getUUID();
			}
			SharedPreferenceUtil.putString(Constants.PREF, this.ctx, userName,
					deviceId);
		}
		// JPUSH ALIAS
		String alias = deviceId;

		// Tags are passed as null, so only the alias, equal to the device id, is supplied.
		JPushInterface.setAliasAndTags(this.ctx, alias, null);

		String vender = Build.BRAND;
		String model = Build.MODEL;
		String os = Build.VERSION.RELEASE;

		String appVer = getVersionName();

		bodyData.put("userName", userName);
		bodyData.put("deviceId", deviceId);
		bodyData.put("appVer", appVer);
		bodyData.put("cid", "");
		bodyData.put("os", "Android " + os);
		bodyData.put("vender", vender);
		bodyData.put("model", model);
		bodyData.put("resolution", "");
		bodyData.put("state", state);
		bodyData.put("type", "android");

		String sign = "";
		// The server can check the signature against the exact text it receives, because this one
		// string is both signed and sent as "data".
		String sbodyData = new JSONObject(bodyData).toString();
		try {
			// The digest input joins a fixed prefix, the sid constant, ticketId and the JSON body,
			// in that order.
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
			LogUtil.d(TAG, "设备注册_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");

			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(
					ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();

			// The constant is written first, so a null code counts as a failure and does not
			// throw.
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

		// Reached only when building or sending the request threw.
		return Result.fail("设备注册错误", "-1");
	}

	/**
	 * Returns versionName from the package info of this app's own package.
	 */
	private String getVersionName() {
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
}
