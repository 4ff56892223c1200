/*
 * Deletes categories and checks category permissions against the local content provider.
 * deleteCategory compares the category's creation time with the stored category sync time to
 * decide whether a server delete must succeed first. Both paths end in deleteCategoryDB, which
 * first detaches tasks, deals or cases of the matching category type and then removes the category
 * row. Failures return code "-1" and leave the local data unchanged.
 */
package com.ixtavio.android.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;

import java.util.Date;

public class CategoryBusiness {
	
	private Context context;

    private SharedPreferences sharedPrefs;

	public CategoryBusiness(Context context)
	{
		this.context = context;
        sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);

	}

	/**
	 * Unlike deleteCase, the local delete runs inside each successful branch, so a server refusal,
	 * no network or a missing row removes nothing locally.
	 */
	public Result deleteCategory(String rId)
	{
		Result result = null;
		Cursor categoryCursor = context.getContentResolver().query(
				CategoryEntity.CONTENT_URI, null, "categoryid = ? ",
				new String[] { rId }, null);
		if (categoryCursor != null && categoryCursor.moveToFirst()) {
			CategoryEntity  categoryEntity = new CategoryEntity(categoryCursor);
			categoryCursor.close();
			
			String createTime = categoryEntity.getCreatedat();
			String pref_syncTime = sharedPrefs.getString(Constants.PREF_CATEGORY_SYNCTIME, "2010-10-01 00:00:00");
			// Lexicographic comparison against the stored category sync time. A category created
			// later than that time, for example "2012-01-01 00:00:00" against the default
			// "2010-10-01 00:00:00", is deleted locally with no server call.
			if (createTime.compareTo(pref_syncTime) > 0) 
			{
				// 本地删除数据
				this.deleteCategoryDB(categoryEntity);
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
		 		    // The server is called with the "category" type and the login ticket read from
		 		    // preferences.
		 		    result = service.delete(ticketId, rId, "category");
		 		    if (result.isSuccess())
		 		    {
		 		    	// 远程删除数据成功，本地删除数据		    	
		 		    	deleteCategoryDB(categoryEntity);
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
			categoryCursor.close();
			result = Result.fail("删除错误", "-1");			
		}
		return result;
	}

	/**
	 * Rows that still point at the category are switched to the placeholder id "00" and its label
	 * before the category row is removed. A category whose type matches none of the three branches
	 * only has its own row deleted.
	 */
	public void deleteCategoryDB(CategoryEntity categoryEntity)
	{
		String categoryId = categoryEntity.getCategoryid();
        // Type strings are compared case-sensitively, so only exact "taskType", "dealType" or
        // "casesType" values reach a branch.
        if("taskType".equals(categoryEntity.getCategorytype()))
        {
    		// 修改对应的待办信息
    		ContentValues tasksContentValues = new ContentValues();
    		tasksContentValues.put("updatedat", DateTimeUtil.format(new Date()));
    		tasksContentValues.put("tasktypeid", "00");
    		tasksContentValues.put("tasktype", "无");
    		 context.getContentResolver().update(TaskEntity.CONTENT_URI, tasksContentValues,
    				"tasktypeid = ? ", new String[] { categoryId });        	
        }
        else if("dealType".equals(categoryEntity.getCategorytype()))
        {
    		// 修改对应的交易信息
    		ContentValues dealContentValues = new ContentValues();
    		dealContentValues.put("updatedat", DateTimeUtil.format(new Date()));
    		dealContentValues.put("dealtypeid", "00");
    		dealContentValues.put("dealtype", "无");
   		    context.getContentResolver().update(DealEntity.CONTENT_URI, dealContentValues,
    				"dealtypeid = ? ", new String[] { categoryId });        	
        }
        else if("casesType".equals(categoryEntity.getCategorytype()))
        {
    		// 修改对应的案件信息
    		ContentValues dealContentValues = new ContentValues();
    		dealContentValues.put("updatedat", DateTimeUtil.format(new Date()));
    		dealContentValues.put("casestypeid", "00");
    		dealContentValues.put("casestype", "无");
   		    context.getContentResolver().update(CaseEntity.CONTENT_URI, dealContentValues,
    				"casestypeid = ? ", new String[] { categoryId });        	
        }

		// 删除分类信息
		 context.getContentResolver().delete(CategoryEntity.CONTENT_URI, "categoryid = ? ",
				new String[] { categoryId });
				
	}
	
    /**
     * Same rule as the case check: isDel "Y" (any case), then an isAdmin of "0" or "1", or
     * ownership. For example, isDel "N" gives false whoever the user is.
     */
    public boolean getCategoryDeleteAuthority(String ownerId, String userid, String isDel, String isAdmin)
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
     * True for isAdmin "0" or "1", or when userId equals ownerId. userId must be non-null when
     * isAdmin is neither value.
     */
    public boolean getCategoryUpdateAuthority(String ownerId, String userId, String isAdmin)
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
     * True when any category row has this categoryid.
     */
    public boolean isExist(String categoryId)
    {
        boolean isExist = false;
        Cursor categoryCursor = context.getContentResolver().query(CategoryEntity.CONTENT_URI,
                null, "categoryid = ? ", new String[] { categoryId  }, null);
        if(categoryCursor.getCount() > 0)
        {
            isExist = true;
        }
        categoryCursor.close();
        return isExist;
    }
}
