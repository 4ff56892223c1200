package com.ixtavio.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.StandIn;
import com.ixtavio.android.activity.ContactDetailActivity;
import com.ixtavio.android.activity.RemindActivity;
import com.ixtavio.android.activity.SubTaskListActivity;
import com.ixtavio.android.activity.TaskCommentEditActivity;
import com.ixtavio.android.activity.TaskDetailActivity;
import com.ixtavio.android.activity.TaskEditActivity;
import com.ixtavio.android.activity.TaskListActivity;
import com.ixtavio.android.activity.TaskSubjectActivity;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.RemindEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Planned tasks, run through their screens as a signed-in user against the stand-in server:
 * mvn -q test -Dtest=TasksTest
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private StubServer server;
	private Application app;
	private ContentResolver cr;
	private String userid;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		userid = server.createAccount("星辰科技", "admin", "pw", "管理员");
		app.getSharedPreferences(Constants.PREF, 0).edit()
				.putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:" + server.getPort()).commit();
		assertTrue(new LoginAPI(app).login("admin", "pw").isSuccess());
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, "admin").commit();
		ContentValues me = new ContentValues();
		me.put("name", "admin");
		me.put("userid", userid);
		me.put("realname", "管理员");
		me.put("isadmin", "1");
		me.put("isdel", "Y");
		cr.insert(UserEntity.CONTENT_URI, me);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 新增 on the list opens the editor; a task with a due time and a reminder is saved, its alarm
	// is set, and the list shows it.
	@Test
	public void taskWithReminderIsCreatedFromTheListAndListed() throws Exception {
		ActivityController<TaskListActivity> list = Robolectric.buildActivity(TaskListActivity.class).setup();
		list.get().findViewById(R.id.tvRight).performClick();
		ShadowActivity.IntentForResult insert = shadowOf(list.get()).getNextStartedActivityForResult();
		assertEquals(TaskEditActivity.class.getName(), handler(insert.intent));
		Activity edit = Robolectric.buildActivity(TaskEditActivity.class, insert.intent).setup().get();
		((EditText) edit.findViewById(R.id.task_body)).setText("给客户寄合同");

		edit.findViewById(R.id.task_dueat).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 5, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 0);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-06-01 09:00:00", text(edit, R.id.task_dueat));

		edit.findViewById(R.id.task_remind).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		Activity remind = Robolectric.buildActivity(RemindActivity.class, pick.intent).setup().get();
		remind.findViewById(R.id.header_right_btn).performClick();
		shadowOf(edit).receiveResult(pick.intent, shadowOf(remind).getResultCode(), shadowOf(remind).getResultIntent());
		assertEquals("2030-06-01 09:00:00", text(edit, R.id.task_remind));

		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("taskedit", shadowOf(edit).getResultIntent().getStringExtra("from"));
		String taskid = column(TaskEntity.CONTENT_URI, "taskid",
				"body = '给客户寄合同' and status = 'unfinish' and dueat = '2030-06-01 09:00:00' and issync = '0'");
		assertEquals(1, count(RemindEntity.CONTENT_URI, "detailid = '" + taskid + "'"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-06-01 09:00:00").getTime();
		assertEquals(due, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.xListView);
		ListAdapter adapter = rows.getAdapter();
		assertEquals(1, adapter.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		View row = adapter.getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("给客户寄合同", text(row, R.id.name));
		assertTrue(text(row, R.id.date).startsWith("更迟的"));
	}

	// A task reminder opens the list with the task's id, which opens the task; a reply is added,
	// then the task is finished (its alarm cancelled) and deleted with its reply.
	@Test
	public void remindedTaskIsOpenedRepliedFinishedAndDeleted() {
		ContentValues task = new ContentValues();
		task.put("taskid", "t1");
		task.put("body", "回访星辰公司");
		task.put("status", "unfinish");
		task.put("ownerid", userid);
		task.put("ownername", "管理员");
		task.put("createuserid", userid);
		task.put("createdat", "2029-01-01 08:00:00");
		task.put("dueat", "2029-01-02 08:00:00");
		task.put("commentcount", 0);
		task.put("issync", "0");
		String alert = "{\"time\":\"2029-01-02 08:00:00\",\"frequency\":\"FIX\",\"athead\":\"0\"}";
		task.put("alertat", alert);
		cr.insert(TaskEntity.CONTENT_URI, task);
		new RemindBusiness(app).createAlarmsForTask("t1", alert);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		Robolectric.buildActivity(TaskListActivity.class,
				new Intent(app, TaskListActivity.class).putExtra("id", "t1").putExtra("type", 4)).setup();
		Intent view = nextIntent();
		assertEquals(TaskDetailActivity.class.getName(), handler(view));
		ActivityController<TaskDetailActivity> controller = Robolectric.buildActivity(TaskDetailActivity.class, view).setup();
		TaskDetailActivity detail = controller.get();
		assertEquals("回访星辰公司", text(detail, R.id.task_body));

		detail.findViewById(R.id.reply_btn).performClick();
		ShadowActivity.IntentForResult reply = shadowOf(detail).getNextStartedActivityForResult();
		Activity comment = Robolectric.buildActivity(TaskCommentEditActivity.class, reply.intent).setup().get();
		((EditText) comment.findViewById(R.id.comment_body)).setText("已约好周五");
		comment.findViewById(R.id.header_right_btn).performClick();
		assertTrue(comment.isFinishing());
		shadowOf(detail).receiveResult(reply.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		controller.pause().resume();
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.task_comment_list);
		assertEquals(1, replies.getChildCount());
		assertTrue(text(replies.getChildAt(0), R.id.comment_body).endsWith("已约好周五"));

		detail.findViewById(R.id.finish_btn).performClick();
		assertEquals(1, count(TaskEntity.CONTENT_URI, "taskid = 't1' and status = 'finish'"));
		assertEquals(1, count(ActionEntity.CONTENT_URI, "parentid = 't1' and activitystatus = 'finish'"));
		assertEquals(View.GONE, detail.findViewById(R.id.finish_btn).getVisibility());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		shadowOf(detail).clickMenuItem(R.id.menu_delete_task);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && !detail.isFinishing(); i++) {
			idle();
		}
		assertTrue(detail.isFinishing());
		assertEquals(0, count(TaskEntity.CONTENT_URI, null));
		assertEquals(0, count(TaskCommentEntity.CONTENT_URI, null));
	}

	// The status filter takes one choice: 已完成 lists the finished task, then 未完成 unticks
	// 已完成 and lists the open one.
	@Test
	public void taskStatusFilterTakesOneChoice() {
		for (String status : new String[] { "unfinish", "finish" }) {
			ContentValues task = new ContentValues();
			task.put("taskid", status);
			task.put("body", status);
			task.put("status", status);
			task.put("ownerid", userid);
			task.put("dueat", "2029-01-02 08:00:00");
			cr.insert(TaskEntity.CONTENT_URI, task);
		}
		TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		assertEquals(Arrays.asList("unfinish"), rows(list));
		for (int tap : new int[] { 1, 0 }) {
			list.findViewById(R.id.filterView).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View panel = shadowOf(app).getLatestPopupWindow().getContentView();
			ListView statuses = (ListView) panel.findViewById(R.id.itemList);
			statuses.getAdapter().getView(tap, null, statuses).performClick();
			assertFalse(((OptionFilter) statuses.getAdapter().getItem(1 - tap)).isChecked());
			panel.findViewById(R.id.okButton).performClick();
			assertEquals(Arrays.asList(tap == 1 ? "finish" : "unfinish"), rows(list));
		}
	}

	// A contact's 相关任务 opens its task list; a task added there is the contact's, goes up with
	// the list's sync and is listed.
	@Test
	public void taskAddedFromAContactsTasksIsItsAndListed() throws Exception {
		app.getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.PREF_NO_WIFI_AUTO, true).commit();
		ContentValues contact = new ContentValues();
		contact.put("partyid", "p1");
		contact.put("partytype", "contact");
		contact.put("name", "张三");
		contact.put("ownerid", userid);
		contact.put("issync", "1");
		cr.insert(ContactEntity.CONTENT_URI, contact);
		Activity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("id", "p1")).setup().get();
		detail.findViewById(R.id.taskCaption).performClick();
		Intent open = nextIntent();
		assertEquals(SubTaskListActivity.class.getName(), open.getComponent().getClassName());
		Activity tasks = Robolectric.buildActivity(SubTaskListActivity.class, open).setup().get();
		tasks.findViewById(R.id.header_right_btn).performClick();
		ShadowActivity.IntentForResult insert = shadowOf(tasks).getNextStartedActivityForResult();
		assertEquals(TaskEditActivity.class.getName(), handler(insert.intent));
		Activity edit = Robolectric.buildActivity(TaskEditActivity.class, new Intent(insert.intent)).setup().get();
		assertEquals("张三", text(edit, R.id.task_subject));
		((EditText) edit.findViewById(R.id.task_body)).setText("回访张三");
		edit.findViewById(R.id.header_right_btn).performClick();
		shadowOf(tasks).receiveResult(insert.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		StandIn.awaitSyncs();

		// reloaded after the sync, off the main thread
		ListView rows = (ListView) tasks.findViewById(R.id.contact_plan_listview);
		for (int i = 0; i < 500 && rows.getAdapter().getCount() == 0; i++) {
			idle();
		}
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("回访张三", text(rows.getAdapter().getView(0, null, rows), R.id.name));
		assertEquals(1, count(TaskEntity.CONTENT_URI, "subjectid = 'p1' and subjecttype = 'contact' and issync = '1'"));
		Map<String, Object> stored = StandIn.rows(server, "admin", "pw", "task").get(0);
		assertEquals("回访张三", stored.get("body"));
		assertEquals("p1", stored.get("subjectid"));
	}

	// The task's subject picker lists a contact with no name beside a named one.
	@Test
	public void subjectPickerListsAContactWithNoName() {
		ContentValues named = new ContentValues();
		named.put("partyid", "p1");
		named.put("partytype", "contact");
		named.put("name", "张三");
		cr.insert(ContactEntity.CONTENT_URI, named);
		ContentValues nameless = new ContentValues();
		nameless.put("partyid", "p2");
		nameless.put("partytype", "contact");
		cr.insert(ContactEntity.CONTENT_URI, nameless);
		Activity pick = Robolectric.buildActivity(TaskSubjectActivity.class).setup().get();
		ListView rows = (ListView) pick.findViewById(R.id.list);
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			idle();
		}
		assertEquals(2, rows.getCount());
	}

	// ---------------------------------------------------------------------------------------

	/** The bodies of the listed tasks, top to bottom. */
	private List<String> rows(Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		List<String> out = new ArrayList<String>();
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
			out.add(text(rows.getAdapter().getView(i, null, rows), R.id.name));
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
			i.setDataAndType(i.getData(), i.resolveType(cr));
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(i, 0);
		assertNotNull("nothing handles " + i, info);
		return info.activityInfo.name;
	}

	private void idle() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int count(Uri uri, String where) {
		Cursor c = cr.query(uri, null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private String column(Uri uri, String column, String where) {
		Cursor c = cr.query(uri, new String[] { column }, where, null, null);
		try {
			assertTrue("no row where " + where, c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}
}
