/*
 * Links the app's own contact records, stored as ContactEntity rows behind a content provider,
 * with the device's Android address book. deleteContact removes a contact and its dependants: when
 * the contact predates the last company sync time, the server must accept the delete first.
 * deleteContactDB4Sync runs the same cascade locally, and both end in deleteContactDB. Import runs
 * getSelectConactsInfo, which turns one device contact into a ContactInfo holding JSON-array
 * strings, then isExist to reject duplicates, then saveContact4Import, which writes the contact,
 * an optional company, a photo and the PartyUserEntity visibility rows. The only shared state is
 * the context and the private preferences opened in the constructor.
 */
package com.ixtavio.android.business;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Base64;

import com.ixtavio.android.activity.ContactInfo;
import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.ImageUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds nothing beyond the context and preferences, and each method opens and closes its own
 * cursors, so an instance can be created per operation as other business classes here do.
 */
public class ContactBusiness {
   private Context context;
   /**
    * Private preferences named by Constants.PREF; read here for the last company sync time and the
    * ticket id passed to the server delete call.
    */
   private SharedPreferences sharedPrefs;
   public ContactBusiness(Context ctx) {
      this.context = ctx;
      this.sharedPrefs  = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
   }   
   
  /**
   * Returns a failed Result with code "-1", and leaves every local row in place, when the contact
   * is missing, the network is down or the server refuses. Only after those checks does it delete
   * reminders, notes, tasks, deals, links, tags and finally the contact itself.
   */
  public Result deleteContact(String contactId) {
	 Cursor cursor =  context.getContentResolver().query(ContactEntity.CONTENT_URI, null, "partyid = ? ", new String[] { contactId }, null);
	 
	 // The local row must exist, because its creation time decides whether the server is involved
	 // and its main-day value drives the reminder cancelling below.
	 if(cursor == null || !cursor.moveToFirst()) {
		  cursor.close();
		  return Result.fail("删除错误", "-1");  
	 }
	 
	 ContactEntity entity = new ContactEntity(cursor);
	 
	 cursor.close();
	 String createTime = entity.getCreatedat();
	 // The timestamps are compared lexicographically, which matches time order only while both
	 // strings share the fixed-width layout of this default. A contact created at 2012-03-05
	 // 09:00:00 against a sync time of 2012-04-01 00:00:00 gives a result <= 0 and takes the
	 // server path. A contact created after the last sync skips the server and is only deleted
	 // locally.
	 String pref_syncTime = sharedPrefs.getString(Constants.PREF_COMPANY_SYNCTIME, "2010-10-01 00:00:00");
	 //服务端数据：先在服务端删除，成功后才删除本地数据及子项
	 if(createTime.compareTo(pref_syncTime) <= 0) {
		  // Without connectivity a contact on the server side is not deleted at all; the method
		  // fails before any local row is touched.
		  if(NetworkStateUtil.checkNetworkInfo2(context)){ 
				//同步删除
				String ticketid = sharedPrefs.getString(Constants.PREF_TICKETID, null);
				DeleteSyncAPI service = new DeleteSyncAPI(context);
				// The server call names the kind "contact", and on failure its message is handed
				// back to the caller unchanged.
				Result result = service.delete(ticketid, contactId, "contact");
				if(!result.isSuccess()) {
					return Result.fail(result.getMsg(), "-1");
				}
		 }else{
			 return Result.fail("网络问题，请稍后重试！", "-1");
		 }
	 }
	 
	 // Reminders are derived from the main-day value, so they are cancelled here while the loaded
	 // entity still holds it; the contact row itself is only removed at the end.
	 if(!TextUtils.isEmpty(entity.getMainDay())) {
		RemindBusiness rb = new RemindBusiness(context);
		rb.cancelAlarmsForParty(contactId, "contact", entity.getMainDay());
	 }
	 //删除子项备注
	 Cursor noteCur = context.getContentResolver().query(NoteEntity.CONTENT_URI, null, "subjectid = ? ", new String[] { contactId }, null);
	 noteCur.moveToFirst();
		
	 // For an empty cursor isAfterLast is already true after moveToFirst, so a contact with no
	 // notes runs no pass; the task and deal loops below work the same way.
	 while( !noteCur.isAfterLast()){
			 NoteEntity ne = new NoteEntity(noteCur);
			 NoteBusiness nb = new NoteBusiness(context);
			 nb.deleteNote(ne.getNoteid());
			 noteCur.moveToNext();
	 }
	 noteCur.close();
	 //删除子项任务
	 Cursor taskCur = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "subjectid = ? ", new String[] { contactId }, null);
	 taskCur.moveToFirst();
	 while( !taskCur.isAfterLast()){
		 	 TaskEntity te = new TaskEntity(taskCur);
			 TaskBusiness tb = new TaskBusiness(context);
			 tb.deleteTask(te.getTaskid());
			 taskCur.moveToNext();
	 }
	 taskCur.close();	 
	 //删除子项项目
	 DealBusiness dealBusiness = new DealBusiness(context);
	 // Deals whose partyid is this contact are deleted one by one through the single DealBusiness
	 // created above.
	 Cursor dealCursor = context.getContentResolver().query(DealEntity.CONTENT_URI, null, "partyid = ? ", new String[] { contactId }, null);
	 dealCursor.moveToFirst();
	 while(!dealCursor.isAfterLast()) {
		 DealEntity de = new DealEntity(dealCursor);
		 dealBusiness.deleteDeal(de.getDealid());
		 dealCursor.moveToNext();
	 }
	 dealCursor.close();
	 //删除关联项目
	 dealBusiness.deleteDealPartyByPartyId(contactId);
	 //删除关联个案
	 CaseBusiness caseBusiness = new CaseBusiness(context);
	 caseBusiness.deleteCasePartyByPartyId(contactId);	
	 //删除标签
	 TagsDataBusiness tagsDataBuiness = new TagsDataBusiness(context);
	 tagsDataBuiness.deleteTagsData4Sync(contactId, "contact");
	 
	 //更新DB
	 deleteContactDB(contactId);
	 return Result.success("删除成功");
  }
  
  /**
   * Removes only local rows: the PartyUserEntity visibility entries whose dataId is this party id,
   * then the contact row. It makes no server call and no child cascade, so callers wanting the
   * full removal use deleteContact or deleteContactDB4Sync.
   */
  public void deleteContactDB(String contactId) {
		//关联删除隐私数据
		Cursor custCur = context.getContentResolver().query(PartyUserEntity.CONTENT_URI, null, "dataId = ? ", new String[] { contactId }, null);
		custCur.moveToFirst();
		while( !custCur.isAfterLast()){
				String cpyuserid = contactId;
				context.getContentResolver().delete(PartyUserEntity.CONTENT_URI, "dataId = ? ", new String[] { cpyuserid });
				custCur.moveToNext();
		}
		custCur.close();
		
		//删除联系人
		context.getContentResolver().delete(ContactEntity.CONTENT_URI, "partyid = ? ", new String[] { contactId });
  }
  
  /**
   * Local-only counterpart of deleteContact for contacts already gone on the server. It makes no
   * network check, returns silently when the contact is absent, and calls the DB4Sync and 4Sync
   * variants of the note, task and deal deletes in the same order.
   */
  public void deleteContactDB4Sync(String contactId) {
		 Cursor cursor =  context.getContentResolver().query(ContactEntity.CONTENT_URI, null, "partyid = ? ", new String[] { contactId }, null);
		 
		 // A missing contact is not an error on this path; nothing is deleted and the cursor is
		 // closed only when it exists.
		 if(cursor == null || !cursor.moveToFirst()) {
			  if(cursor != null) {
				  cursor.close();
			  }
			  return;
		 }
		 
		 ContactEntity entity = new ContactEntity(cursor);
		 cursor.close();
		 
		 if(!TextUtils.isEmpty(entity.getMainDay())) {
			RemindBusiness rb = new RemindBusiness(context);
			rb.cancelAlarmsForParty(contactId, "contact", entity.getMainDay());
		 }
		 
		 //删除子项备注
		 Cursor noteCur = context.getContentResolver().query(NoteEntity.CONTENT_URI, null, "subjectid = ? ", new String[] { contactId }, null);
		 noteCur.moveToFirst();
			
		 while( !noteCur.isAfterLast()){
				 NoteEntity ne = new NoteEntity(noteCur);
				 NoteBusiness nb = new NoteBusiness(context);
				 // Uses the sync variant, so each note is removed locally without its own server
				 // call path.
				 nb.deleteNoteDB4Sync(ne.getNoteid());
				 noteCur.moveToNext();
		 }
		 noteCur.close();
		 //删除子项任务
		 Cursor taskCur = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "subjectid = ? ", new String[] { contactId }, null);
		 taskCur.moveToFirst();
		 while( !taskCur.isAfterLast()){
			 	 TaskEntity te = new TaskEntity(taskCur);
				 TaskBusiness tb = new TaskBusiness(context);
				 tb.deleteTask4Sync(te.getTaskid());
				 taskCur.moveToNext();
		 }
		 taskCur.close();		 
		 //删除子项项目
		 DealBusiness dealBusiness = new DealBusiness(context);
		 Cursor dealCursor = context.getContentResolver().query(DealEntity.CONTENT_URI, null, "partyid = ? ", new String[] { contactId }, null);
		 dealCursor.moveToFirst();
		 while(!dealCursor.isAfterLast()) {
			 DealEntity de = new DealEntity(dealCursor);
			 dealBusiness.deleteDealDB4Sync(de.getDealid());
			 dealCursor.moveToNext();
		 }
		 dealCursor.close();
		 //删除关联项目
		 dealBusiness.deleteDealPartyByPartyId(contactId);
		 //删除关联个案
		 CaseBusiness caseBusiness = new CaseBusiness(context);
		 caseBusiness.deleteCasePartyByPartyId(contactId);
		 //删除标签
		 TagsDataBusiness tagsDataBuiness = new TagsDataBusiness(context);
		 tagsDataBuiness.deleteTagsData4Sync(contactId, "contact");
		 
		 // As in deleteContact, the contact and its visibility rows go last, after every
		 // dependant.
		 deleteContactDB(contactId);
	}
  

/**
 * Grants delete only when isDel equals "Y" ignoring case. Then an isAdmin of "0" or "1", or userId
 * equal to ownerid, is enough. Example: isDel "y", isAdmin "2", userId "u1" and ownerid "u1" give
 * true; isDel "N" gives false whatever the other values. userId must be non-null when isDel is "Y"
 * and isAdmin is neither "0" nor "1".
 */
public boolean getContactDeleteAuthority(String ownerid,String userId,String isDel,String isAdmin) {
	  boolean authority = false;	  
	   if("Y".equalsIgnoreCase(isDel)){		   	   
		   	   if("0".equals(isAdmin)||"1".equals(isAdmin)||userId.equals(ownerid)){
	   	   	   
	   	   		   authority = true;
		       	      
	   	   }else{
			   authority = false;
		   }
	   }
      
	return authority;
}

/**
 * An isAdmin of "0" or "1" always allows the update; any other value, null included, allows it
 * only for the owner. Unlike the delete check there is no isDel flag. Example: isAdmin null,
 * userId "u1" and ownerid "u2" give false. userId must be non-null in the owner comparison.
 */
public boolean getContactUpdateAuthority(String ownerid,String userId,String isAdmin) {
	  boolean authority = false;	
		   if(!"0".equals(isAdmin) && !"1".equals(isAdmin)){	
		   		if(userId.equals(ownerid)){
		   			 authority = true;
			   	   	   
		   		}else{
					   authority = false;
				}
		   }else{
			   authority = true;
		   }
	      
	  return authority;
}
  
  /**
   * True when at least one local contact row has this partyid; the provider is expected to return
   * a non-null cursor.
   */
  public boolean isExist(String contactId) {
	  Cursor cursor = context.getContentResolver().query(ContactEntity.CONTENT_URI, null, "partyid = ? ", new String[] {contactId }, null);
	  boolean result = false;
	  if(cursor.getCount() >0) {
		  result = true;
	  }
	  cursor.close();
	  return result;
  }
  /**
   *  获取选中联系人的详细信息
   */
  public ArrayList<ContactInfo>  getSelectConactsAllInfo(ArrayList<ContactInfo> contactInfosIndexs) {
	  // Fills each passed ContactInfo in place from the device address book by its contactId and
	  // returns the same objects in a new list, in input order. Unlike getSelectConactsInfo it
	  // reads no display name, so contactName keeps whatever the caller set.
	  ContentResolver cr = context.getContentResolver();

      ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
      
      for(int i =0 ;i < contactInfosIndexs.size() ;i++){
	      ContactInfo cci = contactInfosIndexs.get(i);
	      String id = cci.getContactId();
          
          // Get all phone numbers.
          Cursor phone = cr.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + "=?", new String[] { id }, null);
          JSONArray phoneAry = new JSONArray();
          while (phone.moveToNext()) {
        	  	JSONObject phoneJSON = new JSONObject();
                String strPhoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                String phoneType = phone.getString(phone.getColumnIndex(Phone.TYPE));
                //联系人电话
                
                cci.userNumber = GetNumber(strPhoneNumber);
                cci.isChecked = false;
                try {
                	String type = "其他";
                	// Phone.TYPE comes back as text. Android's TYPE_MOBILE is 2 and TYPE_WORK is
                	// 3; every other type, custom ones included, gets the other label.
                	if("2".equals(phoneType)) {
                		type ="手机";
                	}else if("3".equals(phoneType)) {
                		type = "工作";
                	}
					phoneJSON.put("phoneType", type);
					// The JSON stores the cleaned number, e.g. "+86-138-1234-5678" becomes
					// "13812345678", so duplicate checks later compare cleaned digits.
					phoneJSON.put("phoneText", cci.getUserNumber());
					phoneAry.put(phoneJSON);
              } catch (JSONException e) {
					e.printStackTrace();
				}
                // Rewritten after every row with the growing array, so after the loop it holds all
                // numbers. With no phone rows the field keeps its earlier value.
                cci.userNumberJSON = phoneAry.toString();
          }
          phone.close();
          
          // Get all email
          Cursor emailCursor = cr.query(Email.CONTENT_URI, null,Email.CONTACT_ID + "=?", new String[] { id }, null);
          JSONArray emailAry = new JSONArray();
          while (emailCursor.moveToNext()) {
        	    JSONObject emailJSON = new JSONObject();
          		// As with phones, email ends as the last address read, while emailJSON collects
          		// all of them.
          		String email = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA));
          		cci.email = email;
          		String emailType = emailCursor.getString(emailCursor.getColumnIndex(Email.TYPE));
          		//email类型从1开始
          		try {
          			String type = "其他";
                	// Email TYPE_HOME is 1 and TYPE_WORK is 2 in Android; anything else gets the
                	// other label.
                	if("1".equals(emailType)) {
                		type ="个人";
                	}else if("2".equals(emailType)) {
                		type = "工作";
                	}
                	emailJSON.put("emailType", type);
					emailJSON.put("emailText", cci.getEmail());
					emailAry.put(emailJSON);
              } catch (JSONException e) {
					e.printStackTrace();
				}
                cci.emailJSON = emailAry.toString();
          }
          emailCursor.close();
          
          //Get background 获取备注信息
          String noteWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
          String[] noteWhereParams = new String[]{id, Note.CONTENT_ITEM_TYPE};
          Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, noteWhere, noteWhereParams, null);
          // Only the first note row of the contact is used as background text.
          if (noteCur.moveToFirst()) {
              String note = noteCur.getString(noteCur.getColumnIndex(Note.NOTE));
              cci.background = note;
          }
          noteCur.close();
          
          // Get all address details 获取地址信息
          String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
          ContactsContract.Data.MIMETYPE + " = ?";	
          String[] addrWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
          Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, addrWhere, addrWhereParams, null);
          JSONArray addrAry = new JSONArray();	
          // Each address becomes one JSON object that always has all four text keys. Null or empty
          // columns are written as "" so readers never meet a missing key.
          while(addrCur.moveToNext()) {
        	  
        	  	JSONObject addrJSON = new JSONObject();	
              String street = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.STREET));	  //地址
              String city = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.CITY));			//城市
              String state = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.REGION));	//省份
              String postalCode = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));	//邮编
              String type =	addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.TYPE)); //地址类型
              try {
              	String addrType = "其他";
              	// StructuredPostal TYPE_HOME is 1 and TYPE_WORK is 2; other types get the other
              	// label.
              	if("1".equals(type)) {
              		addrType = "家庭";
              	} else if("2".equals(type)) {
              		addrType = "单位";
              	}
              	addrJSON.put("addressType", addrType);
              	if(!TextUtils.isEmpty(street)) {
              	
  					addrJSON.put("addressText", street);
              	} else {
              		addrJSON.put("addressText", "");
              	}
              	if(!TextUtils.isEmpty(state)) {
              	
              		addrJSON.put("province", state);
              	}else {
              		addrJSON.put("province", "");
              	}
              	if(!TextUtils.isEmpty(city)) {
              	 
              		addrJSON.put("city", city);
              	} else {
              		addrJSON.put("city", "");
              	}
              	if(!TextUtils.isEmpty(postalCode)) {
              	
              		addrJSON.put("zip", postalCode);
              	} else {
              		addrJSON.put("zip", "");
              	}
              	

              	addrAry.put(addrJSON);
            } catch (JSONException e) {
					e.printStackTrace();
				}
              cci.addrJSON = addrAry.toString();
          }
          addrCur.close();
          
          // Get all IM details
          //获取及时聊天工具信息
          String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
          ContactsContract.Data.MIMETYPE + " = ?";	
          String[] imWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
          Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, imWhere, imWhereParams, null);
         
          // Only the first IM row is read, so imJSON is a one-element array or stays unset.
          if (imCur.moveToFirst()) {
        	  	JSONObject imJSON = new JSONObject();
        	  	JSONArray imAry = new JSONArray();
                String imName = imCur.getString(imCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Im.DATA));
                String imType = imCur.getString(imCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Im.TYPE));
                try {
                	String type = "其他";
                	// Only TYPE values "1" and "4" get named labels; every other value becomes the
                	// other label.
                	if("1".equals(imType)) {
                		type="MSN";
                	}else if("4".equals(imType)) {
                		type="QQ";
                	}
                	imJSON.put("imType",type);
                	imJSON.put("imText", imName);
                	imAry.put(imJSON);
                	cci.imJSON = imAry.toString();
            	} catch (JSONException e) {
					e.printStackTrace();
				}
                
          }
          imCur.close();
          
        //获取公司信息
          String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
          ContactsContract.Data.MIMETYPE + " = ?";
          String[] orgWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
          Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI,
          null, orgWhere, orgWhereParams, null);
          // Only the first organization row counts, and an empty company or title leaves the
          // existing field untouched rather than clearing it.
          if (orgCur.moveToFirst()) {
                String orgName = orgCur.getString(orgCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Organization.COMPANY));
                String title = orgCur.getString(orgCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Organization.TITLE));
                if(!TextUtils.isEmpty(orgName)) {
                	cci.comapnyName = orgName;
                }
                if(!TextUtils.isEmpty(title)) {
                	cci.title = title;
                }
          }
          orgCur.close();
          
          
        //获取生日
          String dateWhere = ContactsContract.Data.CONTACT_ID +" = ? AND " +
          ContactsContract.Data.MIMETYPE + " = ?";
          String[] dateWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
          Cursor dateCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, dateWhere, dateWhereParams, null);
          // Only the first event row is read. Event TYPE_BIRTHDAY is 3, and every other event type
          // gets the other label.
          if (dateCur.moveToFirst()) {
        	 	JSONObject mainDayJSON = new JSONObject();
        	 	JSONArray mainDayAry = new JSONArray();
                String mainDayText = dateCur.getString(dateCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Event.START_DATE));
                
                String mainDayType = dateCur.getString(dateCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Event.TYPE));
                try {
                	String type = "其他";
                	if("3".equals(mainDayType)) {
                		type="生日";
                	}
                	mainDayJSON.put("mainDayType", type);
                	// Both type keys get the same label, and detailId is a fresh UUID on every
                	// read, so reading the same contact twice gives different ids.
                	mainDayJSON.put("mainDayOtherType", type);
                	mainDayJSON.put("mainDayText", mainDayText);
                	mainDayJSON.put("detailId", UUIDUtil.getUUID());
                	mainDayAry.put(mainDayJSON);
                	cci.mainDayJSON = mainDayAry.toString();
    			} catch (JSONException e) {
    					e.printStackTrace();
    				}
                
          }
          dateCur.close();
          
          //获取头像
          String photoWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
          String[] photoWhereParams = new String[]{id,
          ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
          Cursor photoCur = cr.query(ContactsContract.Data.CONTENT_URI,
          null, photoWhere, photoWhereParams, null);
          // No image is kept here. partyFace is set to the device contact id as a marker that a
          // photo exists, and saveContact4Import later reloads it through getPhoto.
          if (photoCur.moveToFirst()) {
                if (photoCur != null &&
                photoCur.moveToFirst()) {
                 
                      byte[] photoBlob = photoCur.getBlob(photoCur.getColumnIndex(
                      ContactsContract.CommonDataKinds.Photo.PHOTO));
                      if (photoBlob != null) {
                      	cci.partyFace = id;
                      }
                }
          }
          photoCur.close();
          
          contactList.add(cci);
      }

      return contactList;
  }
	/**
	 * 把号码的  - 去掉
	 * **/
	public static String GetNumber(String str3) 
	{
		// Null input yields "". Every hyphen is stripped, then at most one leading prefix is
		// dropped: "+86-10-5555" becomes "+86105555" and then "105555", and "86123" becomes "123".
		// Spaces are kept.
		String newStr = "";
		if (str3 != null) 
		{
			newStr = str3.replaceAll("-", "");
			
			if(newStr.startsWith("+86")){
				newStr = newStr.substring(3);
			}else if(newStr.startsWith("86")){
				newStr = newStr.substring(2);
			}else if(newStr.startsWith("86")){
				newStr = newStr.substring(2);
			}
		}
	    return newStr;
	}
	/**
	 * isadmin is passed on as the sign flag, where 1 makes the contact and any new company visible
	 * to everyone. On a duplicate, the failed Result carries the contact's name as its message
	 * with code "-1".
	 */
	public Result ImportContact(String contactid,String ownerid,int isadmin ) {
		
		Result result = null;
		ContactInfo cci = getSelectConactsInfo(contactid);
		// The duplicate check matches the name exactly and any of the contact's cleaned phone
		// numbers as a substring of the stored phone JSON.
		if(!isExist(cci.contactName,cci.userNumberJSON)){
			saveContact4Import(cci, ownerid, isadmin);
			result = Result.success("导入成功");
		}else{
			result = Result.fail(cci.contactName, "-1");
		}
		
		 return result;
	}
	
	 /**
	  * Builds a new ContactInfo for one device contact id with the same phone, email, note,
	  * address, IM, organization, event and photo reads as getSelectConactsAllInfo. The name is
	  * also taken here.
	  */
	 public ContactInfo getSelectConactsInfo(String contactid ) {
	        
		 ContentResolver cr = context.getContentResolver();
		 
		 ContactInfo cci = new ContactInfo();
	      
		 cci.contactId = contactid;
		 
		 String id = contactid;
	        
	      // Get all phone numbers.
          Cursor phone = cr.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + "=?", new String[] { id }, null);
          JSONArray phoneAry = new JSONArray();
          while (phone.moveToNext()) {
        	  	JSONObject phoneJSON = new JSONObject();
                String strName = phone.getString(phone.getColumnIndex(Phone.DISPLAY_NAME));
                String strPhoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                String phoneType = phone.getString(phone.getColumnIndex(Phone.TYPE));
                //联系人姓名
                cci.contactName = strName;
                //联系人电话
                
                cci.userNumber = GetNumber(strPhoneNumber);
                cci.isChecked = false;
                try {
                	String type = "其他";
                	if("2".equals(phoneType)) {
                		type ="手机";
                	}else if("3".equals(phoneType)) {
                		type = "工作";
                	}
					phoneJSON.put("phoneType", type);
					phoneJSON.put("phoneText", cci.getUserNumber());
					phoneAry.put(phoneJSON);
              } catch (JSONException e) {
					e.printStackTrace();
				}
                cci.userNumberJSON = phoneAry.toString();
          }
          phone.close();
          
          // Get all email
          Cursor emailCursor = cr.query(Email.CONTENT_URI, null,Email.CONTACT_ID + "=?", new String[] { id }, null);
          JSONArray emailAry = new JSONArray();
          while (emailCursor.moveToNext()) {
        	    JSONObject emailJSON = new JSONObject();
          		String email = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA));
          		cci.email = email;
          		String emailType = emailCursor.getString(emailCursor.getColumnIndex(Email.TYPE));
          		//email类型从1开始
          		try {
          			String type = "其他";
                	if("1".equals(emailType)) {
                		type ="个人";
                	}else if("2".equals(emailType)) {
                		type = "工作";
                	}
                	emailJSON.put("emailType", type);
					emailJSON.put("emailText", cci.getEmail());
					emailAry.put(emailJSON);
              } catch (JSONException e) {
					e.printStackTrace();
				}
                cci.emailJSON = emailAry.toString();
          }
          emailCursor.close();
          
          //Get background 获取备注信息
          String noteWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
          String[] noteWhereParams = new String[]{id, Note.CONTENT_ITEM_TYPE};
          Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, noteWhere, noteWhereParams, null);
          if (noteCur.moveToFirst()) {
              String note = noteCur.getString(noteCur.getColumnIndex(Note.NOTE));
              cci.background = note;
          }
          noteCur.close();
          
          // Get all address details 获取地址信息
          String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
          ContactsContract.Data.MIMETYPE + " = ?";	
          String[] addrWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
          Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, addrWhere, addrWhereParams, null);
          JSONArray addrAry = new JSONArray();	
          while(addrCur.moveToNext()) {
        	  	JSONObject addrJSON = new JSONObject();	
              String street = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.STREET));	  //地址
              String city = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.CITY));			//城市
              String state = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.REGION));	//省份
              String postalCode = addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));	//邮编
              String type =	addrCur.getString(addrCur.getColumnIndex(
              ContactsContract.CommonDataKinds.StructuredPostal.TYPE)); //地址类型
              try {
              	String addrType = "其他";
              	if("1".equals(type)) {
              		addrType = "家庭";
              	} else if("2".equals(type)) {
              		addrType = "单位";
              	}
              	addrJSON.put("addressType", addrType);
              	if(!TextUtils.isEmpty(street)) {
              	
  					addrJSON.put("addressText", street);
              	} else {
              		addrJSON.put("addressText", "");
              	}
              	if(!TextUtils.isEmpty(state)) {
              	
              		addrJSON.put("province", state);
              	}else {
              		addrJSON.put("province", "");
              	}
              	if(!TextUtils.isEmpty(city)) {
              	 
              		addrJSON.put("city", city);
              	} else {
              		addrJSON.put("city", "");
              	}
              	if(!TextUtils.isEmpty(postalCode)) {
              	
              		addrJSON.put("zip", postalCode);
              	} else {
              		addrJSON.put("zip", "");
              	}
              	

              	addrAry.put(addrJSON);
            } catch (JSONException e) {
					e.printStackTrace();
				}
              cci.addrJSON = addrAry.toString();
          }
          addrCur.close();
          
          // Get all IM details
          //获取及时聊天工具信息
          String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
          ContactsContract.Data.MIMETYPE + " = ?";	
          String[] imWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
          Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, imWhere, imWhereParams, null);
         
          if (imCur.moveToFirst()) {
        	  	JSONObject imJSON = new JSONObject();
        	  	JSONArray imAry = new JSONArray();
                String imName = imCur.getString(imCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Im.DATA));
                String imType = imCur.getString(imCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Im.TYPE));
                try {
                	String type = "其他";
                	if("1".equals(imType)) {
                		type="MSN";
                	}else if("4".equals(imType)) {
                		type="QQ";
                	}
                	imJSON.put("imType",type);
                	imJSON.put("imText", imName);
                	imAry.put(imJSON);
                	cci.imJSON = imAry.toString();
            	} catch (JSONException e) {
					e.printStackTrace();
				}
                
          }
          imCur.close();
          
        //获取公司信息
          String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
          ContactsContract.Data.MIMETYPE + " = ?";
          String[] orgWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
          Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI,
          null, orgWhere, orgWhereParams, null);
          if (orgCur.moveToFirst()) {
                String orgName = orgCur.getString(orgCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Organization.COMPANY));
                String title = orgCur.getString(orgCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Organization.TITLE));
                if(!TextUtils.isEmpty(orgName)) {
                	cci.comapnyName = orgName;
                }
                if(!TextUtils.isEmpty(title)) {
                	cci.title = title;
                }
          }
          orgCur.close();
          
          
        //获取生日
          String dateWhere = ContactsContract.Data.CONTACT_ID +" = ? AND " +
          ContactsContract.Data.MIMETYPE + " = ?";
          String[] dateWhereParams = new String[]{id, 
          ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
          Cursor dateCur = cr.query(ContactsContract.Data.CONTENT_URI, 
          null, dateWhere, dateWhereParams, null);
          if (dateCur.moveToFirst()) {
        	 	JSONObject mainDayJSON = new JSONObject();
        	 	JSONArray mainDayAry = new JSONArray();
                String mainDayText = dateCur.getString(dateCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Event.START_DATE));
                
                String mainDayType = dateCur.getString(dateCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Event.TYPE));
                try {
                	String type = "其他";
                	if("3".equals(mainDayType)) {
                		type="生日";
                	}
                	mainDayJSON.put("mainDayType", type);
                	mainDayJSON.put("mainDayOtherType", type);
                	mainDayJSON.put("mainDayText", mainDayText);
                	mainDayJSON.put("detailId", UUIDUtil.getUUID());
                	mainDayAry.put(mainDayJSON);
                	cci.mainDayJSON = mainDayAry.toString();
    			} catch (JSONException e) {
    					e.printStackTrace();
    				}
                
          }
          dateCur.close();
          
          //获取头像
          String photoWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
          String[] photoWhereParams = new String[]{id,
          ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
          Cursor photoCur = cr.query(ContactsContract.Data.CONTENT_URI,
          null, photoWhere, photoWhereParams, null);
          if (photoCur.moveToFirst()) {
                if (photoCur != null &&
                photoCur.moveToFirst()) {
                 
                      byte[] photoBlob = photoCur.getBlob(photoCur.getColumnIndex(
                      ContactsContract.CommonDataKinds.Photo.PHOTO));
                      if (photoBlob != null) {
                      	cci.partyFace = id;
                      }
                }
          }
          photoCur.close();
          
	      return cci;
	 }	 
	 
    /**
     * Each call creates a new party id with UUIDUtil, so it never merges with an existing contact;
     * duplicate prevention rests on ImportContact's isExist check. Company, photo and visibility
     * rows are written around the contact insert.
     */
    public void saveContact4Import(ContactInfo ci, String loginUserid,int issign) {
      ContentResolver cr = context.getContentResolver();
      ContactEntity entity = new ContactEntity();
      entity.setPartytype("contact");
      entity.setName(ci.getContactName());
      // The sort key is the pinyin form of the name, used for ordering contacts by sound rather
      // than by character code.
      entity.setSortKey(HanziToPinyin.getPinYin(ci.getContactName()));
      entity.setPartyid(UUIDUtil.getUUID());
      String date = DateTimeUtil.format(new Date());
      entity.setCreatedat(date);
      entity.setBackground(ci.getBackground());
      entity.setTitle(ci.getTitle());
      // 1 means visible to everyone; every other value keeps the record visible only to its owner.
      if(issign == 1) {
    	  entity.setVisibleTo("EVERYONE");
      } else {
    	  entity.setVisibleTo("OWNER");
      }
      entity.setOwnerid(loginUserid);
      String phone = ci.getUserNumberJSON();
      // Each JSON string is parsed and written back as a JSONArray. When the text is not a valid
      // array, the error is logged and that field is left unset while the import carries on.
      try {
          entity.setPhone(new JSONArray(phone).toString());
        } catch (JSONException e) {
              e.printStackTrace();
        }
      String email = ci.getEmailJSON();
      try {
          entity.setEmail(new JSONArray(email).toString());
        } catch (JSONException e) {
              e.printStackTrace();
        } 
      String im = ci.getImJSON();
      try {
          entity.setIm(new JSONArray(im).toString());
        } catch (JSONException e) {
              e.printStackTrace();
        }
      String addr = ci.getAddrJSON();
      try {
          entity.setAddress(new JSONArray(addr).toString());
        } catch (JSONException e) {
              e.printStackTrace();
        }
      String mainday = ci.getMainDayJSON();
      try {
          entity.setMainDay(new JSONArray(mainday).toString());
        } catch (JSONException e) {
              e.printStackTrace();
        }
      
      // A company name links the contact to a company row. An existing company with the same name
      // and partytype "company" is reused, otherwise a new one is created with the same visibility
      // and owner.
      if(!TextUtils.isEmpty(ci.getComapnyName())) {
    	  	String companyName = ci.getComapnyName();
    	  	entity.setCompanyname(ci.getComapnyName());
    	  	// Quotes are escaped because the name is placed straight into the selection string
    	  	// instead of a bound argument.
    	  	companyName = StringUtil.escapesQuotes(companyName);
    	  	Cursor companyCursor = cr.query(CompanyEntity.CONTENT_URI, null, "name = " + "'" +companyName+ "'" + " and " + "partytype = " + "'"  + "company" + "'", null, null);
    	  	
    	  	if(companyCursor.getCount() > 0) {
    	  		
    	  		companyCursor.moveToFirst();
    	  		String partyid = companyCursor.getString(19);
    	  		entity.setCompanyid(partyid);
    	  		companyCursor.close();
    	  	} else {
    	  		companyCursor.close();
    	  		CompanyEntity companyEntity = new CompanyEntity();
    	  		companyEntity.setPartyid(UUIDUtil.getUUID());
    	  		companyEntity.setName(ci.getComapnyName());
    	  		companyEntity.setPartytype("company");
    	  		String cdate = DateTimeUtil.format(new Date());
    	  		companyEntity.setCreatedat(cdate);
    	  		companyEntity.setSortKey(HanziToPinyin.getPinYin(ci.getComapnyName()));
    	  		if(issign == 1) {
        	    	  companyEntity.setVisibleTo("EVERYONE");
        	    } else {
        	    	companyEntity.setVisibleTo("OWNER");
        	    }
    	  		companyEntity.setOwnerid(loginUserid);
        	    cr.insert(CompanyEntity.CONTENT_URI, companyEntity.toContentValues());
        	    // The new company gets its own visibility row, replacing any row already keyed by
        	    // its party id.
        	    this.saveCompanyUser(companyEntity.getPartyid(), companyEntity.getVisibleTo(), loginUserid);
        	    entity.setCompanyid(companyEntity.getPartyid());
    	  	}
      } 
      // partyFace here holds the device contact id set by getSelectConactsInfo. When getPhoto
      // returns an 80x80 bitmap, it is stored as Base64 text in a PhotoEntity named after the new
      // party id with ".zy" appended, and the contact points at that name.
      if(!TextUtils.isEmpty(ci.getPartyFace())) {
    	  Bitmap bitMap = this.getPhoto(ci.getPartyFace());																			//从本机联系人中拿到用户的头像
	       if(bitMap != null) {
		      	entity.setPartyface(entity.getPartyid()+".zy");								   
			    PhotoEntity photo = new PhotoEntity();
            	photo.setPartyId(entity.getPartyid());
            	photo.setName(entity.getPartyface());
				byte[] input = ImageUtil.Bitmap2Bytes(bitMap);
				byte[] newly = Base64.encode(input, Base64.DEFAULT);
				photo.setContent((new String(newly)));																//转字符串
		        photo.setPhotoUpdateDate(DateTimeUtil.format(new Date())); 
			    cr.insert(PhotoEntity.CONTENT_URI, photo.toContentValues());
	      } else {
	    	  // With no decodable photo the marker is cleared, so the saved contact has no
	    	  // partyface.
	    	  entity.setPartyface(null);
	      }
      }
      // Inserted after the company and photo steps so that companyid and partyface are already set
      // on the row.
      cr.insert(ContactEntity.CONTENT_URI, entity.toContentValues());											//最后将了除头像的所有信息都放进数据库
      this.saveImportContactUser(entity,issign);
    }
    
    /**
     * Replaces any visibility row for the contact's party id with one new row. Sign flag 1 gives
     * visibleto EVERYONE and owners "ALL"; anything else gives OWNER and the contact's owner id.
     */
    private void saveImportContactUser(ContactEntity info,int issign) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(PartyUserEntity.CONTENT_URI, "dataId = ?", new String[]{info.getPartyid()});
		PartyUserEntity pue = new PartyUserEntity();
		pue.setAuthId(UUIDUtil.getUUID());
		pue.setDataId(info.getPartyid());
		if(issign == 1) {
			pue.setVisibleto("EVERYONE");
			pue.setOwners("ALL");
		} else {
			pue.setVisibleto("OWNER");
			pue.setOwners(info.getOwnerid());
		}
		cr.insert(PartyUserEntity.CONTENT_URI, pue.toContentValues());
    }
	    
    /**
     * Same replacement as for contacts but driven by the visibility string. A value other than
     * "EVERYONE" or "OWNER" deletes the old row and inserts none.
     */
    private void saveCompanyUser(String partyid ,String visb, String userid) {
   	 ContentResolver cr = context.getContentResolver();
   	 cr.delete(PartyUserEntity.CONTENT_URI, "dataId = ?", new String[]{partyid});
		 PartyUserEntity pcue = new PartyUserEntity();
		 
		 if("EVERYONE".equals(visb)) {
			 pcue.setAuthId(UUIDUtil.getUUID());
			 pcue.setDataId(partyid);
		     pcue.setOwners("ALL");
		     pcue.setVisibleto("EVERYONE");
	         cr.insert(PartyUserEntity.CONTENT_URI, pcue.toContentValues());
		 } else if("OWNER".equals(visb)) {
			 pcue.setAuthId(UUIDUtil.getUUID());
			 pcue.setDataId(partyid);
		     pcue.setOwners(userid);
		     pcue.setVisibleto("OWNER");
	         cr.insert(PartyUserEntity.CONTENT_URI, pcue.toContentValues());
		 }	
    }
    
    /**
     * Reads the first photo row of a device contact, decodes the blob and scales it to 80x80 with
     * ImageUtil.zoomBitmap. It returns null when there is no row, no blob or the bytes do not
     * decode; the query is expected to return a cursor.
     */
    private Bitmap getPhoto(String contactId) {
    	ContentResolver cr = context.getContentResolver();
    	Bitmap photoBitmap = null;
        //获取头像
        String photoWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String[] photoWhereParams = new String[]{contactId,
        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        Cursor photoCur = cr.query(ContactsContract.Data.CONTENT_URI,
        null, photoWhere, photoWhereParams, null);
        photoCur.moveToFirst();
        if (photoCur != null &&
        photoCur.moveToFirst()) {
         
              byte[] photoBlob = photoCur.getBlob(photoCur.getColumnIndex(
              ContactsContract.CommonDataKinds.Photo.PHOTO));
              if (photoBlob != null) {
                  photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
                  photoBitmap = ImageUtil.zoomBitmap(photoBitmap, 80, 80);
              }
        }
        photoCur.close();
        return photoBitmap;
    }

    /**
     * Builds one selection from the exact escaped name and an OR group of LIKE tests on the phone
     * column. For name "Li" and numbers "138" and "010" it reads name = 'Li'  and ( phone like
     * '%138%' or  phone like '%010%' ). With no numbers or unreadable JSON, only the name is
     * compared.
     */
    public boolean isExist(String name,String dxSJh) {
	    	String sname =StringUtil.escapesQuotes(name);
		 String sfilter = "name" +" = " + "'" + sname + "'";
		 String sfilterphone = "";
			
		 	try {
				JSONArray phone =  new JSONArray(dxSJh);
				
			  	for(int k=0 ;k < phone.length();k++){
			  		String phoneText = ((JSONObject)phone.get(k)).getString("phoneText");
					phoneText = StringUtil.escapesQuotes(phoneText);
					 // The first number opens the " and ( " group and later ones join with " or ",
					 // so the group is closed only when at least one number was added.
					 if (TextUtils.isEmpty(sfilterphone)) {
						 sfilterphone  = sfilterphone + " and ( " + "phone" + " like '%" + phoneText + "%'" ;
						} else {
						 sfilterphone  = sfilterphone + " or  " + "phone" + " like '%" + phoneText + "%'";
						}
				 }
			  	if(!TextUtils.isEmpty(sfilterphone)){
			  		sfilterphone = sfilterphone + " )";
			  	}
		  	
		 	 } catch (JSONException e) {
			  e.printStackTrace();
		 	}
			
		 sfilter = sfilter + " " + sfilterphone;
		 Cursor cursor = context.getContentResolver().query(ContactEntity.CONTENT_URI, null, sfilter, null, null);
		 boolean result = false;
		 if (cursor.getCount() > 0) {
			  result = true;
		 }
		 cursor.close();
		 return result;  
	}
    
      /**
       * Copies a renamed contact's new name into the copies kept by deals (partyName, matched on
       * partyid) and by activities, notes and tasks (subjectname, matched on subjectid). Each
       * update also stamps updatedat with the current time. The contact row itself is not changed
       * here, so callers update it separately.
       */
      public void updateContactNameCascade(String newName,String contactId ) {
    	  	//更新项目
			ContentValues iv_deal = new ContentValues();
	  	  	iv_deal.put("updatedat", DateTimeUtil.format(new Date()));
	  	  	iv_deal.put("partyName", newName);
	  	  	context.getContentResolver().update(DealEntity.CONTENT_URI, iv_deal, "partyid" + " = ? ", new String[] {contactId});
			
	  	  //更新活动
	  	  	ContentValues iv_activity = new ContentValues();
	  	  	iv_activity.put("updatedat", DateTimeUtil.format(new Date()));
	  	  	iv_activity.put("subjectname", newName);
	  	  	context.getContentResolver().update(ActionEntity.CONTENT_URI, iv_activity, "subjectid" + " = ? ", new String[] {contactId});
			
		  	//更新备注
	  	  	ContentValues iv_note = new ContentValues();
	  	  	iv_note.put("updatedat", DateTimeUtil.format(new Date()));
	  	  	iv_note.put("subjectname", newName);
	  	  	context.getContentResolver().update(NoteEntity.CONTENT_URI, iv_note, "subjectid" + " = ? ", new String[] {contactId});
			
			//更新任务
	  	  	ContentValues iv_tasks = new ContentValues();
	  	  	iv_tasks.put("updatedat", DateTimeUtil.format(new Date()));
	  	  	iv_tasks.put("subjectname", newName);
	  	  	context.getContentResolver().update(TaskEntity.CONTENT_URI, iv_tasks, "subjectid" + " = ? ", new String[] {contactId});
      }
}
