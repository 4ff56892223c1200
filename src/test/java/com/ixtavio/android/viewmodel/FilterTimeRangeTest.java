package com.ixtavio.android.viewmodel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import com.ixtavio.android.activity.CaseListActivity;
import com.ixtavio.android.activity.DealListActivity;
import com.ixtavio.android.entity.CaseFilterParameter;
import com.ixtavio.android.entity.DealFilterParameter;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The time ranges of the filter view models, evaluated by SQLite on a pinned date: each
 * "'now','localtime'" of a view model's where clause is bound to NOW, a Monday that opens a year
 * and a first quarter. A bare 'now' is left to the real clock, so a range that does not read local
 * time fails too. The table holds the first and the last second of every day from 2022-12-01 to
 * 2024-12-31, so a range shows as its first and last row and its row count.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTimeRangeTest {

	private static final String NOW = "2024-01-01 10:00:00";

	/** Expected first and last day of each option's range at NOW. */
	private static final Map<String, String[]> EXPECTED = new HashMap<String, String[]>();
	static {
		EXPECTED.put("today", new String[] { "2024-01-01", "2024-01-01" });
		EXPECTED.put("yesterday", new String[] { "2023-12-31", "2023-12-31" });
		EXPECTED.put("threeday", new String[] { "2023-12-30", "2024-01-01" });
		EXPECTED.put("week", new String[] { "2024-01-01", "2024-01-07" });
		EXPECTED.put("lastweek", new String[] { "2023-12-25", "2023-12-31" });
		EXPECTED.put("month", new String[] { "2024-01-01", "2024-01-31" });
		EXPECTED.put("lastmonth", new String[] { "2023-12-01", "2023-12-31" });
		EXPECTED.put("quarterly", new String[] { "2024-01-01", "2024-03-31" });
		EXPECTED.put("lastquarterly", new String[] { "2023-10-01", "2023-12-31" });
		EXPECTED.put("year", new String[] { "2024-01-01", "2024-12-31" });
		EXPECTED.put("lastyear", new String[] { "2023-01-01", "2023-12-31" });
	}

	private Context context;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		db = SQLiteDatabase.create(null);
		db.execSQL("create table t (createdat TEXT, wonDate TEXT)");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse("2022-12-01"));
		db.beginTransaction();
		while (f.format(c.getTime()).compareTo("2025-01-01") < 0) {
			String day = f.format(c.getTime());
			for (String time : new String[] { " 00:00:00", " 23:59:59" }) {
				ContentValues v = new ContentValues();
				v.put("createdat", day + time);
				v.put("wonDate", day + time);
				db.insert("t", null, v);
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void caseRanges() {
		check(new CaseFilterViewModel(context), "time", "createdat", "today", "yesterday", "week",
				"lastweek", "month", "lastmonth", "quarterly", "lastquarterly", "year", "lastyear");
	}

	@Test
	public void dealRanges() {
		DealFilterViewModel vm = new DealFilterViewModel(context);
		check(vm, "time", "createdat", "today", "yesterday", "week", "lastweek", "month",
				"lastmonth", "quarterly", "lastquarterly", "year", "lastyear");
		check(vm, "subtime", "wonDate", "today", "yesterday", "week", "lastweek", "month",
				"lastmonth", "quarterly", "lastquarterly", "year", "lastyear");
	}

	@Test
	public void actionRanges() {
		check(new ActionFilterViewModel(context), "time", "createdat", "today", "yesterday", "week",
				"month", "quarterly", "year");
	}

	@Test
	public void contactAndCompanyRanges() {
		check(new ContactFilterViewModel(context), "time", "createdat", "today", "threeday");
		check(new CompanyFilterViewModel(context), "time", "createdat", "today", "threeday");
	}

	// The case and deal lists build the same ranges themselves from a filter parameter.
	@Test
	public void caseAndDealListRanges() throws Exception {
		Activity cases = Robolectric.buildActivity(CaseListActivity.class).get();
		Activity deals = Robolectric.buildActivity(DealListActivity.class).get();
		for (String option : new String[] { "today", "yesterday", "week", "lastweek", "month", "lastmonth",
				"quarterly", "lastquarterly", "year", "lastyear" }) {
			String[] days = EXPECTED.get(option);
			CaseFilterParameter c = new CaseFilterParameter();
			c.setTags(new ArrayList<String>());
			c.setTime(option);
			assertEquals("CaseListActivity " + option, span(days[0], days[1]),
					range(listWhere(cases, c), "createdat"));
			DealFilterParameter d = new DealFilterParameter();
			d.setTags(new ArrayList<String>());
			d.setTime(option);
			assertEquals("DealListActivity time " + option, span(days[0], days[1]),
					range(listWhere(deals, d), "createdat"));
			d.setTime(null);
			d.setWondate(option);
			assertEquals("DealListActivity wondate " + option, span(days[0], days[1]),
					range(listWhere(deals, d), "wonDate"));
		}
	}

	private static String listWhere(Activity list, Object parameter) throws Exception {
		Method m = list.getClass().getDeclaredMethod("getFilterWhere", parameter.getClass());
		m.setAccessible(true);
		return (String) m.invoke(list, parameter);
	}

	private void check(BaseFilterViewModel vm, String group, String column, String... options) {
		for (String option : options) {
			String[] days = EXPECTED.get(option);
			assertEquals(vm.getClass().getSimpleName() + " " + group + " " + option,
					span(days[0], days[1]), range(vm, group, option, column));
		}
	}

	/** First row, last row and row count that the view model's clause for one option selects. */
	private String range(BaseFilterViewModel vm, String group, String option, String column) {
		return range(vm.getWhere("{\"" + group + "\":{\"" + option + "\":\"" + option + "\"}}"), column);
	}

	private String range(String where, String column) {
		String pinned = where.replace("'now','localtime'", "?");
		List<String> args = new ArrayList<String>();
		for (int i = pinned.indexOf('?'); i >= 0; i = pinned.indexOf('?', i + 1)) {
			args.add(NOW);
		}
		Cursor c = db.rawQuery("select min(" + column + "), max(" + column + "), count(*) from t where "
				+ pinned, args.toArray(new String[args.size()]));
		try {
			c.moveToFirst();
			return c.getString(0) + " .. " + c.getString(1) + " (" + c.getInt(2) + ")";
		} finally {
			c.close();
		}
	}

	private static String span(String firstDay, String lastDay) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			long days = (f.parse(lastDay).getTime() - f.parse(firstDay).getTime()) / 86400000L + 1;
			return firstDay + " 00:00:00 .. " + lastDay + " 23:59:59 (" + (2 * days) + ")";
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}
}
