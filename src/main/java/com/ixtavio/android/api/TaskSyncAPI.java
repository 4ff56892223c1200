package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.TaskSyncParamDTO;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.TaskEntity;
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
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 任务同步，分页（每页2000条）。
 */
public class TaskSyncAPI {

	private static final String TAG = "TaskSyncService";

	private Context ctx;
	private SharedPreferences sharedPrefs;

	// 每页2000条传输
	private String rowsPerPage = "2000";
	private String pageNo = "1";
	private String totalPages = "1";

	public TaskSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 任务同步：逐页请求，直到最后一页
	 */
	public Result syncTask(String ticketId) {
		pageNo = "1";
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
		String pref_syncTime = sharedPrefs.getString(Constants.PREF_TASK_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_TASK_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		String syncTime = DateTimeUtil.format(new Date());
		ResResultDTO resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
		if (resResult == null) {
			return Result.fail("任务同步错误", "-1");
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
				return Result.fail("任务同步错误", "-1");
			}
			code = resResult.getCode();
			msg = resResult.getMsg();
			sendTime = resResult.getSendTime();
			pageNo = resResult.getPageSize();
			totalPages = resResult.getTotalPageSize();
		}
		if ("0000".equals(code)) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.PREF_TASK_SYNCTIME, syncTime);
			editor.putString(Constants.PREF_TASK_SYNCTIME_SERVICE, sendTime);
			editor.commit();
			return Result.success(msg);
		}
		return Result.fail(msg, code);
	}

	/**
	 * 请求一页；本地新增和修改的任务只随第1页上传
	 */
	public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/tasksSync";
		TaskBusiness taskBusiness = new TaskBusiness(ctx);
		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);
		List<TaskEntity> addList = new ArrayList<TaskEntity>();
		List<TaskEntity> updateList = new ArrayList<TaskEntity>();
		if (Integer.parseInt(pageNo) == 1) {
			Cursor addCursor = ctx.getContentResolver().query(TaskEntity.CONTENT_URI, null, "createdat >= ?",
					new String[] { pref_syncTime }, null);
			addCursor.moveToFirst();
			while (!addCursor.isAfterLast()) {
				addList.add(withTaskUsers(new TaskEntity(addCursor)));
				addCursor.moveToNext();
			}
			addCursor.close();

			Cursor updateCursor = ctx.getContentResolver().query(TaskEntity.CONTENT_URI, null,
					"updatedat >= ? and createdat < ?", new String[] { pref_syncTime, pref_syncTime }, null);
			updateCursor.moveToFirst();
			while (!updateCursor.isAfterLast()) {
				updateList.add(withTaskUsers(new TaskEntity(updateCursor)));
				updateCursor.moveToNext();
			}
			updateCursor.close();
		}
		bodyData.put("taskAdd", JsonUtil.toJson(addList));
		bodyData.put("taskUpdate", JsonUtil.toJson(updateList));
		bodyData.put("taskCheckAllId", "");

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
			LogUtil.d(TAG, "任务_Send:" + sbodyData);
			StringEntity entity = new StringEntity(data, "UTF-8");
			resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, entity);
			String code = resResult.getCode();
			pageNo = resResult.getPageSize();
			TaskSyncParamDTO taskSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonTaskParam(resResult.getData()),
					TaskSyncParamDTO.class);

			if ("0000".equals(code)) {
				if ("1".equals(pageNo)) {
					ContentValues values = new ContentValues();
					values.put("issync", "1");
					ctx.getContentResolver().update(TaskEntity.CONTENT_URI, values, "issync = '0'", null);

					// 删除服务器端已删除的任务
					String taskDelId = taskSyncParamDTO.getTaskDelId();
					if (!StringUtil.isEmpty(taskDelId)) {
						String[] dels = taskDelId.split(",");
						for (int i = 0; i < dels.length; i++) {
							if (taskBusiness.isExist(dels[i])) {
								taskBusiness.deleteTask4Sync(dels[i]);
							}
						}
					}
				}
				ArrayList<ContentValues> arrayList_task = new ArrayList<ContentValues>();
				ArrayList<ContentValues> arrayList_taskUser = new ArrayList<ContentValues>();
				List<TaskEntity> add = taskSyncParamDTO.getTaskAdd();
				for (int i = 0; i < add.size(); i++) {
					TaskEntity addItem = add.get(i);
					addItem.setIssync("1");
					arrayList_task.add(addItem.toContentValues());
					readTaskUsers(addItem, arrayList_taskUser);
				}
				List<TaskEntity> update = taskSyncParamDTO.getTaskUpdate();
				for (int i = 0; i < update.size(); i++) {
					TaskEntity updateItem = update.get(i);
					updateItem.setIssync("1");
					arrayList_task.add(updateItem.toContentValues());
					readTaskUsers(updateItem, arrayList_taskUser);
				}
				ContentValues[] bulkTask = new ContentValues[arrayList_task.size()];
				arrayList_task.toArray(bulkTask);
				ctx.getContentResolver().bulkInsert(TaskEntity.CONTENT_URI, bulkTask);
				ctx.getContentResolver().bulkInsert(AuthorityEntity.CONTENT_URI,
						arrayList_taskUser.toArray(new ContentValues[arrayList_taskUser.size()]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resResult;
	}

	/**
	 * 上传前附上该任务的 tasks_users 行（taskUserAdd，JSON 数组）
	 */
	private TaskEntity withTaskUsers(TaskEntity entity) {
		List<AuthorityEntity> taskUserList = new ArrayList<AuthorityEntity>();
		Cursor cursor = ctx.getContentResolver().query(AuthorityEntity.CONTENT_URI, null, "dataId = ?",
				new String[] { entity.getTaskid() }, null);
		while (cursor.moveToNext()) {
			taskUserList.add(new AuthorityEntity(cursor));
		}
		cursor.close();
		entity.setTaskUserAdd(JsonUtil.toJson(taskUserList));
		return entity;
	}

	/**
	 * 下载的任务带有 tasks_users 行时，以之替换本地的行
	 */
	private void readTaskUsers(TaskEntity item, ArrayList<ContentValues> taskUsers) throws JSONException {
		if (!StringUtil.isEmpty(item.getTaskUserAdd())) {
			ctx.getContentResolver().delete(AuthorityEntity.CONTENT_URI, "dataId = ?", new String[] { item.getTaskid() });
			JSONArray taskUserAry = new JSONArray(item.getTaskUserAdd());
			for (int j = 0; j < taskUserAry.length(); j++) {
				taskUsers.add(new AuthorityEntity(taskUserAry.getJSONObject(j)).toContentValues());
			}
		}
	}
}
