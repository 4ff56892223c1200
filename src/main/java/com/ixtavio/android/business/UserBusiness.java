/*
 * Decides from the isAdmin codes whether the logged-in user may update another user: "0" may
 * update anyone except themselves, "1" may update only users whose code is neither "0" nor "1",
 * and any other code may update no one.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.android.util.Constants;

public class UserBusiness {

	private Context context;
	private SharedPreferences sharedPrefs;
	
	public UserBusiness(Context context) {
		this.context = context;
		sharedPrefs = context
				.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
	}
	
	public boolean getUserUpdateAuthority(String login_isAdmin,String login_userId, String user_isAdmin,String user_userId){
		boolean authority = false;
		
		if("0".equals(login_isAdmin)){//超级管理员
			if(login_userId.equals(user_userId)){
				authority = false;
			}
			else{
				authority = true;
			}
		}
		else if("1".equals(login_isAdmin)){//常规管理员
			if("0".equals(user_isAdmin) || "1".equals(user_isAdmin)){
				authority = false;
			}
			else{
				authority = true;
			}
		}
		
		return authority;
	}
}
