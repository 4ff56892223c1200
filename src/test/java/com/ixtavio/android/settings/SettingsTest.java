package com.ixtavio.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.DialogActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.StandIn;
import com.ixtavio.android.StartTest;
import com.ixtavio.android.activity.InitSyncActivity;
import com.ixtavio.android.activity.LocalPasswordActivity;
import com.ixtavio.android.activity.LoginActivity;
import com.ixtavio.android.activity.MyDetailActivity;
import com.ixtavio.android.activity.NoticeInfoDetailListActivity;
import com.ixtavio.android.activity.NoticeInfoListActivity;
import com.ixtavio.android.activity.ProductEditActivity;
import com.ixtavio.android.activity.ProductListActivity;
import com.ixtavio.android.activity.SettingActivity;
import com.ixtavio.android.activity.UserEditActivity;
import com.ixtavio.android.entity.GroupsUsersEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.server.StubServer;

import cn.jpush.android.api.JPushInterface;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages and settings, run from the hub as a user does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ShadowSdkSandboxActivityAuthority.class)
public class SettingsTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private StubServer server;
	private String host;
	private Application app;
	private SharedPreferences prefs;
	private ActivityController<SideSlipActivity> hub;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.loadSeed(new File("stubs/server/seed.json"));
		server.start(0);
		host = "http://127.0.0.1:" + server.getPort();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(Constants.PREF, 0);
		prefs.edit().putString(Constants.PREF_PRIVATE_HOST, host).commit();
		Intent first = logIn("admin", "123456");
		assertEquals(InitSyncActivity.class.getName(), first.getComponent().getClassName());
		ActivityController<InitSyncActivity> sync = Robolectric.buildActivity(InitSyncActivity.class, first).setup();
		assertEquals(SideSlipActivity.class.getName(), nextIntent().getComponent().getClassName());
		sync.pause().stop().destroy();
	}

	@After
	public void tearDown() throws Exception {
		// a sync left running would wait out its read timeout on the stopped server, holding up
		// the next test's background work
		StandIn.awaitSyncs();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// a hub left alive keeps its menu on the (static) EventBus with this test's context
		if (hub != null) {
			hub.close();
		}
		server.stop();
	}

	// A colleague @-mentions the user: the messages page counts it under "@我的记录" and opens that
	// list; reading it there clears its count on the page and on the menu (where the seeded system
	// notice stays).
	@Test
	public void unreadAtNoticeIsCountedAndOpensItsList() throws Exception {
		String adminId = text(UserEntity.CONTENT_URI, "userid", "name = 'admin'");
		post("userAdd", prefs.getString(Constants.PREF_TICKETID, ""), map("name", MobiEncrptionUtil.Encrypt("lisi"),
				"password", MobiEncrptionUtil.Encrypt("123456"), "realname", "李四"));
		Object lisi = post("login", null, map("name", MobiEncrptionUtil.Encrypt("lisi"), "password", MobiEncrptionUtil.Encrypt("123456"))).get("ticketId");
		post("noticeSend", (String) lisi, map("noticeId", "n1", "noticeType", "NOTE", "body", "@管理员 明天拜访", "ownerName", "李四",
				"noticeUser", "[{\"receiverId\":\"" + adminId + "\",\"receiverType\":\"USER\"}]"));

		Activity page = hub(NoticeInfoListActivity.class);
		ListView rows = (ListView) page.findViewById(R.id.xListView);
		for (int i = 0; i < 500 && badge(rows, 1).getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		assertEquals(app.getString(R.string.activity_noticeinfo_atnote), ((TextView) row(rows, 1).findViewById(R.id.noticeTitle)).getText().toString());
		assertEquals("1", badge(rows, 1).getText().toString());
		assertEquals(View.GONE, badge(rows, 2).getVisibility());
		assertEquals("2", menuBadge().getText().toString());

		rows.performItemClick(row(rows, 1), 1, 0);
		Intent detail = nextIntent();
		assertEquals(NoticeInfoDetailListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("@note", detail.getStringExtra("noticeType"));
		hub.pause();
		Activity list = Robolectric.buildActivity(NoticeInfoDetailListActivity.class, detail).setup().get();
		ListView notes = (ListView) list.findViewById(R.id.xListView);
		for (int i = 0; i < 500 && notes.getAdapter() == null; i++) {
			idle();
		}
		// its row shows the type icon (the sender has no face); a tap on the pull header opens nothing
		assertEquals(R.drawable.norelationobj, shadowOf(row(notes, 1).findViewById(R.id.detailImg).getBackground()).getCreatedFromResId());
		notes.performItemClick(row(notes, 0), 0, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		list.findViewById(R.id.header_left_btn).performClick();
		hub.resume();
		assertEquals(View.GONE, badge(rows, 1).getVisibility());
		assertEquals("1", menuBadge().getText().toString());

		// a push about it opens that list by itself
		hub.pause().stop().destroy();
		hub(new Intent(app, NoticeInfoListActivity.class).putExtra("id", "n1").putExtra("type", 1));
		assertEquals("@note", nextIntent().getStringExtra("noticeType"));
	}

	// With "auto-sync on WiFi" off a product saved on WiFi stays on the device; switched on, it is sent.
	@Test
	public void autoSyncSwitchDecidesWhetherASaveIsSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity page = hub(SettingActivity.class);
		CheckBox wifi = (CheckBox) page.findViewById(R.id.setting_wifi_auto);
		assertTrue(wifi.isChecked());

		// an auto-sync shows "正在同步" in the status bar as it starts
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		wifi.performClick();
		addProduct(page, "打印机");
		assertEquals(0, shadowOf(nm).size());
		assertEquals("0", text(ProductEntity.CONTENT_URI, "issync", "name = '打印机'"));

		wifi.performClick();
		addProduct(page, "复印纸");
		assertEquals(1, shadowOf(nm).size());
		for (int i = 0; i < 500 && !"1".equals(text(ProductEntity.CONTENT_URI, "issync", "name = '复印纸'")); i++) {
			idle();
		}
		assertEquals("1", text(ProductEntity.CONTENT_URI, "issync", "name = '复印纸'"));
	}

	// Setting a local password shows it on; going back to the app from the home screen asks for it.
	@Test
	public void localPasswordLocksTheAppOnReturnFromBackground() {
		// the first download kept no copy of the login password; then I change it in 我的信息
		assertFalse(prefs.getString(Constants.PREF_PWD, "").contains("123456"));
		ActivityController<MyDetailActivity> mine = Robolectric.buildActivity(MyDetailActivity.class).setup();
		TextView name = (TextView) mine.get().findViewById(R.id.name);
		for (int i = 0; i < 200 && !"admin".equals(name.getText().toString()); i++) {
			idle();
		}
		mine.get().findViewById(R.id.header_right_btn).performClick();
		ActivityController<UserEditActivity> editor = Robolectric.buildActivity(UserEditActivity.class, nextIntent()).setup();
		Activity edit = editor.get();
		type(edit, R.id.password, "654321");
		type(edit, R.id.second_password, "654321");
		edit.findViewById(R.id.header_right_btn).performClick();
		for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
			idle();
		}
		assertTrue(edit.isFinishing());
		editor.pause().stop().destroy();
		mine.close();

		Activity page = hub(SettingActivity.class);
		TextView state = (TextView) page.findViewById(R.id.setting_local_pwd_state);
		assertEquals("未开启", state.getText().toString());
		page.findViewById(R.id.setting_local_pwd).performClick();
		hub.pause();
		ActivityController<LocalPasswordActivity> set = Robolectric.buildActivity(LocalPasswordActivity.class, nextIntent()).setup();
		type(set.get(), R.id.et_pwd, "2468");
		type(set.get(), R.id.et_pwd, "2468");
		assertTrue(set.get().isFinishing());
		set.pause().stop().destroy();
		hub.resume();
		assertEquals("已开启", state.getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		hub.pause().stop();
		hub.restart().resume();
		Intent lock = nextIntent();
		assertEquals(LocalPasswordActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("isScreenOn", false));

		// forgotten: after five wrong tries the login password resets it; the phone keeps no copy of it
		assertFalse(prefs.getString(Constants.PREF_PWD, "").contains("654321"));
		assertFalse(text(UserEntity.CONTENT_URI, "password", "name = 'admin'").contains("654321"));
		LocalPasswordActivity locked = Robolectric.buildActivity(LocalPasswordActivity.class, lock).setup().get();
		for (int i = 0; i < 5; i++) {
			type(locked, R.id.et_pwd, "1357");
		}
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(reset).getView()).getChildAt(1)).setText("654321");
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(SideSlipActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	// Log out, then in again: the same user goes straight to the hub with the data kept; another
	// user's login wipes it before the first download.
	@Test
	public void logoutKeepsTheDataOnlyForTheSameUser() throws Exception {
		int users = count(UserEntity.CONTENT_URI);
		logOut();
		assertEquals("", prefs.getString(Constants.PREF_TICKETID, ""));
		assertEquals("admin", prefs.getString(Constants.PREF_USERNAMEOLD, ""));
		assertEquals(SideSlipActivity.class.getName(), logIn("admin", "123456").getComponent().getClassName());
		assertEquals(users, count(UserEntity.CONTENT_URI));
		assertFalse(prefs.getString(Constants.PREF_PWD, "").contains("123456"));

		logOut();
		server.createAccount("别家公司", "wangwu", "123456", "王五");
		assertEquals(InitSyncActivity.class.getName(), logIn("wangwu", "123456").getComponent().getClassName());
		assertEquals(0, count(UserEntity.CONTENT_URI));
		assertEquals(0, count(GroupsUsersEntity.CONTENT_URI));
	}

	// The update check reads the version file (through the stand-in as HTTP proxy): no newer version.
	@Test
	public void updateCheckSaysTheAppIsCurrent() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Activity page = hub(SettingActivity.class);
		int shown = ShadowToast.shownToastCount();
		page.findViewById(R.id.setting_update).performClick();
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
			idle();
		}
		assertEquals("已经是最新版,不需要升级", ShadowToast.getTextOfLatestToast());
	}

	// A push message while the app is in front shows its dialog, whose OK opens the notices page;
	// in the background it shows a notification, whose tap opens the hub on the notices page.
	@Test
	public void pushShowsADialogInFrontAndANotificationBehind() throws Exception {
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "李四提到了你").putExtra("cn.jpush.android.EXTRA", "{\"id\":\"n1\",\"type\":1}");
		deliver(push);
		Intent open = nextIntent();
		assertEquals(DialogActivity.class.getName(), open.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
		assertEquals("李四提到了你", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent page = nextIntent().getParcelableExtra("destIntent");
		assertEquals(NoticeInfoListActivity.class.getName(), page.getComponent().getClassName());

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(behind));
		deliver(push);
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("李四提到了你", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(show(shadowOf(shown.contentIntent).getSavedIntent()) instanceof NoticeInfoListActivity);
	}

	// 设置 → 同步 brings down what another device did on the stand-in: a new note, and the user's
	// real name changed there.
	@Test
	public void manualSyncBringsDownAnotherDevicesNoteAndRename() throws Exception {
		String other = (String) post("login", null, map("name", MobiEncrptionUtil.Encrypt("admin"), "password",
				MobiEncrptionUtil.Encrypt("123456"))).get("ticketId");
		String now = DateTimeUtil.format(new Date());
		Map<String, Object> note = map("noteid", "n9", "body", "客户来电询价", "visibleto", "EVERYONE", "isMsg", 0, "createdat", now,
				"updatedat", now);
		post("noteSync", other, map("syncTime", now, "add", MAPPER.writeValueAsString(Collections.singletonList(note)), "update", "[]"));
		post("userUpdate", other, map("userid", text(UserEntity.CONTENT_URI, "userid", "name = 'admin'"), "name",
				MobiEncrptionUtil.Encrypt("admin"), "password", "", "realname", "王总", "updatedat", now));

		Activity page = hub(SettingActivity.class);
		int shown = ShadowToast.shownToastCount();
		page.findViewById(R.id.setting_sync).performClick();
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
			idle();
		}
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		assertEquals("客户来电询价", text(NoteEntity.CONTENT_URI, "body", "noteid = 'n9'"));
		assertEquals("王总", text(UserEntity.CONTENT_URI, "realname", "name = 'admin'"));
	}

	// ---------------------------------------------------------------------------------------

	/** A broadcast of the push service, delivered as the system does to the receiver the manifest names. */
	private void deliver(Intent broadcast) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, broadcast);
		idle();
	}

	/** Logs in on a new login screen; returns the screen it goes to. */
	private Intent logIn(String name, String password) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.login_name, name);
		type(login.get(), R.id.login_pwd, password);
		login.get().findViewById(R.id.login_btn).performClick();
		Intent next = nextIntent();
		login.pause().stop().destroy();
		return next;
	}

	private void logOut() {
		Activity page = hub(SettingActivity.class);
		page.findViewById(R.id.setting_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = nextIntent();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(hub.get().isFinishing());
		hub.pause().stop().destroy();
	}

	/** The hub showing page in the centre, as the menu (or a push) opens it. */
	private Activity hub(Class<? extends Activity> page) {
		return hub(new Intent(app, page));
	}

	private Activity hub(Intent page) {
		return show(new Intent(app, SideSlipActivity.class).putExtra("destIntent", page));
	}

	/** The hub started by this intent; the page in its centre. */
	private Activity show(Intent intent) {
		hub = Robolectric.buildActivity(SideSlipActivity.class, intent).setup();
		SideSlipActivity main = hub.get();
		// Robolectric answers Activity.getParent() from its shadow: tell it the pages' host
		shadowOf(main.getLocalActivityManager().getActivity("menu")).setParent(main);
		Activity center = main.getLocalActivityManager().getCurrentActivity();
		shadowOf(center).setParent(main);
		return center;
	}

	private void addProduct(Activity settings, String name) {
		settings.findViewById(R.id.setting_product).performClick();
		Activity list = Robolectric.buildActivity(ProductListActivity.class, nextIntent()).setup().get();
		list.findViewById(R.id.header_right_btn).performClick();
		Activity edit = Robolectric.buildActivity(ProductEditActivity.class, nextIntent()).setup().get();
		type(edit, R.id.product_name, name);
		type(edit, R.id.product_price, "100");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
	}

	private View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	private TextView badge(ListView rows, int position) {
		return (TextView) row(rows, position).findViewById(R.id.tipCount);
	}

	/** The unread count beside "消息" in the menu. */
	private TextView menuBadge() {
		ListView menu = (ListView) hub.get().getLocalActivityManager().getActivity("menu").findViewById(R.id.lvLeft);
		return (TextView) row(menu, 2).findViewById(R.id.clueNum);
	}

	/** Posts to the stand-in as another device would; returns the answer's data. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> post(String endpoint, String ticket, Map<String, Object> data) throws Exception {
		Map<String, Object> env = map("ticketId", ticket, "data", MAPPER.writeValueAsString(data));
		HttpURLConnection c = (HttpURLConnection) new URL(host + "/openapi/MobiService/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(MAPPER.writeValueAsBytes(env));
		Map<String, Object> res = MAPPER.readValue(c.getInputStream(), Map.class);
		assertEquals("0000", res.get("code"));
		return MAPPER.readValue((String) res.get("data"), Map.class);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The next activity the app started, waiting for background work to start it. */
	private Intent nextIntent() {
		for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			idle();
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		return next;
	}

	private void idle() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private int count(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private String text(Uri uri, String column, String where) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
