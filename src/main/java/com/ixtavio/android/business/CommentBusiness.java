/*
 * Deletes comments together with their attachments, activity rows and message rows, and checks
 * comment permissions. deleteComment uses the comment's creation time against the stored comment
 * sync time to decide whether a server delete is needed first. It then removes the attachments
 * before deleteCommentDB, because that method deletes the comment row the attachment data came
 * from. deleteCommentDB also lowers the comment count on the parent note and on that note's
 * activity. The sync variant removes local files and rows without touching those counts.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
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

public class CommentBusiness {
	
	private Context context;
	
    private SharedPreferences sharedPrefs;

	public CommentBusiness(Context context)
	{
		this.context = context;
        sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);

	}

	/**
	 * Returns success, or a failure with code "-1" when the comment is missing, the network is
	 * down or the server refuses. Nothing is deleted locally on failure.
	 */
	public Result deleteComment(String commentId)
	{

		Result result = null;
		Cursor commentCursor = context.getContentResolver().query(CommentEntity.CONTENT_URI,
				null, "commentid = ? ", new String[] { String.valueOf(commentId)   }, null);
		if (commentCursor != null && commentCursor.moveToFirst()) {
			CommentEntity  commentEntity = new CommentEntity(commentCursor);
			
			String createTime = commentEntity.getCreatedat();
			// The attachment JSON is read before the cursor is closed, because the comment row is
			// gone by the time the attachments are processed.
			String attach = commentEntity.getAttachment();
			commentCursor.close();
			String pref_syncTime = sharedPrefs.getString(Constants.PREF_COMMENT_SYNCTIME, "2010-10-01 00:00:00");
			int f = createTime.compareTo(pref_syncTime);
			// A positive f means the comment was created after the last comment sync, so it is
			// treated as local only and deleted without a server call.
			if (f > 0) 
			{
				//本地删除附件数据
				deleteCommentAttachment(commentId, attach);
				// 本地删除数据
				deleteCommentDB(commentId);
				result = Result.success("删除成功");
			}
			else
			{
		        if (NetworkStateUtil.checkNetworkInfo2(context)) 
		        {
					// 查询登录ticketId
		 		    String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					// 调用接口删除数据
					DeleteSyncAPI service = new DeleteSyncAPI(context);
		 		    // The server is called with the "comment" type, and the local attachment and
		 		    // row deletes follow only if this call succeeds.
		 		    result = service.delete(ticketId, commentId, "comment");
		 		    if (result.isSuccess())
		 		    {
		 		    	// 本地删除附件数据
		 				deleteCommentAttachment(commentId, attach);
		 				
		 		    	// 删除远程数据成功，本地删除数据
		 		    	deleteCommentDB(commentId);
						result = Result.success("删除成功");
		 		    }
		 		    else
		 		    {
		 		    	result = Result.fail(result.getMsg(), "-1");
		 		    }
		        }
		        else
		        {
		        	result = Result.fail("网络问题，请稍后重试！", "-1");
		        }
			}
				
		}
		else
		{
			commentCursor.close();
			result = Result.fail("删除错误", "-1");			
		}
		return result;
	}

	/**
	 * The comment row must still exist here, because its parentid identifies the note whose counts
	 * are lowered. That is why the comment itself is deleted last.
	 */
	private void deleteCommentDB(String commentId)
	{

		Cursor commentCursor = context.getContentResolver().query(CommentEntity.CONTENT_URI,
				null, "commentid = ? ", new String[] { String.valueOf(commentId) }, null);
		commentCursor.moveToFirst();
		CommentEntity comment = new CommentEntity(commentCursor);
		String noteId = comment.getParentid();
		commentCursor.close();
		// 修改评论数
		Cursor noteCursor = context.getContentResolver().query(NoteEntity.CONTENT_URI,
				null, "noteid = ? ", new String[] { noteId   }, null);
		noteCursor.moveToFirst();
		NoteEntity note = new NoteEntity(noteCursor);
		noteCursor.close();
		// For example, a note with 3 comments is saved with 2 and a fresh updatedat. The note row
		// is expected to exist.
		note.setCommentcount(note.getCommentcount() - 1);
		note.setUpdatedat(DateTimeUtil.format(new Date()));
		 context.getContentResolver().update(NoteEntity.CONTENT_URI, note.toContentValues(),
				"noteid = ? ", new String[] { noteId });
			
		 Cursor 	 actionCursor = context.getContentResolver().query(ActionEntity.CONTENT_URI,
				null, "parentid = ? and activitytype = 'note'", new String[] { noteId   }, null);
		 actionCursor.moveToFirst();
		  // Reads the first activity of type note whose parentid is the note. The update below
		  // applies the decremented count to every activity row matching the same filter.
		  ActionEntity action = new  ActionEntity(	actionCursor);
		 actionCursor.close();
		 action.setCommentcount(action.getCommentcount() - 1);
		 action.setUpdatedat(DateTimeUtil.format(new Date()));
		 context.getContentResolver().update(ActionEntity.CONTENT_URI, action.toContentValues(),
				"parentid = ? and activitytype = 'note'", new String[] { noteId });

		 // Removes the activity rows and the message-send rows tied to this comment before the
		 // comment row itself.
		 context.getContentResolver().delete(ActionEntity.CONTENT_URI, "commentid = ? ",
				new String[] { commentId });
		 context.getContentResolver().delete(MsgSendEntity.CONTENT_URI, "sendSourceId = ? ",
			new String[] { commentId });
	
		
		context.getContentResolver().delete(CommentEntity.CONTENT_URI, "commentid = ? ",
				new String[] { commentId });
		
	}

	/**
	 * Sync-time removal: the attachment files are deleted first, while the comment row is still
	 * there to supply their paths. No note or activity counts are adjusted.
	 */
	public void deleteCommentDB4Sync(String commentId)
	{
		deleteCommentAttachment4Sync(commentId);
	
		 context.getContentResolver().delete(ActionEntity.CONTENT_URI, "commentid = ? ",
				new String[] { commentId });
		
		context.getContentResolver().delete(CommentEntity.CONTENT_URI, "commentid = ? ",
				new String[] { commentId });


	}
	
	/**
	 * Each attachment entry needs filePath and fileExt, and the matching file under the attachment
	 * directory is deleted. A missing comment or an empty attachment string does nothing.
	 */
	public void deleteCommentAttachment4Sync(String commentId)
	{
		
		Cursor commentCursor = context.getContentResolver().query(CommentEntity.CONTENT_URI,
				null, "commentid = ? ", new String[] {commentId }, null);
		if (commentCursor != null && commentCursor.moveToFirst()) {
			CommentEntity  commentEntity = new CommentEntity(commentCursor);
			String attach = commentEntity.getAttachment();
			if(!StringUtil.isEmpty(attach))
			{
				try {
					JSONArray attachmentArray = new JSONArray(attach);
					for (int i = 0; i < attachmentArray.length(); i++) {
						JSONObject attachmentJSON = (JSONObject) attachmentArray.get(i);
						String filePath = attachmentJSON.getString("filePath");
						String fileExt = attachmentJSON.getString("fileExt");
						// 删除本地附件文件
						FileUtil.deleteFile(SDCardUtil.getAttachmentDir(),
								FileUtil.getFilePath(filePath,  fileExt));
					}
				} catch (JSONException e) {
					// A malformed entry stops the loop, and files deleted before it stay deleted.
					e.printStackTrace();
				}
			}
		}
		if (commentCursor != null) {
			commentCursor.close();
		}
	}
	
	
	/**
	 * Each entry, which must also carry isSuccess, is handed to
	 * AttachmentBusiness.deleteCommentAttachment with false as its fourth argument.
	 */
	private void deleteCommentAttachment(String commentId, String attach)
	{
		// 删除评论以前的附件信息和本地文件
		if(!StringUtil.isEmpty(attach))
		{
			try {
				JSONArray attachmentArray = new JSONArray(attach);
				for (int i = 0; i < attachmentArray.length(); i++) {
					JSONObject attachmentJSON = (JSONObject) attachmentArray.get(i);
					String filePath = attachmentJSON.getString("filePath");
					String fileExt = attachmentJSON.getString("fileExt");
					String isSuccess = attachmentJSON.getString("isSuccess");
					AttachmentBusiness ab = new AttachmentBusiness(context);
					ab.deleteCommentAttachment(commentId, filePath, fileExt,
							false, isSuccess);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
    /**
     * Same rule as for cases: isDel "Y" (any case), then isAdmin "0" or "1", or userid equal to
     * ownerId.
     */
    public boolean getCommentDeleteAuthority(String ownerId, String userid, String isDel, String isAdmin)
    {
        boolean isAuthorized = true;
        if("Y".equalsIgnoreCase(isDel) )
        {
            if(!"0".equals(isAdmin) && 
               !"1".equals(isAdmin) && !userid.equals(ownerId))
            {
                isAuthorized = false;
            }
        }
        else{
            isAuthorized = false;
        }
        return isAuthorized;
    }

    /**
     * True when at least one comment row has this commentid.
     */
    public boolean isExist(String commentId)
    {
        boolean isExist = false;
        Cursor commentCursor = context.getContentResolver().query(CommentEntity.CONTENT_URI,
                null, "commentid = ? ", new String[] { commentId  }, null);
        if(commentCursor.getCount() > 0)
        {
            isExist = true;
        }
        commentCursor.close();
        return isExist;
    }

}
