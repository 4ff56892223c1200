package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.UserSyncParamDTO;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.MobiUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 员工同步，只下载：员工在线新增和修改（UserAddAPI、UserEditAPI），本地行带明文密码，不上传。
 * 服务器在登录者本人的行上标islogin为"1"。
 */
public class UserSyncAPI {

	private static final String TAG = "UserSyncService";

	private Context ctx;
	private SharedPreferences sharedPrefs;

	public UserSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	public Result syncUser(String ticketId) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/userSync";

		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_USER_SYNCTIME_SERVICE, "2010-10-01 00:00:00");

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);
		bodyData.put("add", "[]");
		bodyData.put("update", "[]");
		bodyData.put("userId", "");

		String sign = "";
		String sbodyData = JsonUtil.toJson(bodyData);
		try {
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "00001000000" + ticketId + sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReqParamDTO reqParamDTO = new ReqParamDTO();
		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("00001000000");
		reqParamDTO.setData(sbodyData);
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(ticketId);

		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "员工_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			UserSyncParamDTO userSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonUserParam(resResult.getData()),
					UserSyncParamDTO.class);

			if ("0000".equals(code)) {
				String delId = userSyncParamDTO.getDelId();
				if (!StringUtil.isEmpty(delId)) {
					String[] dels = delId.split(",");
					for (int i = 0; i < dels.length; i++) {
						ctx.getContentResolver().delete(UserEntity.CONTENT_URI, "userid = ?", new String[] { dels[i] });
					}
				}

				ArrayList<ContentValues> arrayList_user = new ArrayList<ContentValues>();
				List<UserEntity> add = userSyncParamDTO.getAdd();
				for (int i = 0; i < add.size(); i++) {
					arrayList_user.add(add.get(i).toContentValues());
				}
				List<UserEntity> update = userSyncParamDTO.getUpdate();
				for (int i = 0; i < update.size(); i++) {
					arrayList_user.add(update.get(i).toContentValues());
				}
				ContentValues[] bulkUser = new ContentValues[arrayList_user.size()];
				arrayList_user.toArray(bulkUser);
				ctx.getContentResolver().bulkInsert(UserEntity.CONTENT_URI, bulkUser);

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_USER_SYNCTIME, DateTimeUtil.format(new Date()));
				editor.putString(Constants.PREF_USER_SYNCTIME_SERVICE, sendTime);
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
		return Result.fail("员工信息同步错误", "-1");
	}
}
