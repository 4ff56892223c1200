package com.ixtavio.android.slidemenu;

/**
 * 主导航菜单的一项：编号、图标、文字和角标数。
 */
public class MenuItem {

	private int id;
	private int drawableId;
	private String text;
	private Integer clueNum;

	public MenuItem(int id, int drawableId, String text, Integer clueNum) {
		this.id = id;
		this.drawableId = drawableId;
		this.text = text;
		this.clueNum = clueNum;
	}

	public int getId() {
		return id;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getText() {
		return text;
	}

	public Integer getClueNum() {
		return clueNum;
	}

	public void setClueNum(Integer clueNum) {
		this.clueNum = clueNum;
	}
}
