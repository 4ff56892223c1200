/*
 * Runs a paged two-way sync of cases with the server. syncCase reads the last local and server
 * sync times from shared preferences and calls syncData once per page. The two methods share the
 * current page in the pageNo and totalPages fields: syncData sends pageNo and then overwrites it
 * from each response. On page 1, syncData uploads local cases with their users and parties. On
 * each successful page it writes the server's deletes, adds and updates into the content provider.
 * Both sync times are saved only after the final page succeeds.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CaseBusiness;
import com.ixtavio.android.dto.CaseSyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CaseUserEntity;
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
import org.json.JSONObject;

public class CaseSyncAPI {

	private static final String TAG = "CaseSyncService";

	/**
	 * Supplies the shared preferences, the content resolver and the server base URL used by both
	 * methods.
	 */
	private Context ctx;
	/**
	 * Fetched again from ctx at the start of each sync and before saving, so it is not kept
	 * between calls.
	 */
	private SharedPreferences sharedPrefs = null;

	// 每页2000条传输
	private String rowsPerPage = "2000";
	/**
	 * The 1-based page number being requested. It starts at "1" and is replaced by the page number
	 * each response reports.
	 */
	private String pageNo = "1";
	/**
	 * Page count reported by the last response. "0" means the server has no pages, and syncCase
	 * stops after the first request.
	 */
	private String totalPages = "1";

	public CaseSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Runs a full multi-page case sync. It returns success only when the last page's code is
	 * "0000", and returns fail with code "-1" when any page's request yields no response at all.
	 */
	public Result syncCase(String param_ticketId) {
		String code;
		// Reset so that a second call on the same instance starts again at page 1 and uploads
		// local changes again.
		this.pageNo = "1";
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);

		// The early default applies when nothing has been saved yet, so a first sync uploads every
		// local case stamped after it and asks the server for everything since then.
		String pref_syncTime = sharedPrefs.getString(Constants.PREF_CASE_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_CASE_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		// Captured before any request, so changes made while the sync runs fall at or after this
		// time and are uploaded next time.
		String syncTime = DateTimeUtil.format(new Date());
		ResResultDTO resResult = syncData(param_ticketId, pref_syncTime, pref_syncTime_service);
		Result result;
		if (resResult != null) {
			code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			this.pageNo = resResult.getPageSize();
			this.totalPages = resResult.getTotalPageSize();
			// 逐页请求，直到最后一页
			while (Integer.parseInt(pageNo) != Integer.parseInt(totalPages) && Integer.parseInt(totalPages) != 0) {
				// syncData sends whatever pageNo holds, so the field must be advanced before each
				// call.
				this.pageNo = String.valueOf(Integer.parseInt(this.pageNo) + 1);
				// A null reply here ends the sync as failed without saving the sync times.
				resResult = syncData(param_ticketId, pref_syncTime, pref_syncTime_service);
				if (resResult == null) {
					return Result.fail("同步错误", "-1");
				}
				code = resResult.getCode();
				msg = resResult.getMsg();
				sendTime = resResult.getSendTime();
				this.pageNo = resResult.getPageSize();
				this.totalPages = resResult.getTotalPageSize();
			}
			// Both sync times are saved only when the last page returned success. The local time is
			// taken before the upload query, so local rows stamped in its second or later are sent
			// next time.
			if ("0000".equals(code)) {
			sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.PREF_CASE_SYNCTIME, syncTime);
			editor.putString(Constants.PREF_CASE_SYNCTIME_SERVICE, sendTime);
			editor.commit();
			}
			if ("0000".equals(code)) {
				result = Result.success(msg);
			} else {
				result = Result.fail(msg, code);
			}
		} else {
			// Reached when the first page got no usable response, for example after syncData
			// caught an exception.
			result = Result.fail("同步错误", "-1");
		}

		return result;
	}

	/**
	 * Sends one page request using the current pageNo field. Local adds and updates are uploaded
	 * only on page 1, and later pages send empty lists. Any exception is printed and swallowed, and
	 * callers then get null.
	 */
	public ResResultDTO syncData(String param_ticketId, String pref_syncTime, String pref_syncTime_service) {
		String code;
		ResResultDTO resResult = null;

		String opUrl = IxtaVioUtil.getUrl(ctx) + "/casesSync";
		CaseBusiness caseBusiness = new CaseBusiness(ctx);
		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);// 将上次的同步时间传到服务器端
		// Always sent as an empty string. Nothing in this method fills it.
		String casesCheckAllId = "";
		List<CaseEntity> case_add_list = new ArrayList<CaseEntity>();
		List<CaseEntity> case_update_list = new ArrayList<CaseEntity>();
		// 获取本地数据库值
		if (Integer.parseInt(pageNo) == 1) {
			// A case counts as added when createdat is at or after the last local sync time. The time is
			// concatenated into the SQL, so it must stay in the stored datetime format for the
			// string comparison to order correctly.
			Cursor c_add = ctx.getContentResolver().query(CaseEntity.CONTENT_URI, null, "createdat >= '" + pref_syncTime + "'", null, null);
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
			// and an empty list is sent.
			c_add.moveToFirst();
			while (!c_add.isAfterLast()) {
				CaseEntity cs = new CaseEntity(c_add);
				List<CaseUserEntity> case_user_list = new ArrayList<CaseUserEntity>();

				// Case users are linked to their case by dataId, while parties below are linked by
				// casesid. Each set is serialized to JSON and stored on the case, so every
				// uploaded case carries its own children.
				Cursor c_case_user_add = ctx.getContentResolver().query(CaseUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { cs.getCasesid() },
						null);
				c_case_user_add.moveToFirst();
				while (!c_case_user_add.isAfterLast()) {
					CaseUserEntity case_user = new CaseUserEntity(c_case_user_add);
					case_user_list.add(case_user);
					c_case_user_add.moveToNext();
				}
				c_case_user_add.close();
				cs.setCasesUserAdd(JsonUtil.toJson(case_user_list));

				List<CasePartyEntity> case_party_add_list = new ArrayList<CasePartyEntity>();

				Cursor c_case_party = ctx.getContentResolver().query(CasePartyEntity.CONTENT_URI, null, "casesid = ? ",new String[] { cs.getCasesid() }, null);
				c_case_party.moveToFirst();
				while (!c_case_party.isAfterLast()) {
					CasePartyEntity case_party = new CasePartyEntity(c_case_party);
					case_party_add_list.add(case_party);
					c_case_party.moveToNext();
				}
				c_case_party.close();
				cs.setCasesParty(JsonUtil.toJson(case_party_add_list));

				case_add_list.add(cs);
				c_add.moveToNext();
			}
			c_add.close();

			// A case counts as updated only when it was created before the last sync and changed
			// at or after it. This keeps new cases out of casesUpdate, since they already go in
			// casesAdd.
			Cursor c_update = ctx.getContentResolver().query(CaseEntity.CONTENT_URI, null,
					"updatedat >= '" + pref_syncTime + "' and createdat < '" + pref_syncTime + "'", null, null);
			// Same gathering as for added cases. Users and parties are attached in the same way,
			// so the server sees one shape for both lists.
			c_update.moveToFirst();
			while (!c_update.isAfterLast()) {
				CaseEntity cs = new CaseEntity(c_update);
				List<CaseUserEntity> case_user_list = new ArrayList<CaseUserEntity>();
				Cursor c_case_user_update = ctx.getContentResolver().query(CaseUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { cs.getCasesid() }, null);
				c_case_user_update.moveToFirst();
				while (!c_case_user_update.isAfterLast()) {
					CaseUserEntity case_user = new CaseUserEntity(c_case_user_update);
					case_user_list.add(case_user);
					c_case_user_update.moveToNext();
				}
				c_case_user_update.close();
				cs.setCasesUserAdd(JsonUtil.toJson(case_user_list));

				List<CasePartyEntity> case_party_add_list = new ArrayList<CasePartyEntity>();

				Cursor c_case_party = ctx.getContentResolver().query(CasePartyEntity.CONTENT_URI, null, "casesid = ? ",new String[] { cs.getCasesid() }, null);
				c_case_party.moveToFirst();
				while (!c_case_party.isAfterLast()) {
					CasePartyEntity case_party = new CasePartyEntity(c_case_party);
					case_party_add_list.add(case_party);
					c_case_party.moveToNext();
				}
				c_case_party.close();
				cs.setCasesParty(JsonUtil.toJson(case_party_add_list));
				case_update_list.add(cs);
				c_update.moveToNext();
			}
			c_update.close();
		}
		// Both lists are always put in the body, even on later pages where they stay empty.
		bodyData.put("casesAdd", JsonUtil.toJson(case_add_list));
		bodyData.put("casesUpdate", JsonUtil.toJson(case_update_list));
		bodyData.put("casesCheckAllId", casesCheckAllId);

		// The signature covers sbodyData, the exact string sent as data, so the body must not be
		// rebuilt between signing and sending. If Md5 throws, sign stays empty and the request
		// still goes out.
		String sign = ""; // sign = md5(安全码 + "00001000000" +
							// ticketId + data数据);
		String sbodyData = JsonUtil.toJson(bodyData);
		try {
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "00001000000" + param_ticketId + sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReqParamDTO reqParamDTO = new ReqParamDTO();
		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("00001000000");
		reqParamDTO.setData(sbodyData);
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(param_ticketId);
		// The request carries the rows per page in pageCount and the page number in pageSize. The
		// response's getPageSize likewise returns a page number.
		reqParamDTO.setPageCount(rowsPerPage);
		reqParamDTO.setPageSize(pageNo);
		try {
			String data = JsonUtil.toJson(reqParamDTO);

			LogUtil.d(TAG, "项目_Send:" + sbodyData);
			StringEntity entity = new StringEntity(data, "UTF-8");
			long begin_execute = System.currentTimeMillis();
			// If this returns null, the getCode call below throws NullPointerException. The
			// general catch handles it, and the method returns null.
			resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, entity);
			long end_execute = System.currentTimeMillis();
			LogUtil.d(TAG, "项目同步执行时间::" + (end_execute - begin_execute) + "ms");
			code = resResult.getCode();
			// pageNo is taken from the response before the code is checked, so a failed page
			// still moves the paging position.
			this.pageNo = resResult.getPageSize();
			String resParam = resResult.getData();
			// The raw data string is reshaped by MobiUtil before Gson-style parsing into
			// CaseSyncParamDTO.
			String resParam_change = MobiUtil.parseJsonCaseParam(resParam);
			CaseSyncParamDTO caseSyncParamDTO = JsonUtil.fromJson(resParam_change, CaseSyncParamDTO.class);

			if ("0000".equals(code)) {
				// 本地更新数据库
				if (Integer.parseInt(this.pageNo) == 1) {

					ContentValues values = new ContentValues();
					values.put("issync", "1");
					ctx.getContentResolver().update(CaseEntity.CONTENT_URI, values, "issync = '0'", null);

				}
				// Server-side deletions are applied only on page 1. The ID list is
				// comma-separated, and an empty or missing list deletes nothing.
				if ("1".equals(this.pageNo)) {
					String casesDelId = caseSyncParamDTO.getCasesDelId();
					if (!StringUtil.isEmpty(casesDelId)) {// 将本地需要删除数据进行删除
						String[] casesDelIds = casesDelId.split(",");
						for (int i = 0; i < casesDelIds.length; i++) {
							String caseDelIdTemp = casesDelIds[i];
							// IDs that are not present locally are skipped rather than passed to
							// the delete.
							if (caseBusiness.isExist(caseDelIdTemp)) {// 本地存在则删除
								caseBusiness.deleteCaseDB4Sync(caseDelIdTemp);
							}
						}
					}
				}
				ArrayList<ContentValues> arrayList_case = new ArrayList<ContentValues>();
				ArrayList<ContentValues> arrayList_case_user = new ArrayList<ContentValues>();
				ArrayList<ContentValues> arrayList_case_party = new ArrayList<ContentValues>();
				List<CaseEntity> caseAdd = caseSyncParamDTO.getCasesAdd();
				// Each incoming case is flagged issync "1" before conversion, so that page 1 of a
				// later sync does not treat it as unsynced.
				if (caseAdd.size() > 0) {
					for (int i = 0; i < caseAdd.size(); i++) {
						CaseEntity caseAddItem = caseAdd.get(i);
						String casesid = caseAddItem.getCasesid();
						caseAddItem.setIssync("1");
						arrayList_case.add(caseAddItem.toContentValues());

						String caseUserAdd = caseAddItem.getCasesUserAdd();
						if (!StringUtil.isEmpty(caseUserAdd)) {
							// Local users for the case are replaced only when the server sends a
							// user list. An empty list keeps the existing users.
							ctx.getContentResolver().delete(CaseUserEntity.CONTENT_URI, "dataId = ?", new String[] { casesid });
							JSONArray caseUserAddAry = new JSONArray(caseUserAdd);
							for (int j = 0; j < caseUserAddAry.length(); j++) {
								JSONObject caseUser = (JSONObject) caseUserAddAry.get(j);
								arrayList_case_user.add(new CaseUserEntity(caseUser).toContentValues());
							}
						}
						String caseParty = caseAddItem.getCasesParty();

						// Parties are deleted whether or not any are sent, so an empty party list
						// from the server clears the case's local parties.
						ctx.getContentResolver().delete(CasePartyEntity.CONTENT_URI, "casesid = ?", new String[] { casesid });

						if (!StringUtil.isEmpty(caseParty)) {
							JSONArray casePartyAddAry = new JSONArray(caseParty);
							for (int j = 0; j < casePartyAddAry.length(); j++) {
								JSONObject casePartyObj = (JSONObject) casePartyAddAry.get(j);
								arrayList_case_party.add(new CasePartyEntity(casePartyObj).toContentValues());
							}
						}
					}
				}
				// Updated cases go through the same path as adds and into the same insert lists.
				// Any difference in how existing rows are written is left to the content
				// provider's bulkInsert.
				List<CaseEntity> caseUpdate = caseSyncParamDTO.getCasesUpdate();
				int caseUpdateCount = caseUpdate.size();
				if (caseUpdate.size() > 0) {
					for (int i = 0; i < caseUpdateCount; i++) {
						CaseEntity caseUpdateItem = caseUpdate.get(i);
						String casesid = caseUpdateItem.getCasesid();
						caseUpdateItem.setIssync("1");
						arrayList_case.add(caseUpdateItem.toContentValues());

						String caseUserAdd = caseUpdateItem.getCasesUserAdd();
						if (!StringUtil.isEmpty(caseUserAdd)) {
							ctx.getContentResolver().delete(CaseUserEntity.CONTENT_URI, "dataId = ?", new String[] { casesid });
							JSONArray caseUserAddAry = new JSONArray(caseUserAdd);
							for (int j = 0; j < caseUserAddAry.length(); j++) {
								JSONObject caseUser = (JSONObject) caseUserAddAry.get(j);
								arrayList_case_user.add(new CaseUserEntity(caseUser).toContentValues());
							}
						}
						String caseParty = caseUpdateItem.getCasesParty();
						ctx.getContentResolver().delete(CasePartyEntity.CONTENT_URI, "casesid = ?", new String[] { casesid });
						if (!StringUtil.isEmpty(caseParty)) {
							JSONArray casePartyAddAry = new JSONArray(caseParty);
							for (int j = 0; j < casePartyAddAry.length(); j++) {
								JSONObject casePartyObj = (JSONObject) casePartyAddAry.get(j);
								arrayList_case_party.add(new CasePartyEntity(casePartyObj).toContentValues());
							}
						}
					}
				}
				// Cases, users and parties are inserted in three separate bulk calls, in that
				// order. Child deletions already ran inside the loops above.
				ContentValues[] insert_list_case = new ContentValues[arrayList_case.size()];
				arrayList_case.toArray(insert_list_case);
				ctx.getContentResolver().bulkInsert(CaseEntity.CONTENT_URI, insert_list_case);

				ContentValues[] insert_list_case_user = new ContentValues[arrayList_case_user.size()];
				arrayList_case_user.toArray(insert_list_case_user);
				ctx.getContentResolver().bulkInsert(CaseUserEntity.CONTENT_URI, insert_list_case_user);

				ContentValues[] insert_list_case_party = new ContentValues[arrayList_case_party.size()];
				arrayList_case_party.toArray(insert_list_case_party);
				ctx.getContentResolver().bulkInsert(CasePartyEntity.CONTENT_URI, insert_list_case_party);

				long end_execute1 = System.currentTimeMillis();
				// Measured from the end of the HTTP call, so it covers parsing, deletes and
				// inserts for this page.
				LogUtil.d(TAG, "项目DB执行时间::" + (end_execute1 - end_execute) + "ms");
			}

		} catch (JSONException e) {
			// Also covers malformed user or party arrays. Returning null makes syncCase report the
			// sync as failed.
			e.printStackTrace();
			resResult = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			resResult = null;
		}

		return resResult;
	}
}
