package com.ixtavio.android.parties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.PhoneProvider;
import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.StartTest;
import com.ixtavio.android.activity.CompanyDetailActivity;
import com.ixtavio.android.activity.CompanyEditActivity;
import com.ixtavio.android.activity.CompanyListActivity;
import com.ixtavio.android.activity.ContactDetailActivity;
import com.ixtavio.android.activity.ContactEditActivity;
import com.ixtavio.android.activity.ContactListActivity;
import com.ixtavio.android.activity.SubCaseActivity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.RemindEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.HanziToPinyin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contacts and companies, run from their pages in the hub as a signed-in admin; automatic sync is
 * off, so nothing here talks to a server: mvn -q test -Dtest=PartiesTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ShadowSdkSandboxActivityAuthority.class)
public class PartiesTest {

	private Application app;
	private List<ActivityController<SideSlipActivity>> hubs = new ArrayList<ActivityController<SideSlipActivity>>();

	@Before
	public void signedIn() {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, "admin")
				.putBoolean(Constants.PREF_WIFI_AUTO, false).putBoolean(Constants.PREF_NO_WIFI_AUTO, false).commit();
		ContentValues user = new ContentValues();
		user.put("userid", "u1");
		user.put("name", "admin");
		user.put("realname", "管理员");
		user.put("isadmin", "1");
		user.put("isdel", "Y");
		app.getContentResolver().insert(UserEntity.CONTENT_URI, user);
	}

	// a hub left alive keeps its menu on the (static) EventBus with this test's context
	@After
	public void closeHubs() {
		for (ActivityController<SideSlipActivity> hub : hubs) {
			hub.close();
		}
	}

	// 新增 on the contact page opens the contact editor; the saved contact opens in its detail, is
	// linked to a new company of the name typed, and shows in the list where its letter jumps to.
	@Test
	public void contactAddedFromItsPageIsListedAndTheIndexJumpsToIt() {
		for (int i = 0; i < 12; i++) {
			party("a" + i, "contact", "Anna" + (10 + i), null);
			party("w" + i, "contact", "Wang" + (10 + i), null);
		}
		ActivityController<SideSlipActivity> hub = hub(ContactListActivity.class);
		Activity list = hub.get().getLocalActivityManager().getCurrentActivity();
		list.findViewById(R.id.tvRight).performClick();
		Intent insert = nextIntent();
		assertEquals(ContactEditActivity.class.getName(), handler(insert));
		Activity edit = Robolectric.buildActivity(ContactEditActivity.class, insert).setup().get();
		type(edit, R.id.contact_edit_name, "李四");
		type(edit, R.id.contact_edit_company, "星辰科技");
		ViewGroup phones = (ViewGroup) edit.findViewById(R.id.mobile_row_layout);
		((EditText) phones.getChildAt(0).findViewById(R.id.mobile_edit)).setText("13800000001");
		edit.findViewById(R.id.header_right_btn).performClick();

		Intent view = nextIntent();
		assertEquals(ContactDetailActivity.class.getName(), handler(view));
		assertEquals("contactedit", view.getStringExtra("from"));
		String id = view.getStringExtra("id");
		String companyId = text(CompanyEntity.CONTENT_URI, "partyid", "name = '星辰科技' and partytype = 'company'");
		assertEquals(companyId, text(ContactEntity.CONTENT_URI, "companyid", "partyid = '" + id + "'"));
		assertEquals("[{\"phoneType\":\"手机\",\"phoneText\":\"13800000001\"}]",
				text(ContactEntity.CONTENT_URI, "phone", "partyid = '" + id + "'"));

		hub.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		View index = list.findViewById(R.id.MyLetterListView01);
		// "L" is the 13th of "#", "A" to "Z"
		float y = index.getHeight() * 12.5f / 27;
		long now = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the pull header, then the twelve A rows
		assertEquals(13, rows.getFirstVisiblePosition());
		assertEquals("李四", textOf(rows.getChildAt(0), R.id.name));
		assertEquals("L", textOf(rows.getChildAt(0), R.id.alpha));
		assertEquals("星辰科技", textOf(rows.getChildAt(0), R.id.info));
	}

	// 新增 on the company page opens the company editor; the saved company is listed and its detail
	// shows its contacts, one of which opens. A reminder of it opens it from the company page.
	@Test
	public void companyAddedFromItsPageIsListedAndItsDetailShowsItsContacts() {
		ActivityController<SideSlipActivity> hub = hub(CompanyListActivity.class);
		Activity list = hub.get().getLocalActivityManager().getCurrentActivity();
		list.findViewById(R.id.tvRight).performClick();
		Intent insert = nextIntent();
		assertEquals(CompanyEditActivity.class.getName(), handler(insert));
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, insert).setup().get();
		type(edit, R.id.company_edit_name, "远方贸易");
		edit.findViewById(R.id.header_right_btn).performClick();
		Intent view = nextIntent();
		assertEquals(CompanyDetailActivity.class.getName(), handler(view));
		String id = view.getStringExtra("id");
		party("p1", "contact", "李四", id);

		hub.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		assertEquals("远方贸易", textOf(rows.getChildAt(1), R.id.name));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent open = nextIntent();
		assertEquals(CompanyDetailActivity.class.getName(), handler(open));
		assertEquals(id, open.getStringExtra("id"));

		Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class, view).setup().get();
		assertEquals("远方贸易（未同步）", textOf(detail, R.id.header_title));
		TextView contacts = (TextView) detail.findViewById(R.id.inCaption);
		assertEquals("联系人\n1", contacts.getText().toString());
		contacts.performClick();
		ViewGroup contactList = (ViewGroup) detail.findViewById(R.id.contactList);
		assertEquals(View.VISIBLE, contactList.getVisibility());
		assertEquals("李四", textOf(contactList.getChildAt(0), R.id.company_contact_name));
		contactList.getChildAt(0).performClick();
		Intent contact = nextIntent();
		assertEquals(ContactDetailActivity.class.getName(), handler(contact));
		assertEquals("p1", contact.getStringExtra("id"));

		// an important-date reminder of the company opens the company page with its id
		hub(new Intent(app, CompanyListActivity.class).putExtra("id", id).putExtra("type", 6));
		Intent reminded = nextIntent();
		assertEquals(CompanyDetailActivity.class.getName(), handler(reminded));
		assertEquals(id, reminded.getStringExtra("id"));
	}

	// The contact's detail opens its projects screen from the 记录 caption and its editor filled in;
	// the change goes back to the detail. Then the list's long-press deletes it.
	@Test
	public void contactIsEditedFromItsDetailThenDeletedFromTheList() {
		party("p1", "contact", "王五", null);
		Activity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(Intent.ACTION_VIEW).setType(ContactEntity.CONTENT_ITEM_TYPE).putExtra("id", "p1"))
				.setup().get();
		detail.findViewById(R.id.detailButton).performClick();
		detail.findViewById(R.id.puCaption).performClick();
		Intent projects = nextIntent();
		assertEquals(SubCaseActivity.class.getName(), projects.getComponent().getClassName());
		assertEquals("p1", ((ContactEntity) projects.getSerializableExtra("entity")).getPartyid());
		detail.findViewById(R.id.header_right_btn).performClick();
		Intent editIntent = nextIntent();
		assertEquals(ContactEditActivity.class.getName(), handler(editIntent));
		Activity edit = Robolectric.buildActivity(ContactEditActivity.class, editIntent).setup().get();
		assertEquals("王五", ((EditText) edit.findViewById(R.id.contact_edit_name)).getText().toString());
		ViewGroup phones = (ViewGroup) edit.findViewById(R.id.mobile_row_layout);
		assertEquals("13900000002", ((EditText) phones.getChildAt(0).findViewById(R.id.mobile_edit)).getText().toString());
		type(edit, R.id.contact_edit_name, "王小五");
		type(edit, R.id.contact_edit_title, "经理");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals("contactedit", result.getStringExtra("from"));
		assertTrue(result.getBooleanExtra("isUpdateName", false));
		assertEquals("WANGXIAOWU", text(ContactEntity.CONTENT_URI, "sort_key", "partyid = 'p1'"));
		assertEquals("经理", text(ContactEntity.CONTENT_URI, "title", "partyid = 'p1'"));

		ActivityController<SideSlipActivity> hub = hub(ContactListActivity.class);
		Activity list = hub.get().getLocalActivityManager().getCurrentActivity();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		rows.showContextMenuForChild(rows.getChildAt(1));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals("删除", items.getAdapter().getItem(2).toString());
		items.performItemClick(items.getChildAt(2), 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && text(ContactEntity.CONTENT_URI, "name", null) != null; i++) {
			idle();
		}
		assertEquals(null, text(ContactEntity.CONTENT_URI, "name", null));
	}

	// A colleague's contact: 修改授权, 仅自己, then 取消修改 and 保存; who can see it stays as it was.
	@Test
	public void colleaguesContactKeepsItsVisibilityWhenTheChangeIsCancelled() {
		party("p1", "contact", "王五", null);
		ContentValues colleague = new ContentValues();
		colleague.put("ownerid", "u2");
		app.getContentResolver().update(ContactEntity.CONTENT_URI, colleague, "partyid = ?", new String[] { "p1" });
		Activity edit = Robolectric.buildActivity(ContactEditActivity.class, new Intent(Intent.ACTION_EDIT).putExtra("id", "p1"))
				.setup().get();
		edit.findViewById(R.id.update_visible_btn).performClick();
		edit.findViewById(R.id.myself_layout).performClick();
		edit.findViewById(R.id.update_visible_btn).performClick();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("EVERYONE", text(ContactEntity.CONTENT_URI, "visibleTo", "partyid = 'p1'"));
		assertEquals("u2", text(ContactEntity.CONTENT_URI, "ownerid", "partyid = 'p1'"));

		// a colleague's company, the editor left and come back to before the cancel
		party("c1", "company", "远方贸易", null);
		app.getContentResolver().update(ContactEntity.CONTENT_URI, colleague, "partyid = ?", new String[] { "c1" });
		ActivityController<CompanyEditActivity> editor = Robolectric.buildActivity(CompanyEditActivity.class,
				new Intent(Intent.ACTION_EDIT).putExtra("id", "c1")).setup();
		editor.get().findViewById(R.id.update_visible_btn).performClick();
		editor.get().findViewById(R.id.myself_layout).performClick();
		editor.pause().resume();
		editor.get().findViewById(R.id.update_visible_btn).performClick();
		editor.get().findViewById(R.id.header_right_btn).performClick();
		assertTrue(editor.get().isFinishing());
		assertEquals("EVERYONE", text(ContactEntity.CONTENT_URI, "visibleTo", "partyid = 'c1'"));
		assertEquals("u2", text(ContactEntity.CONTENT_URI, "ownerid", "partyid = 'c1'"));
	}

	// The company detail's 编辑: its only phone row removed and saved, the company has no phone left.
	@Test
	public void companysLastPhoneRemovedInItsEditorIsGone() {
		party("c1", "company", "远方贸易", null);
		Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class,
				new Intent(Intent.ACTION_VIEW).setType(CompanyEntity.CONTENT_ITEM_TYPE).putExtra("id", "c1"))
				.setup().get();
		detail.findViewById(R.id.header_right_btn).performClick();
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, nextIntent()).setup().get();
		ViewGroup phones = (ViewGroup) edit.findViewById(R.id.mobile_row_layout);
		phones.getChildAt(0).findViewById(R.id.mobile_minus).performClick();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("", text(CompanyEntity.CONTENT_URI, "phone", "partyid = 'c1'"));
	}

	// The company detail's 编辑: a group visibility with no group chosen warns and saves nothing; a
	// reminder set on a date row after an earlier row is removed lands on its row; a pause keeps the
	// fields the form does not show.
	@Test
	public void companyEditedFromItsDetailWarnsAndKeepsItsDatesAndFields() {
		ContentValues other = new ContentValues();
		other.put("userid", "u2");
		other.put("name", "lisi");
		app.getContentResolver().insert(UserEntity.CONTENT_URI, other);
		party("c1", "company", "远方贸易", null);
		String createdat = text(CompanyEntity.CONTENT_URI, "createdat", "partyid = 'c1'");
		Activity list = hub(CompanyListActivity.class).get().getLocalActivityManager().getCurrentActivity();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class, nextIntent()).setup().get();
		detail.findViewById(R.id.header_right_btn).performClick();
		ActivityController<CompanyEditActivity> editor = Robolectric.buildActivity(CompanyEditActivity.class, nextIntent()).setup();
		Activity edit = editor.get();

		edit.findViewById(R.id.plan_edit_selected_group).performClick();
		type(edit, R.id.company_edit_name, "远方商贸");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals("请选择组", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("远方贸易", text(CompanyEntity.CONTENT_URI, "name", "partyid = 'c1'"));

		edit.findViewById(R.id.all_layout).performClick();
		ViewGroup dates = (ViewGroup) edit.findViewById(R.id.mainday_row_layout);
		edit.findViewById(R.id.mainday_plus).performClick();
		edit.findViewById(R.id.mainday_plus).performClick();
		((EditText) dates.getChildAt(1).findViewById(R.id.mainday_edit)).setText("2030-01-02");
		dates.getChildAt(0).findViewById(R.id.mainday_minus).performClick();
		dates.getChildAt(0).findViewById(R.id.iv_add_remind).performClick();
		Intent remind = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(remind, Activity.RESULT_OK, new Intent().putExtra("alertSet", "{\"time\":\"09:00\"}")
				.putExtra("position", remind.getIntExtra("position", -1)));
		editor.pause().resume();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("远方商贸", text(CompanyEntity.CONTENT_URI, "name", "partyid = 'c1'"));
		assertEquals(createdat, text(CompanyEntity.CONTENT_URI, "createdat", "partyid = 'c1'"));
		assertTrue(text(CompanyEntity.CONTENT_URI, "mainday", "partyid = 'c1'").contains("09:00"));
	}

	// In the company editor, the people dialog opened again after the tag dialog still reads its
	// own ticks.
	@Test
	public void companyPeopleDialogReopenedAfterTheTagDialogKeepsItsPeople() {
		ContentValues other = new ContentValues();
		other.put("userid", "u2");
		other.put("name", "lisi");
		other.put("realname", "李四");
		app.getContentResolver().insert(UserEntity.CONTENT_URI, other);
		ContentValues tag = new ContentValues();
		tag.put("tagsid", "t1");
		tag.put("tagname", "重点");
		tag.put("objtype", "company");
		app.getContentResolver().insert(TagsEntity.CONTENT_URI, tag);
		Activity list = hub(CompanyListActivity.class).get().getLocalActivityManager().getCurrentActivity();
		list.findViewById(R.id.tvRight).performClick();
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, nextIntent()).setup().get();
		int[] opens = { R.id.plan_edit_selected_user, R.id.rl_company_tag, R.id.plan_edit_selected_user };
		for (int i = 0; i < opens.length; i++) {
			edit.findViewById(opens[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (i < 2) {
				dialog.getListView().performItemClick(null, 0, 0);
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("李四", textOf(edit, R.id.plan_edit_selected_user_value));
	}

	// A company whose date has a reminder is opened in its editor and saved: the date keeps its
	// reminder and its id, and the reminder stays set under that id.
	@Test
	public void companyDateKeepsItsReminderWhenTheCompanyIsSaved() throws Exception {
		party("c1", "company", "远方贸易", null);
		dates("c1", date("d1", "2030-01-02 09:00"));
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_EDIT).putExtra("id", "c1"))
				.setup().get();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		JSONObject saved = new JSONArray(text(CompanyEntity.CONTENT_URI, "mainday", "partyid = 'c1'")).getJSONObject(0);
		assertEquals("d1", saved.getString("detailId"));
		assertEquals("2030-01-02 09:00", new JSONObject(saved.getString("alertset")).getString("time"));
		assertEquals("d1", text(RemindEntity.CONTENT_URI, RemindEntity.KEY_DETAILID, null));
	}

	// A date with a reminder removed in the company's editor: after the save its alarm is cancelled,
	// while the other date's stays set.
	@Test
	public void companyDateRemovedInTheEditorNoLongerReminds() throws Exception {
		party("c1", "company", "远方贸易", null);
		dates("c1", date("d1", "2030-01-02 09:00"), date("d2", "2030-03-04 10:00"));
		for (int removed = 0; removed < 2; removed++) {
			Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_EDIT).putExtra("id", "c1"))
					.setup().get();
			if (removed == 1) {
				((ViewGroup) edit.findViewById(R.id.mainday_row_layout)).getChildAt(0).findViewById(R.id.mainday_minus).performClick();
			}
			edit.findViewById(R.id.header_right_btn).performClick();
		}
		assertEquals("d2", text(RemindEntity.CONTENT_URI, RemindEntity.KEY_DETAILID, null));
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		// the last date removed too: nothing reminds
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_EDIT).putExtra("id", "c1"))
				.setup().get();
		((ViewGroup) edit.findViewById(R.id.mainday_row_layout)).getChildAt(0).findViewById(R.id.mainday_minus).performClick();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	// Of two dates with reminders, the first one's clock opens the reminder screen at that date's
	// reminder, and again at the one it came back with.
	@Test
	public void companyDateClockOpensThatDatesReminder() throws Exception {
		party("c1", "company", "远方贸易", null);
		dates("c1", date("d1", "2030-01-02 09:00"), date("d2", "2030-03-04 10:00"));
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_EDIT).putExtra("id", "c1"))
				.setup().get();
		View clock = ((ViewGroup) edit.findViewById(R.id.mainday_row_layout)).getChildAt(0).findViewById(R.id.iv_add_remind);
		clock.performClick();
		Intent remind = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("2030-01-02 09:00", ((Remind) remind.getSerializableExtra(Constants.BUNDLE_KEY_REMIND)).getDateTime());
		shadowOf(edit).receiveResult(remind, Activity.RESULT_OK, new Intent().putExtra("alertSet", "{\"time\":\"2030-01-02 08:00\"}")
				.putExtra("position", 0));
		clock.performClick();
		remind = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("2030-01-02 08:00", ((Remind) remind.getSerializableExtra(Constants.BUNDLE_KEY_REMIND)).getDateTime());
	}

	// A new company with two date rows: picking the first row's date shows that row's clock.
	@Test
	public void pickingADateShowsThatRowsClock() {
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_INSERT)).setup().get();
		edit.findViewById(R.id.mainday_plus).performClick();
		ViewGroup dates = (ViewGroup) edit.findViewById(R.id.mainday_row_layout);
		dates.getChildAt(0).findViewById(R.id.mainday_edit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, dates.getChildAt(0).findViewById(R.id.iv_add_remind).getVisibility());
		assertEquals(View.GONE, dates.getChildAt(1).findViewById(R.id.iv_add_remind).getVisibility());
	}

	// A new company's picture picked from the gallery, then a picked picture that can't be opened
	// and one that isn't a picture: the first picture stays and is saved with the company.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void companyKeepsItsPictureWhenAPickedOneCannotBeOpened() throws Exception {
		File png = png();
		File notAPicture = new File(app.getCacheDir(), "note.png");
		FileOutputStream out = new FileOutputStream(notAPicture);
		out.write("备忘".getBytes("UTF-8"));
		out.close();
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_INSERT)).setup().get();
		type(edit, R.id.company_edit_name, "远方贸易");
		for (File picked : new File[] { png, new File(app.getCacheDir(), "gone.png"), notAPicture }) {
			edit.findViewById(R.id.contact_face).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picked)));
		}
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertNotNull(text(PhotoEntity.CONTENT_URI, PhotoEntity.KEY_CONTENT, null));
	}

	// A new company's picture picked from the gallery, then a photo taken while the gallery gave the
	// camera no place to store it: the first picture stays and is saved with the company.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void companyKeepsItsPictureWhenATakenPhotoHasNoPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY);
		Intent picked = new Intent().setData(Uri.fromFile(png()));
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class, new Intent(Intent.ACTION_INSERT)).setup().get();
		type(edit, R.id.company_edit_name, "远方贸易");
		// 相册, then 拍照
		for (int choice = 1; choice >= 0; choice--) {
			edit.findViewById(R.id.contact_face).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					choice == 1 ? picked : new Intent());
		}
		assertEquals("相机功能异常，无法得到图片路径", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertNotNull(text(PhotoEntity.CONTENT_URI, PhotoEntity.KEY_CONTENT, null));
	}

	// 更多 → 从通讯录导入 on the contact page: the picked address-book contact is stored with its
	// phones and company and listed; picking it again is refused as existing.
	@Test
	public void contactIsImportedFromTheAddressBookOnce() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY)
				.add("/data/phones", Phone.CONTACT_ID, "7", Phone.DISPLAY_NAME, "李雷", Phone.NUMBER, "13800000001", Phone.TYPE, "2")
				.add("/data/phones", Phone.CONTACT_ID, "7", Phone.DISPLAY_NAME, "李雷", Phone.NUMBER, "010-66668888", Phone.TYPE, "3")
				.add("/data", Data.CONTACT_ID, "7", Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "韩梅贸易",
						Organization.TITLE, "经理");
		Activity list = hub(ContactListActivity.class).get().getLocalActivityManager().getCurrentActivity();
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.moreView).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
			Intent pick = nextIntent();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
			int shown = ShadowToast.shownToastCount();
			shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
			for (int t = 0; t < 200 && ShadowToast.shownToastCount() == shown; t++) {
				idle();
			}
			assertEquals(i == 0 ? "导入成功" : "联系人已存在：李雷", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("[{\"phoneType\":\"手机\",\"phoneText\":\"13800000001\"},{\"phoneType\":\"工作\",\"phoneText\":\"01066668888\"}]",
				text(ContactEntity.CONTENT_URI, "phone", "name = '李雷'"));
		assertEquals("经理", text(ContactEntity.CONTENT_URI, "title", "name = '李雷'"));
		assertEquals(text(CompanyEntity.CONTENT_URI, "partyid", "name = '韩梅贸易' and partytype = 'company'"),
				text(ContactEntity.CONTENT_URI, "companyid", "name = '李雷'"));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// the pull header, the one contact, the footer
		assertEquals(3, rows.getCount());
		assertEquals("李雷", textOf(rows.getAdapter().getView(1, null, rows), R.id.name));
	}

	// A company asked for after a sync removed it here: its detail opens without it, and its
	// 任务, 销售机会 and 写记录 buttons open nothing.
	@Test
	public void removedCompanysDetailButtonsOpenNothing() {
		Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class,
				new Intent(Intent.ACTION_VIEW).setType(CompanyEntity.CONTENT_ITEM_TYPE).putExtra("id", "c1"))
				.setup().get();
		detail.findViewById(R.id.taskCaption).performClick();
		detail.findViewById(R.id.dealCaption).performClick();
		detail.findViewById(R.id.addRecord).performClick();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------

	private ActivityController<SideSlipActivity> hub(Class<?> page) {
		return hub(new Intent(app, page));
	}

	/** The hub showing page in its centre, as the menu or a reminder opens it. */
	private ActivityController<SideSlipActivity> hub(Intent page) {
		Intent i = new Intent(app, SideSlipActivity.class).putExtra("destIntent", page);
		ActivityController<SideSlipActivity> hub = Robolectric.buildActivity(SideSlipActivity.class, i).setup();
		hubs.add(hub);
		shadowOf(hub.get().getLocalActivityManager().getActivity("menu")).setParent(hub.get());
		shadowOf(hub.get().getLocalActivityManager().getCurrentActivity()).setParent(hub.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return hub;
	}

	/** A party of the signed-in user made now, so deleting it needs no server. */
	private void party(String partyid, String partytype, String name, String companyid) {
		ContentValues v = new ContentValues();
		v.put("partyid", partyid);
		v.put("partytype", partytype);
		v.put("name", name);
		v.put("sort_key", HanziToPinyin.getPinYin(name));
		v.put("companyid", companyid);
		v.put("phone", "[{\"phoneType\":\"手机\",\"phoneText\":\"13900000002\"}]");
		v.put("ownerid", "u1");
		v.put("visibleTo", "EVERYONE");
		v.put("createdat", DateTimeUtil.format(new Date()));
		v.put("issync", "1");
		app.getContentResolver().insert(ContactEntity.CONTENT_URI, v);
	}

	/** Sets the company's important dates, each made by date(). */
	private void dates(String partyid, String... dates) {
		ContentValues v = new ContentValues();
		v.put("mainday", "[" + TextUtils.join(",", dates) + "]");
		app.getContentResolver().update(CompanyEntity.CONTENT_URI, v, "partyid = ?", new String[] { partyid });
	}

	/** An important date with a one-time reminder of the signed-in user at time. */
	private static String date(String detailId, String time) throws JSONException {
		JSONObject alert = new JSONObject().put("time", time).put("frequency", "FIX").put("athead", "0").put("createUserId", "u1");
		return new JSONObject().put("mainDayType", "付款日").put("mainDayOtherType", "付款日").put("mainDayText", time.substring(0, 10))
				.put("alertset", alert.toString()).put("detailId", detailId).toString();
	}

	/** A picture file in the app's cache, as the gallery hands one over. */
	private File png() throws IOException {
		File png = new File(app.getCacheDir(), "logo.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	/** The activity the manifest routes an implicit intent to (the type from the provider for INSERT). */
	private String handler(Intent intent) {
		Intent i = new Intent(intent);
		if (i.getType() == null) {
			i.setDataAndType(i.getData(), i.resolveType(app.getContentResolver()));
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(i, 0);
		assertNotNull("nothing handles " + i, info);
		return info.activityInfo.name;
	}

	private Intent nextIntent() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		return next;
	}

	private String text(Uri uri, String column, String where) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String textOf(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
