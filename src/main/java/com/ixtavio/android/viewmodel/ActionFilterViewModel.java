/*
 * Builds the option lists for an activity filter screen and turns a saved selection into an SQL
 * WHERE clause. The saved state is a JSON string that decodes into a map. Its outer keys are the
 * categories type, time, noteType, owner, group and sync, and each inner map's keys are the ids of
 * the selected options. getFilter rebuilds the six top-level categories from that map and marks
 * the saved sub-options as checked; getWhere reads the same keys to write its conditions.
 * Sub-options are either fixed ids or rows from the category, user and group content providers,
 * and the ids they produce must match the strings getWhere tests.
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
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.JsonTool;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionFilterViewModel extends BaseFilterViewModel {

	public ActionFilterViewModel(Context context) {
		super(context);
	}
	// 活动分类
	private List<OptionFilter> getTypeFilter(Map<String, String> type) {
		// A null or empty saved selection becomes {"all":"all"}, so the "all" row is checked by
		// default. The ids below are the values getWhere tests: the four note ids get their own
		// branches, while "deal" falls through to the generic activitytype branch.
		if (type == null || (type != null && type.size() == 0)) {
			type = new HashMap<String, String>();
			type.put("all", "all");
		}
		List<OptionFilter> alType = new ArrayList<OptionFilter>();
		// 不限
		OptionFilter allType = new OptionFilter();
		allType.setId("all");
		allType.setName(context.getString(R.string.activity_actionfilter_filtertype_lable_all));
		alType.add(allType);
		
		//客户笔记
		OptionFilter noteTypeFilter = new OptionFilter();
		noteTypeFilter.setId("contact_note");
		noteTypeFilter.setName(context.getString(R.string.activity_actionfilter_filtertype_lable_contactnote));
		alType.add(noteTypeFilter);
		
		//公司笔记
		noteTypeFilter = new OptionFilter();
		noteTypeFilter.setId("company_note");
		noteTypeFilter.setName(context.getString(R.string.activity_actionfilter_filtertype_lable_companynote));
		alType.add(noteTypeFilter);
		
		//交易笔记
		noteTypeFilter = new OptionFilter();
		noteTypeFilter.setId("deal_note");
		noteTypeFilter.setName(context.getString(R.string.activity_actionfilter_filtertype_lable_dealnote));
		alType.add(noteTypeFilter);
		
		//服务笔记
		noteTypeFilter = new OptionFilter();
		noteTypeFilter.setId("cases_note");
		noteTypeFilter.setName(context.getString(R.string.activity_actionfilter_filtertype_lable_casesnote));
		alType.add(noteTypeFilter);
		
		//交易
		OptionFilter dealType = new OptionFilter();
		dealType.setId("deal");
		dealType.setName(context.getString(R.string.activity_actionfilter_filtertype_lable_deal));
		alType.add(dealType);
		
		// This checks each option whose id is a key of the saved map. For example, a saved
		// {"deal_note":...} checks only the deal-note row.
		setChecked(alType, type);
		
		return alType;
	}

	// 取保存的数据
	private Map<String, Map<String, String>> getSaveData(String savedData) {
		// A null or empty string gives an empty map, and so does a null parse result, so callers
		// can call data.get without a null check. A string such as {"owner":{"u1":"x"}} becomes a
		// map of maps. The Map.class result is unchecked, so the inner values are assumed to be
		// string maps.
		String json = savedData;
		Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
		if (!TextUtils.isEmpty(json)) {
			data = JsonTool.toObject(json, Map.class);
		}
		if (data == null) {
			data = new HashMap<String, Map<String, String>>();
		}
		return data;
	}

	@Override
	public List<OptionFilter> getFilter(String savedData) {
		return getActionFilter(savedData);
	}

	/**
	 * 活动过滤项，按照数据分类
	 * 
	 * @param savedData
	 *            已经保存的过滤项
	 */
	private List<OptionFilter> getActionFilter(String savedData) {

		Map<String, Map<String, String>> data = getSaveData(savedData);

		List<OptionFilter> filters = new ArrayList<OptionFilter>();

		// 1)活动分类
		OptionFilter type = new OptionFilter();
		type.setId("type");
		type.setName("分类");
		// Only the type category starts checked; the other five start unchecked.
		type.setChecked(true);
		// Each category reads its own key from the saved map. A missing key passes null, and the
		// builder then falls back to "all".
		type.subList = getTypeFilter(data.get("type"));
		filters.add(type);

		// 2)时间
		OptionFilter time = new OptionFilter();
		time.setId("time");
		time.setName("时间");
		time.setChecked(false);
		time.subList = getTimeFilter(data.get("time"));
		filters.add(time);

		// 3)笔记分类
		OptionFilter noteType = new OptionFilter();
		noteType.setId("noteType");
		noteType.setName("记录分类");
		noteType.setChecked(false);
		// The note-type selection is rebuilt from the saved noteType, the same value getWhere reads.
		noteType.subList = getNoteTypeFilter(data.get("noteType"));
		filters.add(noteType);

		// 4)负责人
		OptionFilter owner = new OptionFilter();
		owner.setId("owner");
		owner.setName("负责人");
		owner.setChecked(false);
		owner.subList = getOwnerFilter(data.get("owner"));
		filters.add(owner);

		// 5)组
		OptionFilter group = new OptionFilter();
		group.setId("group");
		group.setName("组");
		group.setChecked(false);
		group.subList = getGroupFilter(data.get("group"));
		filters.add(group);

		// 6)同步分类
		OptionFilter sync = new OptionFilter();
		sync.setId("sync");
		sync.setName("同步状态");
		sync.setChecked(false);
		sync.subList = getSyncFilter(data.get("sync"));
		filters.add(sync);

		return filters;

	}

	/**
	 * 获取时间分类列表
	 * 
	 * @param time
	 *            已经保存的列表值，为null时不读取已经保存的数据
	 * @return 分类列表
	 */
	public List<OptionFilter> getTimeFilter(Map<String, String> time) {
		// This uses the same "all" default as the type list. getWhere compares these ids
		// literally, so renaming one here means that time choice adds no condition.
		if (time == null || (time != null && time.size() == 0)) {
			time = new HashMap<String, String>();
			time.put("all", "all");
		}
		List<OptionFilter> alTime = new ArrayList<OptionFilter>();
		// 不限
		OptionFilter allTime = new OptionFilter();
		allTime.setId("all");
		allTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_all));
		alTime.add(allTime);
		// 今天
		OptionFilter todayTime = new OptionFilter();
		todayTime.setId("today");
		todayTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_today));
		alTime.add(todayTime);
		// 昨天
		OptionFilter yesterdayTime = new OptionFilter();
		yesterdayTime.setId("yesterday");
		yesterdayTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_yesterday));
		alTime.add(yesterdayTime);
		// 本周
		OptionFilter weekTime = new OptionFilter();
		weekTime.setId("week");
		weekTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_week));
		alTime.add(weekTime);
		// 本月
		OptionFilter monthTime = new OptionFilter();
		monthTime.setId("month");
		monthTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_month));
		alTime.add(monthTime);
		// 本季度
		OptionFilter quarterlyTime = new OptionFilter();
		quarterlyTime.setId("quarterly");
		quarterlyTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_quarterly));
		alTime.add(quarterlyTime);
		// 今年
		OptionFilter yearTime = new OptionFilter();
		yearTime.setId("year");
		yearTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_year));
		alTime.add(yearTime);

		setChecked(alTime, time);

		return alTime;
	}

	/**
	 * 设置选中
	 * 
	 * @param list
	 * @param selectValue
	 */
	private void setChecked(List<OptionFilter> list,
			Map<String, String> selectValue) {
		// Flags are only ever set to true, never cleared, and a null map leaves the list
		// untouched.
		if (selectValue != null) {
			for (OptionFilter optionFilter : list) {
				if (selectValue.containsKey(optionFilter.getId())) {
					optionFilter.setChecked(true);
				}
			}
		}
	}

	/**
	 * Returns the key of the first entry in the map's iteration order, or "" for a null or empty
	 * map. For the single-key map that a single-choice category saves, this is simply that key.
	 * With several keys, which one comes first depends on the map implementation.
	 */
	private String getFirstKey(Map<String, String> data) {
		if (data != null) {
			Iterator<Map.Entry<String, String>> iterator = data.entrySet()
					.iterator();
			if (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				return entry.getKey();
			}
		}
		return "";
	}

	// 转义单引号，用于拼接SQL字符串常量
	private String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal; for example,
		// O'Brien becomes O''Brien. A null value is returned as null.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	@Override
	public String getWhere(String savedData) {
		// Conditions are added in a fixed order: owner, note type, activity type, sync, time, then
		// group. The first one is written bare and each later one as " and ( ... )", chosen by
		// whether the buffer is still empty. For example, owner u1 with type deal_note gives
		// "ownerid='u1'  and ( activitytype='note' and  subjectType='deal')". With no saved keys
		// the result is an empty string.
		StringBuffer swhere = new StringBuffer();
		Map<String, Map<String, String>> data = getSaveData(savedData);
		if (data != null) {
			// 负责人，因为是单选，所以取第一个
			String owner = escapeSql(getFirstKey(data.get("owner")));
			if (!StringUtil.isEmpty(owner)) {
				swhere.append("ownerid='" + owner + "' ");
			}
			// 笔记分类,因为是单选，所以取第一个
			String noteType = escapeSql(getFirstKey(data.get("noteType")));
			if (!StringUtil.isEmpty(noteType)) {
				if (swhere.length() == 0) {
					swhere.append("noteTypeId='" + noteType + "' ");
				} else {
					swhere.append(" and ( noteTypeId='" + noteType + "' )");
				}
			}
			// 活动分类,单选，所以取第一个
			String type = escapeSql(getFirstKey(data.get("type")));
			if (!StringUtil.isEmpty(type)) {
				// The four note ids become activitytype 'note' plus a subjectType. Any other id,
				// such as "deal", is used directly as the activitytype.
				if("contact_note".equals(type)){
					if (swhere.length() == 0) {
						swhere.append("activitytype='note' and  subjectType='contact'");
					} else {
						swhere.append(" and ( activitytype='note' and  subjectType='contact')");
					}
				} else if("company_note".equals(type)){
					if (swhere.length() == 0) {
						swhere.append("activitytype='note' and  subjectType='company'");
					} else {
						swhere.append(" and ( activitytype='note' and  subjectType='company')");
					}
				} else if("deal_note".equals(type)){
					if (swhere.length() == 0) {
						swhere.append("activitytype='note' and  subjectType='deal'");
					} else {
						swhere.append(" and ( activitytype='note' and  subjectType='deal')");
					}
				} else if("cases_note".equals(type)){
					if (swhere.length() == 0) {
						swhere.append("activitytype='note' and  subjectType='cases'");
					} else {
						swhere.append(" and ( activitytype='note' and  subjectType='cases')");
					}
				} else {
					if (swhere.length() == 0) {
						swhere.append("activitytype='" + type + "' ");
					} else {
						swhere.append(" and ( activitytype='" + type + "' )");
					}
				}
			}
			// 同步状态,单选，所以取第一个
			String sync = escapeSql(getFirstKey(data.get("sync")));
			// The ids "1" and "0" from getSyncFilter become issync='1' or issync='0'.
			if (!StringUtil.isEmpty(sync)) {
				if (swhere.length() == 0) {
					swhere.append("issync='" + sync + "' ");
				} else {
					swhere.append(" and ( issync='" + sync + "' )");
				}
			}
			// 创建时间
			String stime = getFirstKey(data.get("time"));
			if (!StringUtil.isEmpty(stime)) {
				// 今天
				if ("today".equals(stime)) {
					if (swhere.length() == 0) {
						// SQLite datetime modifiers give the half-open range [today 00:00,
						// tomorrow 00:00) in local time ('localtime'), as createdat is stored.
						swhere
								.append("( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					} else {
						swhere
								.append(" and ( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				}
				// 昨天
				else if ("yesterday"
						.equals(stime)) {
					if (swhere.length() == 0) {
						swhere
								.append("( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					} else {
						swhere
								.append(" and ( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					}
				}
				// 本周
				else if ("week".equals(stime)) {
					if (swhere.length() == 0) {
						// The 'weekday 1' modifier moves forward to the next Monday, or stays put
						// if the date is already a Monday. Stepping back six days first therefore
						// lands on this week's Monday, and starting from tomorrow gives next
						// Monday. For example, on a Wednesday the range runs from the Monday two
						// days earlier up to, but not including, the following Monday.
						swhere
								.append("( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					} else {
						swhere
								.append(" and ( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}
				}
				// 本月
				else if ("month"
						.equals(stime)) {
					if (swhere.length() == 0) {
						// The range runs from the first of this month up to the first of next
						// month; the '-0 day' and '0 day' modifiers leave the date unchanged.
						swhere
								.append("( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					} else {
						swhere
								.append(" and ( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					}
				}
				// 本季度
				else if ("quarterly"
						.equals(stime)) {
					if (swhere.length() == 0) {
						// (month + 2) / 3 with integer division gives the quarter: months 1 to 3
						// give 1, month 5 gives 7/3 = 2, and month 12 gives 14/3 = 4. Both the
						// quarter and the year must match the current local date.
						swhere
								.append("(  (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					} else {
						swhere
								.append(" and ( (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					}
				}
				// 今年
				else if ("year"
						.equals(stime)) {
					if (swhere.length() == 0) {
						// This follows the month pattern, from January 1 of this year up to
						// January 1 of next year.
						swhere
								.append("( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					} else {
						swhere
								.append(" and ( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					}
				}
			}
			// 用户组
			String group = escapeSql(getFirstKey(data.get("group")));
			if (!StringUtil.isEmpty(group)) {
				if (swhere.length() == 0) {
					// Keeps rows whose owner is a member of the chosen group, found through the
					// groups_users table.
					swhere
							.append(" ownerid in (select userId from groups_users where groupId='"
									+ group + "')");
				} else {
					swhere
							.append(" and ( ownerid in (select userId from groups_users where groupId='"
									+ group + "'))");
				}
			}
		}
		return swhere.toString();
	}

	/**
	 * 获取同步状态列表
	 * 
	 * @param sync
	 *            已经保存的列表值，为null时不读取已经保存的数据
	 * @return 分类列表
	 */
	public List<OptionFilter> getSyncFilter(Map<String, String> sync) {
		// "1" and "0" are the literal issync values that getWhere compares against.
		if (sync == null || (sync != null && sync.size() == 0)) {
			sync = new HashMap<String, String>();
			sync.put("all", "all");
		}
		List<OptionFilter> alSync = new ArrayList<OptionFilter>();
		// 不限
		OptionFilter allSync = new OptionFilter();
		allSync.setId("all");
		allSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_all));
		alSync.add(allSync);
		// 已同步
		OptionFilter yesSync = new OptionFilter();
		yesSync.setId("1");
		yesSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_yes));
		alSync.add(yesSync);
		// 未同步
		OptionFilter noSync = new OptionFilter();
		noSync.setId("0");
		noSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_no));
		alSync.add(noSync);
		setChecked(alSync, sync);
		return alSync;
	}

	/**
	 * 获取笔记分类列表
	 * 
	 * @param type
	 *            已经保存的列表值，为null时不读取已经保存的数据
	 * @return 分类列表
	 */
	public List<OptionFilter> getNoteTypeFilter(Map<String, String> type) {
		// Options come from category rows whose categorytype is noteType and are placed after a
		// leading "all" row. Exceptions are printed and swallowed, so if the query itself throws,
		// list is still null and null is returned. The finally block closes the cursor whether or
		// not the query or loop succeeds.
		if (type == null || (type != null && type.size() == 0)) {
			type = new HashMap<String, String>();
			type.put("all", "all");
		}
		List<OptionFilter> list = null;
		Cursor categoryCursor = null;
		try {
			categoryCursor = context.getContentResolver().query(
					CategoryEntity.CONTENT_URI, null,
					"categorytype = ?",
					new String[] { "noteType" }, null);
			list = new ArrayList<OptionFilter>();
			// 不限
			OptionFilter allNoteType = new OptionFilter();
			allNoteType.setId("all");
			allNoteType.setName(context.getString(R.string.activity_actionfilter_filternotetype_lable_all));
			list.add(allNoteType);
			if (categoryCursor != null) {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop never
				// runs and only the "all" row remains.
				categoryCursor.moveToFirst();
				while (!categoryCursor.isAfterLast()) {
					CategoryEntity categoryEntity = new CategoryEntity(
							categoryCursor);
					OptionFilter of = new OptionFilter();
					of.setId(categoryEntity.getCategoryid());
					of.setName(categoryEntity.getCategoryname());
					if (type != null && type.containsKey(of.getId())) {
						of.setChecked(true);
					}
					list.add(of);
					categoryCursor.moveToNext();
				}
			}
			setChecked(list, type);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (categoryCursor != null) {
				categoryCursor.close();
			}
		}
		return list;

	}

	/**
	 * 选择负责人列表
	 * 
	 * @param owners
	 *            已经保存的列表值，为null时不读取已经保存的数据
	 * @return 分类列表
	 */
	public List<OptionFilter> getOwnerFilter(Map<String, String> owners) {
		// Every row of the user provider becomes an option after the "all" row, with the user id
		// as the option id.
		if (owners == null || (owners != null && owners.size() == 0)) {
			owners = new HashMap<String, String>();
			owners.put("all", "all");
		}
		List<OptionFilter> alUsers = null;
		Cursor usersCursor = null;
		try {
			// 查询员工表获取人员列表
			usersCursor = context.getContentResolver().query(
					UserEntity.CONTENT_URI, null, null, null, null);
			alUsers = new ArrayList<OptionFilter>();
			// 不限
			OptionFilter allUsers = new OptionFilter();
			allUsers.setId("all");
			allUsers.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_all));
			alUsers.add(allUsers);
			// 遍历，迭加数据
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
			// The stored login name, or "" if none is stored, is compared with each user's name.
			// The matching user is labelled with the "self" string instead of their real name but
			// keeps their user id.
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			if (usersCursor != null) {
				usersCursor.moveToFirst();
				while (!usersCursor.isAfterLast()) {
					UserEntity usersEntity = new UserEntity(usersCursor);
					OptionFilter of = new OptionFilter();
					of.setId(usersEntity.getUserid());
					if(!userName.equals(usersEntity.getName())){
					  of.setName(usersEntity.getRealname());
					} else {
						of.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_self));
					}
					if (owners != null && owners.containsKey(of.getId())) {
						of.setChecked(true);
					}
					alUsers.add(of);
					usersCursor.moveToNext();
				}
			}
			setChecked(alUsers, owners);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (usersCursor != null) {
				usersCursor.close();
			}
		}
		return alUsers;
	}

	private List<OptionFilter> getGroupFilter(Map<String, String> groups) {
		// Lists only the groups that the logged-in user belongs to. If any step throws, the
		// exception is printed and null is returned instead of a list.
		if (groups == null || (groups != null && groups.size() == 0)) {
			groups = new HashMap<String, String>();
			groups.put("all", "all");
		}
		List<OptionFilter> alGroup = null;
		Cursor groupCursor = null;
		Cursor users_Cursor = null;
		try {
			// 获取登陆者ID
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			String[] user_from = { "realname", "userid" };
			users_Cursor = context.getContentResolver().query(UserEntity.CONTENT_URI,
					user_from, "name = ?",
					new String[] { userName }, null);
			users_Cursor.moveToFirst();
			// Index 1 is userid because of the projection order {realname, userid}. If no user
			// matches the stored name, this read throws and the method returns null.
			String loginUserId = users_Cursor.getString(1);
			alGroup = new ArrayList<OptionFilter>();
			// 不限
			OptionFilter allGroup = new OptionFilter();
			allGroup.setId("all");
			allGroup.setName(context.getString(R.string.activity_actionfilter_filtergroup_lable_all));
			alGroup.add(allGroup);
			// 查询用户组成员表获取相关用户组信息
			String whereValue = " groupId"
					+ " in (select groupId from groups_users where " 
			        + "userId" + "=?" + ")";
			// The subquery picks the group ids from groups_users for the logged-in user's id,
			// which is bound through the ? argument.
			groupCursor = context.getContentResolver().query(
					GroupEntity.CONTENT_URI, null, whereValue, new String[] { loginUserId }, null);
			if (groupCursor != null) {
				groupCursor.moveToFirst();
				while (!groupCursor.isAfterLast()) {
					GroupEntity groupEntity = new GroupEntity(groupCursor);
					OptionFilter of = new OptionFilter();
					of.setId(groupEntity.getGroupid());
					of.setName(groupEntity.getName());
					if (groups != null && groups.containsKey(of.getId())) {
						of.setChecked(true);
					}
					alGroup.add(of);
					groupCursor.moveToNext();
				}
			}
			setChecked(alGroup, groups);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// Each cursor is checked and closed on its own, because an exception can occur after
			// the first is opened and before the second.
			if (users_Cursor != null) {
				users_Cursor.close();
			}
			if (groupCursor != null) {
				groupCursor.close();
			}
		}
		return alGroup;
	}
}
