/*
 * Decides how an alarm broadcast reaches the user. It reads the alarm's id, type and title from
 * the intent. When the app is not in front it posts a system notification; otherwise it opens
 * DialogActivity straight away. The notification opens either the local-password screen or
 * SideSlipActivity, chosen by a stored preference, and carries a nested destIntent naming the list
 * activity that matches the alarm type.
 */
package com.ixtavio.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtavio.android.DialogActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.SideSlipActivity;
import com.ixtavio.android.activity.CompanyListActivity;
import com.ixtavio.android.activity.ContactListActivity;
import com.ixtavio.android.activity.LocalPasswordActivity;
import com.ixtavio.android.activity.TaskListActivity;
import com.ixtavio.android.util.AppUtil;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.SharedPreferenceUtil;

public class AlarmManagerReceiver extends BroadcastReceiver
{
    /**
    *类型为任务的重要时刻提醒
    */
	public static final int IMPORTANT_DATE_ALARM_FROM_TASK = 4;
    /**
    *类型为联系人的重要时刻提醒
    */
	public static final int IMPORTANT_DATE_ALARM_FROM_CONTACT = 5;
    /**
    *类型为公司的重要时刻提醒
    */
	public static final int IMPORTANT_DATE_ALARM_FROM_COMPANY = 6;

	private static final String TAG	= "AlarmManagerReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String id = intent.getStringExtra("taskId");
        // A missing taskType extra gives -1, which showNotification handles like a task alarm
        // through its default branch.
        int type = intent.getIntExtra("taskType", -1);
        String title = intent.getStringExtra("title");
        String detailId = intent.getStringExtra("detailId");

        // If either background check is true, the alarm goes to the notification path; the dialog
        // starts directly only when both checks report the app in front.
        if (AppUtil.isBackground(context) || AppUtil.isApplicationBroughtToBackground(context))
        {
        	LogUtil.d(TAG,"===========show Notification!!!");

            showNotification(context, id, type, title);
        }
        else
        {
            Intent i = new Intent(context, DialogActivity.class);
            i.putExtra("message", title);
            i.putExtra("type", type);
            i.putExtra("id", id);
            i.putExtra("title", "提示");
            // NEW_TASK is required to start an activity from a receiver's non-activity context,
            // and EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-apps list.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(i);

            LogUtil.d(TAG,"XXXXXXXXXXXXXXXXXXXXX");
        }

    }

    private void showNotification(Context context, String id, int type, String message)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Intent intent = null;
        //发送时，判断是否需要输入密码
        boolean setPwd = SharedPreferenceUtil.getBoolean(context, Constants.PREF, Constants.PREF_LOCAL_PWD_SETLOCPWD, false);
		// With a local password set, the notification opens the password screen instead of
		// SideSlipActivity; both targets get the same extras below.
		if (setPwd)
		{
			intent = new Intent(context, LocalPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else
		{
	        intent = new Intent(context, SideSlipActivity.class);
	        intent.addCategory("android.intent.category.CENTER_PANEL");
	        intent.putExtra("destIdentify", "identify_hot");
		}

        intent.putExtra("isfrompush", true);
        intent.putExtra("id", id);
        intent.putExtra("type", type);

        // A timestamp data URI makes each intent differ under Intent.filterEquals, so with request
        // code 0 and FLAG_UPDATE_CURRENT a new alarm gets its own PendingIntent instead of
        // rewriting the extras of one already posted.
        intent.setData(Uri.parse("custom://"+System.currentTimeMillis()));
        //在这里直接构建目标页面的intent,简化跳转逻辑
        Intent destIntent = null;
        // Types 4, 5 and 6 pick the task, contact or company list; any other value, such as -1,
        // falls back to the task list.
        switch (type)
        {
		case IMPORTANT_DATE_ALARM_FROM_TASK:
			destIntent = new Intent(context,TaskListActivity.class);
			break;
		case IMPORTANT_DATE_ALARM_FROM_CONTACT:
			destIntent = new Intent(context,ContactListActivity.class);
			break;
		case IMPORTANT_DATE_ALARM_FROM_COMPANY:
			destIntent = new Intent(context,CompanyListActivity.class);
			break;
		default:
			destIntent = new Intent(context,TaskListActivity.class);
		}
        destIntent.putExtra("id", id);
        destIntent.putExtra("type", type);

        intent.putExtra("destIntent", destIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = NotificationHelper.builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(message)
                .setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
                .setContentTitle("提示").setContentText(message).setContentIntent(pendingIntent).build();

        // The id is the current time cast to int (its low 32 bits), so alarms posted at different
        // milliseconds stack as separate notifications instead of replacing each other.
        notificationManager.notify((int)System.currentTimeMillis(), notification);

    }
}
