package com.ixtavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.activity.ActionListActivity;
import com.ixtavio.android.activity.CaseListActivity;
import com.ixtavio.android.activity.CompanyListActivity;
import com.ixtavio.android.activity.ContactListActivity;
import com.ixtavio.android.activity.DealListActivity;
import com.ixtavio.android.activity.InitSyncActivity;
import com.ixtavio.android.activity.LoginActivity;
import com.ixtavio.android.activity.NoticeInfoListActivity;
import com.ixtavio.android.activity.PrivateHostActivity;
import com.ixtavio.android.activity.RegistActivity;
import com.ixtavio.android.activity.SettingActivity;
import com.ixtavio.android.activity.TaskListActivity;
import com.ixtavio.android.activity.WorkMateListActivity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, run as a user would from the launcher against the stand-in server (reached through
 * the private-host preference). Each screen it reaches is saved as target/start/NAME.png:
 * mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartTest.ShadowSdkSandboxActivityAuthority.class)
public class StartTest {

	/**
	 * Robolectric's package manager has no answer for the SDK-sandbox check that launching an
	 * embedded activity (the hub's LocalActivityManager) makes; no app here is a sandbox activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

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
	}

	@After
	public void tearDown() {
		// a hub left alive keeps its menu on the (static) EventBus with this test's context
		if (hub != null) {
			hub.close();
		}
		server.stop();
	}

	// Job 1: nobody logged in, the launcher opens the login screen.
	@Test
	public void launcherOpensLoginWhenNobodyIsLoggedIn() throws Exception {
		Activity login = launch(LoginActivity.class).get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.register_btn).getVisibility());
		shot(login, "1_login");
	}

	// Job 2: the login screen's link opens the private-host screen; an unreachable address is
	// refused, the stand-in is verified and saved, and the login screen shows it.
	@Test
	public void privateHostIsVerifiedBeforeItIsSaved() throws Exception {
		ActivityController<LoginActivity> login = launch(LoginActivity.class);
		login.get().findViewById(R.id.set_privatehost).performClick();
		Activity hostScreen = next(PrivateHostActivity.class).get();

		type(hostScreen, R.id.et_private_host, "http://127.0.0.1:1");
		hostScreen.findViewById(R.id.header_right_btn).performClick();
		assertTrue(awaitToast().startsWith("操作失败"));
		assertFalse(hostScreen.isFinishing());
		assertEquals("", prefs.getString(Constants.PREF_PRIVATE_HOST, ""));
		shot(hostScreen, "2_private_host");

		type(hostScreen, R.id.et_private_host, host);
		hostScreen.findViewById(R.id.header_right_btn).performClick();
		awaitToast();
		assertTrue(hostScreen.isFinishing());
		assertEquals(host, prefs.getString(Constants.PREF_PRIVATE_HOST, ""));

		login.pause().resume();
		assertEquals(host, ((TextView) login.get().findViewById(R.id.tv_display_privatehost)).getText().toString());
		assertEquals(View.GONE, login.get().findViewById(R.id.register_btn).getVisibility());
		shot(login.get(), "2_login_private_host");
	}

	// Job 3: a new account is made on the server, then it logs in.
	@Test
	public void registeredAccountLogsIn() throws Exception {
		prefs.edit().putString(Constants.PREF_PRIVATE_HOST, host).commit();
		Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_name, "zhangsan");
		type(regist, R.id.regist_pwd, "654321");
		type(regist, R.id.regist_realname, "张三");
		type(regist, R.id.regist_company, "张三商贸");
		shot(regist, "3_regist");
		regist.findViewById(R.id.regist_btn).performClick();
		assertEquals("成功", awaitToast());

		Activity login = next(LoginActivity.class).get();
		logIn(login, "zhangsan", "654321");
		awaitToast();
		assertEquals(InitSyncActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertFalse(prefs.getString(Constants.PREF_TICKETID, "").isEmpty());
	}

	// Job 4: an empty name is stopped on the screen; a wrong password gets the server's message
	// and keeps the private server, so the right one then logs in to it.
	@Test
	public void loginIsRefused() throws Exception {
		prefs.edit().putString(Constants.PREF_PRIVATE_HOST, host).commit();
		Activity login = launch(LoginActivity.class).get();
		logIn(login, "", "123456");
		assertEquals(app.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());

		logIn(login, "admin", "wrong");
		assertEquals("操作失败：用户名或密码错误", awaitToast());
		assertTrue(prefs.getString(Constants.PREF_TICKETID, "").isEmpty());
		logIn(next(LoginActivity.class).get(), "admin", "123456");
		awaitToast();
		assertEquals(InitSyncActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	// Job 5: the right password downloads everything from the stand-in, then the hub shows the
	// menu beside the records page.
	@Test
	public void firstDownloadThenHub() throws Exception {
		prefs.edit().putString(Constants.PREF_PRIVATE_HOST, host).commit();
		Activity login = launch(LoginActivity.class).get();
		logIn(login, "admin", "123456");
		awaitToast();
		Activity sync = next(InitSyncActivity.class).get();
		Intent hub = nextIntent();
		shot(sync, "5_init_sync");
		assertEquals(SideSlipActivity.class.getName(), hub.getComponent().getClassName());

		assertEquals("admin", prefs.getString(Constants.PREF_USERNAME, ""));
		assertEquals(1, count(UserEntity.CONTENT_URI, "name = 'admin' and islogin = '1'"));
		assertEquals(5, count(CategoryEntity.CONTENT_URI, null));

		SideSlipActivity main = host(Robolectric.buildActivity(SideSlipActivity.class, hub).setup());
		ListView menu = (ListView) main.getLocalActivityManager().getActivity("menu").findViewById(R.id.lvLeft);
		assertEquals(9, menu.getCount());
		Activity records = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(records instanceof ActionListActivity);
		shot(main, "5_hub");
		records.findViewById(R.id.tvLeft).performClick();
		shot(main, "5_hub_menu");
		assertEquals(0, main.getScreen());
	}

	// Job 6: each menu entry shows its page in the centre; Back there opens the menu. The
	// messages entry carries the unread-notice count.
	@Test
	public void menuEntriesShowTheirPages() throws Exception {
		ContentValues user = new ContentValues();
		user.put("userid", "1");
		user.put("name", "admin");
		user.put("realname", "管理员");
		user.put("islogin", "1");
		app.getContentResolver().insert(UserEntity.CONTENT_URI, user);
		ContentValues notice = new ContentValues();
		notice.put(NoticeInfoEntity.KEY_NOTICEINFOID, "n1");
		notice.put(NoticeInfoEntity.KEY_NOTICETYPE, "sysnotice");
		notice.put(NoticeInfoEntity.KEY_STATUS, "UNREAD");
		app.getContentResolver().insert(NoticeInfoEntity.CONTENT_URI, notice);
		prefs.edit().putString(Constants.PREF_TICKETID, "t").putString(Constants.PREF_USERNAME, "admin").commit();
		ActivityController<SideSlipActivity> controller = launch(SideSlipActivity.class);
		SideSlipActivity main = host(controller);
		Activity menu = main.getLocalActivityManager().getActivity("menu");
		ListView list = (ListView) menu.findViewById(R.id.lvLeft);
		TextView unread = (TextView) list.getChildAt(2).findViewById(R.id.clueNum);
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("1", unread.getText().toString());
		Class<?>[] pages = { ActionListActivity.class, TaskListActivity.class, NoticeInfoListActivity.class,
				ContactListActivity.class, CompanyListActivity.class, DealListActivity.class, CaseListActivity.class,
				WorkMateListActivity.class, SettingActivity.class };
		for (int i = 0; i < pages.length; i++) {
			list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			controller.newIntent(nextIntent());
			Activity page = main.getLocalActivityManager().getCurrentActivity();
			shadowOf(page).setParent(main);
			assertEquals(pages[i], page.getClass());
			shot(main, "6_page_" + i);
		}
		// Back as a touch screen delivers it, to the hub (no view has the focus there)
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shot(main, "6_menu");
		assertEquals(0, main.getScreen());
	}

	// ---------------------------------------------------------------------------------------

	/** Starts the launcher as the system does; the screen it opens must be of class cls. */
	private <T extends Activity> ActivityController<T> launch(Class<T> cls) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next(cls);
	}

	private <T extends Activity> ActivityController<T> next(Class<T> cls) {
		Intent i = nextIntent();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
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

	/** The text of the next toast, waiting for background work to show it. */
	private String awaitToast() {
		int shown = ShadowToast.shownToastCount();
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
			idle();
		}
		assertTrue("no message was shown", ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private void idle() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SideSlipActivity host(ActivityController<SideSlipActivity> controller) {
		hub = controller;
		SideSlipActivity main = controller.get();
		// Robolectric answers Activity.getParent() from its shadow: tell it the pages' host
		shadowOf(main.getLocalActivityManager().getActivity("menu")).setParent(main);
		shadowOf(main.getLocalActivityManager().getCurrentActivity()).setParent(main);
		return main;
	}

	private void logIn(Activity login, String name, String password) {
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private int count(android.net.Uri uri, String where) {
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** Saves what the screen shows; the hub's workspace scrolls while it is drawn, so draw twice. */
	private static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		v.draw(new Canvas(b));
		new File("target/start").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
