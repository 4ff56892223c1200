/*
 * Builds the option tree for the deal filter screen and turns the saved choices into a SQLite
 * WHERE clause for deals. The saved state is a JSON string that maps each group id ("status",
 * "type", "time", "subtime", "tag", "owner", "sync") to a map whose keys are the chosen option
 * ids. getSaveData parses that string for both getFilter and getWhere. getFilter builds one parent
 * OptionFilter per group and fills its subList from fixed lists or from content-provider queries,
 * checking options whose ids are saved keys. getWhere reads the first saved key of most groups
 * (every key for tags) and joins one condition per group with " and ".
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
import java.util.List;
import java.util.Map;

//商机筛选
public class DealFilterViewModel extends BaseFilterViewModel {

	/**
	 * The context used by every query and string lookup in this class is not declared here; it is
	 * the inherited field that this super call receives.
	 */
	public DealFilterViewModel(Context context) {
		super(context);
	}

	/**
	 * Lists every tag stored with objtype "deal", after a leading "all" entry. The tag name serves
	 * as both the id and the label, which is what lets getWhere match it against
	 * tags_data.tagname. A null or empty selection becomes {"all": "all"}, so with nothing saved
	 * only the "all" entry starts checked.
	 */
	private List<OptionFilter> getTagFilter(Map<String, String> tag) {
		if (tag == null
				|| (tag != null && tag.size() == 0)) {
			tag = new HashMap<String, String>();
			tag.put("all", "all");
		}
		List<OptionFilter> alTag = null;
		Cursor tags_Cursor = null;
		try {
			tags_Cursor = context.getContentResolver().query(
					TagsEntity.CONTENT_URI,
					null, "objtype = ?",
					new String[] { "deal" }, null);

			// The list is only created after the query returns, so if the query itself throws, the
			// catch below runs and the method returns null instead of a list.
			alTag = new ArrayList<OptionFilter>();

			OptionFilter optionAllTag = new OptionFilter();
			optionAllTag.setId("all");
			optionAllTag.setName(context.getString(R.string.activity_casefilter_filtertags_lable_all));
			alTag.add(optionAllTag);

			if (tags_Cursor != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop is
				// skipped and the list holds only the "all" entry.
				tags_Cursor.moveToFirst();
				while (tags_Cursor.isAfterLast() == false) {
					TagsEntity tagsEntity = new TagsEntity(tags_Cursor);

					OptionFilter optionTag = new OptionFilter();
					optionTag.setId(tagsEntity.getTagname());
					optionTag.setName(tagsEntity.getTagname());
					alTag.add(optionTag);
					tags_Cursor.moveToNext();
				}
			}
			// Checking happens after all rows are added, so the leading "all" entry is matched
			// too.
			this.setChecked(alTag, tag);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭游标
			if (tags_Cursor != null) {
				tags_Cursor.close();
				tags_Cursor = null;
			}
		}
		return alTag;
	}

	/**
	 * Same shape as getTagFilter, but the rows are categories with categorytype "dealType". The
	 * option id is the category id, the value getWhere later compares with dealtypeid, and the
	 * label is the category name.
	 */
	private List<OptionFilter> getTypeFilter(Map<String, String> type) {
		if (type == null
				|| (type != null && type.size() == 0)) {
			type = new HashMap<String, String>();
			type.put("all", "all");
		}

		List<OptionFilter> alType = null;
		Cursor types_Cursor = null;
		try {
			types_Cursor = context.getContentResolver().query(
					CategoryEntity.CONTENT_URI,
					null, "categorytype = ?",
					new String[] { "dealType" }, null);

			// As with tags, a throwing query leaves this list unassigned and the method returns
			// null.
			alType = new ArrayList<OptionFilter>();

			OptionFilter optionAllType = new OptionFilter();
			optionAllType.setId("all");
			optionAllType.setName(context.getString(R.string.activity_casefilter_filtertags_lable_all));
			alType.add(optionAllType);

			if (types_Cursor != null) {
				types_Cursor.moveToFirst();
				while (types_Cursor.isAfterLast() == false) {
					CategoryEntity categoryEntity = new CategoryEntity(types_Cursor);

					OptionFilter optionType = new OptionFilter();
					optionType.setId(categoryEntity.getCategoryid());
					optionType.setName(categoryEntity.getCategoryname());
					alType.add(optionType);
					types_Cursor.moveToNext();
				}
			}
			this.setChecked(alType, type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭游标
			if (types_Cursor != null) {
				types_Cursor.close();
				types_Cursor = null;
			}
		}
		return alType;
	}

	/**
	 * Turns the saved JSON into group id → (option id → value). For example,
	 * '{"status":{"won":"won"}}' yields a map whose "status" entry is {"won": "won"}. A null or
	 * empty string gives an empty map. The result is never null, so callers can call get on it
	 * directly and receive null for groups that were never saved.
	 */
	private Map<String, Map<String, String>> getSaveData(String flterData){
		Map<String, Map<String, String>> filterOptions=new HashMap<String, Map<String,String>>();
		if (!TextUtils.isEmpty(flterData)) {
			// 转换商机筛选map
			filterOptions = JsonTool.toObject(flterData, Map.class);
		}
		// 判断筛选条件是否为空
		if (filterOptions == null) {
			filterOptions = new HashMap<String, Map<String, String>>();
		}
		
		return filterOptions;
	}
	
	/**
	 * The filter screen entry point; it only delegates to getActionFilter.
	 */
	@Override
	public List<OptionFilter> getFilter(String flterData) {
		return getActionFilter(flterData);
	}

	/**
	 * Builds seven groups in a fixed order: status, type, creation time, won time, tag, owner,
	 * sync. Each group's subList comes from its own builder, which receives that group's saved
	 * map. The parent's checked flag is true for status, type and tag and false for the other
	 * four.
	 */
	private List<OptionFilter> getActionFilter(String flterData) {

		Map<String, Map<String, String>> filterOptions =getSaveData(flterData);
		//获取筛选条件
		List<OptionFilter> alFilter = new ArrayList<OptionFilter>();

		//状态
		OptionFilter filterStatus = new OptionFilter();
		filterStatus.setId("status");
		filterStatus.setName("状态");
		filterStatus.setChecked(true);
		filterStatus.subList = getStatusFilter(filterOptions.get("status"));
		alFilter.add(filterStatus);

		OptionFilter filterType = new OptionFilter();
		filterType.setId("type");
		filterType.setName("分类");
		filterType.setChecked(true);
		// Only the "type" entry is read here, so category ids saved under any other key are
		// ignored.
		filterType.subList = getTypeFilter(filterOptions.get("type"));
		alFilter.add(filterType);

		OptionFilter filterTime = new OptionFilter();
		filterTime.setId("time");
		filterTime.setName("创建时间");
		filterTime.setChecked(false);
		// The same time option list backs both "time" and "subtime". Its ids must stay equal to
		// the strings getWhere tests for createdat and wonDate.
		filterTime.subList = getTimeFilter(filterOptions.get("time"));
		alFilter.add(filterTime);
		
		OptionFilter filterSubTime = new OptionFilter();
		filterSubTime.setId("subtime");
		filterSubTime.setName("成单时间");
		filterSubTime.setChecked(false);
		filterSubTime.subList = getTimeFilter(filterOptions.get("subtime"));
		alFilter.add(filterSubTime);
		
		OptionFilter filterTag = new OptionFilter();
		filterTag.setId("tag");
		filterTag.setName("标签");
		filterTag.setChecked(true);
		// Only the tag group is marked not single. This matches getWhere, which reads every saved
		// tag key but only the first key of each other group.
		filterTag.setSingle(false);
		filterTag.subList = getTagFilter(filterOptions.get("tag"));
		alFilter.add(filterTag);

		OptionFilter filterOwner = new OptionFilter();
		filterOwner.setId("owner");
		filterOwner.setName("负责人");
		filterOwner.setChecked(false);
		filterOwner.subList = this.getOwnerFilter(filterOptions.get("owner"));
		alFilter.add(filterOwner);
		
		//同步状态
		OptionFilter filterSync = new OptionFilter();
		filterSync.setId("sync");
		filterSync.setName("同步状态");
		filterSync.setChecked(false);
		filterSync.subList = getSyncFilter(filterOptions.get("sync"));
		alFilter.add(filterSync);

		return alFilter;
	}
	
	/**
	 * Returns eleven fixed options: all, today, yesterday, week, lastweek, month, lastmonth,
	 * quarterly, lastquarterly, year and lastyear. Every id except "all" has a branch in getWhere
	 * for both createdat and wonDate, so "all" or any unknown id adds no time condition.
	 */
	public List<OptionFilter> getTimeFilter(Map<String, String> time) {

		if (time == null
				|| (time != null && time.size() == 0)) {
			time = new HashMap<String, String>();
			time.put("all", "all");
		}
		//获取筛选条件
		List<OptionFilter> alTime = new ArrayList<OptionFilter>();

		OptionFilter allTime = new OptionFilter();
		allTime.setId("all");
		allTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_all));
		alTime.add(allTime);

		OptionFilter todayTime = new OptionFilter();
		todayTime.setId("today");
		todayTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_today));
		alTime.add(todayTime);

		OptionFilter yesterdayTime = new OptionFilter();
		yesterdayTime.setId("yesterday");
		yesterdayTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_yesterday));
		alTime.add(yesterdayTime);

		OptionFilter weekTime = new OptionFilter();
		weekTime.setId("week");
		weekTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_week));
		alTime.add(weekTime);

		OptionFilter lastweekTime = new OptionFilter();
		lastweekTime.setId("lastweek");
		lastweekTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_lastweek));
		alTime.add(lastweekTime);

		OptionFilter monthTime = new OptionFilter();
		monthTime.setId("month");
		monthTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_month));
		alTime.add(monthTime);
		
		OptionFilter lastmonthTime = new OptionFilter();
		lastmonthTime.setId("lastmonth");
		lastmonthTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_lastmonth));
		alTime.add(lastmonthTime);

		OptionFilter quarterlyTime = new OptionFilter();
		quarterlyTime.setId("quarterly");
		quarterlyTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_quarterly));
		alTime.add(quarterlyTime);
		
		OptionFilter lastquarterlyTime = new OptionFilter();
		lastquarterlyTime.setId("lastquarterly");
		lastquarterlyTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_lastquarterly));
		alTime.add(lastquarterlyTime);
		
		OptionFilter yearTime = new OptionFilter();
		yearTime.setId("year");
		yearTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_year));
		alTime.add(yearTime);
		
		OptionFilter lastyearTime = new OptionFilter();
		lastyearTime.setId("lastyear");
		lastyearTime.setName(context.getString(R.string.activity_dealfilter_filtertime_lable_lastyear));
		alTime.add(lastyearTime);

		// With nothing saved the map was replaced by {"all"} above, so the first option is the one
		// checked.
		setChecked(alTime,time);
		return alTime;
	}

	/**
	 * Only ever sets checked to true and never clears a flag, so an option already checked by its
	 * builder stays checked. Every option whose id is a key of selectValue is marked, and a null
	 * map leaves the list unchanged.
	 */
	private void setChecked(List<OptionFilter> list,Map<String, String> selectValue){
		if (selectValue!=null) {
			for (OptionFilter options:list) {
				if (selectValue.containsKey(options.getId())) {
					options.setChecked(true);;
				}
			}
		}
	}

	/**
	 * Returns the key of the first entry in the map's iteration order, or "" for a null or empty
	 * map. When several keys are saved for a single-choice group, which key wins depends on that
	 * order, not on when the key was saved.
	 */
	private String getFirstKey(Map<String,String> data){
		String key="";
		if (data!=null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				key=entry.getKey();
				break;
			}
		}

		return key;
	}
	
	/**
	 *	 获取商机SQL查询条件
	 */
	@Override
	public String getWhere(String filterData) {
		
		// Each block below appends its condition bare when the buffer is still empty and with a
		// leading " and " otherwise, so the clause never starts with "and". With no selections the
		// result is "". Example: owner "u1" plus status "won" gives "ownerid='u1'  and (
		// status='won' )".
		StringBuffer swhere=new StringBuffer();
		
		Map<String, Map<String, String>> filterOptions =getSaveData(filterData);
		
		if (filterOptions != null) {
			// 选择的负责人
			String owner = getFirstKey(filterOptions.get("owner"));
			if (!StringUtil.isEmpty(owner)) {
				// Owner is always appended first, so it needs no emptiness check. Single quotes
				// are doubled to keep the value inside the SQL literal: O'Neil becomes 'O''Neil'.
				swhere.append("ownerid='" + owner.replace("'", "''") + "' ");
			}

			// 选择的日期
			String stime = getFirstKey(filterOptions.get("time"));
			if (!StringUtil.isEmpty(stime)) {
				if ("today".equals(stime)){
					if (swhere.length()==0){
						// Half-open local-time range from the start of today up to, but not
						// including, the start of tomorrow, built with SQLite datetime modifiers.
						swhere.append("( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
					}
				} else if ("yesterday".equals(stime)) {
					if (swhere.length()==0){
						// Same form shifted back one day: the start of yesterday up to the start
						// of today.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-1 day') and createdat<datetime('now','localtime','start of day','+0 day') )");
					}
				} else if ("week".equals(stime)) {
					if (swhere.length()==0){
						// 'weekday 1' moves forward to the next Monday, or stays put on a Monday.
						// From a Wednesday, -6 day lands on the previous Thursday and weekday 1
						// then lands on this week's Monday. +1 day then weekday 1 gives next
						// Monday, so the range runs Monday to Monday.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-6 day','weekday 1') AND createdat<datetime('now','localtime','start of day','+1 day','weekday 1') )");
					}
				} else if ("lastweek".equals(stime)) {
					if (swhere.length()==0){
						// Going back 13 days before the Monday step gives last week's Monday. The
						// upper bound reuses this week's Monday expression from the week branch.
						swhere.append("( createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-13 day','weekday 1') AND createdat<datetime('now','localtime','start of day','-6 day','weekday 1') )");
					}
				} else if ("month".equals(stime)) {
					if (swhere.length()==0){
						// The '+0 month', '-0 day' and '0 day' modifiers change nothing. The range
						// is the first of this month up to the first of next month.
						swhere.append("( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of month','+0 month','-0 day') AND createdat < datetime('now','localtime','start of month','+1 month','0 day') )");
					}
				} else if ("lastmonth".equals(stime)) {
					if (swhere.length()==0){
						// From the first of the previous month up to the first of the current
						// month.
						swhere.append("( createdat>=datetime('now','localtime','start of month','-1 month','-0 day') AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of month','-1 month','-0 day') AND createdat <datetime('now','localtime','start of month','+0 month','-0 day') )");
					}
				} else if ("quarterly".equals(stime)) {
					if (swhere.length()==0){
						// (month + 2) / 3 with integer division maps months 1–3 to 1, 4–6 to 2,
						// and so on. May gives 7 / 3 = 2 and November gives 13 / 3 = 4. The year
						// must also match, so the same quarter of another year is excluded.
						swhere.append("(  (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					} else {
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', createdat)  )");
					}
				} else if ("lastquarterly".equals(stime)) {
					// This compares against the quarter and year of three months back.
					if (swhere.length()==0){
						// In February, start of month minus 3 months gives November of the
						// previous year. That makes the target quarter 4 of last year, so the year
						// test also moves back.
						swhere.append("(  (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', createdat)  )");
					} else {
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', createdat) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', createdat)  )");
					}
				} else if ("year".equals(stime)) {
					if (swhere.length()==0){
						// From the first of January this year up to the first of January next
						// year.
						swhere.append("( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of year','+0 year','-0 day') AND createdat < datetime('now','localtime','start of year','+1 year','0 day') )");
					}
				} else if ("lastyear".equals(stime)) {
					if (swhere.length()==0){
						// Covers the whole previous calendar year.
						swhere.append("( createdat>=datetime('now','localtime','start of year','-1 year','-0 day') AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					} else {
						swhere.append(" and ( createdat>=datetime('now','localtime','start of year','-1 year','-0 day') AND createdat <datetime('now','localtime','start of year','+0 year','-0 day') )");
					}
				}
			}
			
			// 选择的成单日期
			String swondate = getFirstKey(filterOptions.get("subtime"));
			if (!StringUtil.isEmpty(swondate)) {
				if ("today".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of day','+0 day') and wonDate<date('now','localtime','start of day','+1 day') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','+0 day') and wonDate<date('now','localtime','start of day','+1 day') )");
					}
				} else if ("yesterday".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of day','-1 day') and wonDate<date('now','localtime','start of day','+0 day') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','-1 day') and wonDate<date('now','localtime','start of day','+0 day') )");
					}
				} else if ("week".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of day','-6 day','weekday 1') AND wonDate<date('now','localtime','start of day','+1 day','weekday 1') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','-6 day','weekday 1') AND wonDate<date('now','localtime','start of day','+1 day','weekday 1') )");
					}
				} else if ("lastweek".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of day','-13 day','weekday 1') AND wonDate<date('now','localtime','start of day','-6 day','weekday 1') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of day','-13 day','weekday 1') AND wonDate<date('now','localtime','start of day','-6 day','weekday 1') )");
					}
				} else if ("month".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of month','+0 month','-0 day') AND wonDate < date('now','localtime','start of month','+1 month','0 day') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of month','+0 month','-0 day') AND wonDate < date('now','localtime','start of month','+1 month','0 day') )");
					}
				} else if ("lastmonth".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of month','-1 month','-0 day') AND wonDate <date('now','localtime','start of month','+0 month','-0 day') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of month','-1 month','-0 day') AND wonDate <date('now','localtime','start of month','+0 month','-0 day') )");
					}
				} else if ("quarterly".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("(  (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', wonDate)  )");
					} else {
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime')=strftime('%Y', wonDate)  )");
					}
				} else if ("lastquarterly".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("(  (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', wonDate)  )");
					} else {
						swhere.append(" and ( (cast(strftime('%m', 'now','localtime','start of month','-3 month') as integer) + 2) / 3 =  (cast(strftime('%m', wonDate) as integer) + 2) / 3  and strftime('%Y', 'now','localtime','start of month','-3 month')=strftime('%Y', wonDate)  )");
					}
				} else if ("year".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of year','+0 year','-0 day') AND wonDate < date('now','localtime','start of year','+1 year','0 day') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of year','+0 year','-0 day') AND wonDate < date('now','localtime','start of year','+1 year','0 day') )");
					}
				} else if ("lastyear".equals(swondate)) {
					if (swhere.length()==0){
						swhere.append("( wonDate>=date('now','localtime','start of year','-1 year','-0 day') AND wonDate <date('now','localtime','start of year','+0 year','-0 day') )");
					} else {
						swhere.append(" and ( wonDate>=date('now','localtime','start of year','-1 year','-0 day') AND wonDate <date('now','localtime','start of year','+0 year','-0 day') )");
					}
				}
			}
			
			//选择的标签
			ArrayList<String> atag = getSelectKey(filterOptions.get("tag"));
			StringBuffer sbf = new StringBuffer();
			String objType = "deal";
			// No selected tags means no tag condition at all.
			if (atag.size() > 0) {
				for (int i = 0; i < atag.size(); i++) {
					if (sbf.length() == 0) {
						sbf.append(" exists(select td.tagsdataid from tags_data td where td.objid=dealid and td.objtype='" + objType+ "' and td.tagname = '" + atag.get(i).replace("'", "''") + "') ");
					} else {
						sbf.append(" and exists(select td.tagsdataid from tags_data td where td.objid=dealid and td.objtype='" + objType+ "' and td.tagname = '" + atag.get(i).replace("'", "''") + "') ");
					}
				}
				if (swhere.length() == 0) {
					// The tag clauses are wrapped in one pair of parentheses, so the and-chain
					// inside them stays grouped when it is joined to the other conditions.
					swhere.append(" (" + sbf.toString() + ") ");
				} else {
					swhere.append(" and  (" + sbf.toString() + ") ");
				}
			}
			
			// 选择的分类
			String category = getFirstKey(filterOptions.get("type"));
			if (!StringUtil.isEmpty(category)) {
				if (swhere.length()==0){
					swhere.append("dealtypeid='" + category.replace("'", "''") + "' ");
				} else {
					swhere.append(" and ( dealtypeid='" + category.replace("'", "''") + "' )");
				}
			}
			
			//同步状态
			String sync = getFirstKey(filterOptions.get("sync"));
			// The saved key is "1" or "0" from getSyncFilter, compared as text with issync.
			if (!StringUtil.isEmpty(sync)) {
				if (swhere.length()==0){
					swhere.append("issync='" + sync.replace("'", "''") + "' ");
				} else {
					swhere.append(" and ( issync='" + sync.replace("'", "''") + "' )");
				}
			}
			
			// 选择的状态
			String status = getFirstKey(filterOptions.get("status"));
			// The saved key is one of the status ids from getStatusFilter (pending, won or lost),
			// compared with the status column.
			if (!StringUtil.isEmpty(status)) {
				if (swhere.length()==0){
					swhere.append("status='" + status.replace("'", "''") + "' ");
				} else {
					swhere.append(" and ( status='" + status.replace("'", "''") + "' )");}
			}
		}
		return swhere.toString();
	}
	
	/**
	 * Three fixed options: "all", "1" and "0". Only the ids matter to getWhere; the labels come
	 * from string resources.
	 */
	public List<OptionFilter> getSyncFilter(Map<String, String> sync) {
		
		if (sync == null || (sync != null && sync.size() == 0)) {
			sync = new HashMap<String, String>();
			sync.put("all", "all");
		}
		//获取筛选条件
		List<OptionFilter> alSync = new ArrayList<OptionFilter>();
		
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
		
		// 依据筛选状态设置选中
		this.setChecked(alSync, sync);
		return alSync;
	}

	/**
	 * Four fixed options: all, pending, won and lost. The checked flags come from setChecked, with
	 * "all" checked when nothing is saved.
	 */
	public List<OptionFilter> getStatusFilter(Map<String, String> status) {
		if (status == null
				|| (status != null && status.size() == 0)) {
			status = new HashMap<String, String>();
			status.put("all", "all");
		}
		//获取筛选条件
		List<OptionFilter> alStatus = new ArrayList<OptionFilter>();
		
		OptionFilter allStatus = new OptionFilter();
		allStatus.setId("all");
		allStatus.setName(context.getString(R.string.activity_dealfilter_filterstatus_lable_all));
		alStatus.add(allStatus);
		
		OptionFilter pendingStatus = new OptionFilter();
		pendingStatus.setId("pending");
		pendingStatus.setName(context.getString(R.string.activity_dealfilter_filterstatus_lable_pending));
		alStatus.add(pendingStatus);
		
		OptionFilter wonStatus = new OptionFilter();
		wonStatus.setId("won");
		wonStatus.setName(context.getString(R.string.activity_dealfilter_filterstatus_lable_won));
		alStatus.add(wonStatus);
		
		OptionFilter lostStatus = new OptionFilter();
		lostStatus.setId("lost");
		lostStatus.setName(context.getString(R.string.activity_dealfilter_filterstatus_lable_lost));
		if (status != null && status.equals(lostStatus.getId())) {
			lostStatus.setChecked(true);
		}
		alStatus.add(lostStatus);

		// 依据筛选状态设置选中
		this.setChecked(alStatus,status);
		return alStatus;
	}
	

	/**
	 * Lists categories with categorytype "noteType" after an "all" entry. Category rows are
	 * checked inside the loop and again by setChecked; only the second pass can mark the leading
	 * "all" entry. A query that throws before the list is created makes the method return null.
	 */
	public List<OptionFilter> getNoteTypeFilter(Map<String, String> type) {
		
		if (type == null
				|| (type != null && type.size() == 0)) {
			type = new HashMap<String, String>();
			type.put("all", "all");
		}
		
		//筛选列表
		List<OptionFilter> alType = null;
		Cursor types_Cursor = null;
		try {
			//类别
			types_Cursor = context.getContentResolver().query(
					CategoryEntity.CONTENT_URI,
					null, "categorytype = ?",
					new String[] { "noteType" }, null);
			alType = new ArrayList<OptionFilter>();
			
			OptionFilter alltype = new OptionFilter();
			alltype.setId("all");
			alltype.setName(context.getString(R.string.activity_actionfilter_filternotetype_lable_all));
			alType.add(alltype);
			
			if (types_Cursor != null) {
				types_Cursor.moveToFirst();
				while (types_Cursor.isAfterLast() == false) {
					//类别实体
					CategoryEntity categoryEntity = new CategoryEntity(types_Cursor);
					OptionFilter ofNoteType=new OptionFilter();
					ofNoteType.setId(categoryEntity.getCategoryid());
					ofNoteType.setName(categoryEntity.getCategoryname());
					if (type!= null && type.containsKey(ofNoteType.getId())) {
						ofNoteType.setChecked(true);
					}
					alType.add(ofNoteType);
					types_Cursor.moveToNext();
				}
			}
			
			// 依据筛选状态设置选中
			this.setChecked(alType,type);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭游标
			if (types_Cursor != null) {
				types_Cursor.close();
				types_Cursor = null;
			}
		}
		return alType;
	}
	
	/**
	 * Lists every row from the user provider after an "all" entry, using userid as the option id,
	 * which getWhere compares with ownerid. The row whose name equals the user name stored in
	 * preferences is labelled with the "self" string; all other rows show their realname.
	 */
	public List<OptionFilter> getOwnerFilter(Map<String, String> owners) {

		if (owners == null
				|| (owners != null && owners.size() == 0)) {
			owners = new HashMap<String, String>();
			owners.put("all", "all");
		}
		List<OptionFilter> alUsers = null;
		Cursor users_Cursor = null;
		try {
			users_Cursor = context.getContentResolver().query(UserEntity.CONTENT_URI, null, null, null, null);
			//筛选列表
			alUsers = new ArrayList<OptionFilter>();
			//全部负责人
			OptionFilter allUsers = new OptionFilter();
			allUsers.setId("all");
			allUsers.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_all));
			alUsers.add(allUsers);
			//自己
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF,Context.MODE_PRIVATE);
			// If the preference is missing, userName is "" and no row gets the "self" label unless
			// a user's name is empty.
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

			if (users_Cursor != null) {
				users_Cursor.moveToFirst();
				while (users_Cursor.isAfterLast() == false) {
					//用户信息实体
					UserEntity usersEntity = new UserEntity(users_Cursor);
					OptionFilter ofUsers=new OptionFilter();
					ofUsers.setId(usersEntity.getUserid());
					if (!userName.equals(usersEntity.getName())) {
						ofUsers.setName(usersEntity.getRealname());
					} else {
						ofUsers.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_self));
					}

					//选择状态
					if (owners!= null && owners.containsKey(ofUsers.getId())) {
						ofUsers.setChecked(true);
					}

					alUsers.add(ofUsers);
					users_Cursor.moveToNext();
				}
			}

			// 依据筛选状态设置选中
			this.setChecked(alUsers,owners);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭游标
			if (users_Cursor != null) {
				users_Cursor.close();
				users_Cursor = null;
			}

		}

		return alUsers;
	}


	/**
	 * Finds the logged-in user's id by name, then lists the groups linked to that id in
	 * groups_users, after an "all" entry. Each option id is the group id and its label is the
	 * group name.
	 */
	private List<OptionFilter> getGroupFilter(Map<String, String> groups) {

		if (groups == null
				|| (groups != null && groups.size() == 0)) {
			groups = new HashMap<String, String>();
			groups.put("all", "all");
		}
		List<OptionFilter> alGroup = null;
		Cursor users_Cursor = null;
		Cursor groupCursor = null;
		try {
			//获取登录用户ID
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF,Context.MODE_PRIVATE);
			String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
			String[] user_from = { "realname", "userid" };
			users_Cursor = context.getContentResolver().query(UserEntity.CONTENT_URI,user_from, "name = ?",new String[] { userName }, null);
			users_Cursor.moveToFirst();
			// Index 1 is userid because of the projection order { realname, userid }. If no user
			// matches, reading this row throws; the catch then runs and the method returns null,
			// because alGroup is not yet created.
			String loginUserId = users_Cursor.getString(1);
			//筛选列表
			alGroup = new ArrayList<OptionFilter>();
			//全部分组
			OptionFilter allGroup = new OptionFilter();
			allGroup.setId("all");
			allGroup.setName(context.getString(R.string.activity_actionfilter_filtergroup_lable_all));
			alGroup.add(allGroup);

			groupCursor = context.getContentResolver().query(GroupEntity.CONTENT_URI,null,
					" groupId in (select groupId from groups_users where userId='" + loginUserId + "')",null, null);
			if (groupCursor != null) {
				groupCursor.moveToFirst();
				while (groupCursor.isAfterLast() == false) {
					//分组实体
					GroupEntity groupEntity = new GroupEntity(groupCursor);
					OptionFilter ofUsers=new OptionFilter();
					ofUsers.setId(groupEntity.getGroupid());
					ofUsers.setName(groupEntity.getName());
					//选择状态
					if (groups != null && groups.containsKey(ofUsers.getId())) {
						ofUsers.setChecked(true);
					}
					alGroup.add(ofUsers);
					groupCursor.moveToNext();
				}
			}

			// 依据筛选状态设置选中
			this.setChecked(alGroup,groups);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭游标
			if (users_Cursor != null) {
				users_Cursor.close();
				users_Cursor = null;
			}
			if (groupCursor != null) {
				groupCursor.close();
				groupCursor = null;
			}
		}

		return alGroup;
	}
}
