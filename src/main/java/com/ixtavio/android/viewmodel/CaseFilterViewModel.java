/*
 * Builds the option lists for a case filter screen and turns a saved selection into an SQL where
 * clause. getFilter parses the saved JSON into a map from group id to a map of selected keys. It
 * then builds six groups: status, category, time, tag, owner and sync. Each group has a sub-list
 * whose entries are checked when their id is a key in the matching saved map. getWhere parses the
 * same JSON and appends one condition per selected group, joining them with "and". Category, tag
 * and owner options come from content provider queries, while status, time and sync options are
 * fixed lists.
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

/**
 * The context field used for strings, queries and preferences is not declared here, so it is
 * inherited from BaseFilterViewModel; the constructor only passes its argument up.
 */
public class CaseFilterViewModel extends BaseFilterViewModel {
	public CaseFilterViewModel(Context context) {
		super(context);
	}

	/**
	 * 状态
	 * 
	 */
	private List<OptionFilter> getStatusFilter(Map<String, String> status) {
		// A null or empty selection falls back to the single key "all", so the "all" entry comes
		// out checked; setChecked looks only at keys, so the value "全部" does not matter.
		if (status == null || (status != null && status.size() == 0)) {
			status = new HashMap<String, String>();
			status.put("all", "全部");
		}

		List<OptionFilter> alStatus = new ArrayList<OptionFilter>();

		OptionFilter allFilter = new OptionFilter();
		allFilter.setId("all");
		allFilter.setName("全部");
		alStatus.add(allFilter);

		OptionFilter openFilter = new OptionFilter();
		openFilter.setId("open");
		openFilter.setName(context
				.getString(R.string.activity_casefilter_filterstatus_lable_open));
		alStatus.add(openFilter);

		OptionFilter finishStatus = new OptionFilter();
		finishStatus.setId("closed");
		finishStatus.setName(context
				.getString(R.string.activity_casefilter_filterstatus_lable_closed));
		alStatus.add(finishStatus);

		// Marks each entry whose id is a key of status; for example, a saved map {"closed": ...}
		// checks only the closed entry, and the default map checks only "all".
		this.setChecked(alStatus, status);
		return alStatus;
	}

	/**
	 * Parses the saved JSON with JsonTool into a plain Map, and the rest of the class reads each
	 * value as a map of selected keys to labels. Empty input or a null parse result both give an
	 * empty map, so callers can call data.get on it without a null check.
	 */
	private Map<String, Map<String, String>> getSaveData(String savedData) {
		Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
		if (!TextUtils.isEmpty(savedData)) {
			data = JsonTool.toObject(savedData, Map.class);
		}
		if (data == null) {
			data = new HashMap<String, Map<String, String>>();
		}
		return data;
	}

	@Override
	public List<OptionFilter> getFilter(String savedData) {
		// Only delegates; the result is the six-group list built by getActionFilter.
		return this.getActionFilter(savedData);
	}

	/**
	 * The group ids here ("status", "category", "time", "tag", "owner", "sync") are the same keys
	 * getWhere reads from the saved data. A group missing from the saved data gives null from
	 * data.get, which each builder turns into its "all" default.
	 */
	private List<OptionFilter> getActionFilter(String savedData) {
		Map<String, Map<String, String>> data = this.getSaveData(savedData);

		List<OptionFilter> filters = new ArrayList<OptionFilter>();

		OptionFilter status = new OptionFilter();
		status.setId("status");
		status.setName("状态");
		status.setChecked(true);
		status.subList = this.getStatusFilter(data.get("status"));
		filters.add(status);

		OptionFilter category = new OptionFilter();
		category.setId("category");
		category.setName("分类");
		category.setChecked(false);
		category.subList = this.getCategoryFilter(data.get("category"));
		filters.add(category);

		OptionFilter time = new OptionFilter();
		time.setId("time");
		time.setName("时间");
		time.setChecked(false);
		time.subList = this.getTimeFilter(data.get("time"));
		filters.add(time);

		OptionFilter tag = new OptionFilter();
		tag.setId("tag");
		tag.setName("标签");
		tag.setChecked(true);
		// Only the tag group is set to allow more than one choice, which matches getWhere: it
		// reads every tag key through getSelectKey, while every other group uses only its first
		// key.
		tag.setSingle(false);
		tag.subList = this.getTagFilter(data.get("tag"));
		filters.add(tag);

		OptionFilter owner = new OptionFilter();
		owner.setId("owner");
		owner.setName("负责人");
		owner.setChecked(false);
		owner.subList = this.getOwnerFilter(data.get("owner"));
		filters.add(owner);

		OptionFilter sync = new OptionFilter();
		sync.setId("sync");
		sync.setName("同步状态");
		sync.setChecked(false);
		sync.subList = this.getSyncFilter(data.get("sync"));
		filters.add(sync);

		return filters;
	}

	/**
	 * 时间
	 * 
	 */
	public List<OptionFilter> getTimeFilter(
			Map<String, String> time) {

		// With no saved time choice the "all" key is used, so "all" is checked and getWhere adds
		// no time condition, since "all" has no branch there.
		if (time == null || (time != null && time.size() == 0)) {
			time = new HashMap<String, String>();
			time.put("all", "all");
		}

		// The ids added below must stay equal to the strings getWhere compares against (today,
		// yesterday, week, lastweek, month, lastmonth, quarterly, lastquarterly, year, lastyear).
		// Renaming one here without changing it there drops that time condition.
		List<OptionFilter> alTime = new ArrayList<OptionFilter>();

		OptionFilter allTime = new OptionFilter();
		allTime.setId("all");
		allTime.setName(context
				.getString(R.string.activity_dealfilter_filtertime_lable_all));
		alTime.add(allTime);

		OptionFilter todayTime = new OptionFilter();
		todayTime.setId("today");
		todayTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_today));
		alTime.add(todayTime);

		OptionFilter yesterdayTime = new OptionFilter();
		yesterdayTime.setId("yesterday");
		yesterdayTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_yesterday));
		alTime.add(yesterdayTime);

		OptionFilter weekTime = new OptionFilter();
		weekTime.setId("week");
		weekTime.setName(context
				.getString(R.string.activity_dealfilter_filtertime_lable_week));
		alTime.add(weekTime);

		OptionFilter lastweekTime = new OptionFilter();
		lastweekTime.setId("lastweek");
		lastweekTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_lastweek));
		alTime.add(lastweekTime);

		OptionFilter monthTime = new OptionFilter();
		monthTime.setId("month");
		monthTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_month));
		alTime.add(monthTime);

		OptionFilter lastmonthTime = new OptionFilter();
		lastmonthTime.setId("lastmonth");
		lastmonthTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_lastmonth));
		alTime.add(lastmonthTime);
		
		OptionFilter quarterlyTime = new OptionFilter();
		quarterlyTime.setId("quarterly");
		quarterlyTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_quarterly));
		alTime.add(quarterlyTime);
		
		OptionFilter lastquarterlyTime = new OptionFilter();
		lastquarterlyTime.setId("lastquarterly");
		lastquarterlyTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_lastquarterly));
		alTime.add(lastquarterlyTime);

		OptionFilter yearTime = new OptionFilter();
		yearTime.setId("year");
		yearTime.setName(context
				.getString(R.string.activity_dealfilter_filtertime_lable_year));
		alTime.add(yearTime);

		OptionFilter lastyearTime = new OptionFilter();
		lastyearTime.setId("lastyear");
		lastyearTime
				.setName(context
						.getString(R.string.activity_dealfilter_filtertime_lable_lastyear));
		alTime.add(lastyearTime);

		this.setChecked(alTime, time);
		return alTime;
	}

	/**
	 * 一级分类
	 * 
	 * @param category
	 */
	public List<OptionFilter> getCategoryFilter(
			Map<String, String> category) {
		// A null or empty selection falls back to "all", so the all-categories entry is checked by
		// default.
		if (category == null || (category != null && category.size() == 0)) {
			category = new HashMap<String, String>();
			category.put("all", "all");
		}

		Cursor categoryCursor = null;
		List<OptionFilter> alCategory = null;
		try {
			// Reads only category rows whose categorytype is "casesType"; the selection argument
			// is bound, not concatenated.
			categoryCursor = context.getContentResolver().query(
					CategoryEntity.CONTENT_URI, null, "categorytype = ?",
					new String[] { "casesType" }, null);

			alCategory = new ArrayList<OptionFilter>();

			OptionFilter allcategory = new OptionFilter();
			allcategory.setId("all");
			allcategory
					.setName(context
							.getString(R.string.activity_taskfilter_filtercategory_lable_all));
			alCategory.add(allcategory);
			// 如果分类查询有数据
			if (categoryCursor != null) {
				// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body
				// never runs and only the "all" entry remains. Each row's category id becomes the
				// option id, which getWhere later compares against casestypeid.
				categoryCursor.moveToFirst();
				while (!categoryCursor.isAfterLast()) {
					CategoryEntity categoryEntity = new CategoryEntity(
							categoryCursor);
					OptionFilter of = new OptionFilter();
					of.setId(categoryEntity.getCategoryid());
					of.setName(categoryEntity.getCategoryname());

					alCategory.add(of);
					categoryCursor.moveToNext();
				}
			}

			this.setChecked(alCategory, category);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the cursor is closed whether the loop finished or threw.
			if (categoryCursor != null) {
				categoryCursor.close();
			}
		}
		return alCategory;
	}

	/**
	 * Only ever sets checked to true and never clears it, so it relies on the list being freshly
	 * built. A null map leaves every entry unchanged, and every entry sharing a matched id is
	 * checked.
	 */
	private void setChecked(List<OptionFilter> list,
			Map<String, String> selectValue) {
		if (selectValue != null) {
			for (OptionFilter fs : list) {
				if (selectValue.containsKey(fs.getId()))
					fs.setChecked(true);
			}
		}
	}

	/**
	 * Returns the key of the first map entry in the map's own iteration order, or "" for a null or
	 * empty map. With several keys, the key chosen follows that iteration order, not the order of
	 * selection.
	 */
	private String getFirstKey(Map<String, String> data) {
		if (data != null) {
			Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
			if (iterator.hasNext()) {
				return iterator.next().getKey();
			}
		}
		return "";
	}

	// 转义单引号，用于拼接 SQL 字符串字面量
	private static String escapeSql(String value) {
		// For example, it''s is produced from the input it's; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 搜索条件
	 * 
	 * @param savedData
	 */
	@Override
	public String getWhere(String savedData) {
		// Each condition is appended bare when the buffer is still empty and with a leading " and
		// " otherwise, so the clause never starts with "and". For example, owner "u1" plus status
		// "open" gives "ownerid='u1'  and (status='open')".
		StringBuffer swhere = new StringBuffer();
		Map<String, Map<String, String>> data = this.getSaveData(savedData);
		if (data != null) {
			// The owner id comes straight from the first saved key, which getOwnerFilter set to
			// the user id, not the display name.
			String owner = this.getFirstKey(data.get("owner"));
			if (!StringUtil.isEmpty(owner)) {
				swhere.append("ownerid='" + escapeSql(owner) + "' ");
			}

			String type = this.getFirstKey(data.get("category"));
			if (!StringUtil.isEmpty(type)) {
				if (swhere.length() == 0) {
					swhere.append("casestypeid='" + escapeSql(type) + "' ");
				} else {
					swhere.append(" and ( casestypeid='" + escapeSql(type) + "' )");
				}
			}

			// 状态
			String status = this.getFirstKey(data.get("status"));
			// Only the status group skips the "all" key here; the check is case-insensitive, so
			// "ALL" is skipped too.
			if (!StringUtil.isEmpty(status) && !status.equalsIgnoreCase("all")) {
				if (swhere.length() == 0) {
					swhere.append("status='" + escapeSql(status) + "'");
				} else {
					swhere.append(" and (status='" + escapeSql(status) + "')");
				}
			}

			String stime = this.getFirstKey(data.get("time"));

			// An unknown time key matches no branch and adds nothing. The ranges are built with
			// SQLite date modifiers on 'now' in local time, the time createdat is stored in.
			if (!StringUtil.isEmpty(stime)) {
				
				// Today is the half-open range from local midnight to the next midnight; for
				// example, a row at 23:59 today matches and one at 00:00 tomorrow does not.
				if ("today".equals(stime)) {
					
					if (swhere.length() == 0) {
						swhere.append("( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				} else if ("yesterday".equals(stime)) {
					if (swhere.length() == 0) {
						// Yesterday runs from the start of the previous day up to, but not
						// including, today's midnight.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					}
				} else if ("week".equals(stime)) {
					if (swhere.length() == 0) {
						// For the current week, 'weekday 1' moves forward to the next Monday on or
						// after the date. Now -6 days moves to this week's Monday (today on a
						// Monday). Now +1 day moves to next Monday, which is the exclusive end.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}
				} else if ("lastweek".equals(stime)) {
					if (swhere.length() == 0) {
						// Last week runs from the Monday on or after 13 days ago to the Monday on
						// or after 6 days ago, i.e. this week's Monday, exclusive.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					}
				} else if ("month".equals(stime)) {
					if (swhere.length() == 0) {
						// This month runs from the first of the month to the first of next month,
						// exclusive; the '-0 day' and '0 day' modifiers shift nothing.
						swhere.append("( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					}
				} else if ("lastmonth".equals(stime)) {
					if (swhere.length() == 0) {
						// For last month, the exclusive upper bound is the start of this month.
						swhere.append("( createdat>=datetime('now','localtime','start of month','-1 month','-0 day') AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of month','-1 month','-0 day') AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					}
				} else if ("quarterly".equals(stime)) {
					if (swhere.length() == 0) {
						// Integer division (m + 2) / 3 maps months 1–3 to 1, 4–6 to 2, 7–9 to 3
						// and 10–12 to 4; for example, month 5 gives 7 / 3 = 2. The year is
						// compared too, so the same quarter of another year does not match.
						// createdat is formatted without 'localtime', so it is read as stored.
						swhere.append("(  (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					} else {
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					}
				} else if ("lastquarterly".equals(stime)) {
					if (swhere.length() == 0) {
						// Matches rows in the quarter and year of the month three months back,
						// so in the first quarter it is the fourth quarter of last year.
						swhere.append("(  (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', createdat)  )");
					} else {
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', createdat)  )");
					}
				} else if ("year".equals(stime)) {
					if (swhere.length() == 0) {
						// This year runs from January 1 of the current local year to January 1 of
						// the next, exclusive.
						swhere.append("( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					}
				} else if ("lastyear".equals(stime)) {
					if (swhere.length() == 0) {
						// For last year, the exclusive upper bound is the start of this year.
						swhere.append("( createdat>=datetime('now','localtime','start of year','-1 year','-0 day') AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of year','-1 year','-0 day') AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					}
				}
			}

			// 标签
			ArrayList<String> atag = this.getSelectKey(data.get("tag"));
			StringBuffer sbf = new StringBuffer();
			// Must match the objtype the tag list is queried with in getTagFilter, so subqueries
			// look at case tags only.
			String objType = "cases";
			if (atag.size() > 0) {
				// Each tag adds its own exists subquery, and the subqueries are joined with "and".
				// A case therefore matches only if it carries every selected tag; two tags give "
				// exists(...)  and exists(...) ". Tag option ids are tag names, so they are
				// compared with td.tagname.
				for (int i = 0; i < atag.size(); i++) {
					if (sbf.length() == 0) {
						sbf.append(" exists(select td.tagsdataid from tags_data td where td.objid=casesid and td.objtype='"
								+ objType
								+ "' and td.tagname = '"
								+ escapeSql(atag.get(i))
								+ "') ");
					} else {
						sbf.append(" and exists(select td.tagsdataid from tags_data td where td.objid=casesid and td.objtype='"
								+ objType
								+ "' and td.tagname = '"
								+ escapeSql(atag.get(i)) + "') ");
					}
				}
				// The whole tag block is wrapped in one pair of parentheses before it is joined
				// with the earlier conditions.
				if (swhere.length() == 0) {
					swhere.append(" (" + sbf.toString() + ") ");
				} else {
					swhere.append(" and  (" + sbf.toString() + ") ");
				}
			}

			// 同步状态
			String sync = this.getFirstKey(data.get("sync"));
			// The sync ids "1" and "0" from getSyncFilter end up here as issync='1' or issync='0'.
			if (!StringUtil.isEmpty(sync)) {
				if (swhere.length() == 0) {
					swhere.append("issync='" + escapeSql(sync) + "' ");
				} else {
					swhere.append(" and ( issync='" + escapeSql(sync) + "' )");
				}
			}
		}

		// Returns an empty string when nothing was selected; callers receive the clause without a
		// leading "where".
		return swhere.toString();
	}

	/**
	 * 同步
	 * 
	 */
	public List<OptionFilter> getSyncFilter(
			Map<String, String> sync) {

		// A null or empty selection falls back to "all", so the all-sync entry is checked by
		// default.
		if (sync == null || (sync != null && sync.size() == 0)) {
			sync = new HashMap<String, String>();
			sync.put("all", "all");
		}

		List<OptionFilter> alSync = new ArrayList<OptionFilter>();

		OptionFilter allSync = new OptionFilter();
		allSync.setId("all");
		allSync.setName(context
				.getString(R.string.activity_actionfilter_filtersync_lable_all));
		alSync.add(allSync);

		OptionFilter yesSync = new OptionFilter();
		// The ids "1" and "0" are the literal issync values that getWhere writes into the clause.
		yesSync.setId("1");
		yesSync.setName(context
				.getString(R.string.activity_actionfilter_filtersync_lable_yes));
		alSync.add(yesSync);

		OptionFilter noSync = new OptionFilter();
		noSync.setId("0");
		noSync.setName(context
				.getString(R.string.activity_actionfilter_filtersync_lable_no));
		alSync.add(noSync);

		this.setChecked(alSync, sync);
		return alSync;
	}

	public List<OptionFilter> getNoteTypeFilter(
			Map<String, String> type) {
		// Follows the same pattern as getCategoryFilter, with the same default, cursor loop and
		// error handling, but reads rows whose categorytype is "noteType".
		if (type == null || (type != null && type.size() == 0)) {
			type = new HashMap<String, String>();
			type.put("all", "all");
		}

		List<OptionFilter> list = null;
		Cursor categoryCursor = null;
		try {
			categoryCursor = context.getContentResolver().query(
					CategoryEntity.CONTENT_URI, null, "categorytype = ?",
					new String[] { "noteType" }, null);
			list = new ArrayList<OptionFilter>();

			OptionFilter allNoteType = new OptionFilter();
			allNoteType.setId("all");
			allNoteType
					.setName(context
							.getString(R.string.activity_actionfilter_filternotetype_lable_all));
			list.add(allNoteType);

			// 如果分类查询有数据
			if (categoryCursor != null) {
				categoryCursor.moveToFirst();
				while (!categoryCursor.isAfterLast()) {
					CategoryEntity categoryEntity = new CategoryEntity(
							categoryCursor);
					OptionFilter of = new OptionFilter();
					of.setId(categoryEntity.getCategoryid());
					of.setName(categoryEntity.getCategoryname());

					list.add(of);
					categoryCursor.moveToNext();
				}
			}

			this.setChecked(list, type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (categoryCursor != null) {
				categoryCursor.close();
			}
		}
		return list;
	}

	/**
	 * 负责人
	 * 
	 */
	public List<OptionFilter> getOwnerFilter(
			Map<String, String> owners) {
		// A null or empty selection falls back to "all", so the all-owners entry is checked by
		// default.
		if (owners == null || (owners != null && owners.size() == 0)) {
			owners = new HashMap<String, String>();
			owners.put("all", "all");
		}

		List<OptionFilter> alUsers = null;
		Cursor usersCursor = null;
		try {
			// Queries every user row with no selection, so all stored users become owner options.
			usersCursor = context.getContentResolver().query(
					UserEntity.CONTENT_URI, null, null, null, null);
			alUsers = new ArrayList<OptionFilter>();
			// 全部负责人
			OptionFilter allUsers = new OptionFilter();
			allUsers.setId("all");
			allUsers.setName(context
					.getString(R.string.activity_actionfilter_filterowner_lable_all));
			alUsers.add(allUsers);

			SharedPreferences sharedPrefs = context.getSharedPreferences(
					Constants.PREF, Context.MODE_PRIVATE);
			// The logged-in user name is read from private preferences, with "" when none is
			// stored; it is used only to choose a label.
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

			// 如果负责人查询有数据
			if (usersCursor != null) {
				usersCursor.moveToFirst();
				while (!usersCursor.isAfterLast()) {
					UserEntity usersEntity = new UserEntity(usersCursor);
					OptionFilter of = new OptionFilter();
					of.setId(usersEntity.getUserid());
					// The row whose name equals the stored login name is labelled with the "self"
					// string instead of its real name. Its id stays the user id, so getWhere
					// filters the same way either way.
					if (!userName.equals(usersEntity.getName()))
						of.setName(usersEntity.getRealname());
					else
						of.setName(context
								.getString(R.string.activity_actionfilter_filterowner_lable_self));

					alUsers.add(of);
					usersCursor.moveToNext();
				}
			}

			this.setChecked(alUsers, owners);
		} catch (Exception e) {
			// Any failure is printed and swallowed; a null list comes back if the query throws
			// before the list is created.
			e.printStackTrace();
		} finally {
			if (usersCursor != null) {
				usersCursor.close();
			}
		}
		return alUsers;
	}

	/**
	 * 群组
	 * 
	 * @param groups
	 */
	private List<OptionFilter> getGroupFilter(Map<String, String> groups) {
		// A null or empty selection falls back to "all", so the all-groups entry is checked by
		// default.
		if (groups == null || (groups != null && groups.size() == 0)) {
			groups = new HashMap<String, String>();
			groups.put("all", "all");
		}

		List<OptionFilter> alGroup = null;
		Cursor users_Cursor = null;
		Cursor groupCursor = null;
		try {

			SharedPreferences sharedPrefs = context.getSharedPreferences(
					Constants.PREF, Context.MODE_PRIVATE);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

			
			// With this projection, column 1 is userid, which getString(1) reads below.
			String[] user_from = { "realname", "userid" };

			users_Cursor = context.getContentResolver().query(
					UserEntity.CONTENT_URI, user_from, "name = ?",
					new String[] { userName }, null);
			// The first row is read without checking that one exists. If no user has the stored
			// name, getString throws, the catch prints it, and null is returned because alGroup
			// has not been assigned yet.
			users_Cursor.moveToFirst();
			String loginUserId = users_Cursor.getString(1);
			alGroup = new ArrayList<OptionFilter>();
			// 全部
			OptionFilter allGroup = new OptionFilter();
			allGroup.setId("all");
			allGroup.setName(context
					.getString(R.string.activity_actionfilter_filtergroup_lable_all));
			alGroup.add(allGroup);

			// Lists only groups that the logged-in user belongs to, through a subquery on
			// groups_users. The user id is concatenated into the selection, with single quotes
			// doubled by escapeSql.
			groupCursor = context.getContentResolver().query(
					GroupEntity.CONTENT_URI,
					null,
					" groupId in (select groupId from groups_users where userId='"
							+ escapeSql(loginUserId) + "')", null, null);
			// 如果有权限的群组有数据
			if (groupCursor != null) {
				groupCursor.moveToFirst();
				while (!groupCursor.isAfterLast()) {
					GroupEntity groupEntity = new GroupEntity(groupCursor);
					OptionFilter of = new OptionFilter();
					of.setId(groupEntity.getGroupid());
					of.setName(groupEntity.getName());

					alGroup.add(of);
					groupCursor.moveToNext();
				}
			}

			this.setChecked(alGroup, groups);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both cursors are closed in finally on every path, including when the first query
			// succeeded and the second threw.
			if (users_Cursor != null) {
				users_Cursor.close();
			}
			if (groupCursor != null) {
				groupCursor.close();
			}
		}
		return alGroup;
	}

	/**
	 * 标签
	 * 
	 * @param tag
	 */
	private List<OptionFilter> getTagFilter(
			Map<String, String> tag) {
		// A null or empty selection falls back to "all", so the all-tags entry is checked by
		// default.
		if (tag == null || (tag != null && tag.size() == 0)) {
			tag = new HashMap<String, String>();
			tag.put("all", "all");
		}

		List<OptionFilter> list = null;
		Cursor tagsCursor = null;
		try {
			// Reads only tags whose objtype is "cases", the same value getWhere uses in its
			// tags_data subquery.
			tagsCursor = context.getContentResolver().query(
					TagsEntity.CONTENT_URI, null, "objtype = ?",
					new String[] { "cases" }, null);
			list = new ArrayList<OptionFilter>();

			OptionFilter all = new OptionFilter();
			all.setId("all");
			all.setName(context
					.getString(R.string.activity_casefilter_filtertags_lable_all));
			list.add(all);

			// 如果标签查询有数据
			if (tagsCursor != null) {
				tagsCursor.moveToFirst();
				while (!tagsCursor.isAfterLast()) {
					TagsEntity tagsEntity = new TagsEntity(tagsCursor);
					OptionFilter of = new OptionFilter();
					// The tag name serves as both id and label, so getWhere matches selected tags
					// by name, and two tag rows with the same name give two options with the same
					// id.
					of.setId(tagsEntity.getTagname());
					of.setName(tagsEntity.getTagname());

					list.add(of);
					tagsCursor.moveToNext();
				}
			}

			this.setChecked(list, tag);
		} catch (Exception e) {
			// As in the other lists, a failed query returns null, and a later failure returns the
			// list built so far without checked marks.
			e.printStackTrace();
		} finally {
			if (tagsCursor != null) {
				tagsCursor.close();
			}
		}
		return list;
	}
}
