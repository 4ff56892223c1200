/*
 * Two-way sync of the category table with the server in a single request. syncCategory reads two
 * stamps from shared preferences. It queries the category content provider for rows created or
 * updated since the local stamp, and posts them as JSON signed with an MD5 over the key, sid,
 * ticketId and body. On code "0000" it marks unsynced local rows as synced, deletes the ids the
 * server lists, bulk-inserts the server's added and updated rows, and saves new stamps. Any other
 * code, or an exception, yields a failing Result and leaves both stamps unchanged.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.CategorySyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.CategoryEntity;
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
 * 分类同步服务
 *
 */
public class CategorySyncAPI {

	/** LOG_TAG */
	private static final String TAG = "CategorySyncService";

	/** ctx */
	private Context ctx = null;

	/** sharedPrefs */
	private SharedPreferences sharedPrefs = null;

	/**
	 * 构造
	 * 
	 * @param ctx
	 */
	public CategorySyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 同步分类信息
	 *
	 * @return
	 */
	public Result syncCategory(String ticketId) {
		// The endpoint is the base URL from IxtaVioUtil.getUrl with "/categoryItem" appended.
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/categoryItem";

		Map<String, String> bodyData = new HashMap<String, String>();

		// 读取数据库Preferences里面的本地最近的同步时间
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		// Two stamps are kept apart: pref_syncTime is device time used to filter local rows, and
		// pref_syncTime_service is server time echoed back to the server. On first run both
		// default to "2010-10-01 00:00:00", so almost every local row counts as added.
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_CATEGORY_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(
				Constants.PREF_CATEGORY_SYNCTIME_SERVICE, "2010-10-01 00:00:00");

		// 上传本地数据库中最新的同步时间
		bodyData.put("syncTime", pref_syncTime_service);

		// allId is never assigned here, so categoryId is always sent as an empty string.
		String allId = "";

		// 取得当前数据库内的所有新增分类项目数据
		List<CategoryEntity> addCategoryList = new ArrayList<CategoryEntity>();
		List<CategoryEntity> updateCategoryList = new ArrayList<CategoryEntity>();

		CategoryEntity entity = null;
		// Taken before either query, so a row changed while this call runs has a later time than
		// the saved stamp and is selected again on the next sync.
		String syncStartTime = DateTimeUtil.format(new Date());
		// The selection compares createdat with the stamp as text, so the stored times must share
		// the stamp's format for the ordering to hold.
		Cursor addCursor = ctx.getContentResolver().query(
				CategoryEntity.CONTENT_URI, null,
				"createdat >= '" + pref_syncTime + "'", null, null);

		// On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
		// and an empty list is sent.
		addCursor.moveToFirst();
		while (!addCursor.isAfterLast()) {
			entity = new CategoryEntity(addCursor);
			addCategoryList.add(entity);
			addCursor.moveToNext();
		}
		addCursor.close();

		// 取得当前数据库内的所有修改过的分类项目数据
		Cursor updateCursor = ctx.getContentResolver().query(
				CategoryEntity.CONTENT_URI,
				null,
				"updatedat >= '" + pref_syncTime + "' and createdat < '"
						+ pref_syncTime + "'", null, null);

		// A row created exactly at the stamp goes in the added list. The strict "createdat <"
		// keeps new rows out of this list, so a row is never sent both as added and as updated.
		updateCursor.moveToFirst();
		while (!updateCursor.isAfterLast()) {
			entity = new CategoryEntity(updateCursor);
			updateCategoryList.add(entity);
			updateCursor.moveToNext();
		}
		updateCursor.close();

		// 新增的分类项目
		bodyData.put("add", JsonUtil.toJson(addCategoryList));

		// 修改过的分类项目
		bodyData.put("update", JsonUtil.toJson(updateCategoryList));

		bodyData.put("categoryId", allId);

		// 产生Sign
		String sign = "";
		// The same serialized string is signed and sent as data, so the server can recompute the
		// MD5 over exactly these bytes.
		String sbodyData = JsonUtil.toJson(bodyData);
		try {
			// If hashing throws, sign stays empty and the request is still sent.
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "SID_PLACEHOLDER"
					+ ticketId + sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReqParamDTO reqParamDTO = new ReqParamDTO();
		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("SID_PLACEHOLDER");
		reqParamDTO.setData(sbodyData);
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(ticketId);

		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "分类信息_Send:" + sbodyData);
			// The whole request is encoded as UTF-8 so non-ASCII category text survives.
			StringEntity stringEntity = new StringEntity(data, "UTF-8");

			// 通过httpClient取得服务器上面的调用接口处理
			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl,
					stringEntity);

			// sendTime from the response becomes the next server stamp.
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			// The response data is decoded before the code is checked, so a parse error on any
			// response falls to the catch and returns the "-1" failure.
			CategorySyncParamDTO categorySyncParamDTO = JsonUtil.fromJson(
					MobiUtil.parseJsonCategoryParam(resResult.getData()),
					CategorySyncParamDTO.class);

			if ("0000".equals(code)) {
				// 将本地数据库分类表数据的项目标志全部设置成已同步
				// 0：未同步，1：同步成功，2：同步失败
				ContentValues values = new ContentValues();
				// Runs before the server rows are written, so it flags only rows that were already
				// local with issync '0', including the ones just uploaded.
				values.put("issync", "1");
				ctx.getContentResolver().update(CategoryEntity.CONTENT_URI,
						values, "issync = '0'", null);

				// 删处类型------------------
				String delId = categorySyncParamDTO.getDelId();
				if (!StringUtil.isEmpty(delId)) {
					// delId is a comma-separated list; "a,b" gives two deletes, each matching
					// categoryid exactly.
					String[] dels = delId.split(",");
					for (int i = 0; i < dels.length; i++) {
						String del = dels[i];
						ctx.getContentResolver().delete(CategoryEntity.CONTENT_URI,
								"categoryid  =  ? ", new String[] { del });
					}
				}

				ArrayList<ContentValues> arrayList_category = new ArrayList<ContentValues>();
				// 新增类型------------------
				List<CategoryEntity> add = categorySyncParamDTO.getAdd();
				// A null list from the server throws here and ends in the "-1" failure.
				if (add.size() > 0) {
					for (int i = 0; i < add.size(); i++) {
						CategoryEntity addItem = add.get(i);
						addItem.setIssync("1");
						arrayList_category.add(addItem.toContentValues());
					}
				}

				// 修改类型------------------
				List<CategoryEntity> update = categorySyncParamDTO.getUpdate();
				if (update.size() > 0) {
					for (int i = 0; i < update.size(); i++) {
						CategoryEntity updateItem = update.get(i);
						updateItem.setIssync("1");
						arrayList_category.add(updateItem.toContentValues());
					}
				}

				ContentValues[] bulkcategory = new ContentValues[arrayList_category
						.size()];
				arrayList_category.toArray(bulkcategory);

				// Added and updated server rows go through one bulkInsert call, each already
				// flagged issync "1".
				ctx.getContentResolver().bulkInsert(CategoryEntity.CONTENT_URI,
						bulkcategory);

				// The local stamp is the device clock before the local rows were read. The server stamp
				// is the response's sendTime, so the two clocks are never compared with each
				// other.
				String syncTime = syncStartTime;

				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_CATEGORY_SYNCTIME, syncTime);
				editor.putString(Constants.PREF_CATEGORY_SYNCTIME_SERVICE,
						sendTime);
				// commit writes both stamps synchronously before success is returned.
				editor.commit();

				return Result.success(msg);
			} else {
				// On a non-"0000" code the stamps stay unchanged, so the same time window is sent
				// again next time.
				return Result.fail(msg, code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when an exception was caught above.
		return Result.fail("分类信息同步错误", "-1");
	}
}
