/*
 * Builds the contact filter screen's options and turns a saved selection into an SQL WHERE
 * fragment. Saved state is a JSON object that maps each filter group id (tag, time, owner, sync)
 * to a map whose keys are the chosen option ids. getSaveData parses that JSON, getFilter turns it
 * into top-level OptionFilter groups whose sub-options are checked to match, and getWhere turns
 * the same keys into conditions joined with and. Tag, owner, note type and group options come from
 * provider queries, while time and sync options are fixed; a missing or empty selection falls back
 * to checking the 'all' option.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.JsonTool;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactFilterViewModel extends BaseFilterViewModel {

	public ContactFilterViewModel(Context context) {
		super(context);	
	}

	/**
	 * Lists an 'all' entry followed by one option per contact tag, using the tag name as both id
	 * and label, then checks every option whose id is a key of selectValue. A null or empty
	 * selection is replaced by {all=all}, so 'all' is checked by default. If the query throws, the
	 * exception is printed and null is returned, because the list is created only after the query.
	 */
	private List<OptionFilter> getTagFilter(Map<String,String> selectValue) {
		List<OptionFilter> alTag=null;
		if (selectValue == null||(selectValue!=null && selectValue.size()==0)){
			selectValue =new HashMap<String,String> ();
			selectValue.put("all", "all");
		}
		Cursor cursor = null;
		try{
			cursor=context.getContentResolver().query(TagsEntity.CONTENT_URI, null,"objtype = ?", new String[] {"contact"}, null);
			alTag=new ArrayList<OptionFilter>();
			OptionFilter allTag = new OptionFilter();
			allTag.setId("all");
			allTag.setName(context.getString(R.string.activity_casefilter_filtertags_lable_all));
			alTag.add(allTag);
			if (cursor != null) {
				// On an empty cursor isAfterLast is true at once, so the loop never runs and the
				// list holds only 'all'.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TagsEntity entity=new TagsEntity(cursor);
					OptionFilter option=new OptionFilter();
					option.setId(entity.getTagname());
					option.setName(entity.getTagname());
					alTag.add(option);
					cursor.moveToNext();
				}
			}
			setChecked(alTag,selectValue);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return alTag;
	} 
	/**
	 * @param saveData 保存的筛选器json数据
	 * @return 防止数据为空，重新初始化
	 */
	private Map<String,Map<String,String>> getSaveData(String saveData){
		// The result is never null, so callers can call get on it directly. A missing group key
		// still yields null there, which each option builder treats as an 'all' selection.
		String json = saveData;
		Map<String,Map<String,String>> saveDataMap = new HashMap<String,Map<String,String>>();
		if (!TextUtils.isEmpty(json)) {
			// The raw Map class is passed, so the nested map types rest only on the declared
			// generics.
			saveDataMap = JsonTool.toObject(json, Map.class);
		}
		if (saveDataMap == null) {
			saveDataMap = new HashMap<String,Map<String,String>>();
		}
		return saveDataMap;
	}
	/* (non-Javadoc)
	 * @see com.ixtavio.android.viewmodel.BaseFilterViewModel#getFilter(java.lang.String)
	 */
	@Override
	public List<OptionFilter> getFilter(String saveData) {
		// The list holds four groups in the order tag, time, owner, sync, built by
		// getActionFilter.
		return getActionFilter(saveData);
	}
	/*
	 * 客户筛选方法
	 */
	private List<OptionFilter> getActionFilter(String saveData){
		Map<String,Map<String,String>> saveDataMap = getSaveData(saveData);
		List<OptionFilter> list = new ArrayList<OptionFilter>();	
		// Only the tag group starts checked and is set to multi-select. The other groups leave the
		// single flag as OptionFilter sets it by default.
		OptionFilter optionFilterType = new OptionFilter();
		optionFilterType.setId("tag");
		optionFilterType.setName("标签");
		optionFilterType.setChecked(true);
		optionFilterType .setSingle(false);
		// Each group reads its own key from the saved map; a missing key passes null, which the
		// builder replaces with {all=all}.
		optionFilterType.subList = getTagFilter(saveDataMap.get("tag"));
		list.add(optionFilterType);

		OptionFilter optionFilterTime = new OptionFilter();
		optionFilterTime.setId("time");
		optionFilterTime.setName("录入时间");
		optionFilterTime.setChecked(false);
		optionFilterTime.subList = getTimeFilter(saveDataMap.get("time"));
		list.add(optionFilterTime);

		OptionFilter optionFilterOwner = new OptionFilter();
		optionFilterOwner.setId("owner");
		optionFilterOwner.setName("负责人");
		optionFilterOwner.setChecked(false);
		optionFilterOwner.subList = getOwnerFilter(saveDataMap.get("owner"));
		list.add(optionFilterOwner);

		OptionFilter optionFilterSync = new OptionFilter();
		optionFilterSync.setId("sync");
		optionFilterSync.setName("同步状态");
		optionFilterSync.setChecked(false);
		optionFilterSync.subList = getSyncFilter(saveDataMap.get("sync"));
		list.add(optionFilterSync);
		return list;
	}

	/**
	 * Three fixed options: all, today and threeday. Their ids are the time keys getWhere matches
	 * when it builds the createdat range.
	 */
	public List<OptionFilter> getTimeFilter(Map<String,String> selectValue) {
		if (selectValue == null||(selectValue!=null && selectValue.size()==0)){
			selectValue =new HashMap<String,String> ();
			selectValue.put("all", "all");
		}
		List<OptionFilter> time =new ArrayList<OptionFilter>();
		OptionFilter allTime = new OptionFilter();
		allTime.setId("all");
		allTime.setName(context.getString(R.string.activity_casefilter_filtertime_lable_all));
		time.add(allTime);
		OptionFilter todayTime = new OptionFilter();
		todayTime.setId("today");
		todayTime.setName(context.getString(R.string.activity_contactfilter_filtertime_lable_today));
		time.add(todayTime);
		OptionFilter otherTime = new OptionFilter();
		otherTime.setId("threeday");
		otherTime.setName(context.getString(R.string.activity_contactfilter_filtertime_lable_threeday));
		time.add(otherTime);				
		setChecked(time,selectValue);	
		return time;
	}

	/**
	 * Only ever sets checked to true and never clears it. Matching is by key presence alone, and
	 * the map's values are ignored.
	 */
	private void setChecked(List<OptionFilter> optionList,Map<String,String> selectKeys){
		if(selectKeys!=null){
			for (OptionFilter option : optionList) {
				if (selectKeys.containsKey(option.getId())) {
					option.setChecked(true);
				}
			}
		}
	}

	/**
	 * Returns the key the map's iterator yields first, or an empty string for a null or empty map.
	 * Single-choice groups hold one key, so this is their chosen id. With several keys, the result
	 * depends on the map's iteration order.
	 */
	private String getFirstKey(Map<String,String> mapData){
		if(mapData!=null) {
			Iterator iter = mapData.entrySet().iterator();
			if (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				return (String)entry.getKey();
			}
		}
		return "";
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getWhere(String saveData) {
		// Conditions are added in the order owner, time, tags, sync. Each later one gets a leading
		// and only when swhere already holds text, so the result never starts with and. For an
		// empty or null saveData the result is an empty string.
		StringBuffer swhere =new StringBuffer();
		Map<String,Map<String,String>> saveDataMap = getSaveData(saveData);		
		String selectOwner="";
		String selectTime="";
		String selectSync="";
		ArrayList<String> selectType=new ArrayList<String>();

		if(saveDataMap!=null) {
			selectOwner=getFirstKey(saveDataMap.get("owner"));
			if(!StringUtil.isEmpty(selectOwner)) {
				swhere.append("ownerid='" + escapeSql(selectOwner) + "' ");
			}
			// Only 'today' and 'threeday' add a condition; any other time key adds nothing. For
			// 'today' the bounds are today's local 00:00 inclusive up to tomorrow's 00:00
			// exclusive, both produced by SQLite's datetime.
			selectTime=getFirstKey(saveDataMap.get("time"));
			if(!StringUtil.isEmpty(selectTime)) {
				if ("today".equals(selectTime)) {
					if(swhere.length()==0) {
						// The range is half-open on local day boundaries; "threeday" covers
						// today and the two days before, from day D-2 00:00 up to D+1 00:00.
						swhere.append("( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				} else if ("threeday".equals(selectTime)) {
					if(swhere.length()==0) {
						swhere.append("( createdat>=datetime('now','localtime','start of day','-2 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}else{
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-2 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				}
			}
			// Each chosen tag becomes its own exists subquery on tags_data, and these are joined
			// with and, so a contact must carry every chosen tag. For example, tags A and B give
			// (exists(... tagname = 'A') and exists(... tagname = 'B')). The subquery matches tag
			// rows on objid against the outer partyId column and on the object type 'contact'.
			selectType=getSelectKey(saveDataMap.get("tag"));
			StringBuffer sbf=new StringBuffer();
			String objType = "contact";
			if(selectType.size()>0){
				for (int i = 0; i < selectType.size(); i++) {
					if(sbf.length()==0) {
						sbf.append(" exists(select td.tagsdataid from tags_data td where td.objid=partyId and td.objtype='" + objType + "' and td.tagname = '" +escapeSql(selectType.get(i)) + "') ");
					}else{
						sbf.append(" and exists(select td.tagsdataid from tags_data td where td.objid=partyId and td.objtype='" + objType + "' and td.tagname = '" +escapeSql(selectType.get(i)) + "') ");
					}
				}
				if(swhere.length() == 0) {
					swhere.append(" (" + sbf.toString() + ") ");
				} else {
					swhere.append(" and  (" + sbf.toString() + ") ");
				}
			}
			// Sync keys are the option ids from getSyncFilter, so '1' or '0' is compared as a
			// quoted string against issync.
			selectSync= getFirstKey(saveDataMap.get("sync"));
			if(!StringUtil.isEmpty(selectSync)){
				if (swhere.length() == 0) {
					swhere.append("issync='"+escapeSql(selectSync)+"' ");
				} else {
					swhere.append(" and ( issync='"+escapeSql(selectSync)+"' )");
				}
			}
		}
		return  swhere.toString();
	}

	/**
	 * Three fixed options whose ids are all, 1 and 0; the chosen id is what getWhere writes into
	 * the issync condition.
	 */
	public List<OptionFilter> getSyncFilter(Map<String,String> selectValue){
		if (selectValue == null||(selectValue!=null && selectValue.size()==0)){
			selectValue =new HashMap<String,String> ();
			selectValue.put("all", "all");
		}
		List<OptionFilter> alSync=new ArrayList<OptionFilter>();
		OptionFilter allSync = new OptionFilter();
		allSync.setId("all");
		allSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_all));
		alSync.add(allSync);
		OptionFilter yesSync = new OptionFilter();
		yesSync.setId("1");
		yesSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_yes));
		alSync.add(yesSync);
		OptionFilter noSync = new OptionFilter();
		noSync.setId("0");
		noSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_no));
		alSync.add(noSync);
		setChecked(alSync,selectValue);
		return alSync;
	}

	/**
	 * Lists 'all' and then one option per category whose categorytype is noteType, with categoryid
	 * as the id and categoryname as the label. A null or empty selection becomes {all=all}. If the
	 * query throws, the exception is printed and null is returned.
	 */
	public List<OptionFilter> getNoteTypeFilter(Map<String,String> selectValue){
		List<OptionFilter> alType=null;
		if (selectValue == null||(selectValue!=null && selectValue.size()==0)){
			selectValue =new HashMap<String,String> ();
			selectValue.put("all", "all");
		}
		Cursor cursor = null;
		try{
			cursor=context.getContentResolver().query(CategoryEntity.CONTENT_URI, null,"categorytype = ?", new String[] {"noteType"}, null);
			alType = new ArrayList<OptionFilter>();
			// 所有类型
			OptionFilter allType = new OptionFilter();
			allType.setId("all");
			allType.setName(context.getString(R.string.activity_actionfilter_filternotetype_lable_all));
			alType.add(allType);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CategoryEntity entity=new CategoryEntity(cursor);
					OptionFilter option = new OptionFilter();
					option.setId(entity.getCategoryid());
					option.setName(entity.getCategoryname());
					if(selectValue!=null && selectValue.containsKey(option.getId())) {
						option.setChecked(true);
					}
					alType.add(option);
					cursor.moveToNext();
				}
			}
			setChecked(alType,selectValue);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return alType;
	}

	/**
	 * Lists 'all' and then one option per user row, with the user id as the option id. The row
	 * whose name equals the username stored in shared preferences gets the 'self' label; every
	 * other row shows its real name. Any exception is printed and whatever list has been built so
	 * far is returned, or null if the query failed.
	 */
	public List<OptionFilter> getOwnerFilter (Map<String,String> selectValue){
		List<OptionFilter> alUsers=null;
		if (selectValue == null||(selectValue!=null && selectValue.size()==0)){
			selectValue =new HashMap<String,String> ();
			selectValue.put("all", "all");
		}
		Cursor cursor =null;
		try{
			cursor=context.getContentResolver().query(UserEntity.CONTENT_URI, null,null,null, null);
			alUsers=new ArrayList<OptionFilter>();
			OptionFilter allUsers = new OptionFilter();
			allUsers.setId("all");
			allUsers.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_all));
			alUsers.add(allUsers);
			// Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences sharedPrefs =context.getSharedPreferences(Constants.PREF, 0);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			if(cursor!=null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserEntity usersEntity = new UserEntity(cursor);
					OptionFilter option = new OptionFilter();
					option.setId(usersEntity.getUserid());
					if (!userName.equals(usersEntity.getName())) {
						option.setName(usersEntity.getRealname());
					} else {
						option.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_self));
					}
					if (selectValue != null && selectValue.containsKey(option.getId())) {
						option.setChecked(true);
					}
					alUsers.add(option);
					cursor.moveToNext();
				}
			}
			setChecked(alUsers,selectValue);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return alUsers;
	}
	// get MyGroup
	private List<OptionFilter> getGroupFilter(Map<String,String> selectValue) {
		List<OptionFilter> alGroup=null;
		if (selectValue == null||(selectValue!=null && selectValue.size()==0)){
			selectValue =new HashMap<String,String> ();
			selectValue.put("all", "all");
		}
		Cursor cursor = null;
		Cursor users_Cursor =null;
		try{
			SharedPreferences sharedPrefs =context.getSharedPreferences(Constants.PREF, 0);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			String[] user_from = new String[] { "realname", "userid" };
			// The projection lists realname and then userid, so index 1 below is the user id.
			users_Cursor = context.getContentResolver().query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[] { userName }, null);
			users_Cursor.moveToFirst();
			String curUserId = users_Cursor.getString(1);
			alGroup=new ArrayList<OptionFilter>();
			OptionFilter allGroup = new OptionFilter();
			allGroup.setId("all");
			allGroup.setName(context.getString(R.string.activity_actionfilter_filtergroup_lable_all));
			alGroup.add(allGroup);
			cursor = context.getContentResolver().query(GroupEntity.CONTENT_URI, null," groupId in (select groupId from groups_users where userId=?)", new String[] { curUserId }, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GroupEntity entity =new GroupEntity(cursor);					
					OptionFilter option=new OptionFilter();
					option.setId(entity.getGroupid());
					option.setName(entity.getName());
					if(selectValue!=null && selectValue.containsKey(option.getId())) {
						option.setChecked(true);
					}
					alGroup.add(option);
					cursor.moveToNext();
				}
			}
			setChecked(alGroup,selectValue);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (users_Cursor != null) {
				users_Cursor.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return alGroup;
	}

}
