package com.ixtavio.android.activity;

import android.os.Bundle;

import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.slidemenu.widget.TitleBar;

/**
 * 设置（暂为只有标题的页面，列表在它自己的模块里补上）
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.module_page);
		setTitle("设置");
	}

	@Override
	protected void handleTitleBarEvent(TitleBar position) {
		if (position == TitleBar.LEFT) {
			backNav(true);
		}
	}
}
