package com.ixtavio.android.slidemenu.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.android.R;

/**
 * 主界面中间页的外框：上面是标题栏（左按钮、标题、右按钮），下面是页面自己的布局。
 */
public class BaseLayout extends LinearLayout {

	public Button leftButton;
	public TextView tvInfo;
	public Button rightButton;

	public BaseLayout(Context context, int layoutId) {
		super(context);
		setOrientation(VERTICAL);
		// 不透明，侧滑菜单在中间页下面
		setBackgroundColor(Color.WHITE);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.title_bar, this);
		leftButton = (Button) findViewById(R.id.tvLeft);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		rightButton = (Button) findViewById(R.id.tvRight);
		View content = inflater.inflate(layoutId, this, false);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setTitle(String title) {
		tvInfo.setText(title);
	}

	/**
	 * flag 1（各页面只用这一种）：左右按钮显示文字，中间显示标题。
	 */
	public void setButtonTypeAndInfo(int flag, String leftText,
			String infoText, String rightText, boolean b) {
		leftButton.setText(leftText);
		tvInfo.setText(infoText);
		rightButton.setText(rightText);
		rightButton.setVisibility(View.VISIBLE);
	}
}
