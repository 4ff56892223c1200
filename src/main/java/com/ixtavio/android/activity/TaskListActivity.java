package com.ixtavio.android.activity;

import android.os.Bundle;

import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.slidemenu.widget.TitleBar;

/**
 * 计划任务（暂为只有标题的页面，列表在它自己的模块里补上）
 */
public class TaskListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.module_page);
		setTitle("计划任务");
	}

	@Override
	protected void handleTitleBarEvent(TitleBar position) {
		if (position == TitleBar.LEFT) {
			backNav(true);
		}
	}
}
