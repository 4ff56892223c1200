/*
 * Compares a version number read from a remote JSON file with the installed versionCode and, when
 * the remote one is higher, offers to download and install an update package. The version fetch
 * and the download each run on their own thread, and their results come back through the Handler
 * to touch dialogs and toasts. newVerCode and newVerContent are filled by the fetch and read by
 * the dialog. pBar is created when the user accepts, and is cancelled or dismissed when the
 * download ends. The downloaded file is installed only if its signatures equal the installed
 * app's; otherwise it is deleted.
 */
package com.ixtavio.android.business;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Network;
import com.ixtavio.android.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutoUpdateBusiness {

	private Context context;
	/**
	 * Bound to the looper of the thread that builds this object; every post below runs there.
	 */
	private Handler handler = new Handler();
	Config config;

	public ProgressDialog pBar;

	/**
	 * Zero until a fetch succeeds, and -1 after a version entry that cannot be parsed.
	 */
	private int newVerCode = 0;
	private String newVerContent = "";

	public AutoUpdateBusiness(Context context) {
		this.context = context;
	}

	/**
	 * isDisplayToast only controls the "already latest" toast; a failed fetch is silent either
	 * way.
	 */
	public void autoUpdate(final boolean isDisplayToast){
		config = new Config();
		// 取版本文件不在界面线程，结果交回界面线程（handler 在界面线程创建）
		new Thread() {
			@Override
			public void run() {
				if (getServerVerCode()) {
					handler.post(new Runnable() {
						public void run() {
							int vercode = config.getVerCode();
							// E.g. server 12 against installed 11 opens the update dialog, while
							// 11 against 11 only toasts if asked; if the package lookup fails,
							// getVerCode gives -1, so any server code of zero or more counts as
							// newer.
							if (newVerCode > vercode){
								//系统更新回调
								doNewVersionUpdate();		
							}else if(isDisplayToast){
								//系统已最新版本回调
								notNewVersionShow();				
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Reads only the first array element; an empty array still returns true and leaves the fields
	 * as they were, and any fetch or parse error returns false.
	 */
	public boolean getServerVerCode() {
		try {

			String verjson = Network.getInstance().getContent("http://www.update-server.example/yewuben.json");
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					// verCode arrives as a string; a non-numeric value resets both fields.
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerContent = obj.getString("verContent");
				} catch (Exception e) {
					newVerCode = -1;
					newVerContent = "";
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Non-static so getVerCode can reach the outer context; the versionCode compared is that of
	 * PACKAGE, looked up with no flags.
	 */
	private class Config {
		private static final String TAG = "Config";
		public static final String PACKAGE = "com.ixtavio.android";
		public static final String UPDATE_SERVER = "http://www.update-server.example/";
		public static final String UPDATE_VERJSON = "yewuben.json";
		public static final String UPDATE_SAVENAME = "yewuben_update.apk";
		public static final String UPDATE_APKNAME = "yewuben";

		public int getVerCode() {
			int verCode = -1;
			try {
				verCode = context.getPackageManager().getPackageInfo(PACKAGE, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.e(TAG,e.getMessage());
			}
			return verCode;
		}
	}

	private void doNewVersionUpdate(){
		// The server's verContent is appended straight after the prompt, with no separator.
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本，是否更新？");
		if(!StringUtil.isEmpty(newVerContent)){
			sb.append(newVerContent);
		}
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle("软件更新")
		.setMessage(sb.toString())
		.setPositiveButton("更新",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 创建ProgressDialog对象
				pBar = new ProgressDialog(context);
				// 设置ProgressDialog 标题
				pBar.setTitle("正在下载");
				// 设置ProgressDialog 提示信息
				pBar.setMessage("请稍候...");
				// Not cancelable, so the user cannot close it while the download thread is still
				// writing the file.
				pBar.setCancelable(false);
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// 判断SD卡是否可用
				String storageState = Environment.getExternalStorageState();
				// The file is saved to external storage, so the download is refused unless that
				// storage is mounted.
				if (!storageState
						.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context, "SD卡不存在或者有问题，无法下载文件！", Toast.LENGTH_LONG).show();
					// 关闭对话框
					dialog.dismiss();
				} else {
					// The name depends on the channel meta-data; e.g. channel "abc" gives
					// "yewuben_abc.apk", appended to UPDATE_SERVER.
					String updateApkName = getChanelByApkName(context);
					downFile(config.UPDATE_SERVER
							+ updateApkName);
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * 执行下载函数,在线程执行
	 * @param url 更新的路径
	 */
	private void downFile(final String url) {
		//显示正在下载的进度条
		pBar.show();   
		new Thread() {
			@Override
			public void run() {
				// The progress dialog is an indeterminate spinner, so the content length is never
				// used.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					try {
					if (is != null) {
						File file = new File(
								Environment
								.getExternalStorageDirectory(),
								config.UPDATE_SAVENAME);
						fileOutputStream = new FileOutputStream(
								file);
						byte[] buf = new byte[1024];
						int ch = -1;
						// Copies in 1 KB chunks until end of stream, overwriting any earlier file
						// of the same name.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					// 下载成功后，自动安装生成的文件
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					} finally {
						try {
							if (is != null) {
								is.close();
							}
						} finally {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
					}
					// Reached only when neither a protocol error nor an IOException occurred;
					// those paths just hide the spinner.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					dismissProgress();
				} catch (IOException e) {
					e.printStackTrace();
					dismissProgress();
				}
			}
		}.start();
	}

	/**
	 * Posted to the handler so the dialog is touched on the handler's thread, not the download
	 * thread.
	 */
	private void dismissProgress() {
		handler.post(new Runnable() {
			public void run() {
				if (pBar != null && pBar.isShowing()) {
					pBar.dismiss();
				}
			}
		});
	}

	private void down() {
		handler.post(new Runnable() {
			public void run() {
				// pBar is cleared after cancelling so a later run builds a fresh dialog; update()
				// runs whether or not the dialog was showing.
				if(pBar!=null){
					if(pBar.isShowing()){
						try{
							pBar.cancel();
							pBar = null;
						}catch(Exception e){
						}
					}
				}
				update();
			}
		});
	}

	private void update() {
		File apkFile = new File(
				Environment.getExternalStorageDirectory(),
				config.UPDATE_SAVENAME);
		// A mismatch removes the downloaded file and tells the user, and the installer is never
		// opened.
		if (!hasSameSignature(apkFile)) {
			apkFile.delete();
			Toast.makeText(context, "更新文件校验失败，无法安装", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Compares the full signature arrays element by element in order; an unreadable archive, an
	 * archive with no signatures, or an installed package without signatures all give false.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null) {
				return false;
			}
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void notNewVersionShow() {
		Toast.makeText(context, "已经是最新版,不需要升级", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Falls back to the default channel when the meta-data lookup throws or the key is absent,
	 * which yields "yewuben.apk".
	 */
	private String getChanelByApkName(Context context){
		String updateApkName = "yewuben";
		String channel = "yewuben";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("UMENG_CHANNEL");
			if (value != null) {
				channel = value.toString();
			}
		} catch (Exception e) {
		}
		if(!"yewuben".equals(channel)){
			updateApkName = updateApkName + "_" + channel + ".apk";
		}else {
			updateApkName = updateApkName + ".apk";
		}
		return updateApkName;
	}
}
