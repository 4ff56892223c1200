package com.ixtavio.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's sync server (see StubServer): tenants with their entity
 * stores, logins, tickets and uploaded files, all in memory. Login names are unique over all
 * tenants, since the login request names no tenant.
 */
public class Accounts {

	public static class Login {
		public String tenantId;
		public String userid;
		public String password;
	}

	private final Map<String, Map<String, EntityStore>> tenants = new HashMap<String, Map<String, EntityStore>>();
	/** By plain login name. */
	private final Map<String, Login> logins = new HashMap<String, Login>();
	private final Map<String, Login> tickets = new HashMap<String, Login>();
	/** By tenantId + "/" + fileId. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Categories and groups every new tenant starts with (from the seed file). */
	public List<Map<String, Object>> defaultCategories = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> defaultGroups = new ArrayList<Map<String, Object>>();

	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public EntityStore store(String tenantId, String name) {
		Map<String, EntityStore> stores = tenants.get(tenantId);
		if (stores == null) {
			stores = new HashMap<String, EntityStore>();
			tenants.put(tenantId, stores);
		}
		EntityStore store = stores.get(name);
		if (store == null) {
			store = new EntityStore();
			stores.put(name, store);
		}
		return store;
	}

	/**
	 * A new tenant whose first user is its admin, with the default categories and groups (the
	 * admin joins every group). Returns the admin's userid, or null when the name is taken.
	 */
	public String createTenant(String tenantName, String name, String password, String realname, String email, String now) {
		if (logins.containsKey(name)) {
			return null;
		}
		String tenantId = uuid();
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("name", name);
		user.put("realname", realname);
		user.put("email", email);
		// the tenant's first user: super admin ("0") with the delete right ("Y")
		user.put("isAdmin", "0");
		user.put("isDel", "Y");
		String userid = saveUser(tenantId, user, password, now);
		for (Map<String, Object> c : defaultCategories) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(c);
			String id = uuid();
			row.put("categoryid", id);
			row.put("ownerid", userid);
			row.put("createdat", now);
			row.put("updatedat", now);
			row.put("issync", "1");
			store(tenantId, "category").put(id, row, now);
		}
		for (Map<String, Object> g : defaultGroups) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(g);
			String id = uuid();
			row.put("groupid", id);
			row.put("createdat", now);
			row.put("updatedat", now);
			store(tenantId, "group").put(id, row, now);
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			String memberId = uuid();
			member.put("groupUsersId", memberId);
			member.put("groupId", id);
			member.put("userId", userid);
			member.put("createDate", now);
			store(tenantId, "groupsUsers").put(memberId, member, now);
		}
		System.out.println("[stub] tenant " + tenantName + ": admin " + name + " (" + userid + ")");
		return userid;
	}

	/**
	 * Adds or updates a user row (keys as in the app's UserEntity, "name" = plain login name) and
	 * its login; an empty password keeps the old one. Returns the userid, or null when the name
	 * belongs to another user.
	 */
	public String saveUser(String tenantId, Map<String, Object> row, String password, String now) {
		String userid = row.get("userid") == null ? uuid() : row.get("userid").toString();
		String name = row.get("name").toString();
		Login taken = logins.get(name);
		if (taken != null && !taken.userid.equals(userid)) {
			return null;
		}
		Login login = null;
		for (Map.Entry<String, Login> e : logins.entrySet()) {
			if (e.getValue().userid.equals(userid)) {
				login = e.getValue();
				logins.remove(e.getKey());
				break;
			}
		}
		if (login == null) {
			login = new Login();
			login.tenantId = tenantId;
			login.userid = userid;
			login.password = "";
		}
		if (password != null && password.length() > 0) {
			login.password = password;
		}
		logins.put(name, login);

		EntityStore users = store(login.tenantId, "user");
		Map<String, Object> merged = new LinkedHashMap<String, Object>();
		Map<String, Object> old = users.get(userid);
		if (old != null) {
			merged.putAll(old);
		} else {
			merged.put("realname", name);
			merged.put("email", "");
			merged.put("isAdmin", "2");
			merged.put("isDel", "N");
			merged.put("title", "");
			merged.put("userFace", "");
			merged.put("photoUpdateDate", "");
			merged.put("contactInfo", "[]");
			merged.put("workInfo", "");
			merged.put("createdat", now);
		}
		merged.putAll(row);
		merged.put("userid", userid);
		merged.remove("password");
		if (merged.get("updatedat") == null) {
			merged.put("updatedat", merged.get("createdat"));
		}
		users.put(userid, merged, now);
		return userid;
	}

	/** The login whose password matches, or null. (isDel is the user's delete right, not a lock.) */
	public Login check(String name, String password) {
		Login login = logins.get(name);
		if (login == null || !login.password.equals(password)) {
			return null;
		}
		return login;
	}

	public String issueTicket(Login login) {
		String ticket = uuid();
		tickets.put(ticket, login);
		return ticket;
	}

	public Login ticket(String ticket) {
		return ticket == null ? null : tickets.get(ticket);
	}

	public void putFile(String tenantId, String fileId, byte[] bytes) {
		files.put(tenantId + "/" + fileId, bytes);
	}

	public byte[] getFile(String tenantId, String fileId) {
		return files.get(tenantId + "/" + fileId);
	}

	public void deleteFile(String tenantId, String fileId) {
		files.remove(tenantId + "/" + fileId);
	}
}
