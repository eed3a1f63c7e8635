/*
 * Puts a SlidingMenu at the root of the activity. setBehindContentView hands the view to the menu.
 * setContentView places the view in the menu's content frame and installs the menu as the window
 * content on the first call only. The other methods pass straight to the same SlidingMenu.
 */
package cn.synevik.library.slidingmenu.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.synevik.library.slidingmenu.SlidingMenu;
import cn.synevik.nce2.ui.activity.BaseActivity;

/**
 * 带左侧滑动菜单的 FragmentActivity。
 * 先 setBehindContentView 再 setContentView；setContentView 返回时菜单与内容都已在窗口中。
 */
public class SlidingFragmentActivity extends BaseActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so it already exists for any setContentView call made
		// during the base onCreate.
		mSlidingMenu = new SlidingMenu(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(v);
		// Later calls only swap the content inside the menu that is already installed.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, null);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		mSlidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		// 只有左侧菜单
		mSlidingMenu.showMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
