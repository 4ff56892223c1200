package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.ActionBusiness;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.ActionSyncParamDTO;
import com.ixtavio.android.entity.ActionEntity;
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
 * 动态同步，分页（每页2000条）。
 */
public class ActionSyncAPI {

	private static final String TAG = "ActionSyncService";

	private Context ctx;
	private SharedPreferences sharedPrefs;

	// 每页2000条传输
	private String rowsPerPage = "2000";
	private String pageNo = "1";
	private String totalPages = "1";

	public ActionSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 动态同步：逐页请求，直到最后一页
	 */
	public Result syncAction(String ticketId) {
		pageNo = "1";
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
		String pref_syncTime = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		String syncTime = DateTimeUtil.format(new Date());
		ResResultDTO resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
		if (resResult == null) {
			return Result.fail("动态同步错误", "-1");
		}
		String code = resResult.getCode();
		String msg = resResult.getMsg();
		String sendTime = resResult.getSendTime();
		pageNo = resResult.getPageSize();
		totalPages = resResult.getTotalPageSize();
		while (Integer.parseInt(pageNo) != Integer.parseInt(totalPages) && Integer.parseInt(totalPages) != 0) {
			pageNo = String.valueOf(Integer.parseInt(pageNo) + 1);
			resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
			if (resResult == null) {
				return Result.fail("动态同步错误", "-1");
			}
			code = resResult.getCode();
			msg = resResult.getMsg();
			sendTime = resResult.getSendTime();
			pageNo = resResult.getPageSize();
			totalPages = resResult.getTotalPageSize();
		}
		if ("0000".equals(code)) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.PREF_ACTION_SYNCTIME, syncTime);
			editor.putString(Constants.PREF_ACTION_SYNCTIME_SERVICE, sendTime);
			editor.commit();
			return Result.success(msg);
		}
		return Result.fail(msg, code);
	}

	/**
	 * 请求一页；本地新增和修改的动态只随第1页上传
	 */
	public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/activitySync";
		ActionBusiness actionBusiness = new ActionBusiness(ctx);
		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);
		List<ActionEntity> addList = new ArrayList<ActionEntity>();
		List<ActionEntity> updateList = new ArrayList<ActionEntity>();
		if (Integer.parseInt(pageNo) == 1) {
			Cursor addCursor = ctx.getContentResolver().query(ActionEntity.CONTENT_URI, null, "createdat >= ?",
					new String[] { pref_syncTime }, null);
			addCursor.moveToFirst();
			while (!addCursor.isAfterLast()) {
				addList.add(new ActionEntity(addCursor));
				addCursor.moveToNext();
			}
			addCursor.close();

			Cursor updateCursor = ctx.getContentResolver().query(ActionEntity.CONTENT_URI, null,
					"updatedat >= ? and createdat < ?", new String[] { pref_syncTime, pref_syncTime }, null);
			updateCursor.moveToFirst();
			while (!updateCursor.isAfterLast()) {
				updateList.add(new ActionEntity(updateCursor));
				updateCursor.moveToNext();
			}
			updateCursor.close();
		}
		bodyData.put("add", JsonUtil.toJson(addList));
		bodyData.put("update", JsonUtil.toJson(updateList));
		bodyData.put("checkAllId", "");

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
		reqParamDTO.setPageCount(rowsPerPage);
		reqParamDTO.setPageSize(pageNo);

		ResResultDTO resResult = null;
		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "动态_Send:" + sbodyData);
			StringEntity entity = new StringEntity(data, "UTF-8");
			resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, entity);
			String code = resResult.getCode();
			pageNo = resResult.getPageSize();
			ActionSyncParamDTO actionSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonActionParam(resResult.getData()),
					ActionSyncParamDTO.class);

			if ("0000".equals(code)) {
				if ("1".equals(pageNo)) {
					ContentValues values = new ContentValues();
					values.put("issync", "1");
					ctx.getContentResolver().update(ActionEntity.CONTENT_URI, values, "issync = '0'", null);

					// 删除服务器端已删除的动态
					String delId = actionSyncParamDTO.getDelId();
					if (!StringUtil.isEmpty(delId)) {
						String[] dels = delId.split(",");
						for (int i = 0; i < dels.length; i++) {
							if (actionBusiness.isExist(dels[i])) {
								actionBusiness.deleteActionDB(dels[i]);
							}
						}
					}
				}
				ArrayList<ContentValues> arrayList_action = new ArrayList<ContentValues>();
				List<ActionEntity> add = actionSyncParamDTO.getAdd();
				for (int i = 0; i < add.size(); i++) {
					ActionEntity addItem = add.get(i);
					addItem.setIssync("1");
					arrayList_action.add(addItem.toContentValues());
				}
				List<ActionEntity> update = actionSyncParamDTO.getUpdate();
				for (int i = 0; i < update.size(); i++) {
					ActionEntity updateItem = update.get(i);
					updateItem.setIssync("1");
					arrayList_action.add(updateItem.toContentValues());
				}
				ContentValues[] bulkAction = new ContentValues[arrayList_action.size()];
				arrayList_action.toArray(bulkAction);
				ctx.getContentResolver().bulkInsert(ActionEntity.CONTENT_URI, bulkAction);
			}
		} catch (IOException e) {
			e.printStackTrace();
			resResult = null;
		} catch (Exception e) {
			e.printStackTrace();
			resResult = null;
		}
		return resResult;
	}
}
