/*
 * Exchanges user photos with the server in both directions in one call. syncUserPhoto collects
 * local users whose photoUpdateDate is at or after the last local sync time, Base64-encodes their
 * photo files into the request, and posts it with the server-side sync time saved from the
 * previous run. On a success reply it writes each returned photo into the attachment directory and
 * points the matching user row at it. Only then does it store the new local and server sync times
 * in shared preferences, and isInsideDir limits which returned names get written.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.UserPhotoDataDTO;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.ImageUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.type.TypeReference;

public class UserPhotoSyncAPI {

	private static final String TAG = "UserPhotoSyncService";
	private Context ctx;

	/**
	 * Re-read from the context on each sync; no state carried between calls depends on it.
	 */
	private SharedPreferences sharedPrefs;

	public UserPhotoSyncAPI(Context ctx) {
		this.ctx = ctx;
	}

	public Result syncUserPhoto(String ticketId) {

		String opUrl = IxtaVioUtil.getUrlNew(ctx) + "/userPhotoSync";

		Map<String, String> bodyData = new HashMap<String, String>();
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
				Context.MODE_PRIVATE);
		// Two markers are kept. PREF_USERPHOTO_SYNCTIME is the device time of the last successful
		// sync and filters local rows. PREF_USERPHOTO_SYNCTIME_SERVICE is the sendTime the server
		// returned, sent back as syncTime. Before any sync both fall back to the same fixed
		// default timestamp, so a first run offers every row dated on or after it.
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_USERPHOTO_SYNCTIME, "2010-10-01 00:00:00");
		String pref_syncTime_service = sharedPrefs.getString(
				Constants.PREF_USERPHOTO_SYNCTIME_SERVICE,
				"2010-10-01 00:00:00");
		bodyData.put("syncTime", pref_syncTime_service);

		// 本地增改的员工头像
		List<UserPhotoDataDTO> addUserPhotoList = new ArrayList<UserPhotoDataDTO>();

		Cursor addCursor = ctx.getContentResolver().query(
				UserEntity.CONTENT_URI, null,
				"photoUpdateDate >= ?",
				new String[] { pref_syncTime }, null);
		addCursor.moveToFirst();
		while (!addCursor.isAfterLast()) {
			// 封装新增返回DTO
			UserEntity entity = new UserEntity(addCursor);

			// Rows with an empty userFace, or whose file is absent from the attachment directory,
			// are skipped instead of failing the sync.
			String fileName = entity.getUserFace();
			if (!StringUtil.isEmpty(fileName)) {
				UserPhotoDataDTO userPhoto = new UserPhotoDataDTO();
				fileName = SDCardUtil.getAttachmentDir() + "/" + fileName;

				if (FileUtil.isFileExist(SDCardUtil.getAttachmentDir(),
						entity.getUserFace())) {
					byte[] input = ImageUtil.getFileBytes(ctx, fileName);
					// Base64.DEFAULT wraps the encoded text with line breaks. The output bytes are
					// ASCII, so the platform charset used by new String does not alter them.
					byte[] newly = Base64.encode(input, Base64.DEFAULT);
					userPhoto.setContent(new String(newly));
					userPhoto.setName(entity.getUserFace());
					userPhoto.setUserId(entity.getUserid());
					addUserPhotoList.add(userPhoto);
				}
			}
			addCursor.moveToNext();
		}
		addCursor.close();

		// The photo list is serialized to JSON text first and stored as a string value, so the
		// body carries JSON nested as a string inside JSON.
		bodyData.put("photo", JsonUtil.toJson(addUserPhotoList));

		String sbodyData = "";
		sbodyData = JsonUtil.toJson(bodyData);

		String sign = "";
		try {
			// Signed over key, sid, ticket and the exact body text sent as data. If an exception
			// occurs, sign stays empty and the request is still posted.
			sign = Md5
					.md5("YOUR_SIGN_KEY" + "00001000000" + ticketId + sbodyData);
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
			LogUtil.d(TAG, "用户同步头像_Send");
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResultDTO = HttpUtils
					.PostByHttpClientFromResResultDTO(ctx, opUrl, stringEntity);
			String code = resResultDTO.getCode();
			String msg = resResultDTO.getMsg();
			String sendTime = resResultDTO.getSendTime();

			if ("0000".equals(code)) {

				// 保存头像数据
				List<UserPhotoDataDTO> userPhotoDataList = JsonUtil.fromJson(
						resResultDTO.getData(),
						new TypeReference<List<UserPhotoDataDTO>>() {
						});
				if (userPhotoDataList.size() > 0) {
					for (int i = 0; i < userPhotoDataList.size(); i++) {
						UserPhotoDataDTO userPhoto = userPhotoDataList.get(i);
						// A returned name that resolves outside the attachment directory is
						// skipped, so no file is written and no user row changes for it.
						if (!isInsideDir(SDCardUtil.getAttachmentDir(),
								userPhoto.getName())) {
							continue;
						}
						byte[] bdata = Base64.decode(userPhoto.getContent(),
								Base64.DEFAULT);
						FileUtil.writeToBytes(bdata,
								SDCardUtil.getAttachmentDir(),
								userPhoto.getName());
						// The user row with the returned userid is pointed at the written file
						// name and gets the server's photo date.
						ContentValues values = new ContentValues();
						values.put("userFace",
								userPhoto.getName());
						values.put("photoUpdateDate",
								userPhoto.getPhotoUpdateDate());
						ctx.getContentResolver().update(
								UserEntity.CONTENT_URI,
								values,
								"userid = ?",
								new String[] { String.valueOf(userPhoto.getUserId()) });
					}
				}

				// Sync times are stored only after every returned photo has been handled. An
				// exception earlier leaves both unchanged, so the next run starts again from the
				// old times. For example, a success at device time T makes the next run upload
				// only rows with photoUpdateDate at or after T.
				String syncTime = DateTimeUtil.format(new Date());
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();

				editor.putString(Constants.PREF_USERPHOTO_SYNCTIME, syncTime);
				editor.putString(Constants.PREF_USERPHOTO_SYNCTIME_SERVICE,
						sendTime);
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
		return Result.fail("用户头像同步错误", "-1");
	}

	/**
	 * Resolves both paths canonically, which removes .. segments, then checks the prefix with a
	 * trailing separator. With dir /sdcard/att, the name a.jpg gives /sdcard/att/a.jpg and is
	 * inside, while ../x.jpg gives /sdcard/x.jpg and is not. A sibling such as /sdcard/attic
	 * cannot match because the prefix is /sdcard/att/. An empty name resolves to the directory
	 * itself and is rejected. An IOException here ends the whole sync with code "-1".
	 */
	private static boolean isInsideDir(String dir, String name)
			throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return target.getPath().startsWith(prefix);
	}

}
