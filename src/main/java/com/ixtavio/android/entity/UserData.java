/*
 * Holds one user's profile in public fields. getUserDetailInfoList parses the contactInfo JSON
 * text into UserDetailInfo entries through JsonTool anew on every call.
 */
package com.ixtavio.android.entity;

import com.ixtavio.android.util.JsonTool;

import java.util.List;

public class UserData {
	public String	userId;
	public String	pinyin;	
	public String	name;	
	public String	userFace;
	public String	contactInfo;
	public String 	workInfo;
	public String	title;
	public String	realName;
	public String   email;
	
	public boolean isAdmin;
	public List<String> phoneList;
	
	public boolean isSelect = false;
	
	public List<UserDetailInfo> getUserDetailInfoList() {
		return JsonTool.toList(contactInfo, UserDetailInfo.class);
	}	
}
