package com.ixtavio.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.business.UserBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.GroupsUsersEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.entity.NoticeSendEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.entity.contact.DetailTask;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.viewmodel.DetailTaskViewModel;
import com.ixtavio.android.viewmodel.DraftViewModel;
import com.ixtavio.android.viewmodel.NoticeViewModel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Application app;
	private ContentResolver cr;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	// A task goes in as the screens write it, is read back by the positions the task list uses,
	// updated, merged by a sync's bulkInsert and deleted, all through the manifest's provider.
	@Test
	public void taskRowsThroughTheirProvider() {
		CategoryEntity type = new CategoryEntity();
		type.setCategoryid("c1");
		type.setCategoryname("拜访");
		type.setCategorytype("taskType");
		type.setCategorycolor("#ff0000");
		cr.insert(CategoryEntity.CONTENT_URI, type.toContentValues());

		Uri row = cr.insert(TaskEntity.CONTENT_URI, task("0", 2).toContentValues());
		assertEquals("vnd.android.cursor.dir/vnd.ixtavio.plans", cr.getType(TaskEntity.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.ixtavio.plans", cr.getType(row));

		List<DetailTask> list = new DetailTaskViewModel(app).loadData("d1", "deal");
		assertEquals(1, list.size());
		DetailTask t = list.get(0);
		assertEquals("t1", t.taskid);
		assertEquals("回访客户", t.body);
		assertEquals("c1", t.taskTypeId);
		assertEquals("拜访", t.taskType);
		assertEquals("unfinish", t.status);
		assertEquals(2, t.commentCount);
		assertEquals("u1", t.ownerId);
		assertEquals("u2", t.createUserId);
		assertEquals("0", t.issync);
		assertEquals("#ff0000", t.categoryColor);

		Cursor c = cr.query(TaskEntity.CONTENT_URI, null, "status = 'unfinish' and ownerId=?",
				new String[] { "u1" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("{\"time\":\"10\"}", c.getString(20));
		assertEquals("2014-05-01 09:00:00", c.getString(8));
		c.close();

		ContentValues done = new ContentValues();
		done.put("status", "finish");
		assertEquals(1, cr.update(TaskEntity.CONTENT_URI, done, "taskid = ? ", new String[] { "t1" }));

		// The sync pushes its rows twice (add, then update): one row, the last one wins.
		cr.bulkInsert(TaskEntity.CONTENT_URI, new ContentValues[] { task("1", 3).toContentValues() });
		cr.bulkInsert(TaskEntity.CONTENT_URI, new ContentValues[] { task("1", 4).toContentValues() });
		c = cr.query(TaskEntity.CONTENT_URI, null, "taskid = ? ", new String[] { "t1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		TaskEntity back = new TaskEntity(c);
		assertEquals(4, back.getCommentcount());
		assertEquals("u2", back.getCreateUserId());
		c.close();

		assertEquals(1, cr.delete(TaskEntity.CONTENT_URI, "taskid = ? ", new String[] { "t1" }));
		assertEquals(0, new DetailTaskViewModel(app).getCount("d1", "deal"));
	}

	// Contacts and companies are one party table: a company written through the company provider
	// is found through the contact provider, at the positions the party lists read.
	@Test
	public void partyRowsServeContactsAndCompanies() {
		CompanyEntity company = new CompanyEntity();
		company.setPartyid("p1");
		company.setName("星河科技");
		company.setSortKey("xinghe");
		company.setPartytype("company");
		company.setPhone("[{\"phoneText\":\"010-1234\",\"phoneType\":\"work\"}]");
		company.setPartyface("p1.zy");
		company.setVisibleTo("EVERYONE");
		company.setMainDay("[]");
		cr.insert(CompanyEntity.CONTENT_URI, company.toContentValues());
		assertEquals("vnd.android.cursor.item/vnd.ixtavio.companys",
				cr.getType(ContentUris.withAppendedId(CompanyEntity.CONTENT_URI, 1)));

		Cursor c = cr.query(ContactEntity.CONTENT_URI, null, "partytype=?", new String[] { "company" },
				"sort_key COLLATE LOCALIZED asc");
		assertTrue(c.moveToFirst());
		assertEquals("星河科技", c.getString(1));
		assertTrue(c.getString(6).contains("010-1234"));
		assertEquals("company", c.getString(10));
		assertEquals("p1.zy", c.getString(13));
		assertEquals("EVERYONE", c.getString(15));
		assertEquals("p1", c.getString(19));
		assertEquals("[]", c.getString(20));
		assertEquals("xinghe", new ContactEntity(c).getSortKey());
		c.close();

		c = cr.query(ContactEntity.CONTENT_URI, new String[] { "_id", "name", "partyid", "partytype" },
				"name like ? ", new String[] { "%星河%" }, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	// Access rows: owners at 3 names a group or users, which VisibleBusiness turns into the names
	// shown on the edit screens; group memberships give the group id at 3.
	@Test
	public void accessRowsGroupsAndMemberships() throws Exception {
		cr.insert(UserEntity.CONTENT_URI, user("u1", "zhang", "张三", "1").toContentValues());
		cr.insert(UserEntity.CONTENT_URI, user("u2", "li", "李四", "2").toContentValues());
		GroupEntity group = new GroupEntity();
		group.setGroupid("g1");
		group.setName("销售部");
		cr.insert(GroupEntity.CONTENT_URI, group.toContentValues());

		CaseUserEntity caseUser = new CaseUserEntity();
		caseUser.setAuthId("a1");
		caseUser.setDataId("case1");
		caseUser.setOwners("g1");
		caseUser.setVisibleto("NAMEDGROUP");
		cr.insert(CaseUserEntity.CONTENT_URI, caseUser.toContentValues());
		for (String owner : Arrays.asList("u1", "u2")) {
			AuthorityEntity taskUser = new AuthorityEntity();
			taskUser.setAuthId("a-" + owner);
			taskUser.setDataId("task1");
			taskUser.setOwners(owner);
			taskUser.setVisibleto("ADHOCGROUP");
			cr.insert(AuthorityEntity.CONTENT_URI, taskUser.toContentValues());
		}

		VisibleBusiness visible = new VisibleBusiness(app);
		assertEquals("授权组：销售部", visible.getVisibleDescAll("case1", "cases", "u1", "u1", "NAMEDGROUP"));
		assertEquals("授权人员：张三,李四", visible.getVisibleDescAll("task1", "task", "u1", "u1", "ADHOCGROUP"));

		// The sync sends access rows as a JSON string of the beans and reads them back by key.
		NoteUserEntity noteUser = new NoteUserEntity();
		noteUser.setAuthId("a9");
		noteUser.setDataId("n1");
		noteUser.setOwners("ALL");
		noteUser.setVisibleto("EVERYONE");
		String wire = JsonUtil.toJson(Arrays.asList(noteUser));
		NoteUserEntity back = new NoteUserEntity(new JSONArray(wire).optJSONObject(0));
		assertEquals(noteUser.toContentValues(), back.toContentValues());

		ContentValues member = new ContentValues();
		member.put("groupUsersId", "gu1");
		member.put("groupId", "g1");
		member.put("userId", "u1");
		cr.bulkInsert(GroupsUsersEntity.CONTENT_URI, new ContentValues[] { member, member });
		Cursor c = cr.query(GroupsUsersEntity.CONTENT_URI, null, "userId = ?", new String[] { "u1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("g1", c.getString(3));
		assertEquals("g1", new GroupsUsersEntity(c).getGroupId());
		c.close();
	}

	// The providers and the view models' raw SQL work on the one shared database;
	// drafts are found by "issync=0 and ismsg=1" on the typed columns.
	@Test
	public void providersAndRawSqlShareOneDatabase() {
		assertSame(new DatabaseHelper(app).getWritableDatabase(), new DatabaseHelper(app).getReadableDatabase());

		for (String id : Arrays.asList("draft", "sent")) {
			NoteEntity note = new NoteEntity();
			note.setNoteid(id);
			note.setBody("@张三 " + id);
			note.setIssync("draft".equals(id) ? "0" : "1");
			note.setIsMsg(1);
			cr.insert(NoteEntity.CONTENT_URI, note.toContentValues());
		}
		DraftViewModel drafts = new DraftViewModel(app);
		assertEquals(1, drafts.getDraftCount());
		assertEquals(1, drafts.getNoteEntityById("draft").getIsMsg());
		assertEquals("@张三 draft", drafts.getNoteEntityById("draft").getBody());

		ContentValues notice = new ContentValues();
		notice.put("noticeInfoId", "n1");
		notice.put("title", "张三@了你");
		notice.put("dataId", "note1");
		notice.put("noticeType", "@note");
		notice.put("status", "UNREAD");
		notice.put("createTime", "2014-05-01 09:00:00");
		cr.bulkInsert(NoticeInfoEntity.CONTENT_URI, new ContentValues[] { notice, notice });
		assertEquals(Integer.valueOf(1), new NoticeViewModel(app).getNoticeCount());

		Cursor c = cr.query(NoticeInfoEntity.CONTENT_URI, null, "noticeInfoId = ?", new String[] { "n1" }, null);
		c.moveToFirst();
		assertEquals("张三@了你", c.getString(2));
		assertEquals("note1", c.getString(4));
		assertEquals("2014-05-01 09:00:00", new NoticeInfoEntity(c).getCreateTime());
		c.close();

		ContentValues read = new ContentValues();
		read.put("status", "READ");
		cr.update(NoticeInfoEntity.CONTENT_URI, read, "noticeInfoId = ?", new String[] { "n1" });
		assertEquals(Integer.valueOf(0), new NoticeViewModel(app).getNoticeCount());
	}

	// A reply sent from the drafts to a note or task no longer on the phone adds no row and does
	// not fail.
	@Test
	public void sentDraftReplyWhoseNoteOrTaskIsGone() {
		for (String type : Arrays.asList("COMMENT", "TASKSCOMMENT")) {
			NoticeSendEntity reply = new NoticeSendEntity();
			reply.setNoticeId("r1");
			reply.setNoticeType(type);
			reply.setParentid("gone");
			reply.setBody("好的");
			new DraftViewModel(app).sendSuccess(reply);
		}
		Cursor c = cr.query(ActionEntity.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	// The cache follows the login name in the preferences; its flags feed the authority checks.
	@Test
	public void userCacheAndUserAuthority() {
		UserCache cache = UserCache.getInstance(app);
		assertEquals("", cache.getUserId());

		cr.insert(UserEntity.CONTENT_URI, user("u1", "zhang", "张三", "1").toContentValues());
		cr.insert(UserEntity.CONTENT_URI, user("u0", "boss", "王总", "0").toContentValues());
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, "zhang").commit();
		assertEquals("u1", cache.getUserId());
		assertEquals("1", cache.getIsAdmin());
		assertEquals("Y", cache.getIsDel());

		UserBusiness users = new UserBusiness(app);
		assertFalse(users.getUserUpdateAuthority(cache.getIsAdmin(), cache.getUserId(), "0", "u0"));
		assertTrue(users.getUserUpdateAuthority(cache.getIsAdmin(), cache.getUserId(), "2", "u5"));

		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, "boss").commit();
		assertEquals("u0", UserCache.getInstance(app).getUserId());
		assertFalse(users.getUserUpdateAuthority(cache.getIsAdmin(), cache.getUserId(), "0", "u0"));
		assertTrue(users.getUserUpdateAuthority(cache.getIsAdmin(), cache.getUserId(), "1", "u1"));
	}

	// A row uri ("path/#") deletes that row alone.
	@Test
	public void rowUriDeletesOnlyItsRow() {
		Uri row = cr.insert(TaskEntity.CONTENT_URI, task("0", 0).toContentValues());
		TaskEntity other = task("0", 0);
		other.setTaskid("t2");
		cr.insert(TaskEntity.CONTENT_URI, other.toContentValues());

		assertEquals(1, cr.delete(row, null, null));
		Cursor c = cr.query(TaskEntity.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("t2", new TaskEntity(c).getTaskid());
		c.close();
	}

	private static TaskEntity task(String issync, int commentcount) {
		TaskEntity t = new TaskEntity();
		t.setTaskid("t1");
		t.setBody("回访客户");
		t.setSubjectid("d1");
		t.setSubjectType("deal");
		t.setSubjectName("大单");
		t.setTasktypeid("c1");
		t.setTasktype("拜访");
		t.setDueat("2014-05-01 09:00:00");
		t.setOwnerid("u1");
		t.setStatus("unfinish");
		t.setCreateUserId("u2");
		t.setCommentcount(commentcount);
		t.setAlertat("{\"time\":\"10\"}");
		t.setIssync(issync);
		return t;
	}

	private static UserEntity user(String userid, String name, String realname, String isAdmin) {
		UserEntity u = new UserEntity();
		u.setUserid(userid);
		u.setName(name);
		u.setRealname(realname);
		u.setIsAdmin(isAdmin);
		u.setIsDel("Y");
		return u;
	}
}
