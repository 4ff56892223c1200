package com.ixtavio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.StrictMode;

import com.ixtavio.android.receiver.SMSHandler;
import com.ixtavio.android.receiver.SMSObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;

public class IxtavioApplication extends Application {

	public static IxtavioApplication mApplication;

	// 已启动（可见）的界面数
	private int startedActivities;

	// 后台任务队列（附件下载等）
	private JobManager jobManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		jobManager = new JobManager(this);
		// Attachments are opened by file:// Uris (IntentUtil.openFileIntent); without this VM
		// policy Android 7+ refuses to hand them to another app.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// 监听手机短信，收发的短信按设置提示记录
		getContentResolver().registerContentObserver(SMSObserver.SMS_URI, true, new SMSObserver(this, new SMSHandler(this)));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public JobManager getJobManager() {
		return jobManager;
	}

	// 应用的界面都已不可见
	public boolean isInBackground() {
		return startedActivities <= 0;
	}
}
