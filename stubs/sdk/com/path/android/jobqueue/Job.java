/*
 * Stand-in for com.path.android.jobqueue.Job (priority job queue 1.x). The served 1.1.2 lacks
 * isCancelled()/assertNotCancelled() that job/*.java override, so the package is written here from
 * its callers. JobManager runs the jobs.
 */
package com.path.android.jobqueue;

public abstract class Job {

	private static final int DEFAULT_RETRY_LIMIT = 20;

	final Params params;
	int currentRunCount;
	volatile boolean cancelled;

	protected Job(Params params) {
		this.params = params;
	}

	/**
	 * Called once on the queue's thread when the job has been taken into the queue.
	 */
	public abstract void onAdded();

	public abstract void onRun() throws Throwable;

	/**
	 * Called when the queue gives the job up: its last run threw and it is not run again.
	 */
	protected abstract void onCancel();

	protected abstract boolean shouldReRunOnThrowable(Throwable throwable);

	/**
	 * How many times onRun has been started, the current run included.
	 */
	protected int getCurrentRunCount() {
		return currentRunCount;
	}

	protected int getRetryLimit() {
		return DEFAULT_RETRY_LIMIT;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void assertNotCancelled() {
		if (cancelled) {
			throw new IllegalStateException("job cancelled");
		}
	}
}
