package com.ixtavio.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter chosen for the deal list (DealListFilterActivity to DealListActivity), passed as a Serializable
 * extra under the key "DealFilterParameter": the ids of the checked options.
 */
public class DealFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> tags;

	private String time;

	private String owner;

	private String status;

	private String category;

	private String wondate;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getWondate() {
		return wondate;
	}

	public void setWondate(String wondate) {
		this.wondate = wondate;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}
}
