/*
 * Removes one file attachment from a comment or a task comment. When the flag isSuccess is "1",
 * the attachment is treated as synced: the server is asked to delete it first, and local work
 * happens only on success. Otherwise only local work happens. The local work deletes the file from
 * the attachment directory. When isSingle is true, it also rewrites the owning record's JSON
 * attachment list without that entry and refreshes its updated time. The two public methods differ
 * in the server type label and the record they rewrite.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.FileDeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentBusiness {
	
	private Context context;
	private SharedPreferences sharedPrefs;
	
	public AttachmentBusiness(Context context){
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
	}
	
	/**
	 * An empty filePath fails at once with nothing touched; with isSingle false only the file is
	 * deleted and the stored attachment list is left as it was.
	 */
	public Result deleteCommentAttachment(String commentId, String filePath, String fileExt, boolean isSingle, String isSuccess) {
		Result result;
		if(!StringUtil.isEmpty(filePath)){
			// 已经同步到服务器，需要通知服务器进行删除
			if("1".equals(isSuccess)){
				if (NetworkStateUtil.checkNetworkInfo2(context)) {
					String talkKey = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					FileDeleteSyncAPI api = new FileDeleteSyncAPI(context);
					// The server identifies the attachment by filePath under the "comment" type,
					// using the ticket id saved in preferences as the key.
					result = api.fileDelete(talkKey, commentId, "comment", filePath);
					if(result.isSuccess()){
						// 删除本地文件
						FileUtil.deleteFile(SDCardUtil.getAttachmentDir(), 
								FileUtil.getFilePath(filePath, fileExt));
						// 界面调用单个删除
						if(isSingle){
							updateCommentAttachment(commentId, filePath);
						}
						return Result.success("删除成功");
					}else{
						// The server's message is passed on, but the error code is always "-1".
						return Result.fail(result.getMsg(), "-1");
					}
				}else{
					return Result.fail("网络问题，请稍后重试！", "-1");
				}
			}else{ // 没有同步到服务器，只删除本地
				FileUtil.deleteFile(SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(filePath, fileExt));
				if(isSingle){
					updateCommentAttachment(commentId, filePath);
				}
				return Result.success("删除成功");
			}
		}else{
			return Result.fail("删除附件错误", "-1");
		}
	}
	
	/**
	 * Same flow as deleteCommentAttachment, but with the "taskcomment" type and the task comment
	 * table, and no action row is rewritten.
	 */
	public Result deleteTaskCommentAttachment(String taskCommentId, String filePath, String fileExt, boolean isSingle, String isSuccess) {
		Result result;
		if(!StringUtil.isEmpty(filePath)){
			// 已经同步到服务器，需要通知服务器进行删除
			if("1".equals(isSuccess)){
				if (NetworkStateUtil.checkNetworkInfo2(context)) {
					String talkKey = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					FileDeleteSyncAPI api = new FileDeleteSyncAPI(context);
					result = api.fileDelete(talkKey, taskCommentId, "taskcomment", filePath);
					if(result.isSuccess()){
						// 删除本地文件
						FileUtil.deleteFile(SDCardUtil.getAttachmentDir(), 
								FileUtil.getFilePath(filePath, fileExt));
						// 界面调用单个删除
						if(isSingle){
							updateTaskCommentAttachment(taskCommentId, filePath);
						}
						return Result.success("删除成功");
					}else{
						return Result.fail(result.getMsg(), "-1");
					}
				}else{
					return Result.fail("网络问题，请稍后重试！", "-1");
				}
			}else{ // 没有同步到服务器，只删除本地
				FileUtil.deleteFile(SDCardUtil.getAttachmentDir(), FileUtil.getFilePath(filePath, fileExt));
				if(isSingle){
					updateTaskCommentAttachment(taskCommentId, filePath);
				}
				return Result.success("删除成功");
			}
		}else{
			return Result.fail("删除附件错误", "-1");
		}
	}
	
	/**
	 * Rebuilds the attachment array, keeping each entry whose "filePath" differs from fileId
	 * ignoring case; e.g. paths "a", "B", "c" with fileId "b" leave ["a","c"]. The comment row and
	 * the action row with the same commentid both receive the new array and a fresh updated time.
	 */
	private void updateCommentAttachment(String commentId, String fileId){
		Cursor cursor = context.getContentResolver().query(CommentEntity.CONTENT_URI, null, "commentid = ? ",
				new String[]{String.valueOf(commentId)}, null);
		cursor.moveToFirst();
		CommentEntity comment = new CommentEntity(cursor);
		cursor.close();
		String attachment = comment.getAttachment();
		JSONArray newAry = new JSONArray();
		try {
			// With an empty attachment string nothing is written, so neither row's updated time
			// changes.
			if(!StringUtil.isEmpty(attachment)){
				JSONArray attachmentArray = new JSONArray(attachment);
				for(int i=0; i<attachmentArray.length(); i++){
					JSONObject jOjb = (JSONObject)attachmentArray.get(i);
					String filePath = jOjb.getString("filePath");
					if(fileId.equalsIgnoreCase(filePath)){
						continue;
					}else{
						newAry.put(jOjb);
					}
				}
				comment.setAttachment(newAry.toString());
				comment.setUpdatedat(DateTimeUtil.format(new Date()));
				context.getContentResolver().update(CommentEntity.CONTENT_URI, comment.toContentValues(), "commentid = ? ",
						new String[]{String.valueOf(commentId)});
				
				// The action row carries its own copy of the comment's attachments, so it gets the
				// same array to stay in step.
				Cursor actionCursor = context.getContentResolver().query(ActionEntity.CONTENT_URI, null, "commentid = ? ",
						new String[]{String.valueOf(commentId)}, null);
				actionCursor.moveToFirst();
				ActionEntity action = new ActionEntity(actionCursor);
				actionCursor.close();
				action.setAttachment(newAry.toString());
				action.setUpdatedat(DateTimeUtil.format(new Date()));
				context.getContentResolver().update(ActionEntity.CONTENT_URI, action.toContentValues(), "commentid = ? ",
						new String[]{String.valueOf(commentId)});
			}
		} catch (JSONException e) {
			// Every JSON call that can throw comes before the updates, so on failure both rows
			// stay unchanged and the error is only printed.
			e.printStackTrace();
		}
	}
	
	private void updateTaskCommentAttachment(String taskCommentId, String fileId){
		Cursor cursor = context.getContentResolver().query(TaskCommentEntity.CONTENT_URI, null, "taskcommentid = ? ",
				new String[]{String.valueOf(taskCommentId)}, null);
		cursor.moveToFirst();
		TaskCommentEntity tComment = new TaskCommentEntity(cursor);
		cursor.close();
		String attachment = tComment.getAttachment();
		JSONArray newAry = new JSONArray();
		try {
			// Unlike the comment case there is no empty check here; a malformed string ends in the
			// JSONException handler and the row is not updated.
			JSONArray attachmentArray = new JSONArray(attachment);
			for(int i=0; i<attachmentArray.length(); i++){
				JSONObject jOjb = (JSONObject)attachmentArray.get(i);
				String filePath = jOjb.getString("filePath");
				if(fileId.equalsIgnoreCase(filePath)){
					continue;
				}else{
					newAry.put(jOjb);
				}
			}
			tComment.setAttachment(newAry.toString());
			tComment.setUpdatedat(DateTimeUtil.format(new Date()));
			context.getContentResolver().update(TaskCommentEntity.CONTENT_URI, tComment.toContentValues(), "taskcommentid = ? ",
					new String[]{String.valueOf(taskCommentId)});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
