/*
 * Stand-in for com.path.android.jobqueue.Params (priority job queue 1.x). The served 1.1.2 lacks
 * members that job/*.java override, so the package is written here from its callers.
 */
package com.path.android.jobqueue;

public class Params {

	int priority;
	boolean requiresNetwork;

	public Params(int priority) {
		this.priority = priority;
	}

	/**
	 * The queue holds the job until a network connection is up.
	 */
	public Params requireNetwork() {
		requiresNetwork = true;
		return this;
	}
}
