/*
 * Reads unsent drafts (rows with issync=0 and ismsg=1) from the local note, comment and
 * task_comment tables, and turns a chosen draft into a NoticeSendEntity ready to send. loadDraft
 * fills the shared items list that getItems returns, while getDraftCount applies the same three
 * filters but only counts rows. Each getNoticeSendEntityBy... method loads one row through the
 * matching get...EntityById method and attaches that row's recipients from msg_send as JSON. After
 * a send, sendSuccess records the result through the content resolver. The delete methods remove a
 * draft and post a RefreshDraftEntity event so that listeners reload.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import de.greenrobot.event.EventBus;
import com.ixtavio.android.business.CommentBusiness;
import com.ixtavio.android.business.NoteBusiness;
import com.ixtavio.android.business.TaskCommentBusiness;
import com.ixtavio.android.dao.DatabaseHelper;
import com.ixtavio.android.dto.NoticeSendUserDataDTO;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.DraftEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.RefreshDraftEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftViewModel {
	private Context context;
	private DatabaseHelper mOpenHelper;
	/**
	 * There is only ever this one list instance, and getItems returns it directly; loadDraft
	 * clears and refills it in place, so a caller holding the reference sees each reload.
	 */
	private List<DraftEntity> items = new ArrayList<DraftEntity>();
	private SharedPreferences sharedPrefs;
	
	public List<DraftEntity> getItems() {
		return items;
	}

	/**
	 * Each instance creates its own DatabaseHelper on the given context, and every query below
	 * goes through it.
	 */
	public DraftViewModel(Context ctx) {
		this.context = ctx;
		mOpenHelper = new DatabaseHelper(ctx);
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, ctx.MODE_PRIVATE);
	}
	//读取草稿
    public void loadDraft(){
        
        // The list is built in three passes (notes, then comments, then task comments), so items
        // ends up in that order. Each pass has its own try block, so a failing query is logged and
        // the remaining tables are still read. Clearing first keeps a reload from appending copies
        // of drafts already listed.
        items.clear();

        sharedPrefs.getString(Constants.PREF_USERNAME, "");
        Cursor cursor = null;
        
        //读取note草稿
        String sql = "select noteid,body,createdat" +
                " from note where issync=0 and ismsg=1" ;
        // Columns are selected in the order id, body, createdat because getDataFromCursor reads
        // them by position 0, 1 and 2.
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()){
                
                // The type tag records which table the row came from, so a caller can pick the
                // matching get...ById, getNoticeSendEntityBy... or del... method.
                DraftEntity entity = getDataFromCursor(cursor, DraftEntity.NOTE);
                items.add(entity);
            }
           
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        
        //读取评论草稿
        sql = "select commentid,body,createdat" +
                " from comment where issync=0 and ismsg=1" ;
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()){
                
                DraftEntity entity = getDataFromCursor(cursor, DraftEntity.COMMENT);
                items.add(entity);
            }
           
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        
        //读取任务评论草稿
        sql = "select taskcommentid,body,createdat" +
                " from task_comment where issync=0 and ismsg=1" ;
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()){
                
                DraftEntity entity = getDataFromCursor(cursor, DraftEntity.TASKSCOMMENT);
                items.add(entity);
            }
           
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        
    }
  //读取草稿总数
    public long getDraftCount(){
        
        // Counts the rows that the three loadDraft queries would return, using cursor.getCount
        // instead of reading each row. For example, 2 unsent notes, 1 comment and 0 task comments
        // give 3. A query that throws adds nothing, and the other tables are still counted.
        long items = 0;
        Cursor cursor = null;
        
        //读取note草稿
        String sql = "select noteid from note where issync=0 and ismsg=1" ;
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
            // The first query assigns the count and later queries add to it with +=, so the total
            // starts from this table's count.
            items  = cursor.getCount();
            
           
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        
        //读取评论草稿
        sql = "select commentid from comment where issync=0 and ismsg=1" ;
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
            items  += cursor.getCount();

        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        //读取任务评论草稿
        sql = "select taskcommentid from task_comment where issync=0 and ismsg=1" ;
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);

            items += cursor.getCount();

        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return items;
    }
    //组织草稿箱雷列表DraftEntity 实体
	private DraftEntity getDataFromCursor(Cursor cursor, String type){
		// Maps one row by position: column 0 to id, column 1 to content, column 2 to time. Any
		// query that feeds this method must select its columns in that order.
		DraftEntity entity = new DraftEntity();
		entity.id      = cursor.getString(0);
		entity.content = cursor.getString(1);
		entity.time    = cursor.getString(2);
		entity.type    = type;
		return entity;
	}
	/**
	 * Returns the first note row whose noteid matches, or null when no row matches or the query
	 * throws. The cursor is closed in every case.
	 */
	public NoteEntity getNoteEntityById(String noteId){
		NoteEntity result = null;
		Cursor cursor = null;
		String sql = "select * from note where noteid=?";
		try {
			cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{noteId});
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				result = new NoteEntity(cursor);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	/**
	 * Same lookup as for notes, by commentid; the result is null when nothing matches or the query
	 * fails.
	 */
	public CommentEntity getCommentEntityById(String commentId){
		CommentEntity result = null;
		Cursor cursor = null;
		String sql = "select * from comment where commentid=?";
		try {
			cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{commentId});
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				result = new CommentEntity(cursor);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	/**
	 * Same lookup, by taskcommentid in task_comment.
	 */
	public TaskCommentEntity getTasksCommentEntityById(String taskscommentId){
	        TaskCommentEntity result = null;
	        Cursor cursor = null;
	        String sql = "select * from task_comment where taskcommentid=?";
	        try {
	            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{taskscommentId});
	            if (cursor.getCount() > 0){
	                cursor.moveToFirst();
	                result = new TaskCommentEntity(cursor);
	            }
	        } catch (Exception ex){
	            ex.printStackTrace();
	        } finally {
	            if (cursor != null){
	                cursor.close();
	                cursor = null;
	            }
	        }
	        return result;
	}
	/**
	 * Always returns a non-null NoticeSendEntity. When no note matches, the entity comes back with
	 * no fields set. Otherwise the note's fields are copied, noticeType is set to "NOTE" (the
	 * value sendSuccess branches on), and the recipients for this id are stored as a JSON string.
	 */
	public NoticeSendEntity getNoticeSendEntityByNoteId(String noteId){
		NoticeSendEntity result = new NoticeSendEntity();
		ArrayList<NoticeSendUserDataDTO> notices = new ArrayList<NoticeSendUserDataDTO>();
		
		NoteEntity noteEntity = getNoteEntityById(noteId);
		if (noteEntity != null){
			result.setAttachment(noteEntity.getAttachment());
			result.setBody(noteEntity.getBody());
			result.setCommentcount(noteEntity.getCommentcount());
			result.setCreatedat(noteEntity.getCreatedat());
			result.setDueat(noteEntity.getDueat());
			result.setIsLocation(noteEntity.getIsLocation());
			result.setLatitude(noteEntity.getLatitude());
			result.setLongitude(noteEntity.getLongitude());
			result.setNoteTypeId(noteEntity.getNoteTypeId());
			result.setNoteTypeName(noteEntity.getNoteTypeName());
			result.setNoticeId(noteEntity.getNoteid());
			result.setNoticeType("NOTE");
			result.setOwnerid(noteEntity.getOwnerid());
			result.setOwnerName(noteEntity.getOwnerName());
			result.setPlaceMark(noteEntity.getPlaceMark());
			result.setSubjectface(noteEntity.getSubjectface());
			result.setSubjectid(noteEntity.getSubjectid());
			result.setSubjectname(noteEntity.getSubjectname());
			result.setSubjecttype(noteEntity.getSubjecttype());
			result.setVisibleto(noteEntity.getVisibleto());
			
	        String noticeUser = JsonUtil.toJson(getNoticeSendUserDataDTOById(noteId));
			result.setNoticeUser(noticeUser);
		}
		return result;
	}
	/**
	 * Counterpart for comments, typed "COMMENT". It also copies parentid, which sendSuccess uses
	 * to find the note whose comment count it raises.
	 */
	public NoticeSendEntity getNoticeSendEntityByCommentId(String commentId){
		NoticeSendEntity result = new NoticeSendEntity();
		ArrayList<NoticeSendUserDataDTO> notices = new ArrayList<NoticeSendUserDataDTO>();
		
		CommentEntity commentEntity = getCommentEntityById(commentId);
		if (commentEntity != null){
			result.setAttachment(commentEntity.getAttachment());
			result.setBody(commentEntity.getBody());
			result.setCreatedat(commentEntity.getCreatedat());
			result.setIsLocation(commentEntity.getIsLocation());
			result.setLatitude(commentEntity.getLatitude());
			result.setLongitude(commentEntity.getLongitude());
			result.setNoticeId(commentEntity.getCommentid());
			result.setNoticeType("COMMENT");
			result.setOwnerid(commentEntity.getOwnerid());
			result.setOwnerName(commentEntity.getOwnerName());
			result.setParentid(commentEntity.getParentid());
			result.setPlaceMark(commentEntity.getPlaceMark());
	        String noticeUser = JsonUtil.toJson(getNoticeSendUserDataDTOById(commentId));
			result.setNoticeUser(noticeUser);
		}
		return result;
	}
	/**
	 * Counterpart for task comments, typed "TASKSCOMMENT". Here parentid names the task that
	 * sendSuccess updates.
	 */
	public NoticeSendEntity getNoticeSendEntityByTasksCommentId(String taskscommentId){
	        NoticeSendEntity result = new NoticeSendEntity();
	        ArrayList<NoticeSendUserDataDTO> notices = new ArrayList<NoticeSendUserDataDTO>();
	        
	        TaskCommentEntity commentEntity = getTasksCommentEntityById(taskscommentId);
	        if (commentEntity != null){
	            result.setAttachment(commentEntity.getAttachment());
	            result.setBody(commentEntity.getBody());
	            result.setCreatedat(commentEntity.getCreatedat());
	            result.setIsLocation(commentEntity.getIsLocation());
	            result.setLatitude(commentEntity.getLatitude());
	            result.setLongitude(commentEntity.getLongitude());
	            result.setNoticeId(commentEntity.getTaskcommentid());
	            result.setNoticeType("TASKSCOMMENT");
	            result.setOwnerid(commentEntity.getOwnerid());
	            result.setOwnerName(commentEntity.getOwnerName());
	            result.setParentid(commentEntity.getParentid());
	            result.setPlaceMark(commentEntity.getPlaceMark());
	            String noticeUser = JsonUtil.toJson(getNoticeSendUserDataDTOById(taskscommentId));
	            result.setNoticeUser(noticeUser);
	        }
	        return result;
	}
	/**
	 * Builds one NoticeSendUserDataDTO per msg_send row whose sendSourceId equals the given id;
	 * that id may belong to a note, a comment or a task comment. Returns an empty list when no
	 * rows match or the query throws.
	 */
	public ArrayList<NoticeSendUserDataDTO> getNoticeSendUserDataDTOById(String noteId){
		ArrayList<NoticeSendUserDataDTO> noticeSendUserDataDTOList = new ArrayList<NoticeSendUserDataDTO>();
		Cursor cursor = null;
		String sql = "select * from msg_send where sendSourceId =?";
		try {
			MsgSendEntity msgSendEntity = null;
			NoticeSendUserDataDTO noticeSendUserDataDTO = null;;
			cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{noteId});
			// On an empty cursor, moveToFirst leaves the position after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				msgSendEntity = new MsgSendEntity(cursor);
				noticeSendUserDataDTO = new NoticeSendUserDataDTO();
				noticeSendUserDataDTO.setMsgSendId(msgSendEntity.getMsgSendId());
	    		noticeSendUserDataDTO.setReceiverId(msgSendEntity.getReceiverId());
	    		noticeSendUserDataDTO.setReceiverName(msgSendEntity.getReceiverName());
	    		noticeSendUserDataDTO.setReceiverType(msgSendEntity.getReceiverType());
	    		noticeSendUserDataDTOList.add(noticeSendUserDataDTO);
	    		cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
			    cursor.close();
			    cursor = null;
			}
		}
		return noticeSendUserDataDTOList;
	}
    /**
    *
    * 根据草稿id删除NOTE草稿
    * @param id              note id
    */
    public boolean delNoteById(String id){
    	// Removes the note's attachments first and then the note, both through NoteBusiness. The
    	// refresh event is posted, and true returned, only if neither call throws.
    	NoteBusiness nb = new NoteBusiness(context);
    	boolean reslut = false;
    	try {
    		nb.deleteNoteAttachmentDB4Sync(id);
			nb.deleteDB(id);
			//刷新草稿箱
			EventBus.getDefault().post(new RefreshDraftEntity());
			reslut = true;
		} catch (Exception e) {
			reslut = false;
		}
        return reslut;
    }
    
    /**
    *
    * 
    * 根据草稿id删除评论草稿
    * @param id   评论id
    */
    public boolean delCommentById(String id){
    	CommentBusiness cb = new CommentBusiness(context);
    	boolean reslut = false;
    	// This call is outside the try block, so an exception it throws reaches the caller instead
    	// of yielding false.
    	cb.deleteCommentAttachment4Sync(id);
    	// Deletes the comment row and then its msg_send recipient rows, which are keyed by the
    	// same id. The refresh event is posted only after both statements succeed.
    	String sql = "delete from comment where commentid=?";
    	try {
			mOpenHelper.getReadableDatabase().execSQL(sql, new Object[]{id});
			sql = "delete from msg_send where sendSourceId=?";
			mOpenHelper.getReadableDatabase().execSQL(sql, new Object[]{id});
			//刷新草稿箱
			EventBus.getDefault().post(new RefreshDraftEntity());
			reslut = true;
		} catch (Exception e) {
			reslut = false;
		}
    	return reslut;
    }
    
    /**
    *
    * 
    * 根据草稿id删除任务评论草稿
    * @param id   评论id
    */
    public boolean delTasksCommentById(String id){
        TaskCommentBusiness cb = new TaskCommentBusiness(context);
        boolean reslut = false;
        // As with comments, this runs before the try, and the two deletes that follow remove the
        // task comment and then its recipients.
        cb.deleteTaskCommentDB4Sync(id);
        String sql = "delete from task_comment where taskcommentid=?";
        try {
            mOpenHelper.getReadableDatabase().execSQL(sql, new Object[]{id});
            sql = "delete from msg_send where sendSourceId=?";
            mOpenHelper.getReadableDatabase().execSQL(sql, new Object[]{id});
            //刷新草稿箱
            EventBus.getDefault().post(new RefreshDraftEntity());
            reslut = true;
        } catch (Exception e) {
            reslut = false;
        }
        return reslut;
    }
    public void sendSuccess(NoticeSendEntity entity){
		// Records a successful send according to the notice type. NOTE inserts a new "note"
		// activity row. COMMENT and TASKSCOMMENT instead raise the parent's comment count. Any
		// other type writes nothing.
		if (entity.getNoticeType().equals("NOTE")){
			ActionEntity action = new ActionEntity();
			action.setActivitytype("note");
			action.setActivitycontent(entity.getBody());
			action.setSubjectid(entity.getSubjectid());
			action.setSubjecttype(entity.getSubjecttype());
			action.setSubjectname(entity.getSubjectname());
			action.setSubjectface(entity.getSubjectface());
			action.setParentid(entity.getNoticeId());
			// Each inserted activity row gets a fresh UUID as its latest activity id.
			action.setLatestactivityid(UUIDUtil.getUUID());
			// The activity date of a note activity comes from the note's dueat, not from the
			// current time.
			action.setActivitydate(entity.getDueat());
			action.setLongitude(entity.getLongitude());
			action.setLatitude(entity.getLatitude());
			action.setPlaceMark(entity.getPlaceMark());
			action.setIsLocation(entity.getIsLocation());
			action.setOwnerid(entity.getOwnerid());
			action.setOwnername(entity.getOwnerName());
			action.setCreatedat(DateTimeUtil.format(new Date()));
			action.setAttachment(entity.getAttachment());
			// issync "0" marks the row as not yet synced; every row this method writes or updates
			// is marked the same way.
			action.setIssync("0");
			context.getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
		}else if (entity.getNoticeType().equals("COMMENT")){
			ContentResolver cr = context.getContentResolver();
			Cursor noteCur = cr.query(
					NoteEntity.CONTENT_URI, 
					null, 
					"noteid = ? ", 
					new String[]{entity.getParentid()},
					null);

			NoteEntity note = null;
			// If the parent note no longer exists, the method returns before writing anything, so
			// no activity row is added for the comment.
			if (!noteCur.moveToFirst()) {
				noteCur.close();
				return;
			}
			note = new NoteEntity(noteCur);
			// The count is incremented on the in-memory copy; for example, a note with
			// commentcount 4 is written back later with 5.
			note.setCommentcount(note.getCommentcount() + 1);
			note.setUpdatedat(DateTimeUtil.format(new Date()));
			note.setIssync("0");
			noteCur.close();
			noteCur = null;

			Cursor actionCur = cr.query(
					ActionEntity.CONTENT_URI, 
					null, 
					"parentid = ? and activitytype = ? ", 
					new String[]{entity.getParentid(), "note"},
					null);
			ActionEntity actionUp = null;
			// The parent's "note" activity may be missing. In that case only the note update and
			// the new comment activity are written.
			if (actionCur.moveToFirst()) {
				actionUp = new ActionEntity(actionCur);
			}
			actionCur.close();
			actionCur = null;
			if (actionUp != null) {
				actionUp.setCommentcount(actionUp.getCommentcount() + 1);
				actionUp.setUpdatedat(DateTimeUtil.format(new Date()));
				actionUp.setIssync("0");
			}
			// The comment activity takes its subject fields from the parent note rather than from
			// the sent entity, and it is dated now.
			ActionEntity action = new ActionEntity();
			action.setLatestactivityid(UUIDUtil.getUUID());
			action.setActivitytype("comment");
			action.setCommentid(entity.getNoticeId());
			action.setActivitycontent(entity.getBody());
			action.setSubjectid(note.getSubjectid());
			action.setSubjectname(note.getSubjectname());
			action.setSubjecttype(note.getSubjecttype());
			action.setSubjectface(note.getSubjectface());
			action.setActivitydate(DateTimeUtil.format(new Date()));
			action.setLongitude(entity.getLongitude());
			action.setLatitude(entity.getLatitude());
			action.setPlaceMark(entity.getPlaceMark());
			action.setIsLocation(entity.getIsLocation());
			action.setParentid(entity.getParentid());
			action.setAttachment(entity.getAttachment());
			action.setOwnerid(entity.getOwnerid());
			action.setOwnername(entity.getOwnerName());
			action.setCreatedat(DateTimeUtil.format(new Date()));
			action.setIssync("0");
			// Writes happen in this order: the updated note, then the updated note activity if one
			// was found, then the insert of the new comment activity.
			cr.update(
					NoteEntity.CONTENT_URI, 
					note.toContentValues(), 
					"noteid = ? ", 
					new String[] { entity.getParentid()});
			
			if (actionUp != null) {
				cr.update(
						ActionEntity.CONTENT_URI, 
						actionUp.toContentValues(), 
						"parentid = ? and activitytype = ? ",
						new String[]{entity.getParentid(), "note"});
			}
			
			cr.insert(ActionEntity.CONTENT_URI, action.toContentValues());
		}else if (entity.getNoticeType().equals("TASKSCOMMENT")){
		    ContentResolver cr = context.getContentResolver();
			// Task comments only bump the task's comment count; no activity row is inserted.
			Cursor taskCur = cr.query(
					TaskEntity.CONTENT_URI, 
					null, 
					"taskid = ? ", 
					new String[]{entity.getParentid()},
					null);

			TaskEntity task = null;
			// A missing task ends the method with nothing written.
			if (!taskCur.moveToFirst()) {
				taskCur.close();
				return;
			}
			task = new TaskEntity(taskCur);
			taskCur.close();
			taskCur = null;
			// For example, a task with commentcount 2 is updated to 3, matched by taskid.
			task.setCommentcount(task.getCommentcount() + 1);
			task.setUpdatedat(DateTimeUtil.format(new Date()));
			task.setIssync("0");
			cr.update(
					TaskEntity.CONTENT_URI, 
					task.toContentValues(), 
					"taskid = ? ", 
					new String[] { entity.getParentid()});
		}
    }
}
