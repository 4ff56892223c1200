/*
 * Turns sent and received SMS events into an ActionPhoneAndSmsActivity launch. Each message
 * carries a MessageItem whose phone number is matched to a contact. When a match is found, the
 * activity opens with the contact, the current time, the message body and a type string naming the
 * direction. findContact does the same two-table lookup as PhoneStateReciver.findContact.
 */
package com.ixtavio.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ixtavio.android.activity.ActionPhoneAndSmsActivity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.MessageItem;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;

/**
 * 接收短信和发送短信的Handler
 */
public class SMSHandler extends Handler
{
	/** 发送短信 */
	public static final int MSG_SEND_SMS = 0x01;
	/** 接收短信 */
	public static final int MSG_RECEIVE_SMS = 0x02;

	public static final String TAG = "SMSHandler";

	private Context mContext;

	/**
	 * Kept for the content-resolver queries in findContact and for starting the activity.
	 */
	public SMSHandler(Context context){
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		// The cast runs before the switch, so every message sent here, even one with an unhandled
		// what, must carry a MessageItem or null in obj.
		MessageItem item = (MessageItem)msg.obj;
		LogUtil.d(TAG, "sms sms sms");
		switch (msg.what){
			case MSG_SEND_SMS:
				LogUtil.d(TAG, "MSG_SEND_SMS");
				String phone = item.getPhone();
				LogUtil.d(TAG, "phone:" + phone);
				// The +86 prefix is cut here; findContact would strip it as well and also trims
				// spaces.
				if(phone.startsWith("+86")) phone = phone.substring(3);
				LogUtil.d(TAG, "phone:" + phone);
				LogUtil.d(TAG, "Msg:" + item.getBody());
				ContactEntity contactEntity = findContact(mContext,phone);
				LogUtil.d(TAG, "contactEntity:"+contactEntity);
				if(contactEntity != null){
					LogUtil.d(TAG, "MSG_SEND_SMS=====================");
					Intent intent = new Intent(mContext, ActionPhoneAndSmsActivity.class);
					String dateTime = DateTimeUtil.getNowDateTime().toLocaleString();//当前时间
					intent.putExtra("contact", contactEntity);
					intent.putExtra("dateTime", dateTime);
					// The type extra is the same text as the constant's name; the receive branch
					// sends MSG_RECEIVE_SMS.
					intent.putExtra("type", "MSG_SEND_SMS");
					intent.putExtra("smsBody", item.getBody());
					// setFlags replaces any existing flags with NEW_TASK alone, which is required
					// when starting an activity from a non-activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				break;
			case MSG_RECEIVE_SMS:
				LogUtil.d(TAG, "MSG_RECEIVE_SMS");
				phone = item.getPhone();
				LogUtil.d(TAG, "phone:" + phone);
				if(phone.startsWith("+86")) phone = phone.substring(3);
				LogUtil.d(TAG, "phone:" + phone);
				LogUtil.d(TAG, "Msg:" + item.getBody());
				contactEntity = findContact(mContext,phone);
				LogUtil.d(TAG, "contactEntity:"+contactEntity);
				if(contactEntity != null){
					LogUtil.d(TAG, "MSG_RECEIVE_SMS=====================");
					Intent intent = new Intent(mContext, ActionPhoneAndSmsActivity.class);
					String dateTime = DateTimeUtil.getNowDateTime().toLocaleString();//当前时间
					intent.putExtra("contact", contactEntity);
					intent.putExtra("dateTime", dateTime);
					intent.putExtra("type", "MSG_RECEIVE_SMS");
					intent.putExtra("smsBody", item.getBody());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				break;
	        // Any other what value is ignored.
	        default:
	            break;
		}
	}

	/**
	 * 通过电话号码在人脉库中查询，返回的是联系人的一些相关属性
	 */
	public ContactEntity findContact(Context context, String phoneNum)
	{

		//将前缀的“+86”去除并取出前后的空格符
		phoneNum = phoneNum.replaceAll("^(\\+86)", "").trim();
		// '+86 12345' becomes '%12345%', a substring match against the phone column, and the first
		// matching row wins.
		String phone = "%" + phoneNum + "%";
		ContactEntity entity = null;
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(ContactEntity.CONTENT_URI, null, "phone like ?", new String[] { phone }, null);
			if (cursor != null && cursor.moveToFirst())
			{
				entity = new ContactEntity(cursor);
			}
		} catch (Exception e)
		{
			// Errors are only printed, which leaves entity null so the user table is tried.
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		//如果在人脉库中没有找到对应的联系人，则去自己库中去找号码，如果找到则生成一个临时的联系人对象
		if(entity==null){
			// A matching user is wrapped in a new ContactEntity that holds just a name and
			// partyface.
			Cursor user_cursor = null;
			try
			{
				user_cursor = context.getContentResolver().query(UserEntity.CONTENT_URI, null, "contactInfo like ?", new String[] { phone }, null);
				if(user_cursor != null && user_cursor.moveToFirst()){
					UserEntity user_entity = new UserEntity(user_cursor);
					entity = new ContactEntity();
					entity.setName(user_entity.getRealname());
					entity.setPartyface(user_entity.getUserFace());
				}
			}
			 catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(user_cursor != null)
					{
						user_cursor.close();
					}
				}
		}
		// Null means no match, and handleMessage then starts nothing.
		return entity;
	}
}
