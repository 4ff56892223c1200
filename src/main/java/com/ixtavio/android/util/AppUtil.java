package com.ixtavio.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixtavio.android.application.IxtavioApplication;

import java.util.List;

public class AppUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static Point getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		return point;
	}

	// 应用的界面都已不可见（按Home键或其它应用到前台）
	public static boolean isAppBackground(Context context) {
		return IxtavioApplication.mApplication != null
				&& IxtavioApplication.mApplication.isInBackground();
	}

	// 进程不在前台
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	// 栈顶界面不属于本应用
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity == null
					|| !topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	/**
	 * 在SDCard中打开附件
	 */
	public static void openAttachmentInSDCard(Context context, String filePath, String fileExt) {
		if (SDCardUtil.isHasSdcard()) {
			try {
				// 根据附件扩展类型，打开相应的程序
				Intent intent = IntentUtil.openFileIntent(SDCardUtil.getAttachmentDir() + "/" + FileUtil.getFilePath(filePath, fileExt), fileExt);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// If no app can open this extension, the error is only logged and the user sees
				// nothing.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "SDCard不存在,无法查看文件", Toast.LENGTH_SHORT).show();
		}
	}
}
