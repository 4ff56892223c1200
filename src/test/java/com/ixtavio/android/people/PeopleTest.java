package com.ixtavio.android.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.ModuleNavActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.activity.BatchSendSmsActivity;
import com.ixtavio.android.activity.CompanyEditActivity;
import com.ixtavio.android.activity.ContactDetailActivity;
import com.ixtavio.android.activity.MyDetailActivity;
import com.ixtavio.android.activity.UserAddActivity;
import com.ixtavio.android.activity.UserEditActivity;
import com.ixtavio.android.activity.WorkMateDetailActivity;
import com.ixtavio.android.activity.WorkMateListActivity;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.api.UserSyncAPI;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.location.LocationPoiActivity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.server.StubServer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Companies, contacts, colleagues, users, the place picker and batch SMS, run through their
 * screens as a user does. Automatic sync is off; only adding a user and editing my details talk
 * to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	private Application app;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, "admin")
				.putBoolean(Constants.PREF_WIFI_AUTO, false).putBoolean(Constants.PREF_NO_WIFI_AUTO, false).commit();
	}

	// Create a company with a phone, then open a contact of it and see the contact's details.
	@Test
	public void companyIsCreatedAndItsContactShowsItsDetails() {
		user("u1", "admin", "管理员", null);
		Activity edit = Robolectric.buildActivity(CompanyEditActivity.class,
				new Intent(Intent.ACTION_INSERT, CompanyEntity.CONTENT_URI)).setup().get();
		type(edit, R.id.company_edit_name, "张三商贸");
		ViewGroup phones = (ViewGroup) edit.findViewById(R.id.mobile_row_layout);
		((EditText) phones.getChildAt(0).findViewById(R.id.mobile_edit)).setText("010-88886666");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		String partyid = text(CompanyEntity.CONTENT_URI, "partyid", "name = '张三商贸' and partytype = 'company'");
		assertEquals("[{\"phoneType\":\"工作\",\"phoneText\":\"010-88886666\"}]",
				text(CompanyEntity.CONTENT_URI, "phone", null));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.android.cursor.item/vnd.ixtavio.companys", view.getType());
		assertEquals(partyid, view.getStringExtra("id"));

		ContentValues contact = new ContentValues();
		contact.put("partyid", "p1");
		contact.put("partytype", "contact");
		contact.put("name", "李四");
		contact.put("title", "经理");
		contact.put("companyid", partyid);
		contact.put("companyname", "张三商贸");
		contact.put("phone", "[{\"phoneType\":\"手机\",\"phoneText\":\"13800000001\"}]");
		contact.put("ownerid", "u1");
		contact.put("issync", "1");
		app.getContentResolver().insert(ContactEntity.CONTENT_URI, contact);
		Activity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.item/vnd.ixtavio.contacts")
						.putExtra("id", "p1")).setup().get();
		assertEquals("李四", textOf(detail, R.id.header_title));
		assertEquals("张三商贸", textOf(detail, R.id.contact_company));
		detail.findViewById(R.id.detailButton).performClick();
		ViewGroup details = (ViewGroup) detail.findViewById(R.id.detailView);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("13800000001", textOf(details.getChildAt(2), R.id.detail_value));
	}

	// The colleague list leaves me out and sorts by pinyin; a colleague opens with contact rows.
	@Test
	public void colleagueOpensFromTheWorkmateList() {
		user("u1", "admin", "管理员", null);
		user("u2", "wangwu", "王五", "[{\"contactInfoType\":\"电话\",\"contactInfoText\":\"13900000002\"}]");
		user("u3", "lisi", "李四", null);
		Activity list = Robolectric.buildActivity(WorkMateListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// two colleagues between the list's pull header and its footer
		for (int i = 0; i < 200 && rows.getCount() < 4; i++) {
			idle();
		}
		assertEquals(4, rows.getCount());
		assertEquals("李四", textOf(rows.getChildAt(1), R.id.name));
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("u2", open.getStringExtra("userId"));

		Activity detail = Robolectric.buildActivity(WorkMateDetailActivity.class, open).setup().get();
		ListView info = (ListView) detail.findViewById(R.id.detailList);
		for (int i = 0; i < 200 && info.getCount() == 0; i++) {
			idle();
		}
		assertEquals("王五", textOf(detail, R.id.realName));
		assertEquals("13900000002", ((com.ixtavio.android.entity.UserDetailInfo) info.getItemAtPosition(0)).contactInfoText);
	}

	// Colleagues are listed in pinyin order under their first pinyin letter, and a search
	// regroups them (the pinned header first).
	@Test
	public void colleagueSectionsFollowPinyinAndSearch() {
		user("u1", "admin", "管理员", null);
		user("u2", "liuliu", "刘六", null);
		user("u3", "liming", "李明", null);
		user("u4", "wangwu", "王五", null);
		Activity list = Robolectric.buildActivity(WorkMateListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		for (int i = 0; i < 200 && rows.getCount() < 5; i++) {
			idle();
		}
		assertEquals("L: [L] 李明, 刘六, [W] 王五", sections(list, rows));
		type(list, R.id.search_button, "wang");
		idle();
		assertEquals("W: [W] 王五", sections(list, rows));
	}

	// An admin adds a colleague on the server (the phone keeps no copy of the password), who can
	// then log in; then, from the menu's header, I edit my own name, title and photo, and the
	// header shows them.
	@Test
	public void userIsAddedAndMyDetailsAreEdited() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer server = new StubServer();
		server.loadSeed(new File("stubs/server/seed.json"));
		server.start(0);
		try {
			app.getSharedPreferences(Constants.PREF, 0).edit()
					.putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:" + server.getPort()).commit();
			assertTrue(new LoginAPI(app).login("admin", "123456").isSuccess());
			String ticket = app.getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, "");
			assertTrue(new UserSyncAPI(app).syncUser(ticket).isSuccess());

			Activity add = Robolectric.buildActivity(UserAddActivity.class).setup().get();
			type(add, R.id.name, "lisi");
			type(add, R.id.realname, "李四");
			type(add, R.id.email, "lisi@example.com");
			type(add, R.id.password, "654321");
			type(add, R.id.second_password, "654321");
			add.findViewById(R.id.header_right_btn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			for (int i = 0; i < 500 && !add.isFinishing(); i++) {
				idle();
			}
			assertEquals("李四", text(UserEntity.CONTENT_URI, "realname", "name = 'lisi'"));
			assertEquals("", text(UserEntity.CONTENT_URI, "password", "name = 'lisi'"));
			assertTrue(new LoginAPI(app).login("lisi", "654321").isSuccess());
			assertTrue(new LoginAPI(app).login("admin", "123456").isSuccess());

			// from the menu's header
			ActivityController<ModuleNavActivity> menu = Robolectric.buildActivity(ModuleNavActivity.class).setup();
			menu.get().findViewById(R.id.module_nav_head).performClick();
			ActivityController<MyDetailActivity> mine = Robolectric.buildActivity(MyDetailActivity.class,
					shadowOf(app).getNextStartedActivity()).setup();
			Activity me = mine.get();
			for (int i = 0; i < 200 && !"admin".equals(textOf(me, R.id.name)); i++) {
				idle();
			}
			me.findViewById(R.id.header_right_btn).performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(UserEditActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("Y", open.getStringExtra("update_self"));
			Activity edit = Robolectric.buildActivity(UserEditActivity.class, open).setup().get();
			type(edit, R.id.realname, "王总");
			type(edit, R.id.title, "总经理");
			File photo = new File(app.getCacheDir(), "me.png");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
			edit.findViewById(R.id.headImg).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			edit.findViewById(R.id.header_right_btn).performClick();
			for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
				idle();
			}
			assertEquals("总经理", text(UserEntity.CONTENT_URI, "title", "name = 'admin'"));
			for (int i = 0; i < 200 && !"总经理".equals(textOf(me, R.id.title)); i++) {
				idle();
			}
			assertEquals("总经理", textOf(me, R.id.title));
			// the menu's header shows my new name and photo
			assertEquals("王总", textOf(menu.get(), R.id.module_nav_username));
			ImageView head = (ImageView) menu.get().findViewById(R.id.module_nav_usericon);
			for (int i = 0; i < 200 && !(head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
				idle();
			}
			assertTrue(head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
			// off the (static) EventBus before the next test
			mine.close();
			menu.close();
		} finally {
			server.stop();
		}
	}

	// I, with no email on record (its row is hidden to me), remove my only contact row in my
	// details and save; I am left with no contact.
	@Test
	public void myLastContactRowIsRemoved() throws Exception {
		StubServer server = new StubServer();
		server.loadSeed(new File("stubs/server/seed.json"));
		server.start(0);
		try {
			app.getSharedPreferences(Constants.PREF, 0).edit()
					.putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:" + server.getPort()).commit();
			assertTrue(new LoginAPI(app).login("admin", "123456").isSuccess());
			String ticket = app.getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, "");
			assertTrue(new UserSyncAPI(app).syncUser(ticket).isSuccess());
			ContentValues phone = new ContentValues();
			phone.put("contactInfo", "[{\"contactInfoType\":\"电话\",\"contactInfoText\":\"13900000002\"}]");
			phone.put("email", "");
			app.getContentResolver().update(UserEntity.CONTENT_URI, phone, "name = 'admin'", null);

			ActivityController<MyDetailActivity> mine = Robolectric.buildActivity(MyDetailActivity.class).setup();
			for (int i = 0; i < 200 && !"admin".equals(textOf(mine.get(), R.id.name)); i++) {
				idle();
			}
			mine.get().findViewById(R.id.header_right_btn).performClick();
			Activity edit = Robolectric.buildActivity(UserEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			ViewGroup rows = (ViewGroup) edit.findViewById(R.id.contactInfo_row_layout);
			rows.getChildAt(0).findViewById(R.id.mobile_minus).performClick();
			edit.findViewById(R.id.header_right_btn).performClick();
			for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
				idle();
			}
			assertEquals("", text(UserEntity.CONTENT_URI, "contactInfo", "name = 'admin'"));
			mine.close();
		} finally {
			server.stop();
		}
	}

	// With a fix from the device, the nearby places are listed and one is returned, with its city
	// where the place has no city code.
	@Test
	public void currentPlaceIsPicked() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.65860);
		fix.setLongitude(139.74540);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity pick = Robolectric.buildActivity(LocationPoiActivity.class).setup().get();
		ListView places = (ListView) pick.findViewById(R.id.lv_location_poi);
		for (int i = 0; i < 200 && places.getCount() == 0; i++) {
			idle();
		}
		assertEquals("当前位置", textOf(places.getChildAt(0), R.id.tv_location_sutitle));
		assertEquals("东京塔", textOf(places.getChildAt(1), R.id.tv_location_title));
		places.performItemClick(places.getChildAt(1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		LocationPoiActivity.LocationResult place = (LocationPoiActivity.LocationResult) shadowOf(pick)
				.getResultIntent().getSerializableExtra(LocationPoiActivity.SELECT_LOCATION);
		assertEquals("东京塔 日本东京都港区芝公园4-2-8", place.location);
		assertEquals(35.65860, place.latitude, 1e-6);
		assertEquals("东京", place.city);
	}

	// Pick contacts (a search with no match, then cleared, brings them back) and send one SMS to all.
	@Test
	public void batchSmsGoesToTheChosenNumbers() {
		contact("p1", "张三", "13800000001");
		contact("p2", "李四", "+86-139-0000-0002");
		contact("p3", "王五", null);
		Activity sms = Robolectric.buildActivity(BatchSendSmsActivity.class,
				new Intent().putExtra("partytype", "contact")).setup().get();
		ListView rows = (ListView) sms.findViewById(R.id.list);
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			idle();
		}
		assertEquals(2, rows.getCount());
		type(sms, R.id.search_button, "赵");
		assertEquals(0, rows.getCount());
		type(sms, R.id.search_button, "");
		idle();
		assertEquals(2, rows.getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("已选: 2", textOf(sms, R.id.select_contact));
		sms.findViewById(R.id.header_right_btn).performClick();
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals(Uri.parse("smsto:13900000002;13800000001;"), send.getData());
	}

	// A contact ticked before a search stays chosen when select-all then takes the search's match.
	@Test
	public void batchSmsSelectAllAfterASearchKeepsEarlierPicks() {
		contact("p1", "张三", "13800000001");
		contact("p2", "李四", "13900000002");
		Activity sms = Robolectric.buildActivity(BatchSendSmsActivity.class,
				new Intent().putExtra("partytype", "contact")).setup().get();
		ListView rows = (ListView) sms.findViewById(R.id.list);
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			idle();
		}
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		type(sms, R.id.search_button, "张");
		idle();
		assertEquals(1, rows.getCount());
		sms.findViewById(R.id.select_all).performClick();
		assertEquals("已选: 2", textOf(sms, R.id.select_contact));
		sms.findViewById(R.id.header_right_btn).performClick();
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:13900000002;13800000001;"), send.getData());
	}

	// ---------------------------------------------------------------------------------------

	private void user(String userid, String name, String realname, String contactInfo) {
		ContentValues user = new ContentValues();
		user.put("userid", userid);
		user.put("name", name);
		user.put("realname", realname);
		user.put("isadmin", "1");
		user.put("isdel", "N");
		user.put("contactInfo", contactInfo);
		app.getContentResolver().insert(UserEntity.CONTENT_URI, user);
	}

	private void contact(String partyid, String name, String phone) {
		ContentValues contact = new ContentValues();
		contact.put("partyid", partyid);
		contact.put("partytype", "contact");
		contact.put("name", name);
		contact.put("sort_key", com.ixtavio.android.util.HanziToPinyin.getPinYin(name));
		if (phone != null) {
			contact.put("phone", "[{\"phoneType\":\"手机\",\"phoneText\":\"" + phone + "\"}]");
		}
		app.getContentResolver().insert(ContactEntity.CONTENT_URI, contact);
	}

	private String text(Uri uri, String column, String where) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The pinned header, then each colleague's name after his section's letter where it shows. */
	private static String sections(Activity list, ListView rows) {
		String out = textOf(list, R.id.group) + ":";
		// between the pull header and the footer
		for (int i = 1; i < rows.getCount() - 1; i++) {
			View row = rows.getChildAt(i);
			boolean head = row.findViewById(R.id.group).getVisibility() == View.VISIBLE;
			out += (i > 1 ? ", " : " ") + (head ? "[" + textOf(row, R.id.group) + "] " : "") + textOf(row, R.id.name);
		}
		return out;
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
