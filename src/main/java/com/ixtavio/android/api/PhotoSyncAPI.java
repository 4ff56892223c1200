package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.PhotoSyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.MobiUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 客户头像同步：上传上次同步后改过的头像（Base64存在photo表），下载别处改过的头像。
 */
public class PhotoSyncAPI {

	private static final String TAG = "PhotoSyncService";

	private Context ctx;
	private SharedPreferences sharedPrefs;

	public PhotoSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	public Result syncPhoto(String ticketId) {
		String opUrl = IxtaVioUtil.getUrl(ctx) + "/photoSync";

		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		String pref_syncTime = sharedPrefs.getString(Constants.PREF_PHOTO_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(Constants.PREF_PHOTO_SYNCTIME_SERVICE, "2010-10-01 00:00:00");

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("syncTime", pref_syncTime_service);

		// 本地增改的头像
		List<PhotoEntity> addPhotoList = new ArrayList<PhotoEntity>();
		Cursor addCursor = ctx.getContentResolver().query(PhotoEntity.CONTENT_URI, null, "photoUpdateDate >= ?",
				new String[] { pref_syncTime }, null);
		addCursor.moveToFirst();
		while (!addCursor.isAfterLast()) {
			addPhotoList.add(new PhotoEntity(addCursor));
			addCursor.moveToNext();
		}
		addCursor.close();
		bodyData.put("photo", JsonUtil.toJson(addPhotoList));

		String sign = "";
		String sbodyData = JsonUtil.toJson(bodyData);
		try {
			sign = Md5.md5("YOUR_SIGN_KEY" + "00001000000" + ticketId + sbodyData);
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
			LogUtil.d(TAG, "客户头像_Send");
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();

			if ("0000".equals(code)) {
				PhotoSyncParamDTO photoSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonPhotoParam(resResult.getData()),
						PhotoSyncParamDTO.class);
				List<PhotoEntity> add = photoSyncParamDTO.getAdd();
				ContentValues[] bulkPhoto = new ContentValues[add.size()];
				for (int i = 0; i < add.size(); i++) {
					bulkPhoto[i] = add.get(i).toContentValues();
				}
				ctx.getContentResolver().bulkInsert(PhotoEntity.CONTENT_URI, bulkPhoto);

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_PHOTO_SYNCTIME, DateTimeUtil.format(new Date()));
				editor.putString(Constants.PREF_PHOTO_SYNCTIME_SERVICE, sendTime);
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
		return Result.fail("客户头像同步错误", "-1");
	}
}
