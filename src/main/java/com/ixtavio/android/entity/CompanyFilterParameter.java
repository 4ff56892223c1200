package com.ixtavio.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter chosen for the company list (CompanyListFilterActivity), passed as a Serializable
 * extra under the key "CompanyFilterParameter": the ids of the checked options.
 */
public class CompanyFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> tags;

	private String time;

	private String owner;

	private String sync;

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}
}
