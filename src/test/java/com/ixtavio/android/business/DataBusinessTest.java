package com.ixtavio.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ixtavio.android.application.UserCache;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBusinessTest {

	private static final String LOCAL = "2014-05-01 09:00:00";

	private Application app;
	private ContentResolver cr;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	// The menus ask the business classes with the signed-in user's id and flags from UserCache.
	@Test
	public void authorityChecksWithTheCachedUser() {
		signIn("zhang", "u1", "2", "Y");
		UserCache me = UserCache.getInstance(app);
		ContactBusiness contacts = new ContactBusiness(app);
		assertTrue(contacts.getContactDeleteAuthority("u1", me.getUserId(), me.getIsDel(), me.getIsAdmin()));
		assertFalse(contacts.getContactDeleteAuthority("u9", me.getUserId(), me.getIsDel(), me.getIsAdmin()));
		assertFalse(contacts.getContactUpdateAuthority("u9", me.getUserId(), me.getIsAdmin()));
		TaskBusiness tasks = new TaskBusiness(app);
		assertTrue(tasks.getTaskDeleteAuthority("u9", "u1", me.getUserId(), me.getIsDel(), me.getIsAdmin()));
		assertFalse(tasks.getTaskFinishAuthority("u9", "u8", me.getUserId(), me.getIsAdmin()));

		signIn("wang", "u2", "1", "N");
		assertTrue(contacts.getContactUpdateAuthority("u9", me.getUserId(), me.getIsAdmin()));
		assertFalse(contacts.getContactDeleteAuthority("u2", me.getUserId(), me.getIsDel(), me.getIsAdmin()));
		assertTrue(tasks.getTaskUpdateAuthority("u9", "u8", me.getUserId(), me.getIsAdmin()));
		assertFalse(tasks.getTaskDeleteAuthority("u9", "u8", me.getUserId(), me.getIsDel(), me.getIsAdmin()));
	}

	// A case or deal made since the last sync is deleted locally, with everything hung on it.
	@Test
	public void localCaseAndDealDeletesCascade() {
		CaseEntity aCase = new CaseEntity();
		aCase.setCasesid("c1");
		aCase.setCreatedat(LOCAL);
		cr.insert(CaseEntity.CONTENT_URI, aCase.toContentValues());
		insert(CasePartyEntity.CONTENT_URI, "casespartyid", "cp1", "casesid", "c1");
		insert(CaseUserEntity.CONTENT_URI, "authId", "a1", "dataId", "c1");
		insert(TagsEntity.CONTENT_URI, "tagsid", "tg1", "tagname", "重点", "objtype", "cases");
		insert(TagsDataEntity.CONTENT_URI, "tagsdataid", "td1", "tagname", "重点", "objid", "c1", "objtype", "cases");
		insert(NoteEntity.CONTENT_URI, "noteid", "n1", "subjectid", "c1", "createdat", LOCAL);
		insert(TaskEntity.CONTENT_URI, "taskid", "t1", "subjectid", "c1", "createdat", LOCAL);

		assertTrue(new CaseBusiness(app).deleteCase("c1").isSuccess());
		for (Uri uri : new Uri[] { CaseEntity.CONTENT_URI, CasePartyEntity.CONTENT_URI, CaseUserEntity.CONTENT_URI,
				TagsDataEntity.CONTENT_URI, NoteEntity.CONTENT_URI, TaskEntity.CONTENT_URI }) {
			assertEquals(uri.toString(), 0, count(uri));
		}

		DealEntity deal = new DealEntity();
		deal.setDealid("d1");
		deal.setCreatedat(LOCAL);
		cr.insert(DealEntity.CONTENT_URI, deal.toContentValues());
		insert(DealPartyEntity.CONTENT_URI, "dealpartyid", "dp1", "dealid", "d1");
		insert(DealStateEntity.CONTENT_URI, "dealstateid", "ds1", "dealid", "d1");
		insert(DealProductEntity.CONTENT_URI, "dealproductid", "dpr1", "dealid", "d1");
		insert(DealUserEntity.CONTENT_URI, "authId", "a2", "dataId", "d1");
		insert(ActionEntity.CONTENT_URI, "latestactivityid", "la1", "subjectid", "d1", "createdat", LOCAL);
		insert(CaseEntity.CONTENT_URI, "casesid", "c2", "createdat", LOCAL);

		assertTrue(new DealBusiness(app).deleteDeal("d1").isSuccess());
		for (Uri uri : new Uri[] { DealEntity.CONTENT_URI, DealPartyEntity.CONTENT_URI, DealStateEntity.CONTENT_URI,
				DealProductEntity.CONTENT_URI, DealUserEntity.CONTENT_URI, ActionEntity.CONTENT_URI }) {
			assertEquals(uri.toString(), 0, count(uri));
		}
		assertEquals(1, count(CaseEntity.CONTENT_URI));
		assertFalse(new DealBusiness(app).deleteDeal("d1").isSuccess());
	}

	// Deleting a company unlinks its contacts; each keeps its own name.
	@Test
	public void companyDeleteUnlinksEachContactAsItIs() {
		insert(CompanyEntity.CONTENT_URI, "partyid", "p1", "name", "星河科技", "partytype", "company", "createdat", LOCAL);
		insert(ContactEntity.CONTENT_URI, "partyid", "c1", "name", "张三", "partytype", "contact",
				"companyid", "p1", "companyname", "星河科技", "createdat", LOCAL);
		insert(ContactEntity.CONTENT_URI, "partyid", "c2", "name", "李四", "partytype", "contact",
				"companyid", "p1", "companyname", "星河科技", "createdat", LOCAL);

		assertTrue(new CompanyBusiness(app).deleteCompany("p1").isSuccess());
		for (String[] contact : new String[][] { { "c1", "张三" }, { "c2", "李四" } }) {
			Cursor c = cr.query(ContactEntity.CONTENT_URI, null, "partyid = ?", new String[] { contact[0] }, null);
			assertTrue(c.moveToFirst());
			ContactEntity back = new ContactEntity(c);
			c.close();
			assertEquals(contact[1], back.getName());
			assertNull(back.getCompanyid());
		}
	}

	// A deal the server already has is not deleted offline, and nothing hung on it goes either.
	@Test
	public void syncedDealDeletedOfflineKeepsItsNotes() {
		insert(DealEntity.CONTENT_URI, "dealid", "d1", "createdat", "2010-01-01 09:00:00");
		insert(NoteEntity.CONTENT_URI, "noteid", "n1", "subjectid", "d1", "createdat", LOCAL);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		assertFalse(new DealBusiness(app).deleteDeal("d1").isSuccess());
		assertEquals(1, count(DealEntity.CONTENT_URI));
		assertEquals(1, count(NoteEntity.CONTENT_URI));
	}

	// An unfinished task due next Sunday during the day is labelled "下周".
	@Test
	public void taskDueNextSundayIsNextWeek() {
		insert(TaskEntity.CONTENT_URI, "taskid", "t1", "status", "unfinish",
				"dueat", DateTimeUtil.getNextSunday() + " 10:00:00", "createdat", LOCAL);
		assertEquals("下周", new TaskBusiness(app).getDueatType("t1"));
	}

	private void signIn(String name, String userid, String isAdmin, String isDel) {
		UserEntity user = new UserEntity();
		user.setName(name);
		user.setUserid(userid);
		user.setIsAdmin(isAdmin);
		user.setIsDel(isDel);
		cr.insert(UserEntity.CONTENT_URI, user.toContentValues());
		app.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.PREF_USERNAME, name).commit();
	}

	private void insert(Uri uri, String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		cr.insert(uri, values);
	}

	private int count(Uri uri) {
		Cursor c = cr.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
