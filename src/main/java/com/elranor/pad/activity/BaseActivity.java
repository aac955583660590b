/*
 * Sets up each screen in the same fixed way. It drops the title bar, opens the shared preference
 * file, registers error reporting and records the display size, then runs the subclass hooks in a
 * set order. The order is layout, optional header with the default tab selected, view lookup,
 * listeners, then logic. Click events from views registered with this activity are forwarded to
 * onClickEvent.
 */
package com.elranor.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.util.Constant;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	protected SharedPreferences settings;
	private static List<Activity> activityGroups = new ArrayList<Activity>();
	protected Context mContext;
	protected int height;
	protected int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, and loadViewLayout sets it later inside initView.
		// Android throws if a window feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		// Every screen reads the same preference file.
		settings = this.getBaseContext().getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		MobclickAgent.onError(BaseActivity.this);
		// 获取当前窗口
		Window w = getWindow();
		WindowManager wm = w.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// These are pixel sizes of the default display. They are read before initView, so subclass
		// hooks can already use width and height.
		height = d.getHeight();
		width = d.getWidth();
		initView();
	}

	/**
	 * 屏幕高度
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 屏幕宽度
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Views can only be found after the layout is set. Listeners need those views, so processLogic
	 * runs last and sees a fully wired screen.
	 */
	private void initView() {
		loadViewLayout();
		if (isLoadHeaderTab()) {
			loadHeaderTab();// 加载头部
			selectedHeaderTab(Constant.defaultIndex);
		}
		findViewById(); // 寻找控件
		setListener();
		processLogic();
	}

	/**
	 * 加载头部视图
	 */
	private void loadHeaderTab() {

	}

	/**
	 * 选中头部标签
	 * 
	 * @param tabIndex
	 */
	protected void selectedHeaderTab(int tabIndex) {

	}

	/**
	 * 加载布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 是否加载头部
	 */
	protected abstract Boolean isLoadHeaderTab();

	/**
	 * 寻找控件
	 */
	protected abstract void findViewById();

	/**
	 * 设置相应
	 */
	protected abstract void setListener();

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	protected abstract void onClickEvent(View v);

	/**
	 * 处理业务逻辑
	 */
	protected abstract void processLogic();

}
