package com.ixtavio.android.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.StartTest;
import com.ixtavio.android.activity.ActionListActivity;
import com.ixtavio.android.activity.CommentEditActivity;
import com.ixtavio.android.activity.NoteDetailActivity;
import com.ixtavio.android.activity.NoteEditActivity;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.api.UserSyncAPI;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.OptionFilter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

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

	// ---------------------------------------------------------------------------------------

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
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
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
