package com.ixtavio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for the app's sync server, which can't be had: a small in-memory HTTP server on
 * 127.0.0.1 that answers every call the app makes from what the app sent. Not part of the app.
 * Start: {@code StubServer <port> [seed.json]} (port 0 = a free port), or in-process with
 * start(port), getPort(), createAccount(...), stop(). The app reaches it through the
 * private-host preference ({@code http://127.0.0.1:<port>}); the update check reaches it as an
 * HTTP proxy (http.proxyHost/http.proxyPort).
 *
 * <pre>
 * Wire. POST {/openapi/MobiService|/openapi/MobiNewService}/&lt;endpoint&gt; (both prefixes for every
 * endpoint, "//" collapsed). Body (any Content-Type): {sendTime, sid, sign, ticketId, data[,
 * syncTime, syncType, pageCount, pageSize]}; "data" is a string holding JSON, and the lists in it
 * are strings holding JSON arrays. Answer: {code, msg, sendTime, data, pageSize, totalPageSize},
 * all strings; data is a string holding JSON, its lists again strings. The sign is logged, not
 * checked. Codes: 0000 ok; 1001 wrong name or password; 1002 login name taken;
 * 2002 ticket missing or unknown (every endpoint except regist, login, verify, verifyUrl);
 * 2003 unknown endpoint; 9999 server error. Errors carry no sendTime and data "{}".
 * Encrypt(x) below = Base64 of the UTF-8 bytes (MobiEncrptionUtil).
 *
 * Sync model. Uploads (page 1 only) are upserted by id from both the add and the update list,
 * unless the row's own stamp (updatedat/updatedate, else createdat/createdate) is older than the
 * held row's or than its delete; a row's child lists (strings of JSON arrays, null values sent as "") replace the old ones.
 * The answer holds every row changed in the second of the request's syncTime or later ("" or
 * "2010-10-01 00:00:00" = all) in the add list, "[]" in the update list, and the ids deleted
 * in that window comma-separated in the delete key (page 1 only); sendTime is the server time of
 * page 1, to be sent back as the next syncTime. Paging: pageCount = rows per page, pageSize = page
 * number (echoed); totalPageSize is fixed on page 1 (at least 1). Without pageCount: one page.
 *
 * Notices. Besides noticeSend's @-notices, the uploads make the notices a real server makes, each
 * once, UNREAD, for one receiver: tasks_allot (a task whose owner is not its creator, to the
 * owner), tasks_finish (such a task with status finish, to the creator), note (a comment from
 * someone other than the note's owner, to him), taskscomment (the same for a task comment and the
 * task's owner); dataId is the note's or task's id. Each system notice of the seed reaches every
 * user at his noticeInfoSync as sysnotice, its dataId its own noticeInfoId.
 *
 * endpoint           data sent                                           data answered
 * regist             {name: Encrypt, password: Encrypt, realname, email,  {} (new tenant, user is its admin)
 *                     company}
 * login              {name: Encrypt, password: Encrypt}                  {ticketId, userid}
 * verify             {password: Encrypt, ticketId: Encrypt(old ticket)}  {ticketId}
 * verifyUrl          (none)                                              {}
 * deviceReg          {userName, deviceId, appVer, cid, os, vender,       {}
 *                     model, resolution, state, type}
 * userAdd, userUpdate {userid, name: Encrypt, password: Encrypt ("" =     {}
 *                     unchanged), email, realname, createdat|updatedat,
 *                     isDel, isAdmin, userFace, title, photoUpdateDate,
 *                     contactInfo, workInfo}
 * userSync           {syncTime, add:"[]", update:"[]", userId:""}        {add, update, delId}; islogin "1" on the
 *                                                                        caller's row, "0" on others; name = login
 * userPhotoSync      {syncTime, photo: "[{userId, name, content}]"}      "[{userId, name, content, photoUpdateDate}]"
 * photoSync          {syncTime, photo: "[{partyId, name, content,        "[{partyId, name, content, photoUpdateDate}]"
 *                     photoUpdateDate}]"}
 * categoryItem       {syncTime, add, update, categoryId}                 {add, update, delId}      id categoryid
 * groupSync          {syncTime, add, update, groupId}                    {add, update, delId}      id groupid
 * groupsUsersSync    {delId, groupUser} + envelope syncTime              {groupUser, delId}        id groupUsersId
 * productSync        {syncTime, add, update, productId}                  {add, update, delId}      id productid
 * tagsSync           {syncTime, tagsAdd, tagsUpdate, tagsCheckAllId}     {tagsAdd, tagsUpdate, tagsDelId}  id tagsid; child tagsData
 * partySync          {syncTime, add, update, checkAllId}                 {add, update, delId}      id partyid; child partyUserAdd
 * casesSync          {syncTime, casesAdd, casesUpdate, casesCheckAllId}  {casesAdd, casesUpdate, casesDelId}  id casesid;
 *                                                                        children casesUserAdd, casesParty
 * dealSync           {syncTime, dealAdd, dealUpdate, dealCheckAllId}     {dealAdd, dealUpdate, dealDelId}  id dealid;
 *                                                                        children dealUserAdd, dealParty, dealState, dealProduct
 * noteSync           {syncTime, add, update, checkAllId}                 {add, update, delId}      id noteid; child noteUserAdd
 * commentSync        {syncTime, add, update, checkAllId}                 {add, update, delId}      id commentid
 * tasksSync          {syncTime, taskAdd, taskUpdate, taskCheckAllId}     {taskAdd, taskUpdate, taskDelId}  id taskid; child taskUserAdd
 * tasksCommentSync   {syncTime, add, update, checkAllId}                 {add, update, delId}      id taskcommentid
 * activitySync       {syncTime, add, update, checkAllId}                 {add, update, delId}      id latestactivityid
 * dataDelete         {syncTime, dataId, dataType}                        {}  tombstone, idempotent; dataType company|contact
 *                                                                        (party), note, activity, cases, tag, deal, comment,
 *                                                                        product, taskcomment, task, category
 * noticeSend         NoticeSendEntity {noticeId, noticeType NOTE|COMMENT|  {}  upserts the note/comment/task comment (isMsg 1),
 *                     TASKSCOMMENT, noticeUser: "[{msgSendId, receiverId,    replaces its msg_send rows, adds an UNREAD
 *                     receiverName, receiverType USER|GROUP}]", body, ...}   notice (@note|@comment|@taskscomment) per receiver
 * noticeInfoSync     "[notice_info rows]" (status updates) + envelope     "[notice_info rows of the caller]"  id noticeInfoId
 *                     syncTime, syncType
 * noticeReceiveSync  (none) + envelope syncTime, syncType                "[msg_send rows for the caller or his groups]"
 * suggest            {content}                                           {}
 * fileUpload         multipart: fields sendTime, sid, sign, ticketId,    envelope, data {}
 *                     data {syncTime, dataId, dataType, ext, name, fileId};
 *                     file part "content"
 * fileView           {syncTime, dataId, dataType, fileId}                the raw bytes (404 when unknown; 403 on a bad ticket)
 * fileDelete         {syncTime, dataId, dataType, fileId}                {}  idempotent
 * GET .../yewuben*.json (also proxied, absolute URI)                     [{"verCode", "verContent"}]; GET *.apk: some bytes
 * </pre>
 */
public class StubServer implements HttpHandler {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String[] PREFIXES = { "/openapi/MobiService/", "/openapi/MobiNewService/" };

	/** One synced entity: store name, id key, data keys, child-list keys. */
	private static class Spec {
		String store, id, add, update, del;
		String[] children;

		Spec(String store, String id, String add, String update, String del, String... children) {
			this.store = store;
			this.id = id;
			this.add = add;
			this.update = update;
			this.del = del;
			this.children = children;
		}
	}

	/** The change set of one paging run, fixed on page 1. */
	private static class Run {
		String key;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String> delIds = new ArrayList<String>();
		String sendTime;
	}

	private static final Map<String, Spec> SPECS = new HashMap<String, Spec>();
	private static final Map<String, String> DELETE_TYPES = new HashMap<String, String>();
	static {
		SPECS.put("categoryItem", new Spec("category", "categoryid", "add", "update", "delId"));
		SPECS.put("groupSync", new Spec("group", "groupid", "add", "update", "delId"));
		SPECS.put("groupsUsersSync", new Spec("groupsUsers", "groupUsersId", "groupUser", null, "delId"));
		SPECS.put("productSync", new Spec("product", "productid", "add", "update", "delId"));
		SPECS.put("tagsSync", new Spec("tags", "tagsid", "tagsAdd", "tagsUpdate", "tagsDelId", "tagsData"));
		SPECS.put("partySync", new Spec("party", "partyid", "add", "update", "delId", "partyUserAdd"));
		SPECS.put("casesSync", new Spec("cases", "casesid", "casesAdd", "casesUpdate", "casesDelId", "casesUserAdd", "casesParty"));
		SPECS.put("dealSync", new Spec("deal", "dealid", "dealAdd", "dealUpdate", "dealDelId", "dealUserAdd", "dealParty", "dealState", "dealProduct"));
		SPECS.put("noteSync", new Spec("note", "noteid", "add", "update", "delId", "noteUserAdd"));
		SPECS.put("commentSync", new Spec("comment", "commentid", "add", "update", "delId"));
		SPECS.put("tasksSync", new Spec("task", "taskid", "taskAdd", "taskUpdate", "taskDelId", "taskUserAdd"));
		SPECS.put("tasksCommentSync", new Spec("taskcomment", "taskcommentid", "add", "update", "delId"));
		SPECS.put("activitySync", new Spec("activity", "latestactivityid", "add", "update", "delId"));
		// the other types (note, activity, cases, deal, comment, product, taskcomment, task, category) are store names
		DELETE_TYPES.put("company", "party");
		DELETE_TYPES.put("contact", "party");
		DELETE_TYPES.put("tag", "tags");
	}

	private final Accounts accounts = new Accounts();
	private final Map<String, Run> runs = new HashMap<String, Run>();
	private String versionCode = "1";
	private String versionContent = "";
	/** System notices for every user of every tenant: {title, content}. */
	private List<Map<String, Object>> sysNotices = new ArrayList<Map<String, Object>>();
	private HttpServer server;
	private ExecutorService executor;

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer();
		if (args.length > 1) {
			stub.loadSeed(new File(args[1]));
		}
		stub.start(Integer.parseInt(args[0]));
		System.out.println("[stub] listening on http://127.0.0.1:" + stub.getPort());
	}

	/** Listens on 127.0.0.1:port (0 = a free port). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** A new tenant with its admin (plus the seed's default categories and groups); the admin's userid, or null if the name is taken. */
	public synchronized String createAccount(String tenant, String name, String password, String realname) {
		return accounts.createTenant(tenant, name, password, realname, "", now());
	}

	/**
	 * Seed file: {"tenant", "name", "password", "realname", "email", "versionCode", "versionContent",
	 * "categories": [{categoryname, categorytype, categorycolor}], "groups": [{name}],
	 * "sysnotices": [{title, content}]}; every key
	 * is optional, the account is made when "name" is given.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void loadSeed(File file) throws IOException {
		Map<String, Object> seed = MAPPER.readValue(file, Map.class);
		if (seed.get("versionCode") != null) {
			versionCode = seed.get("versionCode").toString();
		}
		versionContent = str(seed.get("versionContent"));
		if (seed.get("categories") != null) {
			accounts.defaultCategories = (List<Map<String, Object>>) seed.get("categories");
		}
		if (seed.get("groups") != null) {
			accounts.defaultGroups = (List<Map<String, Object>>) seed.get("groups");
		}
		if (seed.get("sysnotices") != null) {
			sysNotices = (List<Map<String, Object>>) seed.get("sysnotices");
		}
		if (seed.get("name") != null) {
			accounts.createTenant(str(seed.get("tenant")), str(seed.get("name")), str(seed.get("password")), str(seed.get("realname")), str(seed.get("email")), now());
		}
	}

	@SuppressWarnings("unchecked")
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if ("GET".equals(ex.getRequestMethod())) {
				update(ex, path);
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			String endpoint = null;
			for (String prefix : PREFIXES) {
				if (path.startsWith(prefix)) {
					endpoint = path.substring(prefix.length());
				}
			}
			if (endpoint == null) {
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			Map<String, Object> res;
			if ("fileUpload".equals(endpoint)) {
				Map<String, Object> fields = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				System.out.println("[stub] fileUpload ticket=" + fields.get("ticketId") + " sign=" + fields.get("sign"));
				synchronized (this) {
					res = fileUpload(fields);
				}
			} else {
				Map<String, Object> env = MAPPER.readValue(new String(body, "UTF-8"), Map.class);
				System.out.println("[stub] " + endpoint + " ticket=" + env.get("ticketId") + " page=" + env.get("pageSize") + " sign=" + env.get("sign"));
				if ("fileView".equals(endpoint)) {
					fileView(ex, env);
					return;
				}
				synchronized (this) {
					res = dispatch(endpoint, env);
				}
			}
			send(ex, 200, MAPPER.writeValueAsBytes(res), "application/json; charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, MAPPER.writeValueAsBytes(error("9999", "服务器内部错误", "1")), "application/json; charset=UTF-8");
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> dispatch(String endpoint, Map<String, Object> env) throws IOException {
		String page = env.get("pageSize") == null ? "1" : env.get("pageSize").toString();
		String raw = str(env.get("data"));
		if ("verifyUrl".equals(endpoint)) {
			return ok("{}");
		} else if ("regist".equals(endpoint)) {
			return regist(obj(raw));
		} else if ("login".equals(endpoint)) {
			return login(obj(raw));
		} else if ("verify".equals(endpoint)) {
			return verify(obj(raw));
		}
		Accounts.Login me = accounts.ticket((String) env.get("ticketId"));
		if (me == null) {
			return error("2002", "登录已失效，请重新登录", page);
		}
		Spec spec = SPECS.get(endpoint);
		if (spec != null) {
			return sync(endpoint, spec, me, env, obj(raw));
		} else if ("userSync".equals(endpoint)) {
			return userSync(me, obj(raw));
		} else if ("userPhotoSync".equals(endpoint)) {
			return photos(me, "userPhoto", "userId", obj(raw));
		} else if ("photoSync".equals(endpoint)) {
			return photos(me, "photo", "partyId", obj(raw));
		} else if ("userAdd".equals(endpoint) || "userUpdate".equals(endpoint)) {
			return saveUser(me, obj(raw));
		} else if ("deviceReg".equals(endpoint)) {
			Map<String, Object> data = obj(raw);
			accounts.store(me.tenantId, "device").put(data.get("userName") + "/" + data.get("deviceId"), data, now());
			return ok("{}");
		} else if ("suggest".equals(endpoint)) {
			Map<String, Object> data = obj(raw);
			data.put("userid", me.userid);
			data.put("createdat", now());
			accounts.store(me.tenantId, "suggest").put(Accounts.uuid(), data, now());
			return ok("{}");
		} else if ("dataDelete".equals(endpoint)) {
			Map<String, Object> data = obj(raw);
			String type = str(data.get("dataType"));
			String store = DELETE_TYPES.containsKey(type) ? DELETE_TYPES.get(type) : type;
			accounts.store(me.tenantId, store).delete(str(data.get("dataId")), now());
			return ok("{}");
		} else if ("fileDelete".equals(endpoint)) {
			accounts.deleteFile(me.tenantId, str(obj(raw).get("fileId")));
			return ok("{}");
		} else if ("noticeSend".equals(endpoint)) {
			return noticeSend(me, obj(raw));
		} else if ("noticeInfoSync".equals(endpoint)) {
			return noticeInfoSync(me, env, raw);
		} else if ("noticeReceiveSync".equals(endpoint)) {
			return noticeReceiveSync(me, env);
		}
		return error("2003", "接口不存在：" + endpoint, page);
	}

	// ---- accounts

	private Map<String, Object> regist(Map<String, Object> data) {
		String userid = accounts.createTenant(str(data.get("company")), decrypt(data.get("name")), decrypt(data.get("password")),
				str(data.get("realname")), str(data.get("email")), now());
		return userid == null ? error("1002", "用户名已存在", "1") : ok("{}");
	}

	private Map<String, Object> login(Map<String, Object> data) throws IOException {
		Accounts.Login login = accounts.check(decrypt(data.get("name")), decrypt(data.get("password")));
		if (login == null) {
			return error("1001", "用户名或密码错误", "1");
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("ticketId", accounts.issueTicket(login));
		out.put("userid", login.userid);
		return ok(json(out));
	}

	private Map<String, Object> verify(Map<String, Object> data) throws IOException {
		Accounts.Login login = accounts.ticket(decrypt(data.get("ticketId")));
		if (login == null || !login.password.equals(decrypt(data.get("password")))) {
			return error("1001", "用户名或密码错误", "1");
		}
		return ok(json(Collections.singletonMap("ticketId", accounts.issueTicket(login))));
	}

	private Map<String, Object> saveUser(Accounts.Login me, Map<String, Object> data) {
		String password = decrypt(data.remove("password"));
		data.put("name", decrypt(data.get("name")));
		String userid = accounts.saveUser(me.tenantId, data, password, now());
		return userid == null ? error("1002", "用户名已存在", "1") : ok("{}");
	}

	private Map<String, Object> userSync(Accounts.Login me, Map<String, Object> data) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String> delIds = new ArrayList<String>();
		for (EntityStore.Row row : accounts.store(me.tenantId, "user").changedSince(since(data.get("syncTime")))) {
			if (row.deleted) {
				delIds.add(row.id);
			} else {
				Map<String, Object> user = new LinkedHashMap<String, Object>(row.obj);
				user.put("islogin", row.id.equals(me.userid) ? "1" : "0");
				rows.add(user);
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("add", json(rows));
		out.put("update", "[]");
		out.put("delId", join(delIds));
		return ok(json(out));
	}

	/** User photos (by userId) and party photos (by partyId): array in, array out. */
	private Map<String, Object> photos(Accounts.Login me, String storeName, String idKey, Map<String, Object> data) throws IOException {
		EntityStore store = accounts.store(me.tenantId, storeName);
		String now = now();
		for (Map<String, Object> photo : list(data.get("photo"))) {
			String id = str(photo.get(idKey));
			if (id.length() == 0) {
				continue;
			}
			if (photo.get("photoUpdateDate") == null) {
				// user photos come without a date: the one userAdd/userUpdate gave the user
				Map<String, Object> user = accounts.store(me.tenantId, "user").get(id);
				photo.put("photoUpdateDate", user != null && str(user.get("photoUpdateDate")).length() > 0 ? user.get("photoUpdateDate") : now);
			}
			store.put(id, photo, now);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (EntityStore.Row row : store.changedSince(since(data.get("syncTime")))) {
			if (!row.deleted) {
				rows.add(row.obj);
			}
		}
		return ok(json(rows));
	}

	// ---- sync

	private Map<String, Object> sync(String endpoint, Spec spec, Accounts.Login me, Map<String, Object> env, Map<String, Object> data) throws IOException {
		EntityStore store = accounts.store(me.tenantId, spec.store);
		int page = num(env.get("pageSize"), 1);
		String now = now();
		if (page == 1) {
			upload(me, store, spec, data.get(spec.add), now);
			if (spec.update != null) {
				upload(me, store, spec, data.get(spec.update), now);
			}
		}
		Object syncTime = data.containsKey("syncTime") ? data.get("syncTime") : env.get("syncTime");
		List<EntityStore.Row> changed = store.changedSince(since(syncTime));
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		Run run = run(str(env.get("ticketId")), endpoint, syncTime, page, changed, now);
		List<Map<String, Object>> rows = page(run, env, res);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put(spec.add, json(rows));
		if (spec.update != null) {
			out.put(spec.update, "[]");
		}
		out.put(spec.del, page == 1 ? join(run.delIds) : "");
		res.put("data", json(out));
		return res;
	}

	private void upload(Accounts.Login me, EntityStore store, Spec spec, Object listJson, String now) throws IOException {
		for (Map<String, Object> row : list(listJson)) {
			String id = str(row.get(spec.id));
			if (id.length() == 0) {
				continue;
			}
			EntityStore.Row held = store.row(id);
			if (held != null && stamp(row).compareTo(held.deleted ? held.stamp : stamp(held.obj)) < 0) {
				continue;
			}
			row.put("issync", "1");
			for (String child : spec.children) {
				if (row.get(child) != null) {
					List<Map<String, Object>> items = list(row.get(child));
					for (Map<String, Object> item : items) {
						for (Map.Entry<String, Object> e : item.entrySet()) {
							e.setValue(e.getValue() == null ? "" : e.getValue().toString());
						}
					}
					row.put(child, json(items));
				}
			}
			store.put(id, row, now);
			notices(me, spec.store, row);
		}
	}

	/** The run cached for later pages, or a new one from the changed rows on page 1. */
	private Run run(String ticket, String endpoint, Object syncTime, int page, List<EntityStore.Row> changed, String now) {
		String key = ticket + "|" + endpoint + "|" + syncTime;
		Run run = page == 1 ? null : runs.get(key);
		if (run == null) {
			run = new Run();
			run.key = key;
			run.sendTime = now;
			for (EntityStore.Row row : changed) {
				if (row.deleted) {
					run.delIds.add(row.id);
				} else {
					run.rows.add(row.obj);
				}
			}
			runs.put(key, run);
		}
		return run;
	}

	/** Puts code, msg, sendTime, pageSize and totalPageSize into res; returns the rows of the page. */
	private List<Map<String, Object>> page(Run run, Map<String, Object> env, Map<String, Object> res) {
		int page = num(env.get("pageSize"), 1);
		int count = num(env.get("pageCount"), Integer.MAX_VALUE);
		int n = run.rows.size();
		int total = Math.max(1, (int) ((n + (long) count - 1) / count));
		if (page >= total) {
			total = page;
			runs.remove(run.key);
		}
		res.put("code", "0000");
		res.put("msg", "成功");
		res.put("sendTime", run.sendTime);
		res.put("pageSize", String.valueOf(page));
		res.put("totalPageSize", String.valueOf(total));
		long from = Math.min((long) (page - 1) * count, n);
		long to = Math.min((long) page * count, n);
		return run.rows.subList((int) from, (int) to);
	}

	// ---- notices

	private Map<String, Object> noticeSend(Accounts.Login me, Map<String, Object> data) throws IOException {
		String type = str(data.get("noticeType"));
		String id = str(data.get("noticeId"));
		String storeName = "taskcomment", idKey = "taskcommentid", noticeType = "@taskscomment";
		if ("NOTE".equals(type)) {
			storeName = "note";
			idKey = "noteid";
			noticeType = "@note";
		} else if ("COMMENT".equals(type)) {
			storeName = "comment";
			idKey = "commentid";
			noticeType = "@comment";
		}
		String now = now();
		Map<String, Object> row = new LinkedHashMap<String, Object>(data);
		row.remove("noticeId");
		row.remove("noticeType");
		row.remove("noticeUser");
		row.put(idKey, id);
		row.put("isMsg", Integer.valueOf(1));
		row.put("issync", "1");
		if (row.get("updatedat") == null) {
			row.put("updatedat", row.get("createdat"));
		}
		accounts.store(me.tenantId, storeName).put(id, row, now);

		EntityStore msgs = accounts.store(me.tenantId, "msgSend");
		for (Map<String, Object> old : msgs.live()) {
			if (id.equals(old.get("sendSourceId"))) {
				msgs.delete(str(old.get("msgSendId")), now);
			}
		}
		for (Map<String, Object> user : list(data.get("noticeUser"))) {
			String msgSendId = str(user.get("msgSendId")).length() > 0 ? str(user.get("msgSendId")) : Accounts.uuid();
			Map<String, Object> msg = new LinkedHashMap<String, Object>();
			msg.put("msgSendId", msgSendId);
			msg.put("sendSourceId", id);
			msg.put("sendSourceType", type);
			msg.put("receiverId", user.get("receiverId"));
			msg.put("receiverName", user.get("receiverName"));
			msg.put("receiverType", user.get("receiverType"));
			msg.put("createTime", now);
			msg.put("updateTime", now);
			msg.put("createrId", me.userid);
			msg.put("issync", "1");
			msgs.put(msgSendId, msg, now);

			List<String> receivers = "GROUP".equals(user.get("receiverType")) ? members(me, str(user.get("receiverId")))
					: Collections.singletonList(str(user.get("receiverId")));
			for (String receiver : receivers) {
				notice(me, id + "_" + receiver, noticeType, id, receiver, str(data.get("ownerName")) + "提到了你", str(data.get("body")));
			}
		}
		return ok("{}");
	}

	/** The notices an uploaded task, comment or task comment makes (see the top). */
	private void notices(Accounts.Login me, String storeName, Map<String, Object> row) {
		String body = str(row.get("body"));
		if ("task".equals(storeName)) {
			String task = str(row.get("taskid")), owner = str(row.get("ownerid")), creator = str(row.get("createUserId"));
			if (owner.length() > 0 && creator.length() > 0 && !owner.equals(creator)) {
				notice(me, "tasks_allot_" + task + "_" + owner, "tasks_allot", task, owner, realname(me) + "给你分配了任务", body);
				if ("finish".equals(row.get("status"))) {
					notice(me, "tasks_finish_" + task + "_" + creator, "tasks_finish", task, creator, realname(me) + "完成了任务", body);
				}
			}
		} else if ("comment".equals(storeName) || "taskcomment".equals(storeName)) {
			boolean onNote = "comment".equals(storeName);
			String parentId = str(row.get("parentid"));
			Map<String, Object> parent = accounts.store(me.tenantId, onNote ? "note" : "task").get(parentId);
			String owner = parent == null ? "" : str(parent.get("ownerid"));
			if (owner.length() > 0 && !owner.equals(str(row.get("ownerid")))) {
				String type = onNote ? "note" : "taskscomment";
				notice(me, type + "_" + row.get(onNote ? "commentid" : "taskcommentid") + "_" + owner, type, parentId, owner,
						realname(me) + (onNote ? "回复了你的记录" : "回复了你的任务"), body);
			}
		}
	}

	/** Adds an UNREAD notice from me to receiver, unless infoId is there already. */
	private void notice(Accounts.Login me, String infoId, String type, String dataId, String receiver, String title, String content) {
		EntityStore infos = accounts.store(me.tenantId, "noticeInfo");
		if (infos.get(infoId) != null) {
			return;
		}
		String now = now();
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("noticeInfoId", infoId);
		info.put("title", title);
		info.put("content", content);
		info.put("dataId", dataId);
		info.put("noticeType", type);
		info.put("sendUserId", me.userid);
		info.put("receiveUserId", receiver);
		info.put("status", "UNREAD");
		info.put("createTime", now);
		info.put("createUserId", me.userid);
		info.put("updateTime", now);
		info.put("updateUserId", me.userid);
		infos.put(infoId, info, now);
	}

	private String realname(Accounts.Login me) {
		Map<String, Object> user = accounts.store(me.tenantId, "user").get(me.userid);
		return user == null ? "" : str(user.get("realname"));
	}

	private List<String> members(Accounts.Login me, String groupId) {
		List<String> users = new ArrayList<String>();
		for (Map<String, Object> member : accounts.store(me.tenantId, "groupsUsers").live()) {
			if (groupId.equals(member.get("groupId"))) {
				users.add(str(member.get("userId")));
			}
		}
		return users;
	}

	private Map<String, Object> noticeInfoSync(Accounts.Login me, Map<String, Object> env, String raw) throws IOException {
		EntityStore infos = accounts.store(me.tenantId, "noticeInfo");
		int page = num(env.get("pageSize"), 1);
		String now = now();
		if (page == 1) {
			for (int i = 0; i < sysNotices.size(); i++) {
				String id = "sysnotice_" + i + "_" + me.userid;
				notice(me, id, "sysnotice", id, me.userid, str(sysNotices.get(i).get("title")), str(sysNotices.get(i).get("content")));
			}
			for (Map<String, Object> info : list(raw)) {
				String id = str(info.get("noticeInfoId"));
				if (id.length() > 0) {
					Map<String, Object> merged = new LinkedHashMap<String, Object>();
					if (infos.get(id) != null) {
						merged.putAll(infos.get(id));
					}
					merged.putAll(info);
					infos.put(id, merged, now);
				}
			}
		}
		List<EntityStore.Row> mine = new ArrayList<EntityStore.Row>();
		for (EntityStore.Row row : infos.changedSince(since(env.get("syncTime")))) {
			if (!row.deleted && me.userid.equals(row.obj.get("receiveUserId"))) {
				mine.add(row);
			}
		}
		return pagedArray("noticeInfoSync", env, page, mine, now);
	}

	private Map<String, Object> noticeReceiveSync(Accounts.Login me, Map<String, Object> env) throws IOException {
		List<String> groups = new ArrayList<String>();
		for (Map<String, Object> member : accounts.store(me.tenantId, "groupsUsers").live()) {
			if (me.userid.equals(member.get("userId"))) {
				groups.add(str(member.get("groupId")));
			}
		}
		List<EntityStore.Row> mine = new ArrayList<EntityStore.Row>();
		for (EntityStore.Row row : accounts.store(me.tenantId, "msgSend").changedSince(since(env.get("syncTime")))) {
			if (!row.deleted) {
				String receiver = str(row.obj.get("receiverId"));
				if ("GROUP".equals(row.obj.get("receiverType")) ? groups.contains(receiver) : me.userid.equals(receiver)) {
					mine.add(row);
				}
			}
		}
		return pagedArray("noticeReceiveSync", env, num(env.get("pageSize"), 1), mine, now());
	}

	private Map<String, Object> pagedArray(String endpoint, Map<String, Object> env, int page, List<EntityStore.Row> rows, String now) throws IOException {
		Run run = run(str(env.get("ticketId")), endpoint, env.get("syncTime"), page, rows, now);
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("data", json(page(run, env, res)));
		return res;
	}

	// ---- files

	private Map<String, Object> fileUpload(Map<String, Object> fields) throws IOException {
		Accounts.Login me = accounts.ticket((String) fields.get("ticketId"));
		if (me == null) {
			return error("2002", "登录已失效，请重新登录", "1");
		}
		Map<String, Object> data = obj(str(fields.get("data")));
		byte[] content = (byte[]) fields.get("content");
		accounts.putFile(me.tenantId, str(data.get("fileId")), content == null ? new byte[0] : content);
		return ok("{}");
	}

	private void fileView(HttpExchange ex, Map<String, Object> env) throws IOException {
		byte[] bytes;
		synchronized (this) {
			Accounts.Login me = accounts.ticket((String) env.get("ticketId"));
			if (me == null) {
				send(ex, 403, MAPPER.writeValueAsBytes(error("2002", "登录已失效，请重新登录", "1")), "application/json; charset=UTF-8");
				return;
			}
			bytes = accounts.getFile(me.tenantId, str(obj(str(env.get("data"))).get("fileId")));
		}
		if (bytes == null) {
			send(ex, 404, new byte[0], "application/octet-stream");
		} else {
			send(ex, 200, bytes, "application/octet-stream");
		}
	}

	/** Text fields as strings, file parts as byte[]. */
	private static Map<String, Object> multipart(String contentType, byte[] body) throws IOException {
		Map<String, Object> fields = new HashMap<String, Object>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!b.find()) {
			return fields;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes("ISO-8859-1");
		Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(body, start, headerEnd - start, "UTF-8");
				int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
				byte[] value = new byte[Math.max(0, end - headerEnd - 4)];
				System.arraycopy(body, headerEnd + 4, value, 0, value.length);
				Matcher name = namePattern.matcher(headers);
				if (name.find()) {
					fields.put(name.group(1), headers.contains("filename=") ? value : new String(value, "UTF-8"));
				}
			}
			pos = next;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		for (int i = from; i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	// ---- update check (GET, also as an HTTP proxy with an absolute URI)

	private void update(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.endsWith(".json")) {
			Map<String, Object> version = new LinkedHashMap<String, Object>();
			version.put("verCode", versionCode);
			version.put("verContent", versionContent);
			send(ex, 200, MAPPER.writeValueAsBytes(Collections.singletonList(version)), "application/json; charset=UTF-8");
		} else if (name.endsWith(".apk")) {
			send(ex, 200, "stand-in apk".getBytes("UTF-8"), "application/vnd.android.package-archive");
		} else {
			send(ex, 404, new byte[0], "text/plain");
		}
	}

	// ---- helpers

	private static Map<String, Object> ok(String data) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("code", "0000");
		res.put("msg", "成功");
		res.put("sendTime", now());
		res.put("data", data);
		res.put("pageSize", "1");
		res.put("totalPageSize", "1");
		return res;
	}

	private static Map<String, Object> error(String code, String msg, String page) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("code", code);
		res.put("msg", msg);
		res.put("data", "{}");
		res.put("pageSize", page);
		res.put("totalPageSize", page);
		return res;
	}

	private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A row's own stamp: its updatedat (updatedate), or its createdat (createdate) when that is empty. */
	private static String stamp(Map<String, Object> row) {
		for (String key : new String[] { "updatedat", "updatedate", "createdat", "createdate" }) {
			if (str(row.get(key)).length() > 0) {
				return str(row.get(key));
			}
		}
		return "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The lower bound of a download window: the syncTime as sent, or "" (all) when it is no time. */
	private static String since(Object syncTime) {
		String s = str(syncTime);
		return s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? s : "";
	}

	private static String decrypt(Object s) {
		try {
			return new String(Base64.getDecoder().decode(str(s)), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static int num(Object o, int fallback) {
		try {
			return Integer.parseInt(str(o));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	private static String json(Object o) throws IOException {
		return MAPPER.writeValueAsString(o);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(String s) throws IOException {
		return s.trim().length() == 0 ? new LinkedHashMap<String, Object>() : MAPPER.readValue(s, Map.class);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object s) throws IOException {
		String text = str(s);
		return text.trim().length() == 0 ? new ArrayList<Map<String, Object>>() : MAPPER.readValue(text, List.class);
	}
}
