/*
 * Holds one draft. The three static strings name the draft kinds that type can take.
 */
package com.ixtavio.android.entity;

public class DraftEntity {
	
	public static String NOTE = "note";
	public static String COMMENT = "comment";
	public static String TASKSCOMMENT = "taskscomment";

	public String id;
	public String content;
	public String type;
	public String time;
}
