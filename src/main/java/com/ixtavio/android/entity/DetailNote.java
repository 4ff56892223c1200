/*
 * Serializable holder of a note's display fields, with public fields and no conversion logic.
 */
package com.ixtavio.android.entity;

import java.io.Serializable;

public class DetailNote implements Serializable {

	public String rid;
	public String userFace;
	public String issync;
	public String ownerId;
	public String placeMark;
	public String owner;
	public String body;
	public int ismsg;
	public String dueat;
	public int commentCount;
}
