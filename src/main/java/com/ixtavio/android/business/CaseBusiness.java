/*
 * Deletes cases from the local content provider, together with their notes, tasks, tag links,
 * party links and user links, and checks case permissions. deleteCase decides from the case's
 * creation time against the stored case sync time whether the server must also delete the record,
 * and it cascades locally only once that step succeeds. deleteCaseDB4Sync runs the same local
 * cascade without any server call. deleteCaseDB removes the link rows before the case row itself.
 * updateCasesNameCascade copies a new case name onto the action, note and task rows that point at
 * the case.
 */
package com.ixtavio.android.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;

import java.util.Date;

public class CaseBusiness {
	
	private Context context;
	
    /**
     * Preferences opened in private mode (0) under Constants.PREF; they supply the case sync time
     * and the login ticket.
     */
    private SharedPreferences sharedPrefs;


	
	public CaseBusiness(Context context)
	{
		this.context = context;
        sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
	}

	/**
	 * Deletes a case, its notes, tasks and tag links. Returns success, or a failure with code "-1"
	 * when the case is missing, offline, or the server refuses. Notes, tasks and tags are removed
	 * only after the sync-time check, so a failed remote delete leaves them in place.
	 */
	public Result deleteCase(String rId)
	{
		Result result = null;
		Cursor caseCursor = context.getContentResolver().query(CaseEntity.CONTENT_URI,
				null, "casesid = ? ", new String[] { rId  }, null);
		if (caseCursor != null && caseCursor.moveToFirst()) {
			CaseEntity caseEntity = new CaseEntity(caseCursor);
			caseCursor.close();
			
			String createTime = caseEntity.getCreatedat();
			String pref_syncTime = sharedPrefs.getString(Constants.PREF_CASE_SYNCTIME, "2010-10-01 00:00:00");
			// Plain string comparison, which follows time order only when both values share the
			// zero-padded "yyyy-MM-dd HH:mm:ss" shape of the default. For example, "2012-05-03
			// 10:00:00" against the default "2010-10-01 00:00:00" gives a positive result, so the
			// case counts as created after the last sync.
			if (createTime.compareTo(pref_syncTime) > 0) 
			{
				// A case created after the last sync is assumed to be local only, so no server
				// call is made and the local cascade below runs directly.
				result = Result.success("删除成功");
			}
			else
			{
		        // Records older than the last sync exist on the server, so the local copy is
		        // removed only after the remote delete succeeds, and so are its notes,
		        // tasks and tags.
		        if (NetworkStateUtil.checkNetworkInfo2(context)) 
		        {
					// 查询登录ticketId
		 		    String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					// 调用接口删除数据
					DeleteSyncAPI service = new DeleteSyncAPI(context);
		 		    // The server's own result message is kept for the failure built below, but its
		 		    // code is replaced with "-1".
		 		    result = service.delete(ticketId, rId, "cases");
		 		    if (result.isSuccess())
		 		    {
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
			// Returning here leaves the case and every related row untouched whenever the server
			// refused or there was no network.
			if (!result.isSuccess())
			{
				return result;
			}
			
			// Each note that has this case as its subject is deleted through
			// NoteBusiness.deleteNote, one note at a time, before the case row is removed.
			Cursor noteCursor = context.getContentResolver().query(NoteEntity.CONTENT_URI,
					null, "subjectid = ? ", new String[] { rId  }, null);
			noteCursor.moveToFirst();
			while(noteCursor.isAfterLast() == false)
			{
				NoteEntity  note = new NoteEntity(noteCursor);
				NoteBusiness  nb = new NoteBusiness(this.context);
				nb.deleteNote(note.getNoteid());
				noteCursor.moveToNext();
			}
			noteCursor.close();
			
			Cursor taskCursor = context.getContentResolver().query(TaskEntity.CONTENT_URI,
					null, "subjectid = ? ", new String[] { rId  }, null);
			taskCursor.moveToFirst();
			while(taskCursor.isAfterLast() == false)
			{
				TaskEntity  task = new TaskEntity(taskCursor);
				TaskBusiness  tb = new TaskBusiness(this.context);
				tb.deleteTask(task.getTaskid());
				taskCursor.moveToNext();
			}
			taskCursor.close();
			
			
			// Tag links are cleared with the sync variant and the "cases" type, the same call that
			// deleteCaseDB4Sync makes.
			TagsDataBusiness  tagsDataBusiness = new TagsDataBusiness(context);
			tagsDataBusiness.deleteTagsData4Sync(rId, "cases");
			
			// 本地删除数据
			this.deleteCaseDB(rId);
		}
		else
		{
			// Reached when the query returns no row; the found-row branch above closes
			// caseCursor itself.
			caseCursor.close();
			result = Result.fail("删除错误", "-1");			
		}
		return result;
	}

	/**
	 * Local removal only: no sync-time check and no server call. The link rows go before the case
	 * row, and notes and tasks are left to the callers.
	 */
	public void deleteCaseDB(String caseId)
	{
		// 删除联系人关联信息
		Cursor partyCursor = context.getContentResolver().query(CasePartyEntity.CONTENT_URI,
				null, "casesid = ? ", new String[] { caseId  }, null);
		partyCursor.moveToFirst();
		while(partyCursor.isAfterLast() == false)
		{
			 // The delete matches every party row of the case, so the first pass removes them all
			 // and later passes delete nothing. With no rows the loop body never runs.
			 context.getContentResolver().delete(CasePartyEntity.CONTENT_URI, "casesid = ? ",
					new String[] { caseId });
			partyCursor.moveToNext();
		}
		partyCursor.close();
		
		// 删除案件与用户关系
		Cursor caseUserCursor = context.getContentResolver().query(CaseUserEntity.CONTENT_URI,
				null, "dataId = ? ", new String[] { caseId  }, null);
		caseUserCursor.moveToFirst();
		while(caseUserCursor.isAfterLast() == false)
		{
			 context.getContentResolver().delete(CaseUserEntity.CONTENT_URI, "dataId = ? ",
					new String[] { caseId });
			 caseUserCursor.moveToNext();
		}
		caseUserCursor.close();


		// 删除案件信息
		context.getContentResolver().delete(CaseEntity.CONTENT_URI, "casesid = ? ",
				new String[] { caseId });		
	}
	
	/**
	 * Local cascade used while syncing: notes and tasks go through their 4Sync deletes, then tag
	 * links, then deleteCaseDB. No sync-time check is made and no server call.
	 */
	public void deleteCaseDB4Sync(String caseId)
	{
		
		Cursor noteCursor = context.getContentResolver().query(NoteEntity.CONTENT_URI,
				null, "subjectid = ? ", new String[] { caseId  }, null);
		noteCursor.moveToFirst();
		while(noteCursor.isAfterLast() == false)
		{
			NoteEntity  note = new NoteEntity(noteCursor);
			NoteBusiness  nb = new NoteBusiness(this.context);
			nb.deleteNoteDB4Sync(note.getNoteid());
			noteCursor.moveToNext();
		}
		noteCursor.close();
		
		Cursor taskCursor = context.getContentResolver().query(TaskEntity.CONTENT_URI,
				null, "subjectid = ? ", new String[] { caseId  }, null);
		taskCursor.moveToFirst();
		while(taskCursor.isAfterLast() == false)
		{
			TaskEntity  task = new TaskEntity(taskCursor);
			TaskBusiness  tb = new TaskBusiness(this.context);
			tb.deleteTask4Sync(task.getTaskid());
			taskCursor.moveToNext();
		}
		taskCursor.close();
		
		
		TagsDataBusiness  tagsDataBusiness = new TagsDataBusiness(context);
		tagsDataBusiness.deleteTagsData4Sync(caseId, "cases");

		this.deleteCaseDB(caseId);

	}
	
	/**
	 * For each case-party link of the given party, deletes that single link by its own id and then
	 * stamps the owning case with the current time as updatedat.
	 */
	public void deleteCasePartyByPartyId(String partyId)
	{
		Cursor partyCursor = context.getContentResolver().query(CasePartyEntity.CONTENT_URI,
				null, "partyid = ? ", new String[] { partyId  }, null);
		partyCursor.moveToFirst();
		while(partyCursor.isAfterLast() == false)
		{
			CasePartyEntity casePartyEntity = new CasePartyEntity(partyCursor);
			
			
			context.getContentResolver().delete(CasePartyEntity.CONTENT_URI, "casespartyid = ? ",
					new String[] { casePartyEntity.getCasespartyid() });
			// 改变案件修改时间
			Cursor caseCursor = context.getContentResolver().query(CaseEntity.CONTENT_URI,
					null, "casesid = ? ", new String[] { casePartyEntity.getCasesid()  }, null);
			// The case row is expected to exist, because the moveToFirst result is not checked
			// before the entity is built.
			caseCursor.moveToFirst();
			
			CaseEntity casEntity = new CaseEntity(caseCursor);
			caseCursor.close();
			
			casEntity.setUpdatedat(DateTimeUtil.format(new Date()));
			// The whole case entity is written back, so only updatedat changes from the values
			// just read.
			context.getContentResolver().update(CaseEntity.CONTENT_URI, casEntity.toContentValues(),
					"casesid = ? ", new String[] { casePartyEntity.getCasesid() });

			partyCursor.moveToNext();
		}
		partyCursor.close();
	}

    /**
     * Deletion needs isDel equal to "Y" (any case) and then either isAdmin "0" or "1", or userid
     * equal to ownerId. For example, isDel "y", isAdmin "2", userid "u1", ownerId "u2" gives
     * false. userid must be non-null whenever isAdmin is neither "0" nor "1".
     */
    public boolean getCaseDeleteAuthority(String ownerId, String userid, String isDel, String isAdmin)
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
     * Same rule as for deletion without the isDel flag: isAdmin "0" or "1", or the user owns the
     * case. The initial true is always overwritten.
     */
    public boolean getCaseUpdateAuthority(String ownerId, String userId, String isAdmin)
    {
        boolean isAuthorized = true;
        if("0".equals(isAdmin) || "1".equals(isAdmin) || userId.equals(ownerId))
        {
            isAuthorized = true;
        }
        else
        {
            isAuthorized = false;
        }
        return isAuthorized;
    }

    /**
     * True when at least one case row has this casesid.
     */
    public boolean isExist(String caseId)
    {
        boolean isExist = false;
        Cursor caseCursor = context.getContentResolver().query(CaseEntity.CONTENT_URI,
                null, "casesid = ? ", new String[] { caseId  }, null);
        if(caseCursor.getCount() > 0)
        {
            isExist = true;
        }
        caseCursor.close();
        return isExist;
    }

    /**
     * Writes the new name as subjectname on every action, note and task whose subjectid is this
     * case. Each table gets its own timestamp, so the three updatedat values can differ by a
     * second.
     */
    public void updateCasesNameCascade(String casesName, String casesId)
    {
    	// 改变相关的活动信息
		ContentValues iv_activity = new ContentValues();
		iv_activity.put("updatedat", DateTimeUtil.format(new Date()));
		iv_activity.put("subjectname", casesName);

		 context.getContentResolver().update(ActionEntity.CONTENT_URI, iv_activity,
				"subjectid = ? ", new String[]{casesId});
		
		// 改变相关的笔记信息
		ContentValues iv_note = new ContentValues();
		iv_note.put("updatedat", DateTimeUtil.format(new Date()));
		iv_note.put("subjectname", casesName);
		
		 context.getContentResolver().update(NoteEntity.CONTENT_URI, iv_note,
				"subjectid = ? ", new String[]{casesId});

		// 改变相关的待办信息
		ContentValues iv_tasks = new ContentValues();
		iv_tasks.put("updatedat", DateTimeUtil.format(new Date()));
		iv_tasks.put("subjectname", casesName);
		
		 context.getContentResolver().update(TaskEntity.CONTENT_URI, iv_tasks,
				"subjectid = ? ", new String[]{casesId});

    }
}
