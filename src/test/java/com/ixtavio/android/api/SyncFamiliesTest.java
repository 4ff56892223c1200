package com.ixtavio.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.StandIn;
import com.ixtavio.android.activity.SysNoticeDetailActivity;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.GroupsUsersEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.service.FileUploadService;
import com.ixtavio.android.service.TaskService;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.FileUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.viewmodel.NoticeViewModel;
import com.ixtavio.server.StubServer;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

/**
 * Each sync family through the app's api classes against the in-process stand-in server. One
 * database stands for the devices in turn: a device change is a login with the tables wiped and
 * the prefs cleared, as LoginActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFamiliesTest {

	private static final String PAST = "2015-03-07 09:00:00";

	private static StubServer server;
	private static int tenants;

	private Application app;
	private String admin;
	private String adminId;
	private String bob;
	private UserEntity bobRow;
	private String adminTicket;

	@BeforeClass
	public static void startServer() throws Exception {
		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		FileOutputStream out = new FileOutputStream(seed);
		out.write("{\"groups\":[{\"name\":\"销售部\"}],\"sysnotices\":[{\"title\":\"系统升级\",\"content\":\"周六停机\"}]}".getBytes("UTF-8"));
		out.close();
		server = new StubServer();
		server.loadSeed(seed);
		server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	// A tenant of its own per test: its admin, and bob added by the admin as UserAddActivity does.
	@Before
	public void newTenant() {
		app = RuntimeEnvironment.getApplication();
		tenants++;
		admin = "admin" + tenants;
		bob = "bob" + tenants;
		adminId = server.createAccount("公司" + tenants, admin, "pw", "管理员");
		bobRow = new UserEntity();
		bobRow.setUserid("u-" + bob);
		bobRow.setName(bob);
		bobRow.setPassword("pw");
		bobRow.setRealname("鲍勃");
		bobRow.setCreatedat(PAST);
		bobRow.setIsDel("0");
		bobRow.setIsAdmin("0");
		adminTicket = login(admin);
		assertTrue(new UserAddAPI(app).userAdd(adminTicket, bobRow).isSuccess());
	}

	@Test
	public void referenceData() throws Exception {
		travel(new Sync() {
			public boolean run(String t) {
				boolean ok = new CategorySyncAPI(app).syncCategory(t).isSuccess() && new GroupSyncAPI(app).syncGroup(t).isSuccess();
				new GroupsUsersSyncAPI(app).syncGroupsUsers(t);
				return ok && new ProductSyncAPI(app).syncProduct(t).isSuccess() && new TagsSyncAPI(app).syncTags(t).isSuccess();
			}
		}, new Kind(CategoryEntity.CONTENT_URI, "categoryid", "categoryname", "updatedat", "category",
				"categoryid", "c1", "categoryname", "拜访", "categorytype", "noteType", "categorycolor", "#FF0000", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(ProductEntity.CONTENT_URI, "productid", "name", "updatedate", "product",
						"productid", "p1", "name", "软件", "price", "100", "createdate", PAST, "updatedate", PAST, "issync", "0"),
				new Kind(TagsEntity.CONTENT_URI, "tagsid", "tagname", "updatedate", "tag",
						"tagsid", "t1", "tagname", "重点", "objtype", "company", "createdate", PAST, "updatedate", PAST, "issync", "0"));
		// the seeded group and the admin's membership came down too
		assertEquals("销售部", text(GroupEntity.CONTENT_URI, "name", null));
		assertEquals(1, count(GroupsUsersEntity.CONTENT_URI));
	}

	@Test
	public void partiesAndPhotos() throws Exception {
		travel(new Sync() {
			public boolean run(String t) {
				new PhotoSyncAPI(app).syncPhoto(t);
				return new CompanyContactSyncAPI(app).syncCompany(t).isSuccess();
			}
		}, new Kind(ContactEntity.CONTENT_URI, "partyid", "name", "updatedat", "company",
				"partyid", "co1", "name", "星辰公司", "partytype", "company", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(ContactEntity.CONTENT_URI, "partyid", "name", "updatedat", "contact",
						"partyid", "ct1", "name", "张三", "partytype", "contact", "companyid", "co1", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(PartyUserEntity.CONTENT_URI, "authId", "owners", null, null,
						"authId", "pu1", "dataId", "co1", "owners", "u-1", "visibleto", "ADHOCGROUP"),
				new Kind(PhotoEntity.CONTENT_URI, "partyid", "content", "photoUpdateDate", null,
						"partyid", "co1", "name", "co1.zy", "content", "aGVsbG8=", "photoUpdateDate", PAST));
	}

	@Test
	public void casesAndDeals() throws Exception {
		travel(new Sync() {
			public boolean run(String t) {
				return new CaseSyncAPI(app).syncCase(t).isSuccess() && new DealSyncAPI(app).syncDeal(t).isSuccess();
			}
		}, new Kind(CaseEntity.CONTENT_URI, "casesid", "name", "updatedat", "cases",
				"casesid", "k1", "name", "升级项目", "status", "open", "visibleto", "EVERYONE", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(CasePartyEntity.CONTENT_URI, "casespartyid", "partyid", null, null,
						"casespartyid", "kp1", "partyid", "co1", "casesid", "k1"),
				new Kind(DealEntity.CONTENT_URI, "dealid", "name", "updatedat", "deal",
						"dealid", "d1", "name", "年度合同", "status", "ing", "visibleto", "EVERYONE", "createdat", PAST, "updatedat", PAST, "issync", "0"));
	}

	@Test
	public void notesCommentsTasksActions() throws Exception {
		travel(new Sync() {
			public boolean run(String t) {
				return new NoteSyncAPI(app).syncNote(t).isSuccess() && new TaskSyncAPI(app).syncTask(t).isSuccess()
						&& new ActionSyncAPI(app).syncAction(t).isSuccess() && new CommentSyncAPI(app).syncComment(t).isSuccess()
						&& new TaskCommentSyncAPI(app).syncTaskComment(t).isSuccess();
			}
		}, new Kind(NoteEntity.CONTENT_URI, "noteid", "body", "updatedat", "note",
				"noteid", "n1", "body", "初次拜访", "visibleto", "EVERYONE", "isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(CommentEntity.CONTENT_URI, "commentid", "body", "updatedat", "comment",
						"commentid", "m1", "parentid", "n1", "body", "收到", "isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(TaskEntity.CONTENT_URI, "taskid", "body", "updatedat", "task",
						"taskid", "s1", "body", "寄样品", "status", "unfinish", "alertat", "", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(AuthorityEntity.CONTENT_URI, "authId", "owners", null, null,
						"authId", "su1", "dataId", "s1", "owners", "u-1", "visibleto", "ADHOCGROUP"),
				new Kind(TaskCommentEntity.CONTENT_URI, "taskcommentid", "body", "updatedat", "taskcomment",
						"taskcommentid", "r1", "parentid", "s1", "body", "已寄出", "isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST, "issync", "0"),
				new Kind(ActionEntity.CONTENT_URI, "latestactivityid", "activitycontent", "updatedat", "activity",
						"latestactivityid", "a1", "activitytype", "note", "activitycontent", "初次拜访", "createdat", PAST, "updatedat", PAST, "issync", "0"));
	}

	// A sync on a lapsed ticket fails with the code the screens test for and leaves the phone's rows
	// for the sync after the next login, which sends each of them up.
	@Test
	public void lapsedTicketLeavesTheRowsForTheNextSync() throws Exception {
		login(admin);
		new Kind(ContactEntity.CONTENT_URI, "partyid", "name", null, null, "partyid", "co1", "name", "星辰公司", "partytype", "company",
				"createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(CaseEntity.CONTENT_URI, "casesid", "name", null, null, "casesid", "k1", "name", "升级项目", "status", "open",
				"visibleto", "EVERYONE", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(DealEntity.CONTENT_URI, "dealid", "name", null, null, "dealid", "d1", "name", "年度合同", "status", "ing",
				"visibleto", "EVERYONE", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(NoteEntity.CONTENT_URI, "noteid", "body", null, null, "noteid", "n1", "body", "初次拜访", "visibleto", "EVERYONE",
				"isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(CommentEntity.CONTENT_URI, "commentid", "body", null, null, "commentid", "m1", "parentid", "n1", "body", "收到",
				"isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(TaskEntity.CONTENT_URI, "taskid", "body", null, null, "taskid", "s1", "body", "寄样品", "status", "unfinish",
				"alertat", "", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(TaskCommentEntity.CONTENT_URI, "taskcommentid", "body", null, null, "taskcommentid", "r1", "parentid", "s1",
				"body", "已寄出", "isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		new Kind(ActionEntity.CONTENT_URI, "latestactivityid", "activitycontent", null, null, "latestactivityid", "a1",
				"activitytype", "note", "activitycontent", "初次拜访", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		for (String t : new String[] { "lapsed-ticket", ticket() }) {
			Result[] results = { new CompanyContactSyncAPI(app).syncCompany(t), new CaseSyncAPI(app).syncCase(t),
					new DealSyncAPI(app).syncDeal(t), new NoteSyncAPI(app).syncNote(t), new CommentSyncAPI(app).syncComment(t),
					new TaskSyncAPI(app).syncTask(t), new TaskCommentSyncAPI(app).syncTaskComment(t), new ActionSyncAPI(app).syncAction(t) };
			for (Result r : results) {
				assertEquals(t.equals(ticket()), r.isSuccess());
				assertTrue(r.isSuccess() || "2002".equals(r.getCode()));
			}
		}
		for (String store : new String[] { "party", "cases", "deal", "note", "comment", "task", "taskcomment", "activity" }) {
			assertEquals(store, 1, StandIn.rows(server, admin, "pw", store).size());
		}
	}

	// A task created in the second the sync mark ends in and edited within it goes up at the next
	// sync, stays on the phone and reaches bob's device.
	@Test
	public void editInTheMarksSecond() {
		login(admin);
		Kind task = new Kind(TaskEntity.CONTENT_URI, "taskid", "body", "updatedat", "task",
				"taskid", "s1", "body", "寄样品", "status", "unfinish", "alertat", "", "createdat", now(), "updatedat", now(), "issync", "0");
		task.insert(app);
		assertTrue(new TaskSyncAPI(app).syncTask(ticket()).isSuccess());
		String mark = app.getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TASK_SYNCTIME, null);
		ContentValues edit = new ContentValues();
		edit.put("body", "改寄样品");
		edit.put("createdat", mark);
		edit.put("updatedat", mark);
		app.getContentResolver().update(TaskEntity.CONTENT_URI, edit, "taskid = ?", new String[] { "s1" });
		assertTrue(new TaskSyncAPI(app).syncTask(ticket()).isSuccess());
		assertEquals("改寄样品", text(TaskEntity.CONTENT_URI, "body", "taskid = ?", "s1"));

		assertTrue(new TaskSyncAPI(app).syncTask(login(bob)).isSuccess());
		assertEquals("改寄样品", text(TaskEntity.CONTENT_URI, "body", "taskid = ?", "s1"));
	}

	// A task made on the admin's phone in the second its sync mark ends in, renamed a second later on
	// bob's device: the phone's next sync sends its own older copy again, and the rename stays.
	@Test
	public void olderCopyInTheMarksSecondKeepsALaterRename() throws Exception {
		login(admin);
		Kind task = new Kind(TaskEntity.CONTENT_URI, "taskid", "body", null, null, "taskid", "s1", "body", "寄样品", "status", "unfinish",
				"alertat", "", "createdat", now(), "updatedat", now(), "issync", "0");
		task.insert(app);
		assertTrue(new TaskSyncAPI(app).syncTask(ticket()).isSuccess());
		String mark = app.getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TASK_SYNCTIME, null);
		Thread.sleep(1100);

		String b = login(bob);
		assertTrue(new TaskSyncAPI(app).syncTask(b).isSuccess());
		ContentValues rename = new ContentValues();
		rename.put("body", "寄样品（另一台改）");
		rename.put("updatedat", now());
		app.getContentResolver().update(TaskEntity.CONTENT_URI, rename, "taskid = ?", new String[] { "s1" });
		assertTrue(new TaskSyncAPI(app).syncTask(b).isSuccess());

		// the admin's phone again, holding its copy stamped in the mark's second
		login(admin);
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_TASK_SYNCTIME, mark).commit();
		task.row.put("createdat", mark);
		task.row.put("updatedat", mark);
		task.row.put("issync", "1");
		task.insert(app);
		assertTrue(new TaskSyncAPI(app).syncTask(ticket()).isSuccess());
		assertEquals("寄样品（另一台改）", text(TaskEntity.CONTENT_URI, "body", "taskid = ?", "s1"));
		assertEquals("寄样品（另一台改）", StandIn.rows(server, admin, "pw", "task").get(0).get("body"));
	}

	// Login marks the caller in the user sync; a wrong password and a wrong ticket fail with the
	// codes the screens test for; the admin's change to bob reaches bob's next sync.
	@Test
	public void users() {
		Result wrong = new LoginAPI(app).login(bob, "nope");
		assertFalse(wrong.isSuccess());
		assertEquals("1001", wrong.getCode());

		String b = login(bob);
		assertTrue(new UserSyncAPI(app).syncUser(b).isSuccess());
		assertEquals(bob, text(UserEntity.CONTENT_URI, "name", "islogin = ?", "1"));
		assertEquals(admin, text(UserEntity.CONTENT_URI, "name", "islogin = ?", "0"));
		assertEquals("2002", new UserSyncAPI(app).syncUser("no-such-ticket").getCode());

		bobRow.setRealname("鲍勃（销售）");
		bobRow.setPassword("");
		bobRow.setUpdatedat(now());
		assertTrue(new UserEditAPI(app).userEdit(adminTicket, bobRow).isSuccess());
		assertTrue(new UserSyncAPI(app).syncUser(b).isSuccess());
		assertEquals("鲍勃（销售）", text(UserEntity.CONTENT_URI, "realname", "islogin = ?", "1"));
		assertTrue(new SuggestSyncAPI(app).syncSuggest(b, "希望增加导出功能").isSuccess());
	}

	// The notices the server makes: the admin assigns bob a task, which bob's notices show; bob
	// replies to the admin's note and to the admin's own task (his reply on his own task is no
	// notice) and finishes the assigned task; each shows on the admin's notices page and menu; the
	// seeded system notice reaches both and opens.
	@Test
	public void serverMadeNotices() throws Exception {
		login(admin);
		new Kind(NoteEntity.CONTENT_URI, "noteid", "body", null, null, "noteid", "n1", "body", "拜访", "ownerid", adminId,
				"isMsg", "0", "isUploadSuccess", "1", "createdat", PAST, "updatedat", PAST).insert(app);
		String[] tasks = { "s1", "u-" + bob, "s2", adminId };
		for (int i = 0; i < tasks.length; i += 2) {
			new Kind(TaskEntity.CONTENT_URI, "taskid", "body", null, null, "taskid", tasks[i], "body", "寄样品", "ownerid", tasks[i + 1],
					"createuserid", adminId, "status", "unfinish", "alertat", "", "createdat", PAST, "updatedat", PAST).insert(app);
		}
		assertTrue(new NoteSyncAPI(app).syncNote(ticket()).isSuccess() && new TaskSyncAPI(app).syncTask(ticket()).isSuccess());

		String b = login(bob);
		assertTrue(new TaskSyncAPI(app).syncTask(b).isSuccess() && new NoticeInfoSyncAPI(app).syncAction(b).isSuccess());
		assertEquals("0,0,0,1,0,0,1,0", noticesPage());
		assertEquals("s1", text(NoticeInfoEntity.CONTENT_URI, "dataId", "noticeType = 'tasks_allot'"));
		Thread.sleep(1100);
		new Kind(CommentEntity.CONTENT_URI, "commentid", "body", null, null, "commentid", "m1", "parentid", "n1", "ownerid", "u-" + bob,
				"body", "收到", "isMsg", "0", "isUploadSuccess", "1", "createdat", now(), "updatedat", now()).insert(app);
		for (int i = 0; i < tasks.length; i += 2) {
			new Kind(TaskCommentEntity.CONTENT_URI, "taskcommentid", "body", null, null, "taskcommentid", "r" + i, "parentid", tasks[i],
					"ownerid", "u-" + bob, "body", "已寄出", "isMsg", "0", "isUploadSuccess", "1", "createdat", now(), "updatedat", now()).insert(app);
		}
		app.getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.PREF_WIFI_AUTO, false).commit();
		new TaskBusiness(app).completeTask("s1");
		assertTrue(new CommentSyncAPI(app).syncComment(b).isSuccess() && new TaskCommentSyncAPI(app).syncTaskComment(b).isSuccess()
				&& new TaskSyncAPI(app).syncTask(b).isSuccess());

		login(admin);
		assertTrue(new NoticeInfoSyncAPI(app).syncAction(ticket()).isSuccess());
		assertEquals("0,0,0,0,1,1,1,1", noticesPage());
		assertEquals(Integer.valueOf(4), new NoticeViewModel(app).getNoticeCount());
		assertEquals("n1", text(NoticeInfoEntity.CONTENT_URI, "dataId", "noticeType = 'note'"));
		assertEquals("s2", text(NoticeInfoEntity.CONTENT_URI, "dataId", "noticeType = 'taskscomment'"));
		assertEquals("s1", text(NoticeInfoEntity.CONTENT_URI, "dataId", "noticeType = 'tasks_finish'"));
		Intent open = new Intent(app, SysNoticeDetailActivity.class).putExtra("id", text(NoticeInfoEntity.CONTENT_URI, "dataId", "noticeType = 'sysnotice'"));
		ActivityController<SysNoticeDetailActivity> detail = Robolectric.buildActivity(SysNoticeDetailActivity.class, open).setup();
		assertEquals("系统升级", ((TextView) detail.get().findViewById(R.id.notice_title)).getText().toString());
		detail.close();
	}

	// An attachment of a note goes up through FileUploadService, comes down on another device
	// through TaskService's download job, and is gone from the server after its delete.
	@Test
	public void files() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String a = login(admin);
		byte[] bytes = "报价单内容".getBytes("UTF-8");
		FileUtil.writeToBytes(bytes, SDCardUtil.getAttachmentDir(), "150307090000abc.txt");
		String attachment = "[{\"filePath\":\"150307090000abc.zy\",\"fileName\":\"报价单.txt\",\"fileExt\":\"txt\",\"isSuccess\":0}]";
		new Kind(NoteEntity.CONTENT_URI, "noteid", "body", "updatedat", "note", "noteid", "n1", "body", "报价", "attachment", attachment,
				"isMsg", "0", "isUploadSuccess", "0", "createdat", PAST, "updatedat", PAST, "issync", "0").insert(app);
		Intent upload = new Intent(app, FileUploadService.class).putExtra("ticketId", a).putExtra("dataId", "n1")
				.putExtra("dataType", "note").putExtra("attachment", attachment);
		Robolectric.buildIntentService(FileUploadService.class, upload).create().handleIntent();
		assertEquals("1", text(NoteEntity.CONTENT_URI, "isUploadSuccess", null));
		assertEquals(1, new JSONArray(text(NoteEntity.CONTENT_URI, "attachment", null)).getJSONObject(0).getInt("isSuccess"));

		String b = login(bob);
		AttachmentData data = new AttachmentData();
		data.objectId = "n1";
		data.filePath = "150307090000abc.zy";
		data.fileExt = "txt";
		TaskService.getInstance().postDownLoadPicture(data);
		File got = new File(SDCardUtil.getAttachmentDir(), "150307090000abc.txt");
		for (int i = 0; i < 100 && got.length() < bytes.length; i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

		assertTrue(new FileDeleteSyncAPI(app).fileDelete(b, "n1", "note", "150307090000abc.zy").isSuccess());
		assertNull(new FileViewSyncAPI(app).fileView(b, "n1", "note", "150307090000abc.zy"));

		// no server to reach: the delete fails, it does not answer null
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:1").commit();
		assertFalse(new FileDeleteSyncAPI(app).fileDelete(b, "n1", "note", "150307090000abc.zy").isSuccess());
	}

	/** The family's api classes in the order the app runs them; true when the needed ones succeed. */
	private interface Sync {
		boolean run(String ticket);
	}

	/**
	 * One kind of row: its table, id, the text column the test changes, the stamp that marks the
	 * change (null for a child row, which travels with its parent) and its dataDelete type (null
	 * when the app cannot delete it).
	 */
	private static class Kind {
		final Uri uri;
		final String idCol, textCol, stampCol, delType;
		final ContentValues row = new ContentValues();

		Kind(Uri uri, String idCol, String textCol, String stampCol, String delType, String... pairs) {
			this.uri = uri;
			this.idCol = idCol;
			this.textCol = textCol;
			this.stampCol = stampCol;
			this.delType = delType;
			for (int i = 0; i < pairs.length; i += 2) {
				row.put(pairs[i], pairs[i + 1]);
			}
		}

		void insert(Application app) {
			app.getContentResolver().insert(uri, row);
		}

		String id() {
			return row.getAsString(idCol);
		}
	}

	// Made on the admin's device, the rows come down on bob's; bob's edits come down on the
	// admin's next device; bob's online deletes reach the admin's next incremental sync.
	private void travel(Sync sync, Kind... kinds) throws Exception {
		login(admin);
		for (Kind k : kinds) {
			k.insert(app);
		}
		assertTrue(sync.run(ticket()));

		String b = login(bob);
		assertTrue(sync.run(b));
		for (Kind k : kinds) {
			assertEquals(k.row.getAsString(k.textCol), text(k.uri, k.textCol, k.idCol + " = ?", k.id()));
			ContentValues edit = new ContentValues();
			edit.put(k.textCol, "改" + k.row.getAsString(k.textCol));
			if (k.stampCol != null) {
				edit.put(k.stampCol, now());
			}
			app.getContentResolver().update(k.uri, edit, k.idCol + " = ?", new String[] { k.id() });
		}
		assertTrue(sync.run(b));
		// Rows stamped in the second a sync mark ends in are sent again at the next sync, pulled
		// ones too; the admin's pull is kept to a later second than bob's edits.
		Thread.sleep(1100);

		login(admin);
		assertTrue(sync.run(ticket()));
		for (Kind k : kinds) {
			assertEquals("改" + k.row.getAsString(k.textCol), text(k.uri, k.textCol, k.idCol + " = ?", k.id()));
			if (k.delType != null) {
				assertTrue(new DeleteSyncAPI(app).delete(b, k.id(), k.delType).isSuccess());
			}
		}
		assertTrue(sync.run(ticket()));
		for (Kind k : kinds) {
			if (k.delType != null) {
				assertNull(text(k.uri, k.textCol, k.idCol + " = ?", k.id()));
			}
		}
	}

	/** A device change: tables wiped and prefs cleared but the private host, then LoginAPI. */
	private String login(String name) {
		IxtaVioUtil.deleteAllTable(app);
		SharedPreferences prefs = app.getSharedPreferences(Constants.PREF, 0);
		prefs.edit().clear().putString(Constants.PREF_PRIVATE_HOST, "http://127.0.0.1:" + server.getPort()).commit();
		assertTrue(new LoginAPI(app).login(name, "pw").isSuccess());
		return ticket();
	}

	private String ticket() {
		return app.getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
	}

	private String text(Uri uri, String column, String where, String... args) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, args, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The unread counts of NoticeInfoListActivity's eight rows, in its order. */
	private String noticesPage() {
		String[] types = { "@note", "@comment", "@taskscomment", "tasks_allot", "note", "taskscomment", "sysnotice", "tasks_finish" };
		StringBuilder counts = new StringBuilder();
		for (String type : types) {
			Cursor c = app.getContentResolver().query(NoticeInfoEntity.CONTENT_URI, null, "status='UNREAD' and noticeType=?", new String[] { type }, null);
			counts.append(counts.length() == 0 ? "" : ",").append(c.getCount());
			c.close();
		}
		return counts.toString();
	}

	private int count(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String now() {
		return DateTimeUtil.format(new Date());
	}
}
