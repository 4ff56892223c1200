/*
 * Watches phone calls so it can float a card with the matching contact's name, number and avatar
 * over the call screen, and so it can open ActionPhoneAndSmsActivity after a call ends. onReceive
 * stores the outgoing or ringing number in shared preferences and replaces the single static
 * MyPhoneListener. The listener compares each new call state with the previous one, also kept in
 * preferences, and from that decides whether to show the card, hide it or start the activity. The
 * card and its visibility flag are static, so a listener from a later receiver instance can remove
 * a card added by an earlier one. findContact resolves a number against contacts first and then
 * against users.
 */
package com.ixtavio.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.activity.ActionPhoneAndSmsActivity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.ImageUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.SharedPreferenceUtil;
import com.ixtavio.android.util.StringUtil;

public class PhoneStateReciver extends BroadcastReceiver
{
	private static final String TAG = "PhoneStateReciver";

	/**
	 * 空闲/挂断
	 */
	public static final int CALL_TYPE_IDEL = 0;

	/**
	 * 通话中
	 */
	public static final int CALL_TYPE_CALLING = 1;

	/**
	 * 震铃中
	 */
	public static final int CALL_TYPE_RING = 2;

	/**
	 * Fetched lazily in showCallView and hideCallView; each receiver instance fetches its own.
	 */
	private WindowManager wm;
	/**
	 * Built on the first showCallView of a receiver instance and reused for later adds.
	 */
	private WindowManager.LayoutParams wmParams;

	/**
	 * Null while no card is shown, because hideCallView drops it and the next show inflates a
	 * fresh one for the current contact.
	 */
	private static LinearLayout callView;
	private static boolean callViewVisible = false;

	/**
	 * Static so that the next broadcast can take the previous listener off before it registers
	 * its own; otherwise every broadcast would add one more listener.
	 */
	private static MyPhoneListener listener;

	/**
	 * currentState keeps its last value when the state code matches none of the three cases;
	 * oldState is reloaded from preferences on every callback.
	 */
	private int currentState = 0;
	private int oldState = 0;

	/**
	 * Both flags are reloaded from preferences on each broadcast and are read by the listener
	 * created in that same broadcast.
	 */
	boolean receivePhone = false;
	boolean callStateOffHook = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		LogUtil.d(TAG, "action:" + action);

		//设置是否有新的来电时的提醒,如果设置是不提醒则无法得到提醒框的弹出
		receivePhone = SharedPreferenceUtil.getBoolean(context, Constants.PREF, Constants.PREF_SETTING_RECEIVE_PHONE, false);

		//通话结束后是否打开记录页面
		callStateOffHook = SharedPreferenceUtil.getBoolean(context, Constants.PREF, Constants.CALL_STATE_OFFHOOK, false);

		// ACTION_NEW_OUTGOING_CALL arrives before the call is placed, and saving the number plus
		// the call-out flag lets the listener later tell an outgoing call from an incoming one.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
		{
			//号码不为空时才进行后续操作
			String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (!StringUtil.isEmpty(outgoingNumber))
			{
				SharedPreferenceUtil.putString(Constants.PREF, context, Constants.PREF_CALL_OUT_PHONE, outgoingNumber);
				SharedPreferenceUtil.putBoolean(context, Constants.PREF, Constants.PREF_IS_CALL_OUT_PHONE, true);

				ContactEntity contact = findContact(context, outgoingNumber);
				if (contact != null && receivePhone && !callViewVisible)
				{
					showCallView(context, contact, outgoingNumber);
				}
			}
		}

		TelephonyManager tpManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Only a ringing broadcast carries the incoming number here; it is saved so the hang-up
		// branch can read it back from preferences.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
		{
			//获取来电电话号码并将其保存
			String incomeNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			SharedPreferenceUtil.putString(Constants.PREF, context, Constants.PREF_CALL_IN_PHONE, incomeNumber);
		}

		// A listener is registered on every broadcast, in place of the previous one. Its callbacks
		// rely on the state stored in preferences, not on this instance.
		if (listener != null) tpManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		listener = new MyPhoneListener(context);
		tpManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	private class MyPhoneListener extends PhoneStateListener
	{
		private Context ctx;

		private MyPhoneListener(Context context)
		{
			this.ctx = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);

			// The previous state comes from preferences because the listener is replaced on each
			// broadcast, so no in-memory value lasts from one callback to the next.
			oldState = SharedPreferenceUtil.getInt(ctx, Constants.PREF, Constants.PREF_CALL_STATE_OLD, 0);

			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE://空闲/挂断
				currentState = CALL_TYPE_IDEL;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://接听
				currentState = CALL_TYPE_CALLING;
				break;
			case TelephonyManager.CALL_STATE_RINGING://响铃
				currentState = CALL_TYPE_RING;
				break;
			}

			// RING to CALLING means an incoming call was answered, and the card is removed so it
			// does not cover the call.
			if (oldState == CALL_TYPE_RING && currentState == CALL_TYPE_CALLING)
			{
				LogUtil.d(TAG, "接听");

				hideCallView(ctx);
			}
			else if (oldState == CALL_TYPE_CALLING && currentState == CALL_TYPE_IDEL)
			{
				// CALLING to IDLE is a hang-up after talking. The call-out flag is cleared at
				// once, so the next call counts as incoming unless a new outgoing broadcast sets
				// the flag again.
				LogUtil.d(TAG, "接听后挂断");

				boolean isCallOut = SharedPreferenceUtil.getBoolean(ctx, Constants.PREF, Constants.PREF_IS_CALL_OUT_PHONE, false);//true 为呼出
				SharedPreferenceUtil.remove(ctx, Constants.PREF, Constants.PREF_IS_CALL_OUT_PHONE);
				LogUtil.d(TAG, "是呼出？：" + isCallOut);
				// An outgoing call is assumed only when the flag was set and this callback carries
				// no number; otherwise the stored incoming number is used.
				if (isCallOut && StringUtil.isEmpty(incomingNumber))
				{
					hideCallView(ctx);

					final String outgoingNumber = SharedPreferenceUtil.getString(ctx, Constants.PREF, Constants.PREF_CALL_OUT_PHONE, "");
					SharedPreferenceUtil.remove(ctx, Constants.PREF, Constants.PREF_CALL_OUT_PHONE);
					if (!StringUtil.isEmpty(outgoingNumber))
					{
						//设置了通话结束后打开记录页面的设置项
						if (callStateOffHook)
						{
							Intent i = new Intent(ctx,ActionPhoneAndSmsActivity.class);
							String dateTime = DateTimeUtil.getNowDateTime().toLocaleString();//当前时间

							//通过外拨电话号码在人脉库中查询出联系人实体对象
							ContactEntity contact = findContact(ctx, outgoingNumber);
							if (contact != null)
							{
								i.putExtra("contact", contact);
								i.putExtra("dateTime", dateTime);
								i.putExtra("type", "CALL_OUT");
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ctx.startActivity(i);
							}

						}

					}
				}
				else
				{
					// This branch runs for every other hang-up, including an outgoing call whose
					// callback still carried a number. In that case the incoming key is read, and
					// it is empty unless an earlier ringing broadcast stored a number.
					hideCallView(ctx);

					String incomeNumber = SharedPreferenceUtil.getString(ctx, Constants.PREF, Constants.PREF_CALL_IN_PHONE, "");
					SharedPreferenceUtil.remove(ctx, Constants.PREF, Constants.PREF_CALL_IN_PHONE);
					if (!StringUtil.isEmpty(incomeNumber))
					{
						//通过来电电话号码在人脉库中查询出联系人实体对象
						ContactEntity contact = findContact(ctx,incomeNumber);
						if (contact != null && callStateOffHook)
						{
							Intent i = new Intent(ctx,ActionPhoneAndSmsActivity.class);
							String dateTime = DateTimeUtil.getNowDateTime().toLocaleString();//当前时间

							i.putExtra("contact", contact);
							i.putExtra("dateTime", dateTime);
							i.putExtra("type", "CALL_IN");
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(i);
						}
					}
				}

			}
			else if (oldState == CALL_TYPE_IDEL && currentState == CALL_TYPE_CALLING)
			{
				LogUtil.d(TAG, "拨号");

			}
			else if (oldState == CALL_TYPE_IDEL && currentState == CALL_TYPE_RING)
			{
				// IDLE to RING means a call has started ringing. The card is shown only when the
				// receive-phone setting is on and a contact matches.
				LogUtil.d(TAG, "来电未接时");

				if (!StringUtil.isEmpty(incomingNumber))
				{
					ContactEntity contact = findContact(ctx, incomingNumber);
					if (contact != null && receivePhone)
					{
						//弹出提醒框
						if (!callViewVisible)
						{
							showCallView(ctx, contact, incomingNumber);
						}

					}
				}
				else
				{
					// With no number in the callback, the saved outgoing number is tried instead.
					// It stays in preferences until the outgoing hang-up branch removes it or a
					// new outgoing call replaces it.
					final String outgoingNumber = SharedPreferenceUtil.getString(ctx, Constants.PREF, Constants.PREF_CALL_OUT_PHONE, "");
					if (!StringUtil.isEmpty(outgoingNumber))
					{
						final ContactEntity contact = findContact(ctx, outgoingNumber);
						if (contact != null && receivePhone)
						{
							if (!callViewVisible)
							{
								showCallView(ctx, contact, outgoingNumber);
							}
						}
					}
				}


			}
			else if (oldState == CALL_TYPE_RING && currentState == CALL_TYPE_IDEL)
			{
				LogUtil.d(TAG, "来电挂断");

				hideCallView(ctx);
			}

			// Saving the mapped state last makes it the oldState of the next callback; an
			// unmatched state code saves the previous currentState again.
			SharedPreferenceUtil.putInt(ctx, Constants.PREF, Constants.PREF_CALL_STATE_OLD, currentState);

		}
	 }

	@SuppressWarnings("deprecation")
	public void showCallView(Context context, ContactEntity contact, String phone)
	{
		// Since Android 6 a window over other apps needs the user's grant; without it addView
		// throws.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context))
		{
			return;
		}
		// Views are filled only when the card is inflated, so the name and number shown are those
		// of the call that created it.
		if (callView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			callView = (LinearLayout) inflater.inflate(R.layout.contact_alert_page, null);

			ImageView ivFace = (ImageView) callView.findViewById(R.id.contact_avatar_inContactAlertPage);
			TextView nameTxt = (TextView) callView.findViewById(R.id.contact_name_inAlertPage);
			TextView numbetTxt = (TextView) callView.findViewById(R.id.contact_number_inAlertPage);

			if (contact != null)
			{
				String partyFace = contact.getPartyface();
				if (!StringUtil.isEmpty(partyFace))
				{
					// The avatar is looked up by the contact's partyface value as the photo name,
					// and only the first matching row is used.
					Cursor photoCursor = context.getContentResolver().query(PhotoEntity.CONTENT_URI, null, "name = ?", new String[] { partyFace }, null);
					if (photoCursor != null && photoCursor.moveToFirst())
					{
						// Column 4 of the photo row holds Base64 text, which is decoded to image
						// bytes and scaled to 80 by 80 pixels before display.
						byte[] data = Base64.decode(photoCursor.getString(4), Base64.DEFAULT);
						Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
						icon = ImageUtil.zoomBitmap(icon, 80, 80);
						BitmapDrawable bd = new BitmapDrawable(icon);
						ivFace.setImageDrawable(bd);
					}
					if (photoCursor != null) photoCursor.close();

				}

				nameTxt.setText(contact.getName());
			}

			numbetTxt.setText(phone);
		}

		if (wm == null)
		{
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		if (wmParams == null)
		{
			wmParams = new LayoutParams();

			// An overlay type lets the view float above the phone app (apps targeting Android 8
			// or later must use TYPE_APPLICATION_OVERLAY). NOT_FOCUSABLE and NOT_TOUCH_MODAL let
			// touches pass through to the call screen.
			wmParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// verticalMargin is a fraction of the display height, so -0.5 moves the card by half
			// the display height from its default position.
			wmParams.verticalMargin = -0.5f;

			wmParams.width = wm.getDefaultDisplay().getWidth();
			wmParams.height = 150;
		}

		// WindowManager rejects adding a view that is already attached, which is why every caller
		// checks callViewVisible first.
		wm.addView(callView, wmParams);

		callViewVisible = true;
	}

	/**
	 * When callView is null this only clears the flag, so the listener can call it on answer and
	 * on every hang-up without checking first.
	 */
	public void hideCallView(Context context)
	{
		if (wm == null)
		{
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		if (callView != null)
		{
			wm.removeView(callView);
			callView = null;
		}

		callViewVisible = false;

	}

	/**
	 * 通过电话号码在人脉库中查询，返回的是联系人的一些相关属性
	 */
	public ContactEntity findContact(Context context, String phoneNum)
	{

		//将前缀的“+86”去除并取出前后的空格符
		phoneNum = phoneNum.replaceAll("^(\\+86)", "").trim();
		// A leading +86 is removed and the rest trimmed, so '+86 12345' becomes the LIKE pattern
		// '%12345%', which matches any stored phone containing those digits; only the first row is
		// used.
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
			// A failed query is printed and treated as no match, so the user table is still tried.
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
			// As a fallback, a user whose contactInfo contains the number becomes a new
			// ContactEntity carrying only the user's real name and face, as name and partyface.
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
		// Null when neither table matches; every caller then skips showing or starting anything.
		return entity;
	}

}
