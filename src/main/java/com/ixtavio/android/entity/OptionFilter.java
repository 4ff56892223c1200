package com.ixtavio.android.entity;

import java.util.List;

/**
 * One option of a list filter (FilterDialog, FilterOptionView). A top-level option is a filter
 * group whose choices are in subList; single marks a group where only one choice may be checked.
 */
public class OptionFilter {

	private String id;

	private String name;

	private boolean checked;

	private boolean single = true;

	public List<OptionFilter> subList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}
}
