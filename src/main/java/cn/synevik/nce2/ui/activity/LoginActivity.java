/*
 * Signs a user in through a QQ or Sina authorization and stores the result. A button tap starts
 * the share SDK's OAuth flow. The returned uid and the platform name are POSTed to the login
 * endpoint, and a "200" reply's msg is parsed into UserInfo, saved by saveUser, after which the
 * screen closes. saveUser and clearUser write the stored user and the "USER_AUTH" entry that
 * BaseActivity's login checks read.
 */
package cn.synevik.nce2.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.synevik.library.Db;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.UserInfo;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

/**
 * 登录：QQ / 新浪授权后，用 platform + uid 换取 auth
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Db key for the saved UserInfo; BaseActivity.getUserInfo reads the same literal.
	 */
	public static final String USER_KEY = "cachekey-userinfo-1";

	Button btn_login_qq, btn_login_sina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_login);
		initHeader();
	}

	@Override
	public void initHeader() {
		initTitleBar("登录");

		btn_login_qq = (Button) findViewById(R.id.btn_login_qq);
		btn_login_qq.setOnClickListener(this);
		btn_login_sina = (Button) findViewById(R.id.btn_login_sina);
		btn_login_sina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Calling super keeps the title-bar back button working.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login_qq:
			oauth(SHARE_MEDIA.QQ, "qq");
			break;
		case R.id.btn_login_sina:
			oauth(SHARE_MEDIA.SINA, "sina");
			break;
		}
	}

	private void oauth(SHARE_MEDIA media, final String platform) {
		NCE2.mController.doOauthVerify(this, media, new UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA p) {
				// The uid from the authorization bundle is the identity sent to the server,
				// together with the platform name.
				login(platform, value.getString("uid"));
			}
		});
	}

	private void login(String platform, String uid) {
		if (!NetWorkUtil.networkCanUse(this)) {
			showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
			return;
		}
		Ion.with(this, "https://api.course-app.example/nce3user/login")
				.setBodyParameter("platform", platform)
				.setBodyParameter("uid", uid)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// Short-circuit order reads the code only when a result exists. Any
						// failure (exception, missing reply or non-200 code) shows the same toast
						// and leaves the screen open for another try.
						if (e == null && result != null && "200".equals(result.get("code").getAsString())) {
							saveUser(gson.fromJson(result.get("msg"), UserInfo.class));
							finish();
						} else {
							showToast(R.string.login_fail, Toast.LENGTH_LONG);
						}
					}
				});
	}

	/** 保存登录用户与 auth */
	public static void saveUser(UserInfo u) {
		Db.put(USER_KEY, u);
		// The third argument is 30 * 24 * 3600 = 2,592,000, the number of seconds in 30 days.
		NCE2.mCache.put("USER_AUTH", u.auth, 30 * 24 * 3600);
	}

	/** 清除登录状态 */
	public static void clearUser() {
		// Also removes "NU", the cached profile that SettingFragment displays, so no old name or
		// student number remains after logout.
		Db.put(USER_KEY, null);
		NCE2.mCache.remove("USER_AUTH");
		NCE2.mCache.remove("NU");
	}
}
