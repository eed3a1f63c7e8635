/*
 * Base activity that gives screens a Gson, a title bar whose back button finishes the activity,
 * toast helpers, footer tab highlighting, and initHeader/initWidget/setWidgetState hooks that do
 * nothing until a subclass overrides them. Its static methods hold the login checks shared with
 * BaseFragment. A user counts as signed in exactly when the cache holds a non-empty "USER_AUTH"
 * string, and checkDownloadLogin and forceLogin open LoginActivity when a login is needed.
 */
package cn.synevik.nce2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.Db;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.UserInfo;

import com.google.gson.Gson;

/**
 * Activity 基类。登录状态的静态方法也供 BaseFragment 使用（写入/清除在 LoginActivity）。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public Gson gson = new Gson();

	public void initHeader() {
	}

	public void initWidget() {
	}

	public void setWidgetState() {
	}

	/** 标题栏（返回按钮、标题），返回由 onClick 处理 */
	public TextView initTitleBar(String title) {
		// Both the container and the icon are wired to this activity, so a tap on either reaches
		// onClick and finishes. Subclasses that override onClick must call super to keep this
		// working.
		findViewById(R.id.ll_ivTitleBtnLeft).setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		back.setImageResource(R.drawable.title_bar_goback);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.ivTitleName);
		name.setText(title);
		// Returned so that callers can change the title later, for example after a server reply.
		return name;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_ivTitleBtnLeft || v.getId() == R.id.ivTitleBtnLeft)
			finish();
	}

	/** 当前用户的 auth，未登录为 null */
	public static String readAuth() {
		return NCE2.mCache.getAsString("USER_AUTH");
	}

	public static boolean isSignedIn() {
		// TextUtils.isEmpty treats both null and "" as signed out.
		return !TextUtils.isEmpty(readAuth());
	}

	/** 已登录返回 true，否则打开登录页并返回 false */
	public static boolean checkDownloadLogin(Context context) {
		if (isSignedIn())
			return true;
		// The caller gets false at once; login completes later in LoginActivity, so the caller has
		// to try its action again.
		context.startActivity(new Intent(context, LoginActivity.class));
		return false;
	}

	/** 401：清除登录信息，打开登录页 */
	public static void forceLogin(Context context) {
		// Cleared before opening the login screen, so any check made from then on sees the user as
		// signed out.
		LoginActivity.clearUser();
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null, so the fixed "unknown" is returned instead.
		return id != null ? id : "unknown";
	}

	public String getAuth() {
		return readAuth();
	}

	public UserInfo getUserInfo() {
		// Same literal as LoginActivity.USER_KEY, the key under which saveUser stores the
		// UserInfo.
		return (UserInfo) Db.get("cachekey-userinfo-1");
	}

	public boolean checkDownloadLogin() {
		return checkDownloadLogin(this);
	}

	public String getDeviceId_2() {
		return getDeviceId(this);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void showToast(int resId, int duration) {
		Toast.makeText(this, resId, duration).show();
	}

	/** 页面没有打开进度框（只有 BaseFragment 会），这里无需关闭 */
	public void closeProgressBar() {
	}

	/** 底部标签栏：标出第 index 个标签（1 课程、2 活动、3 消息、4 设置） */
	public void initFooter(int index) {
		// Array order gives the tab numbers: position i is tab i + 1. So index 3 selects only the
		// message tab, and any index outside 1..4 deselects all four.
		int[] tabs = { R.id.tv_section_footer_courselist, R.id.tv_section_footer_activitylist,
				R.id.tv_section_footer_message, R.id.tv_section_footer_setting };
		for (int i = 0; i < tabs.length; i++) {
			View tab = findViewById(tabs[i]);
			// Layouts that lack a given tab are skipped instead of failing.
			if (tab != null)
				tab.setSelected(i + 1 == index);
		}
	}
}
