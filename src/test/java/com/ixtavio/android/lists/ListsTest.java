package com.ixtavio.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.activity.CategoryListActivity;
import com.ixtavio.android.activity.TagsDataListActivity;
import com.ixtavio.android.activity.TagsDataNewActivity;
import com.ixtavio.android.activity.TagsListActivity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.view.FilterDialog;
import com.ixtavio.android.view.SortDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Categories, tags, and the filter and sort panels, run through their screens as a user does.
 * Automatic sync is off, so nothing leaves the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private Application app;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		ContentValues user = new ContentValues();
		user.put("userid", "u1");
		user.put("name", "admin");
		user.put("realname", "管理员");
		user.put("isadmin", "1");
		user.put("isdel", "Y");
		app.getContentResolver().insert(UserEntity.CONTENT_URI, user);
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, "admin")
				.putBoolean(Constants.PREF_WIFI_AUTO, false).putBoolean(Constants.PREF_NO_WIFI_AUTO, false).commit();
	}

	// Add a category with a colour from the picker, rename it, delete it.
	@Test
	public void categoryIsAddedEditedAndDeleted() {
		Activity list = Robolectric.buildActivity(CategoryListActivity.class,
				new Intent(app, CategoryListActivity.class).putExtra("categorytype", "noteType")).setup().get();
		list.findViewById(R.id.header_right_btn).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText("拜访");
		tapSwatch(dialog.findViewById(R.id.color_picker), 2);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("拜访", text(CategoryEntity.CONTENT_URI, "categoryname", "categorytype = 'noteType'"));
		assertEquals("#E53935", text(CategoryEntity.CONTENT_URI, "categorycolor", null));
		assertEquals("0", text(CategoryEntity.CONTENT_URI, "issync", null));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		assertEquals("拜访" + app.getString(R.string.common_issync_label), rowText(rows, 1, R.id.name));

		chooseFromRowMenu(rows, 1, "修改");
		dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.et_name);
		assertEquals("拜访", name.getText().toString());
		name.setText("回访");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("回访", text(CategoryEntity.CONTENT_URI, "categoryname", null));
		assertEquals("#E53935", text(CategoryEntity.CONTENT_URI, "categorycolor", null));

		chooseFromRowMenu(rows, 1, "删除");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		for (int i = 0; i < 200 && text(CategoryEntity.CONTENT_URI, "categoryname", null) != null; i++) {
			idle();
		}
		assertNull(text(CategoryEntity.CONTENT_URI, "categoryname", null));
	}

	// Add a tag to deals, then open its objects and put the tag on a deal.
	@Test
	public void tagIsAddedAndPutOnADeal() {
		ContentValues deal = new ContentValues();
		deal.put("dealid", "d1");
		deal.put("name", "年度合同");
		app.getContentResolver().insert(DealEntity.CONTENT_URI, deal);
		Activity tags = Robolectric.buildActivity(TagsListActivity.class,
				new Intent(app, TagsListActivity.class).putExtra("objtype", "deal")).setup().get();
		tags.findViewById(R.id.header_right_btn).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.custom_label_value)).setText("重点");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("重点", text(TagsEntity.CONTENT_URI, "tagname", "objtype = 'deal'"));

		ListView rows = (ListView) tags.findViewById(R.id.xListView);
		chooseFromRowMenu(rows, 1, "对象管理");
		ActivityController<TagsDataListActivity> back = Robolectric.buildActivity(TagsDataListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Activity objects = back.get();
		for (int i = 0; i < 200 && objects.findViewById(R.id.empty).getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		objects.findViewById(R.id.header_right_btn).performClick();
		Activity pick = Robolectric.buildActivity(TagsDataNewActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView candidates = (ListView) pick.findViewById(R.id.list);
		for (int i = 0; i < 200 && candidates.getCount() == 0; i++) {
			idle();
		}
		assertEquals("年度合同", rowText(candidates, 0, R.id.objname));
		candidates.performItemClick(candidates.getChildAt(0), 0, 0);
		assertEquals("已选: 1", ((TextView) pick.findViewById(R.id.select_tagsdata)).getText().toString());
		pick.findViewById(R.id.header_right_btn).performClick();
		assertTrue(pick.isFinishing());
		assertEquals("d1", text(TagsDataEntity.CONTENT_URI, "objid", "tagname = '重点' and objtype = 'deal'"));

		// back on the objects screen, the row shows without the empty text
		ListView tagged = (ListView) back.pause().resume().get().findViewById(R.id.list);
		for (int i = 0; i < 200 && tagged.getCount() == 0; i++) {
			idle();
		}
		assertEquals("年度合同", rowText(tagged, 0, R.id.objname));
		assertEquals(View.GONE, objects.findViewById(R.id.empty).getVisibility());
	}

	// The filter panel turns the checked options into the list's where clause, the sort panel the
	// chosen entry into its order by.
	@Test
	public void filterAndSortPanelsGiveTheListItsQuery() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(host);
		host.setContentView(anchor);
		final String[] got = new String[2];
		FilterDialog filter = new FilterDialog(host, FilterDialog.CASE_FILTER);
		filter.addFilterListener(new FilterDialog.FilterListener() {
			public void onFilter(String where) {
				got[0] = where;
			}
		});
		filter.show(anchor, 0, 0);
		idle();
		View panel = latestPopup();
		ListView options = (ListView) panel.findViewById(R.id.itemList);
		assertEquals("已关闭", rowText(options, 2, R.id.caption));
		options.getChildAt(2).performClick();
		panel.findViewById(R.id.okButton).performClick();
		assertEquals("status='closed'", got[0].trim());

		SortDialog sort = new SortDialog(host, SortDialog.CASE_SORT);
		sort.addClickItem(new SortDialog.ClickItem() {
			public void onSelect(String sql) {
				got[1] = sql;
			}
		});
		sort.show(anchor, 0, 0);
		idle();
		ListView entries = (ListView) latestPopup().findViewById(R.id.sortList);
		assertEquals("按分类排序", rowText(entries, 1, R.id.caption));
		entries.getChildAt(1).findViewById(R.id.caption).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("casestype desc", got[1].trim());
	}

	// The records filter's note type is still checked when the panel is opened again, so a second
	// OK keeps it.
	@Test
	public void recordsFilterKeepsItsNoteTypeWhenOpenedAgain() {
		ContentValues category = new ContentValues();
		category.put("categoryid", "c1");
		category.put("categoryname", "拜访");
		category.put("categorytype", "noteType");
		app.getContentResolver().insert(CategoryEntity.CONTENT_URI, category);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(host);
		host.setContentView(anchor);
		final String[] got = new String[1];
		FilterDialog filter = new FilterDialog(host, FilterDialog.ACTION_FILTER);
		filter.addFilterListener(new FilterDialog.FilterListener() {
			public void onFilter(String where) {
				got[0] = where;
			}
		});
		filter.show(anchor, 0, 0);
		idle();
		View panel = latestPopup();
		ListView groups = (ListView) panel.findViewById(R.id.groupList);
		assertEquals("记录分类", rowText(groups, 2, R.id.caption));
		groups.getChildAt(2).findViewById(R.id.caption).performClick();
		ListView options = (ListView) panel.findViewById(R.id.itemList);
		assertEquals("拜访", rowText(options, 1, R.id.caption));
		options.getChildAt(1).performClick();
		panel.findViewById(R.id.okButton).performClick();
		assertEquals("noteTypeId='c1'", got[0].trim());

		filter.show(anchor, 0, 0);
		idle();
		latestPopup().findViewById(R.id.okButton).performClick();
		assertEquals("noteTypeId='c1'", got[0].trim());
	}

	// ---------------------------------------------------------------------------------------

	/** The content of the popup window shown last. */
	private View latestPopup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** A tap on swatch n of the picker (6 to a row, below the strip). */
	private static void tapSwatch(View picker, int n) {
		int cell = picker.getWidth() / 6;
		float x = (n % 6) * cell + cell / 2f;
		float y = picker.getHeight() - 2 * cell + (n / 6) * cell + cell / 2f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap on a row opens its menu; then the entry with that title. */
	private void chooseFromRowMenu(ListView list, int position, String title) {
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			if (title.equals(String.valueOf(entries.getItemAtPosition(i)))) {
				entries.performItemClick(entries.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	private String rowText(ListView list, int position, int id) {
		idle();
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	private String text(Uri uri, String column, String where) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static void idle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
