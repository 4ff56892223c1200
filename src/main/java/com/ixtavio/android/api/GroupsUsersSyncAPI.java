/*
 * Pulls group membership changes from the server and applies them to the local GroupsUsersEntity
 * content provider. The request sends the last sync time in the envelope, with placeholder delId
 * and groupUser fields in the signed body. On a "0000" response the code stores the response's
 * sendTime as the new sync time, deletes each listed membership id, and then bulk-inserts the
 * returned memberships. Other codes return the server's message and code, and exceptions return
 * code "-1".
 */
package com.ixtavio.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.GroupsUsersSyncParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.GroupsUsersEntity;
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
import org.json.JSONObject;

public class GroupsUsersSyncAPI {

	private Context ctx;
	private static final String TAG = "GroupsUsersSyncAPI";
	private SharedPreferences sharedPrefs;

	public GroupsUsersSyncAPI(Context context) {
		ctx = context;
	}

	public Result syncGroupsUsers(String ticketId) {
		StringBuilder sbURL = new StringBuilder();
		// The base URL comes from getUrlNew, not from getUrl.
		sbURL.append(IxtaVioUtil.getUrlNew(this.ctx));
		sbURL.append("/groupsUsersSync");
		String opUrl = sbURL.toString();

		Map<String, String> bodyData = new HashMap<String, String>();

		// 获取本地存储的最后一次同步的时间
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_GROUPS_USERS_SYNCTIME, "2010-10-01 00:00:00");

		// Both body fields are empty placeholders in the request and are filled only in the
		// response.
		bodyData.put("delId", "");
		bodyData.put("groupUser", "");

		String sign = "";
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
		// syncTime goes in the envelope, outside the data string that is signed.
		postData.put("syncTime", pref_syncTime);
		postData.put("sid", "00001000000");
		postData.put("ticketId", ticketId);
		postData.put("data", sbodyData);
		postData.put("sign", sign);

		try {
			String data = new JSONObject(postData).toString();
			LogUtil.d(TAG, "组成员信息_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");

			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(
					ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();

			// The response data is parsed before the code is checked, so a parse error on any
			// response ends in the generic "-1" failure.
			GroupsUsersSyncParamDTO groupsUsersSyncParamDTO = JsonUtil
					.fromJson(
							MobiUtil.parseJsonGroupsUsersParam(resResult
									.getData()),
							GroupsUsersSyncParamDTO.class);

			if ("0000".equals(code)) {

				// 保存同步时间
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The server's sendTime, not the device clock, becomes the baseline for the next
				// sync.
				editor.putString(Constants.PREF_GROUPS_USERS_SYNCTIME, sendTime);
				editor.commit();

				// 删除组成员
				String delId = groupsUsersSyncParamDTO.getDelId();
				if (!StringUtil.isEmpty(delId)) {
					// For example, "12,15" gives two deletes, the rows whose groupUsersId is 12
					// and then 15.
					String[] dels = delId.split(",");
					for (int i = 0; i < dels.length; i++) {

						String del = dels[i];
						ContentResolver cr = ctx.getContentResolver();
						// One provider delete is issued for each id, with no batching.
						cr.delete(GroupsUsersEntity.CONTENT_URI,
								"groupUsersId  =  ? ",
								new String[] { del });

					}
				}

				// 批量写入组成员
				ArrayList<ContentValues> arrayList_GroupsUsers = new ArrayList<ContentValues>();
				List<GroupsUsersEntity> add = groupsUsersSyncParamDTO
						.getGroupUser();
				// An empty list still reaches bulkInsert as a zero-length array.
				if (add.size() > 0) {
					for (int i = 0; i < add.size(); i++) {
						arrayList_GroupsUsers.add(add.get(i).toContentValues());
					}
				}
				ContentValues[] bulkGroupsUsers = new ContentValues[arrayList_GroupsUsers
						.size()];
				arrayList_GroupsUsers.toArray(bulkGroupsUsers);
				// Deletes run before inserts, so an id that is both deleted and returned ends up
				// present.
				ctx.getContentResolver().bulkInsert(
						GroupsUsersEntity.CONTENT_URI, bulkGroupsUsers);

				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when an exception was thrown during the request or while applying the
		// changes.
		return Result.fail("组成员信息同步错误", "-1");
	}
}
