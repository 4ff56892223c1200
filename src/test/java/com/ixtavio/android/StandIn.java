package com.ixtavio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.ixtavio.server.Accounts;
import com.ixtavio.server.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** For tests: what the in-process stand-in server holds, once the screens' syncs have ended. */
public class StandIn {

	/** Waits for the syncs the screens started (AsyncTasks, run one at a time), then shows their results. */
	public static void awaitSyncs() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue("syncs still running", done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The live rows of one store (note, task, deal...) of the tenant of that user. */
	public static List<Map<String, Object>> rows(StubServer server, String user, String password, String store) throws Exception {
		Field f = StubServer.class.getDeclaredField("accounts");
		f.setAccessible(true);
		Accounts accounts = (Accounts) f.get(server);
		// the server serves one request at a time, holding itself
		synchronized (server) {
			return new ArrayList<Map<String, Object>>(accounts.store(accounts.check(user, password).tenantId, store).live());
		}
	}
}
