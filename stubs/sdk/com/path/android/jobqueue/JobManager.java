/*
 * Stand-in for com.path.android.jobqueue.JobManager (priority job queue 1.x), written from its
 * callers because the served 1.1.2 lacks members that job/*.java override. One background thread
 * runs the added jobs: earliest due first, then higher priority, then in the order added. A job
 * that requires network waits, checked again every few seconds, until a connection is up. A job
 * whose run throws is run again while shouldReRunOnThrowable says so and its retry limit allows;
 * otherwise it is cancelled.
 */
package com.path.android.jobqueue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class JobManager {

	private static final String TAG = "JobManager";
	private static final long NETWORK_WAIT_MS = 5000;

	private final Context context;
	private final DelayQueue<Entry> queue = new DelayQueue<Entry>();
	private final AtomicLong sequence = new AtomicLong();

	public JobManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread worker = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						runNext(queue.take());
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();
	}

	public void addJobInBackground(Job job) {
		queue.put(new Entry(job, sequence.incrementAndGet(), System.currentTimeMillis()));
	}

	private void runNext(Entry entry) {
		Job job = entry.job;
		if (!entry.added) {
			entry.added = true;
			job.onAdded();
		}
		if (job.params.requiresNetwork && !isNetworkUp()) {
			entry.dueAt = System.currentTimeMillis() + NETWORK_WAIT_MS;
			queue.put(entry);
			return;
		}
		job.currentRunCount++;
		try {
			job.onRun();
		} catch (Throwable t) {
			Log.w(TAG, "job run " + job.currentRunCount + " failed", t);
			if (job.currentRunCount < job.getRetryLimit() && job.shouldReRunOnThrowable(t)) {
				entry.dueAt = System.currentTimeMillis();
				queue.put(entry);
			} else {
				job.cancelled = true;
				job.onCancel();
			}
		}
	}

	private boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static class Entry implements Delayed {
		final Job job;
		final long seq;
		long dueAt;
		boolean added;

		Entry(Job job, long seq, long dueAt) {
			this.job = job;
			this.seq = seq;
			this.dueAt = dueAt;
		}

		public long getDelay(TimeUnit unit) {
			return unit.convert(dueAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

		public int compareTo(Delayed other) {
			Entry o = (Entry) other;
			if (dueAt != o.dueAt) {
				return dueAt < o.dueAt ? -1 : 1;
			}
			if (job.params.priority != o.job.params.priority) {
				return job.params.priority > o.job.params.priority ? -1 : 1;
			}
			return seq < o.seq ? -1 : (seq == o.seq ? 0 : 1);
		}
	}
}
