package com.ixtavio.android.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.StartTest;
import com.ixtavio.android.StandIn;
import com.ixtavio.android.activity.CaseDetailActivity;
import com.ixtavio.android.activity.CaseEditActivity;
import com.ixtavio.android.activity.CaseListActivity;
import com.ixtavio.android.activity.CasePartyListActivity;
import com.ixtavio.android.activity.DealDetailActivity;
import com.ixtavio.android.activity.DealEditActivity;
import com.ixtavio.android.activity.DealListActivity;
import com.ixtavio.android.activity.ProductEditActivity;
import com.ixtavio.android.activity.ProductListActivity;
import com.ixtavio.android.activity.SelectProductActivity;
import com.ixtavio.android.activity.SubPartyListActivity;
import com.ixtavio.android.api.CaseSyncAPI;
import com.ixtavio.android.api.LoginAPI;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.server.StubServer;

import java.time.Duration;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Projects, deals and products, run through their screens as a signed-in user against the
 * stand-in server: mvn -q test -Dtest=CasesTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ShadowSdkSandboxActivityAuthority.class)
public class CasesTest {

	private StubServer server;
	private ActivityController<SideSlipActivity> hub;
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
		if (hub != null) {
			hub.close();
		}
		server.stop();
	}

	// Create a project from the list, see it listed, open it; once it is on the server, deleting
	// it from its detail screen deletes it there and here.
	@Test
	public void projectIsCreatedListedOpenedAndDeletedOnline() throws Exception {
		ActivityController<CaseListActivity> list = Robolectric.buildActivity(CaseListActivity.class).setup();
		list.get().findViewById(R.id.tvRight).performClick();
		Activity edit = start(CaseEditActivity.class);
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.case_name, "官网改版");
		type(edit, R.id.background, "三月上线");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertTrue(edit.isFinishing());
		Intent view = nextIntent();
		assertEquals(CaseDetailActivity.class.getName(), handler(view));
		assertEquals(1, count(CaseEntity.CONTENT_URI, "name = '官网改版' and status = 'open'"));

		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.xListView);
		ListAdapter adapter = rows.getAdapter();
		assertEquals(1, adapter.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		int first = rows.getHeaderViewsCount();
		View row = adapter.getView(first, null, rows);
		assertEquals("官网改版", text(row, R.id.name));
		rows.performItemClick(row, first, adapter.getItemId(first));
		Activity detail = start(CaseDetailActivity.class);
		assertEquals("官网改版", text(detail, R.id.name));
		assertEquals("三月上线", text(detail, R.id.background));

		String ticket = app.getSharedPreferences(Constants.PREF, 0).getString(Constants.PREF_TICKETID, null);
		assertTrue(new CaseSyncAPI(app).syncCase(ticket).isSuccess());
		shadowOf(detail).clickMenuItem(R.id.menu_delete_case);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && !detail.isFinishing(); i++) {
			idle();
		}
		assertTrue(detail.isFinishing());
		assertEquals(0, count(CaseEntity.CONTENT_URI, null));
		assertTrue(StandIn.rows(server, "admin", "pw", "cases").isEmpty());
	}

	// A project is closed with a note in the editor its detail opens, then reopened there; the
	// detail's syncs take each change to the stand-in.
	@Test
	public void projectIsClosedWithANoteThenReopenedOnline() throws Exception {
		app.getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.PREF_NO_WIFI_AUTO, true).commit();
		ContentValues project = new ContentValues();
		project.put("casesid", "k1");
		project.put("name", "官网改版");
		project.put("status", "open");
		project.put("casestypeid", "");
		project.put("ownerid", userid);
		project.put("visibleto", "EVERYONE");
		project.put("createdat", "2015-03-07 09:00:00");
		project.put("issync", "1");
		cr.insert(CaseEntity.CONTENT_URI, project);
		ActivityController<CaseDetailActivity> detail = Robolectric.buildActivity(CaseDetailActivity.class, new Intent(app,
				CaseDetailActivity.class).putExtra("id", "k1").putExtra("from", "caselist").putExtra("fromid", "")).setup();
		detail.get().findViewById(R.id.header_right_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(detail.get()).getNextStartedActivityForResult();
		Activity editor = Robolectric.buildActivity(CaseEditActivity.class, edit.intent).setup().get();
		editor.findViewById(R.id.close_radio).performClick();
		type(editor, R.id.closenote, "客户已验收");
		editor.findViewById(R.id.header_right_btn).performClick();
		shadowOf(detail.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		StandIn.awaitSyncs();
		Map<String, Object> onServer = StandIn.rows(server, "admin", "pw", "cases").get(0);
		assertEquals("closed", onServer.get("status"));
		assertEquals("客户已验收", onServer.get("closenote"));

		detail.pause().resume();
		assertEquals("关闭说明：客户已验收", text(detail.get(), R.id.closeNote));
		detail.get().findViewById(R.id.reopen).performClick();
		assertEquals(View.GONE, detail.get().findViewById(R.id.close_layout).getVisibility());
		StandIn.awaitSyncs();
		assertEquals("open", StandIn.rows(server, "admin", "pw", "cases").get(0).get("status"));
	}

	// A deal for a known company with one product from the catalogue at a price of the user's,
	// then marked won.
	@Test
	public void dealWithProductIsCreatedAndWon() {
		ContentValues company = new ContentValues();
		company.put("partyid", "co1");
		company.put("name", "星辰公司");
		company.put("partytype", "company");
		cr.insert(CompanyEntity.CONTENT_URI, company);
		ContentValues product = new ContentValues();
		product.put("productid", "p1");
		product.put("name", "软件");
		product.put("price", "100");
		cr.insert(ProductEntity.CONTENT_URI, product);

		Activity list = Robolectric.buildActivity(DealListActivity.class).setup().get();
		list.findViewById(R.id.tvRight).performClick();
		Intent insert = nextIntent();
		assertEquals(DealEditActivity.class.getName(), handler(insert));
		Activity edit = Robolectric.buildActivity(DealEditActivity.class, insert).setup().get();
		type(edit, R.id.case_name, "年度合同");
		type(edit, R.id.contact_company, "星辰公司");
		edit.findViewById(R.id.product_plus).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		Activity select = Robolectric.buildActivity(SelectProductActivity.class, pick.intent).setup().get();
		ListView products = (ListView) select.findViewById(R.id.list);
		products.performItemClick(null, 0, 0);
		assertTrue(select.isFinishing());
		shadowOf(edit).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("软件", text(edit, R.id.product_name_edit));
		type(edit, R.id.product_quantity_edit, ".");
		type(edit, R.id.product_price_edit, ".");
		type(edit, R.id.product_quantity_edit, "2");
		type(edit, R.id.product_price_edit, "5000000");
		edit.findViewById(R.id.header_right_btn).performClick();

		Intent view = nextIntent();
		assertEquals(DealDetailActivity.class.getName(), handler(view));
		assertEquals("10000000.00", column(DealEntity.CONTENT_URI, "amountplan", "name = '年度合同' and partyid = 'co1' and status = 'pending'"));
		assertEquals("10000000.00", column(DealProductEntity.CONTENT_URI, "amount", "productid = 'p1' and quantity = '2'"));
		assertEquals(1, count(DealStateEntity.CONTENT_URI, "state = 'create'"));

		ActivityController<DealDetailActivity> detail = Robolectric.buildActivity(DealDetailActivity.class, view).setup();
		assertEquals("星辰公司", text(detail.get(), R.id.subjectName));
		assertEquals(1, ((LinearLayout) detail.get().findViewById(R.id.productList)).getChildCount());
		assertEquals(View.GONE, detail.get().findViewById(R.id.wondate_layout).getVisibility());
		detail.get().findViewById(R.id.won_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, count(DealEntity.CONTENT_URI, "status = 'won' and wonDate is not null"));
		assertEquals(1, count(DealStateEntity.CONTENT_URI, "state = 'won'"));
		detail.pause().resume();
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.wondate_layout).getVisibility());
	}

	// A new deal handed to a colleague as its owner is visible to that colleague.
	@Test
	public void newDealGivenToAColleagueIsVisibleToThem() {
		ContentValues colleague = new ContentValues();
		colleague.put("name", "bob");
		colleague.put("userid", "u2");
		colleague.put("realname", "鲍勃");
		colleague.put("isdel", "Y");
		cr.insert(UserEntity.CONTENT_URI, colleague);
		ContentValues company = new ContentValues();
		company.put("partyid", "co1");
		company.put("name", "星辰公司");
		company.put("partytype", "company");
		cr.insert(CompanyEntity.CONTENT_URI, company);
		Activity list = Robolectric.buildActivity(DealListActivity.class).setup().get();
		list.findViewById(R.id.tvRight).performClick();
		Activity edit = Robolectric.buildActivity(DealEditActivity.class, nextIntent()).setup().get();
		type(edit, R.id.case_name, "年度合同");
		type(edit, R.id.contact_company, "星辰公司");
		edit.findViewById(R.id.plan_user_spinner).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
		assertEquals("鲍勃", text(edit, R.id.plan_user_spinner));
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals(1, count(DealUserEntity.CONTENT_URI, "visibleto = 'ADHOCGROUP' and owners = 'u2'"));
	}

	// In the project and deal editors, the people dialog opened again after the tag dialog
	// still reads its own ticks.
	@Test
	public void peopleDialogReopenedAfterTheTagDialogKeepsItsPeople() {
		insert(UserEntity.CONTENT_URI, "name", "bob", "userid", "u2", "realname", "鲍勃", "isdel", "Y");
		insert(TagsEntity.CONTENT_URI, "tagsid", "t1", "tagname", "重点", "objtype", "cases");
		insert(TagsEntity.CONTENT_URI, "tagsid", "t2", "tagname", "重点", "objtype", "deal");
		Activity list = Robolectric.buildActivity(CaseListActivity.class).setup().get();
		list.findViewById(R.id.tvRight).performClick();
		tickPeopleThenTagThenPeople(start(CaseEditActivity.class), R.id.rl_cases_tag);
		list = Robolectric.buildActivity(DealListActivity.class).setup().get();
		list.findViewById(R.id.tvRight).performClick();
		tickPeopleThenTagThenPeople(Robolectric.buildActivity(DealEditActivity.class, nextIntent()).setup().get(), R.id.rl_deal_tag);
	}

	private void tickPeopleThenTagThenPeople(Activity edit, int tagRow) {
		int[] opens = { R.id.plan_edit_selected_user, tagRow, R.id.plan_edit_selected_user };
		for (int i = 0; i < opens.length; i++) {
			edit.findViewById(opens[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (i < 2) {
				dialog.getListView().performItemClick(null, 0, 0);
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("鲍勃", text(edit, R.id.plan_edit_selected_user_value));
	}

	// Add a product from the catalogue screen (the price is required), see it listed, then
	// change its price in the editor.
	@Test
	public void productIsAddedListedAndEdited() {
		ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class).setup();
		list.get().findViewById(R.id.header_right_btn).performClick();
		Activity add = start(ProductEditActivity.class);
		type(add, R.id.product_name, "服务器");
		add.findViewById(R.id.header_right_btn).performClick();
		assertEquals("产品价格不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.product_price, "5000");
		add.findViewById(R.id.header_right_btn).performClick();
		assertTrue(add.isFinishing());

		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("价格：￥5000", text(rows.getAdapter().getView(0, null, rows), R.id.price));

		String id = column(ProductEntity.CONTENT_URI, "productid", "name = '服务器'");
		Activity edit = Robolectric.buildActivity(ProductEditActivity.class,
				new Intent(app, ProductEditActivity.class).putExtra("id", id)).setup().get();
		assertEquals("5000", text(edit, R.id.product_price));
		type(edit, R.id.product_price, "4500");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals("4500", column(ProductEntity.CONTENT_URI, "price", "productid = '" + id + "'"));
	}

	// On the projects page "全部" lists closed projects too and a category lists its own; Back
	// opens the menu as on the other pages.
	@Test
	public void projectsPageFiltersByStatusAndCategoryAndBackOpensTheMenu() {
		insert(CategoryEntity.CONTENT_URI, "categoryid", "t1", "categoryname", "咨询", "categorytype", "casesType");
		insert(CategoryEntity.CONTENT_URI, "categoryid", "t2", "categoryname", "开发", "categorytype", "casesType");
		project("casesid", "k1", "name", "官网改版", "casestypeid", "t1");
		project("casesid", "k2", "name", "旧站维护", "status", "closed", "casestypeid", "t2");
		hub = Robolectric.buildActivity(SideSlipActivity.class, new Intent(app, SideSlipActivity.class)
				.putExtra("destIntent", new Intent(app, CaseListActivity.class))).setup();
		Activity page = hub.get().getLocalActivityManager().getCurrentActivity();
		shadowOf(page).setParent(hub.get());
		assertEquals(1, rows(page));
		filter(page).findViewById(R.id.okButton).performClick();
		assertEquals(2, rows(page));

		View panel = filter(page);
		((ListView) panel.findViewById(R.id.groupList)).getChildAt(1).findViewById(R.id.caption).performClick();
		idle();
		((ListView) panel.findViewById(R.id.itemList)).getChildAt(2).performClick();
		panel.findViewById(R.id.okButton).performClick();
		assertEquals(1, rows(page));

		hub.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View hubView = hub.get().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(hubView.getWidth(), hubView.getHeight(), Bitmap.Config.ARGB_8888));
		hubView.draw(canvas); // the menu slides in over two frames
		hubView.draw(canvas);
		assertEquals(0, hub.get().getScreen());
	}

	// Choosing "添加新分类..." and cancelling the new name leaves the project without a category.
	@Test
	public void cancelledNewCategoryIsNotStored() {
		Robolectric.buildActivity(CaseListActivity.class).setup().get().findViewById(R.id.tvRight).performClick();
		Activity edit = start(CaseEditActivity.class);
		type(edit, R.id.case_name, "官网改版");
		edit.findViewById(R.id.case_category_spinner).performClick();
		ListView categories = ShadowAlertDialog.getLatestAlertDialog().getListView();
		categories.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals(1, count(CaseEntity.CONTENT_URI, "name = '官网改版' and casestypeid = '' and casestype = ''"));
	}

	// Linking a company on a project's parties screen sends the link with the project; the
	// project comes back from the stand-in with it.
	@Test
	public void partyLinkedToProjectIsSynced() {
		app.getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.PREF_NO_WIFI_AUTO, true).commit();
		insert(CompanyEntity.CONTENT_URI, "partyid", "co1", "name", "星辰公司", "partytype", "company");
		project("casesid", "k1", "name", "官网改版", "issync", "0");
		Activity parties = parties("k1");
		AutoCompleteTextView company = (AutoCompleteTextView) parties.findViewById(R.id.contact_company);
		company.getOnItemClickListener().onItemClick(null, null, 0, 0);
		for (int i = 0; i < 200 && count(CaseEntity.CONTENT_URI, "issync = '1'") == 0; i++) {
			idle();
		}
		assertEquals(1, count(CaseEntity.CONTENT_URI, "issync = '1'"));
		assertEquals(1, count(CasePartyEntity.CONTENT_URI, "casesid = 'k1' and partyid = 'co1'"));
	}

	// Removing a company from one project leaves it on another.
	@Test
	public void partyRemovedFromOneProjectStaysOnAnother() {
		insert(CompanyEntity.CONTENT_URI, "partyid", "co1", "name", "星辰公司", "partytype", "company");
		for (String k : new String[] { "k1", "k2" }) {
			project("casesid", k, "name", k);
			insert(CasePartyEntity.CONTENT_URI, "casespartyid", "p" + k, "casesid", k, "partyid", "co1");
		}
		Activity parties = parties("k2");
		ViewGroup body = (ViewGroup) parties.findViewById(R.id.body);
		assertTrue(body.getChildAt(1).showContextMenu());
		idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count(CasePartyEntity.CONTENT_URI, "casesid = 'k2'"));
		assertEquals(1, count(CasePartyEntity.CONTENT_URI, "casesid = 'k1' and partyid = 'co1'"));
	}

	// A deal list filtered to won deals stays so when a sort is chosen.
	@Test
	public void dealListKeepsItsFilterWhenSorted() {
		insert(DealEntity.CONTENT_URI, "dealid", "d1", "name", "年度合同", "status", "won", "ownername", "管理员");
		insert(DealEntity.CONTENT_URI, "dealid", "d2", "name", "续约", "status", "pending", "ownername", "管理员");
		Activity list = Robolectric.buildActivity(DealListActivity.class).setup().get();
		assertEquals(2, rows(list));
		View panel = filter(list);
		((ListView) panel.findViewById(R.id.itemList)).getChildAt(2).performClick();
		panel.findViewById(R.id.okButton).performClick();
		assertEquals(1, rows(list));
		list.findViewById(R.id.sortView).performClick();
		idle();
		((ListView) popup().findViewById(R.id.sortList)).getChildAt(1).findViewById(R.id.caption).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, rows(list));
	}

	// A deal's 联系人 page links two contacts, then one is unlinked: only that deal loses it, here
	// and, through the page's syncs, on the stand-in.
	@Test
	public void contactUnlinkedFromADealLeavesItsOtherDeal() throws Exception {
		app.getSharedPreferences(Constants.PREF, 0).edit().putBoolean(Constants.PREF_NO_WIFI_AUTO, true).commit();
		party("p1", "张三");
		party("p2", "李四");
		deal("d1", "年度合同");
		deal("d2", "维保合同");
		ContentValues link = new ContentValues();
		link.put("dealpartyid", "dp0");
		link.put("dealid", "d2");
		link.put("partyid", "p1");
		cr.insert(DealPartyEntity.CONTENT_URI, link);
		Activity detail = Robolectric.buildActivity(DealDetailActivity.class, new Intent(app, DealDetailActivity.class)
				.putExtra("id", "d1").putExtra("from", "deal_list").putExtra("fromid", "")).setup().get();
		detail.findViewById(R.id.contact).performClick();
		Activity parties = start(SubPartyListActivity.class);
		AutoCompleteTextView search = (AutoCompleteTextView) parties.findViewById(R.id.contact_company);
		for (String name : new String[] { "张三", "李四" }) {
			search.setText(name);
			for (int i = 0; i < 200 && search.getAdapter().getCount() != 1; i++) {
				idle();
			}
			// the tap on the one suggestion
			search.getOnItemClickListener().onItemClick(null, null, 0, 0);
			// its sync pulls the deal back and rewrites the deal's links, so a link made before
			// that ends can be lost: the user waits for it
			StandIn.awaitSyncs();
		}
		ViewGroup rows = (ViewGroup) parties.findViewById(R.id.body);
		// the search row, then 张三 and 李四
		assertEquals("张三", text(rows.getChildAt(1), R.id.company_contact_name));
		rows.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, rows.getChildCount());
		assertEquals("李四", text(rows.getChildAt(1), R.id.company_contact_name));
		StandIn.awaitSyncs();
		assertEquals(1, count(DealPartyEntity.CONTENT_URI, "dealid = 'd1' and partyid = 'p2'"));
		assertEquals(1, count(DealPartyEntity.CONTENT_URI, "dealid = 'd2' and partyid = 'p1'"));
		assertEquals(2, count(DealPartyEntity.CONTENT_URI, null));
		List<Map<String, Object>> deals = StandIn.rows(server, "admin", "pw", "deal");
		assertEquals(2, deals.size());
		for (Map<String, Object> deal : deals) {
			JSONArray links = new JSONArray(String.valueOf(deal.get("dealParty")));
			assertEquals(1, links.length());
			assertEquals("d1".equals(deal.get("dealid")) ? "p2" : "p1", links.getJSONObject(0).getString("partyid"));
		}
	}

	// A deal saved with a lone point as its amount is still listed.
	@Test
	public void dealSavedWithALonePointAmountIsListed() {
		insert(CompanyEntity.CONTENT_URI, "partyid", "co1", "name", "星辰公司", "partytype", "company");
		ActivityController<DealListActivity> list = Robolectric.buildActivity(DealListActivity.class).setup();
		list.get().findViewById(R.id.tvRight).performClick();
		Activity edit = Robolectric.buildActivity(DealEditActivity.class, nextIntent()).setup().get();
		type(edit, R.id.case_name, "年度合同");
		type(edit, R.id.contact_company, "星辰公司");
		type(edit, R.id.case_amount, ".");
		edit.findViewById(R.id.header_right_btn).performClick();
		list.pause().resume();
		assertEquals(1, rows(list.get()));
	}

	// A colleague's deal edited from its detail, its owner untouched, stays theirs.
	@Test
	public void colleaguesDealEditedFromItsDetailKeepsItsOwner() {
		insert(CompanyEntity.CONTENT_URI, "partyid", "co1", "name", "星辰公司", "partytype", "company");
		deal("d1", "年度合同");
		ContentValues colleague = values("ownerid", "u2", "ownername", "鲍勃");
		cr.update(DealEntity.CONTENT_URI, colleague, "dealid = 'd1'", null);
		Activity detail = Robolectric.buildActivity(DealDetailActivity.class, new Intent(app, DealDetailActivity.class)
				.putExtra("id", "d1").putExtra("from", "deal_list").putExtra("fromid", "")).setup().get();
		detail.findViewById(R.id.header_right_btn).performClick();
		Activity edit = Robolectric.buildActivity(DealEditActivity.class, nextIntent()).setup().get();
		type(edit, R.id.case_name, "年度大合同");
		type(edit, R.id.contact_company, "星辰公司");
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals("年度大合同", column(DealEntity.CONTENT_URI, "name", "dealid = 'd1'"));
		assertEquals("u2", column(DealEntity.CONTENT_URI, "ownerid", "dealid = 'd1'"));
	}

	// A deal asked for after a sync removed it here: its detail opens without it.
	@Test
	public void removedDealsDetailOpensEmpty() {
		Activity detail = Robolectric.buildActivity(DealDetailActivity.class, new Intent(app, DealDetailActivity.class)
				.putExtra("id", "d1").putExtra("from", "deal_list").putExtra("fromid", "")).setup().get();
		assertEquals("", text(detail, R.id.name));
	}

	// ---------------------------------------------------------------------------------------

	/** The project's parties screen, opened from its detail screen. */
	private Activity parties(String casesid) {
		Intent view = new Intent(app, CaseDetailActivity.class).putExtra("id", casesid).putExtra("from", "case_list").putExtra("fromid", "");
		Robolectric.buildActivity(CaseDetailActivity.class, view).setup().get().findViewById(R.id.contact).performClick();
		return Robolectric.buildActivity(CasePartyListActivity.class, nextIntent()).setup().get();
	}

	/** Opens the page's filter panel; returns it laid out. */
	private View filter(Activity page) {
		page.findViewById(R.id.filterView).performClick();
		idle();
		return popup();
	}

	private View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** The rows of the page's list, without its pull header and footer. */
	private static int rows(Activity page) {
		ListView rows = (ListView) page.findViewById(R.id.xListView);
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** An open project made in 2020 and synced, unless pairs say otherwise. */
	private void project(String... pairs) {
		ContentValues v = values("status", "open", "casestypeid", "", "casestype", "", "issync", "1",
				"createdat", "2020-01-01 10:00:00", "updatedat", "2020-01-01 10:00:00");
		v.putAll(values(pairs));
		cr.insert(CaseEntity.CONTENT_URI, v);
	}

	private void insert(Uri uri, String... pairs) {
		cr.insert(uri, values(pairs));
	}

	private static ContentValues values(String... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put(pairs[i], pairs[i + 1]);
		}
		return v;
	}

	private void party(String partyid, String name) {
		ContentValues v = new ContentValues();
		v.put("partyid", partyid);
		v.put("partytype", "contact");
		v.put("name", name);
		v.put("issync", "1");
		cr.insert(ContactEntity.CONTENT_URI, v);
	}

	/** A deal of mine made before the last sync (none yet here), so the next sync sends it. */
	private void deal(String dealid, String name) {
		ContentValues v = new ContentValues();
		v.put("dealid", dealid);
		v.put("name", name);
		v.put("status", "pending");
		v.put("dealtypeid", "");
		v.put("ownerid", userid);
		v.put("visibleto", "EVERYONE");
		v.put("expecteddate", "2030-01-01 00:00:00");
		v.put("createdat", "2015-03-07 09:00:00");
		v.put("issync", "1");
		cr.insert(DealEntity.CONTENT_URI, v);
	}

	/** The next screen the app started must be cls: it is built from that intent. */
	private <T extends Activity> T start(Class<T> cls) {
		Intent i = nextIntent();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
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

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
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
