/*
 * Contract for a screen that hosts a SlidingMenu: the behind view can be set from a layout id, a
 * View, or a View with layout params, and callers can get the menu, toggle it, show content or
 * either side menu, and switch a flag.
 */
package cn.synevik.library.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import cn.synevik.library.slidingmenu.SlidingMenu;

/**
 * SlidingActivity的基本接口
 *
 */
public interface SlidingActivityBase {

	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    /**
     * 获取SlidingMenu
     *
     * @return SlidingMenu
     */
	public SlidingMenu getSlidingMenu();

    /**
     * 切换SlidingMenu 的状态
     */
	public void toggle();

	/**
     * 显示或关闭主页
     */
	public void showContent();

	/**
     * 显示或关闭左侧菜单
     */
	public void showMenu();

	/**
     * 显示或关闭右侧菜单
     */
	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean b);

}
