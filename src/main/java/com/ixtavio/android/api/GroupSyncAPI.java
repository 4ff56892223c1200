package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.GroupSyncParamDTO;
import com.ixtavio.android.entity.GroupEntity;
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
 * 组同步，只下载（应用里没有编辑组的界面）。
 */
public class GroupSyncAPI {

	private static final String TAG = "GroupSyncService";

	private Context ctx;
	private SharedPreferences sharedPrefs;

	public GroupSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	public Result syncGroup(String ticketId) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/groupSync";

		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_GROUP_SYNCTIME_SERVICE, "2010-10-01 00:00:00");

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);
		bodyData.put("add", "[]");
		bodyData.put("update", "[]");
		bodyData.put("groupId", "");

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
			LogUtil.d(TAG, "组_Send:" + sbodyData);
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			GroupSyncParamDTO groupSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonGroupParam(resResult.getData()),
					GroupSyncParamDTO.class);

			if ("0000".equals(code)) {
				String delId = groupSyncParamDTO.getDelId();
				if (!StringUtil.isEmpty(delId)) {
					String[] dels = delId.split(",");
					for (int i = 0; i < dels.length; i++) {
						ctx.getContentResolver().delete(GroupEntity.CONTENT_URI, "groupid = ?", new String[] { dels[i] });
					}
				}

				ArrayList<ContentValues> arrayList_group = new ArrayList<ContentValues>();
				List<GroupEntity> add = groupSyncParamDTO.getAdd();
				for (int i = 0; i < add.size(); i++) {
					arrayList_group.add(add.get(i).toContentValues());
				}
				List<GroupEntity> update = groupSyncParamDTO.getUpdate();
				for (int i = 0; i < update.size(); i++) {
					arrayList_group.add(update.get(i).toContentValues());
				}
				ContentValues[] bulkGroup = new ContentValues[arrayList_group.size()];
				arrayList_group.toArray(bulkGroup);
				ctx.getContentResolver().bulkInsert(GroupEntity.CONTENT_URI, bulkGroup);

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_GROUP_SYNCTIME, DateTimeUtil.format(new Date()));
				editor.putString(Constants.PREF_GROUP_SYNCTIME_SERVICE, sendTime);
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
		return Result.fail("组信息同步错误", "-1");
	}
}
