package com.ixtavio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixtavio.android.slidemenu.widget.BaseLayout;
import com.ixtavio.android.slidemenu.widget.SlideWorkSpace;
import com.ixtavio.android.slidemenu.widget.TitleBar;

/**
 * Base for screens hosted inside SideSlipActivity; subclasses must call setView before any
 * title-bar method, since ly stays null until then.
 */
public abstract class BaseActivity extends ShowLocalPwdBaseActivity implements
		View.OnClickListener {
	public static final int DIALOG_PROGRESS_LOADING = 1000;
	protected BaseLayout ly;
	protected RelativeLayout titleBar;
	protected Button mMenu;

	/**
	 * 返回上一页面
	 * 
	 * @param isNav
	 *            是否通过系统menu导航到此页面 true 是 false 否
	 */
	protected void backNav(boolean isNav) {
		// Only acts when hosted by an activity; a standalone launch has no parent and this is a
		// no-op.
		Activity activity = getParent();
		if (null == activity) {
			return;
		}
		if (activity instanceof SideSlipActivity) {
			SideSlipActivity main = (SideSlipActivity) activity;
			if (isNav) {
				// Screen 0 goes to the middle, anything else goes left; screen 2 goes to the
				// middle, anything else goes right.
				if (main.getScreen() == 0) {
					main.toMidView();
				} else {
					main.toLeftView();
				}
			} else {
				if (main.getScreen() == 2) {
					main.toMidView();
				} else {
					main.toRightView();
				}
			}
		}
	}

	/**
	 * 返回菜单页
	 */
	protected void backNav() {
		Activity activity = getParent();
		if (null == activity) {
			return;
		}
		if (activity instanceof SideSlipActivity) {
			SideSlipActivity main = (SideSlipActivity) activity;
			// Screen 1 is treated as the menu page, so nothing moves when already there.
			if (main.getScreen() != 1) {
				main.toMidView();
			}
		}
	}

	protected int getScreen() {
		Activity activity = getParent();
		// Returns -1 when there is no SideSlipActivity parent, so callers can tell "not hosted"
		// apart from a real screen index.
		int result = -1;
		if (null == activity) {
			return result;
		}
		if (activity instanceof SideSlipActivity) {
			SideSlipActivity main = (SideSlipActivity) activity;
			result = main.getScreen();
		}
		return result;
	}
	

	// /////////////////////////// view 操作/////////////////////////////////

	protected void setView(int layoutId) {
		// Replaces the whole content view; the left button doubles as the menu button.
		ly = new BaseLayout(this, layoutId);
		setContentView(ly);
		mMenu = ly.leftButton;
		ly.leftButton.setOnClickListener(this);
		ly.rightButton.setOnClickListener(this);
	}

	protected void setRightButtonVisible(int vi) {
		ly.rightButton.setVisibility(vi);
	}

	protected void setTitle(String txt) {
		ly.setTitle(txt);
	}

	protected void setTitleBar(int flag, String left_txt, String info_txt,
			String right_txt) {
		// Guarded because it may run before setView; setTitle and setRightButtonVisible have no
		// such guard.
		if (ly != null)
			ly.setButtonTypeAndInfo(flag, left_txt, info_txt, right_txt, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onClick(View v) {
		if (v == ly.leftButton) {
			handleTitleBarEvent(TitleBar.LEFT);
		} 
		// tvInfo is never given this listener here, so this branch fires only if a subclass
		// registers it.
		if (v == ly.tvInfo) {
			handleTitleBarEvent(TitleBar.TEXT);
		}
		if (v == ly.rightButton) {
			handleTitleBarEvent(TitleBar.RIGHT);
		}
	}

	protected abstract void handleTitleBarEvent(TitleBar position);


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean isRefresh = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Reads the static SlideWorkSpace screen, not the parent's getScreen, so this works
			// without a parent check.
			int screen = SlideWorkSpace.getCurrentScreen();
			if (screen != 0) {
				Activity activity = getParent();
				if (null != activity) {
					if (activity instanceof SideSlipActivity) {
						SideSlipActivity main = (SideSlipActivity) activity;
						main.toLeftView();
					}
				}
			} else {
				quitDialog();
			}
			// Back is always consumed, so the system never finishes this activity on Back.
			isRefresh = true;
			break;
		default:
			isRefresh = super.onKeyDown(keyCode, e);
			break;
		}
		return isRefresh;
	}

	private void quitDialog() {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("确认退出")
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// 点击“确认”后的操作
							public void onClick(DialogInterface Dialog,
									int whichButton) {
								// The package name is passed but unused; the call only sends the
								// user to the home screen and leaves the process running.
								forceStopPackage("com.ixtavio.android");
							}
						}).create();
		ad.show();
	}

	private void forceStopPackage(String pkgName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// SINGLE_TOP with the HOME category brings the launcher forward instead of stacking a new
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

}
