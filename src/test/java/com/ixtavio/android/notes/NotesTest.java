package com.ixtavio.android.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtavio.android.PhoneProvider;
import com.ixtavio.android.R;
import com.ixtavio.android.StandIn;
import com.ixtavio.android.activity.AttachmentListActivity;
import com.ixtavio.android.activity.CommentEditActivity;
import com.ixtavio.android.activity.MyDetailActivity;
import com.ixtavio.android.activity.NoteDetailActivity;
import com.ixtavio.android.activity.ContactDetailActivity;
import com.ixtavio.android.activity.NoteEditActivity;
import com.ixtavio.android.activity.NoticeInfoDetailListActivity;
import com.ixtavio.android.activity.RemindActivity;
import com.ixtavio.android.activity.SelectAtActivity;
import com.ixtavio.android.activity.SuggestActivity;
import com.ixtavio.android.activity.TaskCommentEditActivity;
import com.ixtavio.android.activity.TaskDetailActivity;
import com.ixtavio.android.api.CategorySyncAPI;
import com.ixtavio.android.api.FileViewSyncAPI;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.api.UserAddAPI;
import com.ixtavio.android.api.UserSyncAPI;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.dao.DatabaseHelper;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.entity.AttachmentEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.service.FileUploadService;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.view.AttachmentControl;
import com.ixtavio.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The notes area as a user runs it, against the stand-in server: a note with an @-mention, replies
 * to a note and to a task, an @-reply with a photo to a task, a task reminder, the attachment list,
 * a suggestion, dictation, and a note with a photo and a recording.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest {

	private StubServer server;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.loadSeed(new File("stubs/server/seed.json"));
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(Constants.PREF, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// Job: a note that @-mentions a colleague goes to the server as a notice; on the colleague's
	// phone, after his sync, the note is in his "@我的记录" list, unread.
	@Test
	public void mentionInNoteShowsInColleaguesNotices() throws Exception {
		addLisi(signIn("admin", "123456"));
		final NoteEditActivity edit = writeAtNote("合同已寄出，请跟进");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing() && count(ActionEntity.CONTENT_URI, "issync = '1'") == 1;
			}
		});

		// lisi's phone: nothing of admin's is left on it
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name <> 'android_metadata'", null);
		while (tables.moveToNext()) {
			db.delete(tables.getString(0), null, null);
		}
		tables.close();
		signIn("lisi", "654321");
		Intent open = new Intent(app, NoticeInfoDetailListActivity.class).putExtra("noticeType", "@note");
		NoticeInfoDetailListActivity notices = Robolectric.buildActivity(NoticeInfoDetailListActivity.class, open).setup().get();
		final ListView list = (ListView) notices.findViewById(R.id.xListView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return row(list) != null;
			}
		});
		Map<?, ?> row = row(list);
		assertTrue(row.get("detailName").toString().startsWith("合同已寄出，请跟进"));
		assertEquals("1", row.get("isUnRead"));
	}

	// Jobs 11, 16: two @-notes written offline go to the drafts box; one sent from the box reaches
	// the server and 李四, and the sync that follows leaves the other one a draft.
	@Test
	public void draftSentFromTheBoxLeavesTheOtherDraft() throws Exception {
		addLisi(signIn("admin", "123456"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		writeAtNote("报价已发");
		writeAtNote("样品已到");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(online);
		ActivityController<MyDetailActivity> box = Robolectric.buildActivity(MyDetailActivity.class).setup();
		final ListView drafts = (ListView) box.get().findViewById(R.id.draftList);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return drafts.getCount() == 2 && drafts.getChildCount() == 2;
			}
		});
		drafts.getChildAt(0).findViewById(R.id.sendButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.contains(Constants.PREF_NOTE_SYNCTIME);
			}
		});
		box.close();
		assertEquals(1, count(NoteEntity.CONTENT_URI, "issync = '0' and ismsg = 1"));
		assertEquals(1, StandIn.rows(server, "admin", "123456", "note").size());
		assertEquals("u-lisi", StandIn.rows(server, "admin", "123456", "noticeInfo").get(0).get("receiveUserId"));
	}

	// Job: reply to a note and to a task; each reply is stored and counted on its parent.
	@Test
	public void repliesToNoteAndTaskAreStoredAndCounted() throws Exception {
		signIn("admin", "123456");
		String me = userid("admin");
		ContentValues note = new ContentValues();
		note.put(NoteEntity.KEY_NOTEID, "n1");
		note.put(NoteEntity.KEY_BODY, "拜访客户");
		note.put(NoteEntity.KEY_OWNERID, me);
		note.put(NoteEntity.KEY_COMMENTCOUNT, 0);
		app.getContentResolver().insert(NoteEntity.CONTENT_URI, note);
		ContentValues action = new ContentValues();
		action.put("parentid", "n1");
		action.put("activitytype", "note");
		action.put("commentcount", 0);
		app.getContentResolver().insert(ActionEntity.CONTENT_URI, action);
		ContentValues task = new ContentValues();
		task.put(TaskEntity.KEY_TASKID, "t1");
		task.put(TaskEntity.KEY_BODY, "寄合同");
		task.put(TaskEntity.KEY_OWNERID, me);
		task.put(TaskEntity.KEY_CREATEUSERID, me);
		task.put(TaskEntity.KEY_STATUS, "unfinish");
		task.put(TaskEntity.KEY_COMMENTCOUNT, 0);
		app.getContentResolver().insert(TaskEntity.CONTENT_URI, task);

		Activity reply = Robolectric.buildActivity(CommentEditActivity.class, replyIntent(CommentEditActivity.class, "n1")).setup().get();
		((EditText) reply.findViewById(R.id.comment_body)).setText("客户已确认");
		reply.findViewById(R.id.header_right_btn).performClick();
		assertTrue(reply.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		assertEquals(1, count(CommentEntity.CONTENT_URI, "parentid = 'n1' and body = '客户已确认' and issync = '0'"));
		assertEquals(1, count(NoteEntity.CONTENT_URI, "noteid = 'n1' and commentcount = 1"));
		assertEquals(1, count(ActionEntity.CONTENT_URI, "parentid = 'n1' and commentcount = 1"));

		Activity taskReply = Robolectric.buildActivity(TaskCommentEditActivity.class, replyIntent(TaskCommentEditActivity.class, "t1")).setup().get();
		((EditText) taskReply.findViewById(R.id.comment_body)).setText("合同已寄出");
		taskReply.findViewById(R.id.header_right_btn).performClick();
		assertTrue(taskReply.isFinishing());
		assertEquals(1, count(TaskCommentEntity.CONTENT_URI, "parentid = 't1' and body = '合同已寄出' and issync = '0'"));
		assertEquals(1, count(TaskEntity.CONTENT_URI, "taskid = 't1' and commentcount = 1"));
	}

	// Job: an @-reply with a photo, from a task's 回复: its photo reaches the server as the task
	// reply's file, whether the reply goes at once or is kept offline and sent from my drafts.
	@Test
	public void mentionReplyToTaskUploadsItsPhoto() throws Exception {
		String ticket = signIn("admin", "123456");
		ContentValues task = new ContentValues();
		task.put(TaskEntity.KEY_TASKID, "t1");
		task.put(TaskEntity.KEY_BODY, "寄合同");
		task.put(TaskEntity.KEY_OWNERID, userid("admin"));
		task.put(TaskEntity.KEY_STATUS, "unfinish");
		task.put(TaskEntity.KEY_COMMENTCOUNT, 0);
		app.getContentResolver().insert(TaskEntity.CONTENT_URI, task);
		Activity detail = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(Intent.ACTION_VIEW)
				.setType("vnd.android.cursor.item/vnd.ixtavio.plans").putExtra("id", "t1")).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		File photo = new File(app.getCacheDir(), "contract.jpg");
		for (boolean online : new boolean[] { false, true }) {
			FileOutputStream out = new FileOutputStream(photo);
			out.write(("照片" + online).getBytes("UTF-8"));
			out.close();
			shadowOf(cm).setActiveNetworkInfo(online ? net : null);
			detail.findViewById(R.id.reply_btn).performClick();
			Activity reply = Robolectric.buildActivity(TaskCommentEditActivity.class,
					shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
			((EditText) reply.findViewById(R.id.comment_body)).setText("合同见照片");
			reply.findViewById(R.id.select_at).performClick();
			AtInfo at = new AtInfo();
			at.id = userid("admin");
			at.name = "管理员";
			ArrayList<AtInfo> picked = new ArrayList<AtInfo>();
			picked.add(at);
			shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("data", picked));
			reply.findViewById(R.id.comment_photo_btn).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
			shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			reply.findViewById(R.id.header_right_btn).performClick();
			ActivityController<MyDetailActivity> mine = null;
			if (!online) {
				shadowOf(cm).setActiveNetworkInfo(net);
				mine = Robolectric.buildActivity(MyDetailActivity.class).setup();
				final ListView drafts = (ListView) mine.get().findViewById(R.id.draftList);
				await(new Callable<Boolean>() {
					public Boolean call() {
						return drafts.getAdapter().getCount() == 1;
					}
				});
				drafts.getAdapter().getView(0, null, drafts).findViewById(R.id.sendButton).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}

			final Intent[] upload = new Intent[1];
			await(new Callable<Boolean>() {
				public Boolean call() {
					for (Intent started; upload[0] == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
						upload[0] = FileUploadService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
					}
					return upload[0] != null;
				}
			});
			assertEquals("taskcomment", upload[0].getStringExtra("dataType"));
			Robolectric.buildIntentService(FileUploadService.class, upload[0]).create().handleIntent();
			String file = new JSONArray(upload[0].getStringExtra("attachment")).getJSONObject(0).getString("filePath");
			assertArrayEquals(("照片" + online).getBytes("UTF-8"),
					new FileViewSyncAPI(app).fileView(ticket, upload[0].getStringExtra("dataId"), "taskcomment", file));
			if (mine != null) {
				// off the (static) EventBus
				mine.close();
			}
		}
	}

	// Job: a task's reminder is set on the reminder screen; the task's alarm goes off the chosen
	// lead time before the reminder time.
	@Test
	public void taskReminderSchedulesAlarmBeforeItsTime() throws Exception {
		signIn("admin", "123456");
		Remind remind = new Remind();
		remind.setType(1);
		remind.setDateTime("2030-06-01 09:00:00");
		Intent i = new Intent(app, RemindActivity.class).putExtra(Constants.BUNDLE_KEY_REMIND, remind);
		Activity screen = Robolectric.buildActivity(RemindActivity.class, i).setup().get();
		screen.findViewById(R.id.rl_flate_rate_one).performClick();
		screen.findViewById(R.id.rl_time_five).performClick();
		screen.findViewById(R.id.header_right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		String alertat = shadowOf(screen).getResultIntent().getStringExtra("alertSet");
		JSONObject alert = new JSONObject(alertat);
		assertEquals("FIX", alert.getString("frequency"));
		assertEquals("60", alert.getString("athead"));

		ContentValues task = new ContentValues();
		task.put(TaskEntity.KEY_TASKID, "t2");
		task.put(TaskEntity.KEY_BODY, "回访");
		task.put(TaskEntity.KEY_STATUS, "unfinish");
		task.put(TaskEntity.KEY_ALERTAT, alertat);
		app.getContentResolver().insert(TaskEntity.CONTENT_URI, task);
		new RemindBusiness(app).createAlarmsForTask("t2", alertat);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-06-01 08:00:00").getTime();
		assertEquals(due, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
	}

	// Job: the attachment list opens a stored attachment with a viewer for its type.
	@Test
	public void attachmentListOpensFile() throws Exception {
		File dir = new File(SDCardUtil.getAttachmentDir());
		dir.mkdirs();
		File pdf = new File(dir, FileUtil.getFilePath("2401.zy", "pdf"));
		FileOutputStream out = new FileOutputStream(pdf);
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();
		AttachmentEntity stored = new AttachmentEntity();
		stored.setFileUri(Uri.fromFile(new File("报价单.pdf")).toString());
		stored.setFileId("2401.zy");
		stored.setFileExt("pdf");
		stored.setIsFromEdit("1");
		stored.setIsSuccess("1");
		ArrayList<AttachmentEntity> files = new ArrayList<AttachmentEntity>();
		files.add(stored);
		Intent i = new Intent(app, AttachmentListActivity.class).putParcelableArrayListExtra("selectFiles", files)
				.putExtra("from", "note").putExtra("id", "n1");
		AttachmentListActivity screen = Robolectric.buildActivity(AttachmentListActivity.class, i).setup().get();
		ListView list = screen.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pdf), view.getData());
	}

	// Job: the attachment list opens a file picked on the phone (not yet uploaded) by its own path.
	@Test
	public void attachmentListOpensAPickedFile() throws Exception {
		Uri picked = Uri.fromFile(new File(SDCardUtil.getAttachmentDir(), "报价单.pdf"));
		AttachmentEntity local = new AttachmentEntity();
		local.setFileUri(picked.toString());
		ArrayList<AttachmentEntity> files = new ArrayList<AttachmentEntity>();
		files.add(local);
		Intent i = new Intent(app, AttachmentListActivity.class).putParcelableArrayListExtra("selectFiles", files)
				.putExtra("from", "note").putExtra("id", "n1");
		AttachmentListActivity screen = Robolectric.buildActivity(AttachmentListActivity.class, i).setup().get();
		ListView list = screen.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertNotNull("nothing was opened", view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(picked, view.getData());
	}

	// Job: after the @-picker is rebuilt (the phone turned), 完成 still returns the chosen tab's list.
	@Test
	public void atPickerAnswersAfterItIsRebuilt() throws Exception {
		ActivityController<SelectAtActivity> picker = Robolectric.buildActivity(SelectAtActivity.class).setup();
		picker.recreate();
		picker.get().findViewById(R.id.header_right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
		assertNotNull(shadowOf(picker.get()).getResultIntent().getSerializableExtra("data"));
	}

	// Job: on a note's page, an attachment the server can't give is not opened; the page says the
	// download failed.
	@Test
	public void attachmentThatFailsToDownloadIsNotOpened() throws Exception {
		signIn("admin", "123456");
		ContentValues note = new ContentValues();
		note.put(NoteEntity.KEY_NOTEID, "n1");
		note.put(NoteEntity.KEY_BODY, "报价");
		note.put(NoteEntity.KEY_OWNERID, userid("admin"));
		note.put(NoteEntity.KEY_ATTACHMENT, "[{\"filePath\":\"2402.zy\",\"fileName\":\"报价单.pdf\",\"fileExt\":\"pdf\",\"isSuccess\":1}]");
		app.getContentResolver().insert(NoteEntity.CONTENT_URI, note);
		final Activity detail = Robolectric.buildActivity(NoteDetailActivity.class,
				new Intent(app, NoteDetailActivity.class).putExtra("id", "n1")).setup().get();
		ListView files = (ListView) detail.findViewById(R.id.otherView);
		files.getAdapter().getView(0, null, files).findViewById(R.id.root).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0 || shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
	}

	// Job: a suggestion typed on the feedback screen reaches the server.
	@Test
	public void suggestionReachesServer() throws Exception {
		signIn("admin", "123456");
		final Activity screen = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.suggest_content)).setText("希望能导出报表");
		screen.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("希望能导出报表", StandIn.rows(server, "admin", "123456", "suggest").get(0).get("content"));
	}

	// Job: dictation (the speech dialog, typed here) is added to the typed body and stored with it.
	@Test
	public void dictationLandsInTheStoredNote() throws Exception {
		signIn("admin", "123456");
		final NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class, newNote()).setup().get();
		((EditText) edit.findViewById(R.id.record_body)).setText("客户说：");
		edit.findViewById(R.id.comment_speak_btn).performClick();
		AlertDialog speech = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(speech).getView()).setText("下周二签合同");
		speech.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals(1, count(NoteEntity.CONTENT_URI, "body = '客户说：下周二签合同'"));
	}

	// Job: on a contact's page, a note with a category, a gallery photo and a recording; the
	// page's sync sends the note and starts FileUploadService, which sends both files.
	@Test
	public void noteWithCategoryPhotoAndRecordingReachesServer() throws Exception {
		String ticket = signIn("admin", "123456");
		assertTrue(new CategorySyncAPI(app).syncCategory(ticket).isSuccess());
		prefs.edit().putBoolean(Constants.PREF_NO_WIFI_AUTO, true).commit();
		ContentValues contact = new ContentValues();
		contact.put(ContactEntity.KEY_PARTYID, "p1");
		contact.put(ContactEntity.KEY_PARTYTYPE, "contact");
		contact.put(ContactEntity.KEY_NAME, "张三");
		contact.put(ContactEntity.KEY_ISSYNC, "1");
		app.getContentResolver().insert(ContactEntity.CONTENT_URI, contact);
		byte[] photo = "JPEG照片".getBytes("UTF-8");
		File jpg = new File(app.getCacheDir(), "IMG_0001.jpg");
		Files.write(jpg.toPath(), photo);
		Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY).add("/external/images/media/5",
				MediaStore.MediaColumns.DISPLAY_NAME, "IMG_0001.jpg", MediaStore.MediaColumns.DATA, jpg.getPath());

		Activity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("id", "p1")).setup().get();
		detail.findViewById(R.id.addRecord).performClick();
		Intent add = shadowOf(detail).getNextStartedActivityForResult().intent;
		ActivityController<NoteEditActivity> editor = Robolectric.buildActivity(NoteEditActivity.class, new Intent(add)).setup();
		final NoteEditActivity edit = editor.get();
		((EditText) edit.findViewById(R.id.record_body)).setText("带去样品和报价");
		edit.findViewById(R.id.noteTypeNameText).performClick();
		// "无", then the note categories: "电话", "拜访"
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
		edit.findViewById(R.id.comment_photo_btn).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		edit.findViewById(R.id.audio_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// what the microphone gave the recorder
		byte[] voice = "AMR录音".getBytes("UTF-8");
		Files.write(Paths.get(((AttachmentControl) edit.findViewById(R.id.attachmentControl)).getList().get(1).localPath), voice);
		edit.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		shadowOf(detail).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// the editor's attachment list is static until the editor is gone
		editor.pause().stop().destroy();
		StandIn.awaitSyncs();
		Robolectric.buildIntentService(FileUploadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

		Map<String, Object> note = StandIn.rows(server, "admin", "123456", "note").get(0);
		assertEquals("带去样品和报价", note.get("body"));
		assertEquals("拜访", note.get("noteTypeName"));
		assertEquals("p1", note.get("subjectid"));
		assertEquals(1, count(NoteEntity.CONTENT_URI, "isUploadSuccess = '1'"));
		JSONArray files = new JSONArray(note.get("attachment").toString());
		String id = (String) note.get("noteid");
		assertEquals("jpg", files.getJSONObject(0).getString("fileExt"));
		assertArrayEquals(photo, new FileViewSyncAPI(app).fileView(ticket, id, "note", files.getJSONObject(0).getString("filePath")));
		assertEquals("3gpp", files.getJSONObject(1).getString("fileExt"));
		assertArrayEquals(voice, new FileViewSyncAPI(app).fileView(ticket, id, "note", files.getJSONObject(1).getString("filePath")));
	}

	// Job: two recordings in one new note; each keeps its own file and its own entry.
	@Test
	public void twoRecordingsInOneNoteAreBothKept() throws Exception {
		signIn("admin", "123456");
		ActivityController<NoteEditActivity> editor = Robolectric.buildActivity(NoteEditActivity.class, newNote()).setup();
		final NoteEditActivity edit = editor.get();
		((EditText) edit.findViewById(R.id.record_body)).setText("两段录音");
		AttachmentControl control = (AttachmentControl) edit.findViewById(R.id.attachmentControl);
		for (int i = 0; i < 2; i++) {
			edit.findViewById(R.id.audio_btn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// what the microphone gave the recorder
			Files.write(Paths.get(control.getList().get(i).localPath), ("录音" + i).getBytes("UTF-8"));
		}
		edit.findViewById(R.id.header_right_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		editor.pause().stop().destroy();
		JSONArray files = new JSONArray(column(NoteEntity.CONTENT_URI, NoteEntity.KEY_ATTACHMENT, "body = '两段录音'"));
		assertEquals(2, files.length());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(("录音" + i).getBytes("UTF-8"),
					Files.readAllBytes(Paths.get(FileUtil.getRealFilePath(files.getJSONObject(i).getString("filePath"), "3gpp"))));
		}
	}

	// Job: a reply to a note with two photos from the gallery, saved at once; each photo keeps its
	// own copy.
	@Test
	public void replyWithTwoPhotosKeepsBoth() throws Exception {
		signIn("admin", "123456");
		ContentValues note = new ContentValues();
		note.put(NoteEntity.KEY_NOTEID, "n1");
		note.put(NoteEntity.KEY_BODY, "拜访客户");
		note.put(NoteEntity.KEY_OWNERID, userid("admin"));
		note.put(NoteEntity.KEY_COMMENTCOUNT, 0);
		app.getContentResolver().insert(NoteEntity.CONTENT_URI, note);
		ContentValues action = new ContentValues();
		action.put("parentid", "n1");
		action.put("activitytype", "note");
		action.put("commentcount", 0);
		app.getContentResolver().insert(ActionEntity.CONTENT_URI, action);
		ActivityController<CommentEditActivity> replying = Robolectric.buildActivity(CommentEditActivity.class,
				replyIntent(CommentEditActivity.class, "n1")).setup();
		Activity reply = replying.get();
		((EditText) reply.findViewById(R.id.comment_body)).setText("两张照片");
		for (int i = 0; i < 2; i++) {
			File photo = new File(app.getCacheDir(), "IMG_000" + i + ".jpg");
			Files.write(photo.toPath(), ("照片" + i).getBytes("UTF-8"));
			reply.findViewById(R.id.comment_photo_btn).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
			shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
		}
		reply.findViewById(R.id.header_right_btn).performClick();
		assertTrue(reply.isFinishing());
		replying.pause().stop().destroy();
		JSONArray files = new JSONArray(column(CommentEntity.CONTENT_URI, CommentEntity.KEY_ATTACHMENT, "body = '两张照片'"));
		assertEquals(2, files.length());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(("照片" + i).getBytes("UTF-8"),
					Files.readAllBytes(Paths.get(FileUtil.getRealFilePath(files.getJSONObject(i).getString("filePath"), "jpg"))));
		}
	}

	// Job: the editor is opened for a note that a sync has just removed from the phone; it closes.
	@Test
	public void editorOfARemovedNoteCloses() throws Exception {
		signIn("admin", "123456");
		Activity edit = Robolectric.buildActivity(NoteEditActivity.class, new Intent(Intent.ACTION_EDIT, NoteEntity.CONTENT_URI)
				.putExtra("id", "n-gone").putExtra("subjectid", "").putExtra("subjecttype", "").putExtra("subjectname", ""))
				.setup().get();
		assertTrue(edit.isFinishing());
	}

	// ---------------------------------------------------------------------------------------

	/** Logs in on this phone as name (as LoginActivity leaves it) and fetches the colleagues; the ticket. */
	private String signIn(String name, String password) {
		prefs.edit().clear().putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:" + server.getPort())
				.putString(Constants.PREF_USERNAME, name).commit();
		assertTrue(new LoginAPI(app).login(name, password).isSuccess());
		String ticket = prefs.getString(Constants.PREF_TICKETID, null);
		assertTrue(new UserSyncAPI(app).syncUser(ticket).isSuccess());
		return ticket;
	}

	/** Adds the colleague 李四 (lisi / 654321) on the server. */
	private void addLisi(String ticket) {
		UserEntity lisi = new UserEntity();
		lisi.setUserid("u-lisi");
		lisi.setName("lisi");
		lisi.setPassword("654321");
		lisi.setRealname("李四");
		lisi.setIsAdmin("2");
		lisi.setIsDel("N");
		lisi.setCreatedat(DateTimeUtil.format(new java.util.Date()));
		assertTrue(new UserAddAPI(app).userAdd(ticket, lisi).isSuccess());
	}

	/** Writes a note on the note screen that @-mentions 李四, and saves it. */
	private NoteEditActivity writeAtNote(String text) {
		NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class, newNote()).setup().get();
		EditText body = (EditText) edit.findViewById(R.id.record_body);
		body.setText(text);
		body.setSelection(body.length());
		edit.findViewById(R.id.comment_at_btn).performClick();
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(SelectAtActivity.class.getName(), picker.getComponent().getClassName());
		AtInfo at = new AtInfo();
		at.id = "u-lisi";
		at.name = "李四";
		ArrayList<AtInfo> picked = new ArrayList<AtInfo>();
		picked.add(at);
		Bundle data = new Bundle();
		data.putSerializable("data", picked);
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(data));
		assertTrue(body.getText().toString().contains("@李四"));
		edit.findViewById(R.id.header_right_btn).performClick();
		return edit;
	}

	/** "新增" on the records page: a note with no subject. */
	private static Intent newNote() {
		return new Intent(Intent.ACTION_INSERT, NoteEntity.CONTENT_URI).putExtra("subjectid", "").putExtra("subjecttype", "")
				.putExtra("subjectname", "");
	}

	private Intent replyIntent(Class<?> screen, String parentId) {
		return new Intent(app, screen).putExtra("parentid", parentId).putExtra("replyto", "").putExtra("replyid", "");
	}

	private String userid(String name) {
		Cursor c = app.getContentResolver().query(UserEntity.CONTENT_URI, new String[] { "userid" }, "name = ?", new String[] { name }, null);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** The first notice row of the list (row 0 is the pull-to-refresh header), or null. */
	private static Map<?, ?> row(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof HashMap) {
				return (Map<?, ?>) list.getAdapter().getItem(i);
			}
		}
		return null;
	}

	private String column(Uri uri, String column, String where) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, null);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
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
