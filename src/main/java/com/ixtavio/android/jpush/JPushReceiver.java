/*
 * Receives JPush broadcasts and reacts by action. Registration and unregistration only log the id,
 * and received or opened notifications are only logged. A custom message carries an id and type in
 * a JSON extra. It becomes a system notification when the app is judged to be in the background,
 * or otherwise a DialogActivity started over the current screen.
 */
package com.ixtavio.android.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ixtavio.android.DialogActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.activity.LocalPasswordActivity;
import com.ixtavio.android.activity.NoticeInfoListActivity;
import com.ixtavio.android.util.AppUtil;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		// printBundle runs for every broadcast, before the action is checked, so it must not throw
		// on any bundle.
		LogUtil.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.d(TAG, "Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())){
			// 取消注册
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.d(TAG, "UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "##############################################");
			LogUtil.d(TAG, "Message: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			// 收到消息
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extra = bundle.getString("cn.jpush.android.EXTRA");
			try {
				// A missing extra becomes an empty object, so optString gives an empty id and
				// optInt gives a type of 0 instead of throwing.
				JSONObject json = new JSONObject(extra == null ? "{}" : extra);
				String id = json.optString("id");
				int type = json.optInt("type");
				
				if(AppUtil.isBackground(context) || AppUtil.isApplicationBroughtToBackground(context)){ //如果App不在前台运行，则显示Notification
					LogUtil.d(TAG, "===========show Notification!!!");
					showNotification(context, id, type, message);
					
				}else{ //App在前台运行的话，弹出dialog窗
					Intent dialog = new Intent(context, DialogActivity.class);
					dialog.putExtra("message", message);
					dialog.putExtra("type", type);
					dialog.putExtra("id", id);
					dialog.putExtra("title", "");
					// A receiver's context is not an Activity, so NEW_TASK is needed to start one.
					// EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-apps list.
					dialog.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dialog);
					LogUtil.d(TAG, "XXXXXXXXXXXXXXXXXXXXX");
				}
				
			} catch (JSONException e) {
				// Malformed JSON skips both the dialog and the notification, so the message is
				// dropped after the trace is printed.
				e.printStackTrace();
			}
			
			LogUtil.d(TAG, "##############################################");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogUtil.d(TAG, "Notification");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtil.d(TAG, "NotificationID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "notification onclick");

		} else {
			LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : bundle.keySet()) {
				// The notification id is stored as an int, so reading it with getString would
				// print null.
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				} else {
					sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				}
			}
		} catch (Exception e) {

		}
		// Any exception, including one from a null bundle, is swallowed, and whatever was appended
		// so far is returned; this may be an empty string.
		return sb.toString();
	}
	
	private void showNotification(Context context, String id, int type, String message) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean setLocPwd = SharedPreferenceUtil.getBoolean(context, Constants.PREF, Constants.PREF_LOCAL_PWD_SETLOCPWD, false);
		Intent out;
		// With a local password set, the tap opens LocalPasswordActivity first. Otherwise it opens
		// SideSlipActivity with the destIdentify extra.
		if(setLocPwd){
			out = new Intent(context, LocalPasswordActivity.class);
			out.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			out = new Intent(context, SideSlipActivity.class);
			out.addCategory("android.intent.category.CENTER_PANEL");
			out.putExtra("destIdentify", "identify_hot");
		}
		out.putExtra("isfrompush", true);
		out.putExtra("id", id);
		out.putExtra("type", type);
		// A unique data URI makes each Intent differ under filterEquals. With request code 0 and
		// FLAG_UPDATE_CURRENT, this stops a new notification from overwriting the extras in an
		// earlier one's PendingIntent.
		out.setData(Uri.parse("custom://"+System.currentTimeMillis()));
		
		Intent innerPush;
		// Every type, whether 1 to 3 or any other, targets NoticeInfoListActivity. Only the id and
		// type extras differ, and the intent rides along as destIntent.
		switch (type) {
		case 1:
			innerPush = new Intent(context, NoticeInfoListActivity.class);
			break;		
		case 2:
			innerPush = new Intent(context, NoticeInfoListActivity.class);
			break;
		case 3:
			innerPush = new Intent(context, NoticeInfoListActivity.class);
			break;
		default:
			innerPush = new Intent(context, NoticeInfoListActivity.class);
		}
		innerPush.putExtra("id", id);
		innerPush.putExtra("type", type);
		out.putExtra("destIntent", innerPush);
		PendingIntent pi = PendingIntent.getActivity(context, 0, out, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = NotificationHelper.builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(message)
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
				.setContentTitle("提示").setContentText(message).setContentIntent(pi).build();
		// The id is the current time cut to an int, so successive notifications usually get
		// different ids and stack instead of replacing each other.
		nm.notify((int)System.currentTimeMillis(), n);
	}
}
