/*
 * Holds one task's detail fields as public strings plus a comment count. It is Serializable, so it
 * can go through Java object serialization.
 */
package com.ixtavio.android.entity.contact;

import java.io.Serializable;

/**
 *
 *我的工作详情
 */
public class DetailTask implements Serializable{

	public String taskid ;
	public String rid ;
	public String createUserId ;
	public String taskTypeId ;
	public String ownerId ;
	public String body ;
	public int commentCount ;
	public String status ;
	public String taskType ;
	public String categoryColor;
	public String issync;//是否实际跟进过
	
}
