/*
 * Deletes task comments from the local content provider, and from the server when needed, and
 * answers permission and existence checks for them. deleteTaskComment picks a path by comparing
 * the comment's creation time with the last comment sync time in the shared preferences. Newer
 * comments exist only locally and are removed at once. Older ones are removed locally only after
 * DeleteSyncAPI reports success. The sync variants delete the files and the row but leave the
 * parent task's comment count alone.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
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

public class TaskCommentBusiness {

	private Context context;
	private SharedPreferences sharedPrefs;
	
	public TaskCommentBusiness(Context context) {
		this.context = context;
		sharedPrefs = context
				.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns success only when the row was found and removed; every failure carries code "-1",
	 * with the server's message when the remote delete fails.
	 */
	public Result deleteTaskComment(String taskcommentid){
		
		Cursor cursor = context.getContentResolver().query(
				TaskCommentEntity.CONTENT_URI, null, "taskcommentid = ? ",
				new String[]{String.valueOf(taskcommentid)}, null);
		
		Result result = null;
		
		if(cursor != null && cursor.moveToFirst()){
			TaskCommentEntity taskComment = new TaskCommentEntity(cursor);
			String createTime = taskComment.getCreatedat();
			String attach = taskComment.getAttachment();
			cursor.close();
			
			// Timestamps are compared as strings, which orders them correctly only when both share
			// the same fixed-width year-first layout as the default; a creation time later than
			// the stored sync time compares above zero, while an equal one takes the server path.
			String pref_syncTime = sharedPrefs.getString(Constants.PREF_TASK_COMMENT_SYNCTIME, "2010-10-01 00:00:00");
			int compareResult = createTime.compareTo(pref_syncTime);
			
			//创建时间大于pref_syncTime,则说明还没有同步过该条数据,直接删除本地数据库和相应附件
			if(compareResult > 0){
				// Attachments go first because deleteTaskCommentDB removes the row; the attachment
				// string was read from the cursor above.
				deleteTaskCommentAttachment(taskcommentid, attach);
				deleteTaskCommentDB(taskcommentid);		
				result = Result.success("删除成功");
			}
			else{
				//如果已经同步过了,则不管是否有附件(attach字段是否为null),直接调用服务端删除
				if(NetworkStateUtil.checkNetworkInfo2(context)){
					String ticketid = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					DeleteSyncAPI service = new DeleteSyncAPI(context);
					// Local data is kept unless the server reports success, so a failed call
					// leaves the comment in place to retry.
					Result result0 = service.delete(ticketid, taskcommentid, "taskcomment");
					
					//返回值处理,如果返回成功,则删除本地数据,否则提示异常错误
					if(result0.isSuccess()){
						deleteTaskCommentAttachment(taskcommentid, attach);
						deleteTaskCommentDB(taskcommentid);
						result = Result.success("删除成功");
					}
					else{
						String msg = result0.getMsg();
						result = Result.fail(msg, "-1");
					}
				}
				else{
					result = Result.fail("网络问题，请稍后重试！", "-1");
				}
			}
		}
		else{
			// On the found path the cursor is closed once its fields are read.
			if(cursor != null){
				cursor.close();
			}
			result = Result.fail("删除错误", "-1");
		}
		
		return result;
	}
	
	/**
	 * 删除评论数据（任务列表的评论数要减1）
	 * 
	 * @param taskcommentid
	 *            评论ID
	 */
	private void deleteTaskCommentDB(String taskcommentid) {
		//删除taskcomment之前,需要先获取该条记录的parentid,用来在更新完comment_count后删除评论
		Cursor cursorTaskComments1 = context.getContentResolver().query(
				TaskCommentEntity.CONTENT_URI, null, "taskcommentid = ? ",
				new String[]{String.valueOf(taskcommentid)}, null);
		// Expects both the comment row and its parent task to exist, since each cursor is read at
		// its first row without checking moveToFirst; parentid must be read before the row is
		// deleted below.
		cursorTaskComments1.moveToFirst();
		TaskCommentEntity taskComment = new TaskCommentEntity(cursorTaskComments1);
		String parentid = taskComment.getParentid();
		cursorTaskComments1.close();

		//更新该条评论父级的comment_count字段
		Cursor cursorTask = context.getContentResolver().query(TaskEntity.CONTENT_URI, null,
				"taskid = ? ", new String[] { parentid }, null);
		cursorTask.moveToFirst();
		TaskEntity task = new TaskEntity(cursorTask);
		cursorTask.close();
		
		// The count drops by one, e.g. 3 becomes 2, and updatedat is stamped with the current time
		// before the whole task is written back.
		task.setCommentcount(task.getCommentcount() - 1);
		task.setUpdatedat(DateTimeUtil.format(new Date()));
		context.getContentResolver().update(TaskEntity.CONTENT_URI,
				task.toContentValues(), "taskid = ? ", new String[] { parentid });

		//删除该条评论
		context.getContentResolver().delete(
				TaskCommentEntity.CONTENT_URI, "taskcommentid = ? ",
				new String[] { taskcommentid });
	}

	/**
	 * 删除评论数据(同步完后,需要调用此方法将本地数据库中的评论删除)
	 * 
	 * @param taskcommentid
	 *            评论ID
	 */
	public void deleteTaskCommentDB4Sync(String taskcommentid) {
		// Files must go before the row, because the attachment list is read from that row.
		deleteTaskCommentAttachment4Sync(taskcommentid);
		//删除操作
		context.getContentResolver().delete(
				TaskCommentEntity.CONTENT_URI, "taskcommentid = ? ",
				new String[] { taskcommentid });
	}

	/**
	 * 删除评论数据附件(同步完后,需要调用此方法将本地数据库中的附件删除)
	 * 
	 * @param taskcommentid
	 *            评论ID
	 */
	public void deleteTaskCommentAttachment4Sync(String taskcommentid) {
		Cursor cursorTaskComments = context.getContentResolver().query(
				TaskCommentEntity.CONTENT_URI, null, "taskcommentid = ? ",
				new String[] { taskcommentid }, null);
		if(cursorTaskComments != null && cursorTaskComments.moveToFirst()){
			TaskCommentEntity taskComment = new TaskCommentEntity(cursorTaskComments);
			String attachment = taskComment.getAttachment();
			
			// The field holds a JSON array of objects, each with filePath and fileExt keys, which
			// FileUtil.getFilePath joins into a name under the SD card attachment directory.
			if (!StringUtil.isEmpty(attachment)) {
				JSONArray attachmentArray;
				try {
					attachmentArray = new JSONArray(attachment);
					for (int j = 0; j < attachmentArray.length(); j++) {
						JSONObject attachmentJSON = (JSONObject) attachmentArray
								.get(j);
						String filePath = attachmentJSON.getString("filePath");
						String fileExt = attachmentJSON.getString("fileExt");
						FileUtil.deleteFile(SDCardUtil
								.getAttachmentDir(), FileUtil.getFilePath(
								filePath, fileExt));
					}
				} catch (JSONException e) {
					// A malformed array, or an element missing a key, stops the loop there; files
					// already deleted stay deleted.
					e.printStackTrace();
				}
			}
		}
		if(cursorTaskComments != null){
			cursorTaskComments.close();
		}
	}
	
	/**
	 * 删除评论数据附件,同时删除文件记录日志表FileLog中的数据
	 * 
	 * @param taskcommentid
	 *            评论ID
	 */
	private void deleteTaskCommentAttachment(String taskcommentid, String attachment) {
		if (!StringUtil.isEmpty(attachment)) {
			//附件关联：同时删除文件里关联的信息
			JSONArray attachmentArray;
			try {
				attachmentArray = new JSONArray(attachment);
				for (int j = 0; j < attachmentArray.length(); j++) {
					JSONObject attachmentJSON = (JSONObject) attachmentArray
							.get(j);
					String filePath = attachmentJSON.getString("filePath");
					String fileExt = attachmentJSON.getString("fileExt");
					
					// Each element also needs an isSuccess key; one AttachmentBusiness per
					// attachment removes the file and its log record.
					String isSuccess = attachmentJSON.getString("isSuccess");
					//删除文件和文件记录
					AttachmentBusiness ab = new AttachmentBusiness(context);
					ab.deleteTaskCommentAttachment(taskcommentid, filePath, fileExt, false,isSuccess);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 评论删除是否有权限
	 * 
	 * @param createdBy
	 *            评论创建者ID
	 * @param userid
	 *            登录用户ID
	 * @param type
	 *            删除权限
	 * @param isAdmin
	 *            登录用户系统管理员
	 * @return 是否有权限
	 */
	public boolean getTaskCommentDeleteAuthority(String createdBy, String userid,
			String type, String isAdmin) {
		boolean authority = true;
		
		// Deletion needs type "Y" in any case; then isAdmin "0" or "1" grants it, otherwise only
		// the creator may delete, e.g. type "y", isAdmin "2" and a matching userid give true;
		// userid must be non-null here.
		if("Y".equalsIgnoreCase(type)){
			if("0".equals(isAdmin) || "1".equals(isAdmin)){
				authority = true;
			} else if (userid.equals(createdBy)) {
				authority = true;
			} else {
				authority = false;
			}
		}
		else{
			authority = false;
		}
		
		return authority;
	}
	
	/**
	 * 评论是否存在
	 * 
	 * @param taskcommentid
	 *            评论ID
	 * @return 是否存在
	 */
	public boolean isExist(String taskcommentid) {
		boolean isExist = false;

		Cursor cursor = context.getContentResolver().query(
				TaskCommentEntity.CONTENT_URI, null, "taskcommentid = ? ",
				new String[] { taskcommentid }, null);
		
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		
		cursor.close();
		
		return isExist;
	}
}
