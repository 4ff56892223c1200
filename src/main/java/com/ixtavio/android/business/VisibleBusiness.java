/*
 * Builds a readable description of who may see a record. The public getVisibleDescAll picks the
 * visibility table for the record type and stores a query on the record id in the crsVisible
 * field. It then calls the private overload, which reads that field and formats the text by
 * modulecode, and afterwards closes the cursor. Because the cursor travels through a field, the
 * private overload must run right after the field is set.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.StringUtil;

public class VisibleBusiness {

	private Context context;
	private Cursor crsVisible;
	
	public VisibleBusiness(Context context) {
		this.context = context;
	}
	
	public String getVisibleDescAll(String pkid, String type, String userid, String ownerid, String modulecode){
		String visiblePerson = null;
		
		// An empty pkid yields null and an unrecognised type yields an empty string; type
		// comparisons are exact and case-sensitive.
		if(pkid.equals("")){
			visiblePerson = null;
		}
		else{
			//按字符串来比较
			if(type.equals("company")||type.equals("contact")){
				crsVisible = context.getContentResolver().query(PartyUserEntity.CONTENT_URI, null,
						"dataId = ?", new String[] { pkid }, null);
				visiblePerson = getVisibleDescAll(userid, ownerid, modulecode);
				
				if(crsVisible != null){
					crsVisible.close();
				}
			}
			else if(type.equals("deal")){
				crsVisible = context.getContentResolver().query(DealUserEntity.CONTENT_URI, null,
						"dataId = ?", new String[] { pkid }, null);
				visiblePerson = getVisibleDescAll(userid, ownerid, modulecode);
				
				if(crsVisible != null){
					crsVisible.close();
				}
			}
			else if(type.equals("cases")){
				crsVisible = context.getContentResolver().query(CaseUserEntity.CONTENT_URI, null,
						"dataId = ?", new String[] { pkid }, null);
				visiblePerson = getVisibleDescAll(userid, ownerid, modulecode);
				
				if(crsVisible != null){
					crsVisible.close();
				}
			}
			else if(type.equals("task")){
				crsVisible = context.getContentResolver().query(AuthorityEntity.CONTENT_URI, null,
						"dataId = ?", new String[] { pkid }, null);
				visiblePerson = getVisibleDescAll(userid, ownerid, modulecode);
				
				if(crsVisible != null){
					crsVisible.close();
				}
			}
			else if(type.equals("note")){
				crsVisible = context.getContentResolver().query(NoteUserEntity.CONTENT_URI, null,
						"dataId = ?", new String[] { pkid }, null);
				visiblePerson = getVisibleDescAll(userid, ownerid, modulecode);
				
				if(crsVisible != null){
					crsVisible.close();
				}
			}
			else{
				visiblePerson = "";
				
			}
		}
		return visiblePerson;
	}
	
	private String getVisibleDescAll(String userid, String ownerid, String modulecode) {

		String desc = "";
		String visiblePerson = "";
		String visibleGroup = "";
		
		// With no cursor the result is an empty string whatever the modulecode.
		if(crsVisible != null){
			if(modulecode.equals("EVERYONE")){//所有人
				desc = "授权所有人.";
			}
			else if(modulecode.equals("NAMEDGROUP")){//授权组
				// Column 3 of the first visibility row holds the group id and column 1 of the
				// group row its name; with no rows the lookup uses an empty id and the name stays
				// empty.
				if(crsVisible.moveToFirst()){
					visibleGroup = crsVisible.getString(3);
				}
				Cursor crsGroup = context.getContentResolver().query(GroupEntity.CONTENT_URI, null, 
					"groupid = ?", new String[] { visibleGroup }, null);
					
		        String groupName = "";
		        if(crsGroup.moveToFirst()){
		        	groupName = crsGroup.getString(1);
		        }
		        crsGroup.close();
				desc = "授权组："+groupName;
			}
			else if(modulecode.equals("ADHOCGROUP")){//授权人员
				
				String user;
				crsVisible.moveToFirst();
				// Every visibility row contributes a user id from column 3, resolved to the name
				// in column 4 of the user row; ids with no user row are skipped. Names A and B
				// build "A,B," and the trailing comma is cut to give "A,B".
				while(!crsVisible.isAfterLast()){
					user = crsVisible.getString(3);
					Cursor crsUser = context.getContentResolver().query(UserEntity.CONTENT_URI, null, 
							"userid = ?", new String[] { user }, null);
					if(crsUser.moveToFirst()){
						visiblePerson = visiblePerson+crsUser.getString(4)+",";
					}
					crsUser.close();
					crsVisible.moveToNext();
				}
				if(!StringUtil.isEmpty(visiblePerson)){
					visiblePerson = visiblePerson.substring(0,visiblePerson.length()-1);
				}
				desc = "授权人员："+visiblePerson;
			}
			else{//默认访问,对应是userid
				// An owner viewing their own record gets fixed text without a lookup; otherwise
				// the first row's column 3 is resolved to a name as above.
				if(userid.equals(ownerid)){//访问人是自己
					desc = "授权人员：自己";
				}
				else{
					if(crsVisible.moveToFirst()){
						visiblePerson = crsVisible.getString(3);
					}
					Cursor crsUser = context.getContentResolver().query(UserEntity.CONTENT_URI, null, 
							"userid = ?", new String[] { visiblePerson }, null);
					 
					String personName = "";
			        if(crsUser.moveToFirst()){
			        	personName = crsUser.getString(4);
			        }
			        crsUser.close();
					desc = "授权人员："+personName;
				}
				
			}
		}
		
		return desc;
	}
}
