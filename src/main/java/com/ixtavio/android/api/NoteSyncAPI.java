/*
 * Pushes locally created and changed notes, each carrying its note-user rows, to the server's
 * noteSync endpoint, then writes the notes, note users and deletions the server returns into the
 * content provider. syncNote reads two stored sync timestamps and calls syncData for page 1. It
 * keeps calling syncData for the next page until the page the server reports equals its total page
 * count, and stores fresh timestamps only when the last response code is "0000". The pageNo and
 * totalPages fields are state shared by both methods: syncNote sets pageNo before each call, while
 * syncData reads it to decide whether to send local changes and then overwrites it with the
 * server's page. Notes whose attachment upload flag is "0" also start FileUploadService.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.dto.NoteSyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.service.FileUploadService;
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

/**
 * Holds one sync run's paging position in its fields, so one instance should not run two syncs at
 * once.
 */
public class NoteSyncAPI {
	private static final String TAG = "NoteSyncService";
	
	private SharedPreferences sharedPrefs;
	
	private Context ctx;
	/**
	 * Sent as pageCount on every request; the server splits its reply into pages of this many
	 * rows.
	 */
	private String rowsPerPage = "500";
	private String pageNo = "1";
	private String totalPages = "1";

	public NoteSyncAPI(Context context) {
		this.ctx = context;
	}

	/**
	 * Returns success with the server message when the final code is "0000", a failure with the
	 * server's msg and code otherwise, and a failure with code "-1" when any page call returns
	 * null. Example: the server answers page 1 of 3, so the loop requests pages 2 and 3 and stops
	 * when the reported page 3 equals the total 3.
	 */
	public Result syncNote(String ticketId) {
		// 记录同步
		Result result;
		// Reset because a previous run leaves pageNo at its last page, and only page 1 sends local
		// changes.
		pageNo = "1";
		// 同步时间
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
		// Local clock time of the last successful sync, compared with the createdat and updatedat
		// columns. Before any sync the default date picks up every row from that date on.
		String pref_syncTime = sharedPrefs.getString(
				Constants.PREF_NOTE_SYNCTIME, "2010-10-01 00:00:00");
		// The server's sendTime from the last successful sync, sent as syncTime so the server
		// returns only its changes after that moment.
		String pref_syncTime_service = sharedPrefs.getString(
				Constants.PREF_NOTE_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
		// Captured before any request, so a note edited while the sync runs gets an updatedat at
		// or after this value and is sent again next time.
		String syncTime = DateTimeUtil.format(new Date());
		// 从服务器取回同步数据
		ResResultDTO resResult = syncData(ticketId, pref_syncTime,
				pref_syncTime_service);
		// 返回字符串不是空时
		if (resResult != null) {
			String code = resResult.getCode();
			String msg = resResult.getMsg();
			String sendTime = resResult.getSendTime();
			pageNo = resResult.getPageSize();
			totalPages = resResult.getTotalPageSize();
			
			// A total of 0 means nothing is paged, and the loop ends. Integer.parseInt throws
			// NumberFormatException if the server sends a missing or non-numeric page value.
			while (Integer.parseInt(pageNo) != Integer.parseInt(totalPages) && Integer.parseInt(totalPages) != 0) {
				int nextPage = Integer.parseInt(pageNo) + 1;
				pageNo = String.valueOf(nextPage);
				resResult = syncData(ticketId, pref_syncTime,
					pref_syncTime_service);
				if (resResult == null) {
					return Result.fail("同步错误", "-1");
				}
				code = resResult.getCode();
				msg = resResult.getMsg();
				sendTime = resResult.getSendTime();
				pageNo = resResult.getPageSize();
				totalPages = resResult.getTotalPageSize();
			}
			
			// 同一时间
			if ("0000".equals(code)) {
				// Timestamps advance only on success, so a failed run sends the same time window
				// again.
				sharedPrefs = ctx.getSharedPreferences(Constants.PREF, 0);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Constants.PREF_NOTE_SYNCTIME, syncTime);
				editor.putString(Constants.PREF_NOTE_SYNCTIME_SERVICE, sendTime);
				editor.commit();
			}
			// 执行返回
			if ("0000".equals(code)) {
				result = Result.success(msg);
			} else {
				result = Result.fail(msg, code);
			}
		} else {
			result = Result.fail("同步错误", "-1");
		}
		return result;
	}
	
	/**
	 * Builds and posts one page of the sync. Only page 1 collects local rows; later pages send
	 * empty add and update lists and just fetch server data. Returns the server DTO, or null on
	 * any exception.
	 */
	public ResResultDTO syncData(String ticketId, String pref_syncTime, String pref_syncTime_service){
		String opUrl = IxtaVioUtil.getUrlNew(ctx) + "/noteSync";
		NoteBusiness noteBusiness = new NoteBusiness(ctx);

		Map<String, String> bodyData = new HashMap<String, String>();

		bodyData.put("syncTime", pref_syncTime_service);
		
		// Stays empty and is sent as checkAllId.
		String allId = "";
		// 同步更新的数据
		List<NoteEntity> addNoteList = new ArrayList<NoteEntity>();
		List<NoteEntity> updateNoteList = new ArrayList<NoteEntity>();

		// Local changes are uploaded once per run, with the first page request.
		if (Integer.parseInt(pageNo) == 1) {
			// 获取记录
			Cursor addCursor = ctx.getContentResolver().query(NoteEntity.CONTENT_URI, null,
					"createdat >= ? and  ismsg<>1", new String[]{pref_syncTime}, null);
			// The add list holds notes created at or after the last local sync time, excluding
			// rows with ismsg = 1.
			try {
			addCursor.moveToFirst();
			while (!addCursor.isAfterLast()) {
				NoteEntity entity = new NoteEntity(addCursor);
				
				List<NoteUserEntity> noteUserList = new ArrayList<NoteUserEntity>();
				Cursor noteUserCursor = ctx.getContentResolver().query(
						NoteUserEntity.CONTENT_URI, null, 
						"dataId = ?",
						new String[]{entity.getNoteid()}, null);

				noteUserCursor.moveToFirst();
				while (!noteUserCursor.isAfterLast()) {
					NoteUserEntity noteUser = new NoteUserEntity(
							noteUserCursor);

					noteUserList.add(noteUser);
					noteUserCursor.moveToNext();
				}
				noteUserCursor.close();

				// The note's users are serialized into its noteUserAdd string, so the server
				// receives them nested inside each note.
				entity.setNoteUserAdd(JsonUtil.toJson(noteUserList));
				
				addNoteList.add(entity);
				
				String isUploadSuccess = entity.getIsUploadSuccess();
				// A flag of "0" marks an attachment not yet uploaded; one upload service start is
				// issued per such note, tagged with dataType "note".
				if ("0".equals(isUploadSuccess)) {
					Intent i = new Intent();
					i.setClass(ctx, FileUploadService.class);
					i.putExtra("ticketId", ticketId);
					i.putExtra("dataId", entity.getNoteid());
					i.putExtra("dataType", "note");
					i.putExtra("attachment", entity.getAttachment());
					ctx.startService(i);
				}
				addCursor.moveToNext();
			}
			} finally {
				addCursor.close();
			}
			
			// Notes updated since the last sync but created before it. A row created after that
			// time goes only into the add list, never into both lists.
			Cursor updateCursor = ctx.getContentResolver().query(
					NoteEntity.CONTENT_URI,
					null,
					"updatedat >= ? and createdat < ? and  ismsg<>1",
					new String[]{pref_syncTime, pref_syncTime}, null);

			try {
			updateCursor.moveToFirst();

			while (!updateCursor.isAfterLast()) {
				NoteEntity entity = new NoteEntity(updateCursor);
				
				List<NoteUserEntity> noteUserList = new ArrayList<NoteUserEntity>();
				Cursor noteUserCursor = ctx.getContentResolver().query(
						NoteUserEntity.CONTENT_URI, null, 
						"dataId = ?",
						new String[]{entity.getNoteid()}, null);

				noteUserCursor.moveToFirst();
				while (!noteUserCursor.isAfterLast()) {
					NoteUserEntity noteUser = new NoteUserEntity(
							noteUserCursor);

					noteUserList.add(noteUser);
					noteUserCursor.moveToNext();
				}
				noteUserCursor.close();

				entity.setNoteUserAdd(JsonUtil.toJson(noteUserList));
				
				updateNoteList.add(entity);
				
				String isUploadSuccess = entity.getIsUploadSuccess();
				if ("0".equals(isUploadSuccess)) {
					Intent i = new Intent();
					i.setClass(ctx, FileUploadService.class);
					i.putExtra("ticketId", ticketId);
					i.putExtra("dataId", entity.getNoteid());
					i.putExtra("dataType", "note");
					i.putExtra("attachment", entity.getAttachment());
					ctx.startService(i);
				}
				updateCursor.moveToNext();
			}
			} finally {
				updateCursor.close();
			}
		}

		bodyData.put("add", JsonUtil.toJson(addNoteList));
		bodyData.put("update", JsonUtil.toJson(updateNoteList));
		
		bodyData.put("checkAllId", allId);

		String sign = "";
		String sbodyData = JsonUtil.toJson(bodyData);
		try {
			// The MD5 covers a fixed prefix, the sid, the ticketId and sbodyData, the same string
			// later set as data. If md5 throws, sign stays empty and the request is still sent.
			sign = Md5.md5("SIGN_KEY_PLACEHOLDER" + "00001000000" + ticketId
					+ sbodyData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设定发送参数
		ReqParamDTO reqParamDTO = new ReqParamDTO();

		reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
		reqParamDTO.setSid("00001000000");
		reqParamDTO.setData(sbodyData);
		reqParamDTO.setSign(sign);
		reqParamDTO.setTicketId(ticketId);
		// 页数
		reqParamDTO.setPageCount(rowsPerPage);
		// pageSize carries the requested page number, and pageCount carries the rows per page.
		reqParamDTO.setPageSize(pageNo);

		StringEntity httpentity;
		ResResultDTO resResult = null;

		try {
			String data = JsonUtil.toJson(reqParamDTO);
			LogUtil.d(TAG, "记录_Send:" + data);
			httpentity = new StringEntity(data, "UTF-8");

			long t1 = System.currentTimeMillis();

			// 开始请求
			resResult = HttpUtils.PostByHttpClientFromResResultDTO(ctx, opUrl, httpentity);

			long t2 = System.currentTimeMillis();
			LogUtil.d(TAG, "记录同步执行时间::" + (t2 - t1) + "ms");

			// 接收返回的Json
			String code = resResult.getCode();
			// pageNo takes the server's page, which syncNote then reads. A null response makes
			// getCode throw NullPointerException, which the generic catch turns into a null
			// return.
			pageNo = resResult.getPageSize();
			
			
			// MobiUtil.parseJsonNoteParam reshapes the data string before it is mapped to a DTO
			// holding delId, add and update.
			NoteSyncParamDTO noteSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonNoteParam(resResult.getData()), NoteSyncParamDTO.class);
			
			if ("0000".equals(code)) {
				// Once the server accepts page 1, which carried every local change, all unsynced
				// non-message notes are marked issync = 1.
				if (Integer.parseInt(pageNo) == 1) {
					// 同步结束,设定数据DB为已经同步
					ContentValues values = new ContentValues();
					values.put("issync", "1");
					ctx.getContentResolver().update(
							NoteEntity.CONTENT_URI,
							values,
							"issync = '0' and ismsg<>1",
							null);
				}
				
				// 若是第一页则去删除删除ID
				if ("1".equals(pageNo)) {
					// 删除记录
					String delId = noteSyncParamDTO.getDelId();
					// delId is a comma-separated id list. For "a,b" the split yields two ids, and
					// each one is deleted only if it exists locally.
					if(!StringUtil.isEmpty(delId)) {
						String[] dels = delId.split(",");
						for (int i = 0; i < dels.length; i++) {
							String del = dels[i];
							if (noteBusiness.isExist(del)) {
								noteBusiness.deleteNoteDB4Sync(del);
							}
						}
					}
				}

				ArrayList<ContentValues> arrayList_note = new ArrayList<ContentValues>();
				ArrayList<ContentValues> arrayList_noteUser = new ArrayList<ContentValues>();

				ContentValues[] bulknote, bulknoteuser;

				List<NoteEntity> add = noteSyncParamDTO.getAdd();
				if(add.size() > 0) {
					for (int i = 0; i < add.size(); i++) {
						NoteEntity addItem = add.get(i);
						
						String noteid = addItem.getNoteid();
						// Server rows are stored with issync "1" so they are not sent back as
						// local changes.
						addItem.setIssync("1");
						arrayList_note.add(addItem.toContentValues());
						
						String noteUserAdd = addItem.getNoteUserAdd();
						if(!StringUtil.isEmpty(noteUserAdd)){
							// Only when the server sends note users are the existing note-user
							// rows for that note deleted first, so the later bulk insert replaces
							// them instead of adding duplicates.
							ctx.getContentResolver().delete(NoteUserEntity.CONTENT_URI,
									"dataId = ?", new String[]{noteid});
							JSONArray noteUserAddAry = new JSONArray(noteUserAdd);
							for (int j = 0; j < noteUserAddAry.length(); j++) {
								JSONObject noteUser = (JSONObject) noteUserAddAry.get(j);
								
								arrayList_noteUser.add(new NoteUserEntity(noteUser).toContentValues());
							}
						}
					}
				}
				
				// Updates are handled like adds, and both lists end in the same bulkInsert into
				// NoteEntity.CONTENT_URI; no separate update call is made.
				List<NoteEntity> update = noteSyncParamDTO.getUpdate();
				int updatecount = update.size();
				if(update.size() > 0) {
					for (int i = 0; i < updatecount; i++) {
						NoteEntity updateItem = update.get(i);
						
						String noteid = updateItem.getNoteid();
						updateItem.setIssync("1");
						arrayList_note.add(updateItem.toContentValues());
						
						String noteUserAdd = updateItem.getNoteUserAdd();
						if(!StringUtil.isEmpty(noteUserAdd)) {
							ctx.getContentResolver().delete(NoteUserEntity.CONTENT_URI,
									"dataId = ?", new String[]{noteid});
							JSONArray noteUserAddAry = new JSONArray(noteUserAdd);
							for (int j = 0; j < noteUserAddAry.length(); j++) {
								JSONObject noteUser = (JSONObject) noteUserAddAry.get(j);
								
								arrayList_noteUser.add(new NoteUserEntity(noteUser).toContentValues());
							}
						}
					}
				}

				// When the server returns nothing, this builds an empty array and the insert
				// receives no rows.
				bulknote = new ContentValues[arrayList_note.size()];
				arrayList_note.toArray(bulknote);
				ctx.getContentResolver().bulkInsert(NoteEntity.CONTENT_URI,
						bulknote);

				bulknoteuser = new ContentValues[arrayList_noteUser.size()];
				arrayList_noteUser.toArray(bulknoteuser);
				ctx.getContentResolver().bulkInsert(
						NoteUserEntity.CONTENT_URI, bulknoteuser);

				long t3 = System.currentTimeMillis();
				LogUtil.d(TAG, "记录DB执行时间::" + (t3 - t2) + "ms");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any failure returns null, which syncNote reports as code "-1".
			resResult = null;
		} catch (JSONException e) {
			e.printStackTrace();
			resResult = null;
		} catch (Exception e) {
			e.printStackTrace();
			resResult = null;
		}
		
		return resResult;
	}
}
