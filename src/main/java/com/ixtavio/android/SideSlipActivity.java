package com.ixtavio.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixtavio.android.activity.ActionListActivity;
import com.ixtavio.android.slidemenu.widget.MainSildeView;
import com.ixtavio.android.slidemenu.widget.SlideWorkSpace;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.SharedPreferenceUtil;

/**
 * 主界面：左边是主导航菜单（ModuleNavActivity），中间是 destIntent 指定的页面（默认为记录）。
 * 各页面通过 getParent() 拿到本界面来开关菜单；菜单点击和推送都以新的 Intent 进到 onNewIntent。
 */
public class SideSlipActivity extends ActivityGroup {

	private MainSildeView mainView;
	private boolean centerSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = new MainSildeView(this, null);
		setContentView(mainView);
		// 工作区一打开就停在中间页
		SlideWorkSpace.setCurrentScreen1(1);
		Intent menu = new Intent(this, ModuleNavActivity.class);
		mainView.setLeftView(getLocalActivityManager().startActivity("menu", menu)
				.getDecorView());
		showCenter(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showCenter(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 推送进入只免一次本地密码
		SharedPreferenceUtil.putBoolean(this, Constants.PREF,
				Constants.PREF_TASK_ISFROMPUSH, false);
	}

	private void showCenter(Intent intent) {
		SharedPreferenceUtil.putBoolean(this, Constants.PREF,
				Constants.PREF_TASK_ISFROMPUSH,
				intent.getBooleanExtra("isfrompush", false));
		Intent dest = intent.getParcelableExtra("destIntent");
		if (dest == null) {
			dest = new Intent(this, ActionListActivity.class);
		}
		if (!dest.hasExtra("id") && intent.hasExtra("id")) {
			dest.putExtra("id", intent.getStringExtra("id"));
			dest.putExtra("type", intent.getIntExtra("type", 0));
		}
		// 每次都新建页面，同一页面再次打开时也拿到新的参数
		dest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String identify = intent.getStringExtra("destIdentify");
		if (identify == null) {
			identify = "identify_hot";
		}
		View center = getLocalActivityManager().startActivity(identify, dest)
				.getDecorView();
		if (centerSet) {
			mainView.switchView(center);
		} else {
			mainView.initMainView(center);
			centerSet = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 没有控件接住的返回键交给中间页（BaseActivity 打开菜单或询问退出）
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public int getScreen() {
		return mainView.getScreen();
	}

	public void toMidView() {
		mainView.toMidView();
	}

	public void toLeftView() {
		mainView.toLeftView();
	}

	public void toRightView() {
		mainView.toRightView();
	}
}
