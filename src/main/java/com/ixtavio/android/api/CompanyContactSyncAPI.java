package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.CompanyBusiness;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.PartySyncParamDTO;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.PartyUserEntity;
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
 * 客户（企业和联系人，同在party表，partytype区分）同步，分页（每页2000条）。
 */
public class CompanyContactSyncAPI {

	private static final String TAG = "CompanyContactSyncService";

	private Context ctx;
	private SharedPreferences sharedPrefs;

	// 每页2000条传输
	private String rowsPerPage = "2000";
	private String pageNo = "1";
	private String totalPages = "1";

	public CompanyContactSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 客户同步：逐页请求，直到最后一页
	 */
	public Result syncCompany(String ticketId) {
		pageNo = "1";
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
		String pref_syncTime = sharedPrefs.getString(Constants.PREF_COMPANY_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_COMPANY_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		String syncTime = DateTimeUtil.format(new Date());
		ResResultDTO resResult = syncData(ticketId, pref_syncTime, pref_syncTime_service);
		if (resResult == null) {
			return Result.fail("客户同步错误", "-1");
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
				return Result.fail("客户同步错误", "-1");
			}
			code = resResult.getCode();
			msg = resResult.getMsg();
			sendTime = resResult.getSendTime();
			pageNo = resResult.getPageSize();
			totalPages = resResult.getTotalPageSize();
		}
		if ("0000".equals(code)) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.PREF_COMPANY_SYNCTIME, syncTime);
			editor.putString(Constants.PREF_COMPANY_SYNCTIME_SERVICE, sendTime);
			editor.commit();
			return Result.success(msg);
		}
		return Result.fail(msg, code);
	}

	/**
	 * 请求一页；本地新增和修改的客户只随第1页上传
	 */
	public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/partySync";
		CompanyBusiness companyBusiness = new CompanyBusiness(ctx);
		ContactBusiness contactBusiness = new ContactBusiness(ctx);
		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);
		List<ContactEntity> addList = new ArrayList<ContactEntity>();
		List<ContactEntity> updateList = new ArrayList<ContactEntity>();
		if (Integer.parseInt(pageNo) == 1) {
			Cursor addCursor = ctx.getContentResolver().query(ContactEntity.CONTENT_URI, null, "createdat >= ?",
					new String[] { pref_syncTime }, null);
			addCursor.moveToFirst();
			while (!addCursor.isAfterLast()) {
				addList.add(withPartyUsers(new ContactEntity(addCursor)));
				addCursor.moveToNext();
			}
			addCursor.close();

			Cursor updateCursor = ctx.getContentResolver().query(ContactEntity.CONTENT_URI, null,
					"updatedat >= ? and createdat < ?", new String[] { pref_syncTime, pref_syncTime }, null);
			updateCursor.moveToFirst();
			while (!updateCursor.isAfterLast()) {
				updateList.add(withPartyUsers(new ContactEntity(updateCursor)));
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
			LogUtil.d(TAG, "客户_Send:" + sbodyData);
			StringEntity entity = new StringEntity(data, "UTF-8");
			resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, entity);
			String code = resResult.getCode();
			pageNo = resResult.getPageSize();
			PartySyncParamDTO partySyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonPartyParam(resResult.getData()),
					PartySyncParamDTO.class);

			if ("0000".equals(code)) {
				if ("1".equals(pageNo)) {
					ContentValues values = new ContentValues();
					values.put("issync", "1");
					ctx.getContentResolver().update(ContactEntity.CONTENT_URI, values, "issync = '0'", null);

					// 删除服务器端已删除的企业和联系人
					String delId = partySyncParamDTO.getDelId();
					if (!StringUtil.isEmpty(delId)) {
						String[] dels = delId.split(",");
						for (int i = 0; i < dels.length; i++) {
							Cursor cursor = ctx.getContentResolver().query(ContactEntity.CONTENT_URI, null, "partyid = ?",
									new String[] { dels[i] }, null);
							String partytype = cursor.moveToFirst() ? new ContactEntity(cursor).getPartytype() : null;
							cursor.close();
							if ("company".equals(partytype)) {
								companyBusiness.deleteCompanyDB4Sync(dels[i]);
							} else if (partytype != null) {
								contactBusiness.deleteContactDB4Sync(dels[i]);
							}
						}
					}
				}
				ArrayList<ContentValues> arrayList_party = new ArrayList<ContentValues>();
				ArrayList<ContentValues> arrayList_partyUser = new ArrayList<ContentValues>();
				List<ContactEntity> add = partySyncParamDTO.getAdd();
				for (int i = 0; i < add.size(); i++) {
					ContactEntity addItem = add.get(i);
					addItem.setIssync("1");
					arrayList_party.add(addItem.toContentValues());
					readPartyUsers(addItem, arrayList_partyUser);
				}
				List<ContactEntity> update = partySyncParamDTO.getUpdate();
				for (int i = 0; i < update.size(); i++) {
					ContactEntity updateItem = update.get(i);
					updateItem.setIssync("1");
					arrayList_party.add(updateItem.toContentValues());
					readPartyUsers(updateItem, arrayList_partyUser);
				}
				ContentValues[] bulkParty = new ContentValues[arrayList_party.size()];
				arrayList_party.toArray(bulkParty);
				ctx.getContentResolver().bulkInsert(ContactEntity.CONTENT_URI, bulkParty);
				ctx.getContentResolver().bulkInsert(PartyUserEntity.CONTENT_URI,
						arrayList_partyUser.toArray(new ContentValues[arrayList_partyUser.size()]));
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

	/**
	 * 上传前附上该客户的 party_users 行（partyUserAdd，JSON 数组）
	 */
	private ContactEntity withPartyUsers(ContactEntity entity) {
		List<PartyUserEntity> partyUserList = new ArrayList<PartyUserEntity>();
		Cursor cursor = ctx.getContentResolver().query(PartyUserEntity.CONTENT_URI, null, "dataId = ?",
				new String[] { entity.getPartyid() }, null);
		while (cursor.moveToNext()) {
			partyUserList.add(new PartyUserEntity(cursor));
		}
		cursor.close();
		entity.setPartyUserAdd(JsonUtil.toJson(partyUserList));
		return entity;
	}

	/**
	 * 下载的客户带有 party_users 行时，以之替换本地的行
	 */
	private void readPartyUsers(ContactEntity item, ArrayList<ContentValues> partyUsers) throws JSONException {
		if (!StringUtil.isEmpty(item.getPartyUserAdd())) {
			ctx.getContentResolver().delete(PartyUserEntity.CONTENT_URI, "dataId = ?", new String[] { item.getPartyid() });
			JSONArray partyUserAry = new JSONArray(item.getPartyUserAdd());
			for (int j = 0; j < partyUserAry.length(); j++) {
				partyUsers.add(new PartyUserEntity(partyUserAry.getJSONObject(j)).toContentValues());
			}
		}
	}
}
