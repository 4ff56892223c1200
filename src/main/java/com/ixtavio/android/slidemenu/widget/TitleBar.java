package com.ixtavio.android.slidemenu.widget;

/**
 * 标题栏上被点击的位置：左按钮、标题、右按钮。
 */
public enum TitleBar {
	LEFT, TEXT, RIGHT
}
