package com.ixtavio.android.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.StartTest;
import com.ixtavio.android.activity.ActionListActivity;
import com.ixtavio.android.activity.ActionPhoneAndSmsActivity;
import com.ixtavio.android.activity.CommentEditActivity;
import com.ixtavio.android.activity.NoteDetailActivity;
import com.ixtavio.android.activity.NoteEditActivity;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.api.UserSyncAPI;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.receiver.PhoneStateReciver;
import com.ixtavio.android.receiver.SMSObserver;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The records page (the hub's default page) and the note detail screen, as a signed-in user runs
 * them against the stand-in server: mvn -q test -Dtest=RecordsTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ShadowSdkSandboxActivityAuthority.class)
public class RecordsTest {

	private StubServer server;
	private Application app;
	private SharedPreferences prefs;
	private ActivityController<SideSlipActivity> hub;
	private ListView feed;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start(0);
		server.createAccount("星辰科技", "admin", "pw", "管理员");
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(Constants.PREF, 0);
		prefs.edit().putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:" + server.getPort())
				.putString(Constants.PREF_USERNAME, "admin").commit();
		assertTrue(new LoginAPI(app).login("admin", "pw").isSuccess());
		assertTrue(new UserSyncAPI(app).syncUser(prefs.getString(Constants.PREF_TICKETID, null)).isSuccess());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// a hub left alive keeps its menu on the (static) EventBus with this test's context
		if (hub != null) {
			hub.close();
		}
		server.stop();
	}

	// Back on the same account, the records page syncs once; a note written from its "新增" is in
	// the feed; the filter takes one kind of activity and shows only it, the sort reorders the rows.
	@Test
	public void feedShowsNewNoteAndFollowsFilterAndSort() throws Exception {
		prefs.edit().putBoolean(Constants.PREF_IS_COMMON_SYNC, true).commit();
		openHub();
		assertFalse(prefs.getBoolean(Constants.PREF_IS_COMMON_SYNC, true));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.contains(Constants.PREF_PRODUCT_SYNCTIME);
			}
		});
		ContentValues deal = new ContentValues();
		deal.put(ActionEntity.KEY_LATESTACTIVITYID, "a-deal");
		deal.put(ActionEntity.KEY_ACTIVITYTYPE, "deal");
		deal.put(ActionEntity.KEY_ACTIVITYSTATUS, "won");
		deal.put(ActionEntity.KEY_ACTIVITYCONTENT, "年度合同");
		deal.put(ActionEntity.KEY_PARENTID, "d1");
		deal.put(ActionEntity.KEY_OWNERNAME, "赵六");
		deal.put(ActionEntity.KEY_ACTIVITYDATE, "2020-01-01 10:00:00");
		app.getContentResolver().insert(ActionEntity.CONTENT_URI, deal);

		writeNote("拜访张总，谈下季度订单");
		assertEquals(Arrays.asList("拜访张总，谈下季度订单", "年度合同"), rows());

		Activity page = page();
		page.findViewById(R.id.filterView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView kinds = (ListView) panel.findViewById(R.id.itemList);
		assertEquals("销售机会", ((TextView) kinds.getAdapter().getView(5, null, kinds).findViewById(R.id.caption)).getText());
		// one kind at a time: ticking 销售机会 unticks 联系人记录
		kinds.getAdapter().getView(1, null, kinds).performClick();
		kinds.getAdapter().getView(5, null, kinds).performClick();
		assertFalse(((OptionFilter) kinds.getAdapter().getItem(1)).isChecked());
		panel.findViewById(R.id.okButton).performClick();
		assertEquals(Arrays.asList("年度合同"), rows());

		page.findViewById(R.id.filterView).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.resetButton).performClick();
		page.findViewById(R.id.sortView).performClick();
		ListView orders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sortList);
		View byOwner = orders.getAdapter().getView(2, null, orders).findViewById(R.id.caption);
		assertEquals("按记录人排序", ((TextView) byOwner).getText());
		byOwner.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Arrays.asList("年度合同", "拜访张总，谈下季度订单"), rows());
	}

	// A note opened from the feed: a reply shows under it and its count rises (there and in the
	// feed); deleting it removes it, its reply and its feed row.
	@Test
	public void noteDetailRepliesAndDeletes() throws Exception {
		openHub();
		writeNote("报价单已发出");
		int first = feed.getHeaderViewsCount();
		feed.performItemClick(feed.getAdapter().getView(first, null, feed), first, 0);
		Intent view = nextIntent();
		assertEquals(NoteDetailActivity.class.getName(), handler(view));
		ActivityController<NoteDetailActivity> detailController = Robolectric.buildActivity(NoteDetailActivity.class, view).setup();
		NoteDetailActivity detail = detailController.get();
		assertEquals("报价单已发出", text(detail, R.id.note_body));
		assertEquals("回复（0）", text(detail, R.id.comment_title));

		detail.findViewById(R.id.reply_btn).performClick();
		ShadowActivity.IntentForResult replyIntent = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(CommentEditActivity.class.getName(), replyIntent.intent.getComponent().getClassName());
		Activity reply = Robolectric.buildActivity(CommentEditActivity.class, replyIntent.intent).setup().get();
		((EditText) reply.findViewById(R.id.comment_body)).setText("客户说下周回复");
		reply.findViewById(R.id.header_right_btn).performClick();
		assertTrue(reply.isFinishing());
		shadowOf(detail).receiveResult(replyIntent.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		detailController.pause().resume();
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.comment_list);
		assertEquals(1, comments.getChildCount());
		assertEquals("客户说下周回复", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_body)).getText().toString());
		assertEquals("回复（1）", text(detail, R.id.comment_title));
		hub.pause().resume();
		assertEquals("回复 1", ((TextView) feed.getAdapter().getView(first, null, feed).findViewById(R.id.reply_count)).getText().toString());

		shadowOf(detail).clickMenuItem(R.id.menu_delete_note);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Activity closing = detail;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return closing.isFinishing();
			}
		});
		assertEquals(0, count(NoteEntity.CONTENT_URI));
		assertEquals(0, count(CommentEntity.CONTENT_URI));
		hub.pause().resume();
		assertEquals(0, rows().size());
	}

	// Job 15: a note with a photo and a recording, edited from its detail screen: the photo is
	// deleted (on the server too), the recording stays on the note.
	@Test
	public void deletingThePhotoKeepsTheRecording() throws Exception {
		File photo = new File(FileUtil.getRealFilePath("p1.zy", "jpg"));
		photo.getParentFile().mkdirs();
		photo.createNewFile();
		new File(FileUtil.getRealFilePath("a1.zy", "3gpp")).createNewFile();
		ContentValues note = new ContentValues();
		note.put(NoteEntity.KEY_NOTEID, "n1");
		note.put(NoteEntity.KEY_BODY, "现场照片和录音");
		note.put(NoteEntity.KEY_DUEAT, "2024-05-06 10:00:00");
		note.put("subjectid", "");
		note.put("subjecttype", "");
		note.put("subjectname", "");
		note.put("visibleto", "EVERYONE");
		note.put(NoteEntity.KEY_ATTACHMENT, "[{\"fileName\":\"现场.jpg\",\"filePath\":\"p1.zy\",\"fileExt\":\"jpg\",\"isSuccess\":\"1\"},"
				+ "{\"fileName\":\"录音.3gpp\",\"filePath\":\"a1.zy\",\"fileExt\":\"3gpp\",\"isSuccess\":\"1\"}]");
		app.getContentResolver().insert(NoteEntity.CONTENT_URI, note);
		Activity detail = Robolectric.buildActivity(NoteDetailActivity.class, new Intent().putExtra("id", "n1")).setup().get();
		detail.findViewById(R.id.header_right_btn).performClick();
		final Activity edit = Robolectric.buildActivity(NoteEditActivity.class, nextIntent()).setup().get();
		GridView photos = (GridView) edit.findViewById(R.id.gv_photo);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.delPicture).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		Cursor c = app.getContentResolver().query(NoteEntity.CONTENT_URI, new String[] { NoteEntity.KEY_ATTACHMENT }, null, null, null);
		assertTrue(c.moveToFirst());
		String kept = c.getString(0);
		c.close();
		assertFalse(kept, kept.contains("p1.zy"));
		assertTrue(kept, kept.contains("a1.zy") && kept.contains("录音.3gpp"));
		assertFalse(photo.exists());
	}

	// Job 50: an SMS from a contact, put into the phone's SMS store, opens the offer screen with its
	// text, and "add record" stores the note on that contact; one from an unknown number offers
	// nothing.
	@Test
	public void smsFromAContactIsOfferedForLogging() throws Exception {
		phoneSettingsOn();
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		sms("13900000009", "在吗");
		assertNull(shadowOf(app).getNextStartedActivity());
		sms("+8613800000001", "样品收到了");
		Intent offer = nextIntent();
		assertEquals(ActionPhoneAndSmsActivity.class.getName(), offer.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ActionPhoneAndSmsActivity.class, offer).setup().get();
		assertTrue(text(screen, R.id.tv_msg).contains("样品收到了"));
		screen.findViewById(R.id.ll_add_record).performClick();
		final Activity edit = Robolectric.buildActivity(NoteEditActivity.class, nextIntent()).setup().get();
		edit.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals(1, count(NoteEntity.CONTENT_URI, "subjectid = 'p1' and body like '%样品收到了%'"));
	}

	// Job 50: each of two calls from a contact offers once to log it.
	@Test
	public void eachCallIsOfferedOnce() {
		phoneSettingsOn();
		for (int call = 0; call < 2; call++) {
			phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
			phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
			phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
			assertEquals(ActionPhoneAndSmsActivity.class.getName(), nextIntent().getComponent().getClassName());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	/** The phone's SMS store as the system keeps it: a message put in notifies content://sms. */
	public static class SmsStore extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, address text, body text, type integer)");
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			return db.query("sms", columns, where, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	// ---------------------------------------------------------------------------------------

	/** The contact 张三 (13800000001), with the call and SMS offers on, as after the first download. */
	private void phoneSettingsOn() {
		ContentValues contact = new ContentValues();
		contact.put("partyid", "p1");
		contact.put("partytype", "contact");
		contact.put("name", "张三");
		contact.put("phone", "[{\"phoneType\":\"手机\",\"phoneText\":\"13800000001\"}]");
		app.getContentResolver().insert(ContactEntity.CONTENT_URI, contact);
		prefs.edit().putBoolean(Constants.CALL_STATE_OFFHOOK, true).putBoolean(Constants.PREF_SETTING_RECEIVE_SMS, true)
				.putBoolean(Constants.PREF_SETTING_SEND_SMS, true).commit();
	}

	/** A message arrives in the phone's inbox (type 1). */
	private void sms(String address, String body) {
		ContentValues row = new ContentValues();
		row.put("address", address);
		row.put("body", body);
		row.put("type", 1);
		app.getContentResolver().insert(SMSObserver.SMS_URI, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The phone goes into a call state as the system reports it: to the listeners, then by the
	 * broadcast to a new instance of the manifest's receiver (Robolectric delivers none to it).
	 */
	private void phone(int state, String extra) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state, "13800000001");
		new PhoneStateReciver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000001"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The hub as after login; its centre is the records page. */
	private void openHub() {
		hub = Robolectric.buildActivity(SideSlipActivity.class).setup();
		SideSlipActivity main = hub.get();
		shadowOf(main.getLocalActivityManager().getActivity("menu")).setParent(main);
		shadowOf(page()).setParent(main);
		feed = (ListView) page().findViewById(R.id.xListView);
	}

	private Activity page() {
		Activity page = hub.get().getLocalActivityManager().getCurrentActivity();
		assertTrue(page instanceof ActionListActivity);
		return page;
	}

	/** "新增" on the records page, the note editor saves, back on the page. */
	private void writeNote(String body) throws Exception {
		page().findViewById(R.id.tvRight).performClick();
		Intent insert = nextIntent();
		assertEquals(NoteEditActivity.class.getName(), handler(insert));
		final Activity edit = Robolectric.buildActivity(NoteEditActivity.class, insert).setup().get();
		((EditText) edit.findViewById(R.id.record_body)).setText(body);
		edit.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		hub.pause().resume();
	}

	/** The content of each feed row, top to bottom. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		ListAdapter a = feed.getAdapter();
		for (int i = feed.getHeaderViewsCount(); i < a.getCount() - feed.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, feed).findViewById(R.id.action_content)).getText().toString());
		}
		return out;
	}

	private Intent nextIntent() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		return next;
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

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int count(Uri uri) {
		return count(uri, null);
	}

	private int count(Uri uri, String where) {
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** Runs the main looper until done holds, while background work goes on. */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}
}
