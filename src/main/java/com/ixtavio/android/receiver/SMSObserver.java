package com.ixtavio.android.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixtavio.android.entity.MessageItem;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.SharedPreferenceUtil;

/**
 * 监听手机短信库的变化：有变化时读出最新的一条短信，按设置交给SMSHandler（收到的或发出的短信）
 */
public class SMSObserver extends ContentObserver
{
	public static final String TAG = "SMSObserver";

	/** 手机短信库 */
	public static final Uri SMS_URI = Uri.parse("content://sms");

	/** 收件箱 */
	private static final int TYPE_INBOX = 1;
	/** 已发送 */
	private static final int TYPE_SENT = 2;

	private Context mContext;
	private Handler mHandler;

	/**
	 * The id of the last message handed on. The provider reports one message several times (a
	 * sent one first in the outbox, a received one again when it is read), so each is offered once.
	 */
	private long lastId = -1;

	public SMSObserver(Context context, Handler handler)
	{
		super(handler);
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		Cursor cursor = null;
		try
		{
			cursor = mContext.getContentResolver().query(SMS_URI, new String[] { "_id", "address", "body", "type" }, null, null, "_id desc");
			if (cursor != null && cursor.moveToFirst() && cursor.getLong(0) > lastId)
			{
				int type = cursor.getInt(3);
				// 收到的短信和发出的短信各按自己的设置项；草稿、发件箱中的短信不处理
				boolean receive = type == TYPE_INBOX && SharedPreferenceUtil.getBoolean(mContext, Constants.PREF, Constants.PREF_SETTING_RECEIVE_SMS, false);
				boolean send = type == TYPE_SENT && SharedPreferenceUtil.getBoolean(mContext, Constants.PREF, Constants.PREF_SETTING_SEND_SMS, false);
				if (receive || send)
				{
					lastId = cursor.getLong(0);
					MessageItem item = new MessageItem();
					item.setPhone(cursor.getString(1));
					item.setBody(cursor.getString(2));
					LogUtil.d(TAG, "sms type:" + type + " phone:" + item.getPhone());
					Message msg = mHandler.obtainMessage(receive ? SMSHandler.MSG_RECEIVE_SMS : SMSHandler.MSG_SEND_SMS, item);
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
