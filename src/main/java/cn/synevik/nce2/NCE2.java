/*
 * Publishes shared objects through static fields when the process starts: the application itself,
 * the ratio of screen width to 720 px, a file cache under the cache directory, the entity store, a
 * social service controller and a manifest channel value. Db and PreferencesUtil read NCE2.app, so
 * they work only after this onCreate has run.
 */
package cn.synevik.nce2;

import android.app.Application;

import cn.synevik.library.ACache;
import cn.synevik.library.EntityDb;
import cn.synevik.library.baidupush.Utils;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.libcore.RawHeaders;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.net.URI;

public class NCE2 extends Application {

	public static NCE2 app;
	/** 屏幕宽度与布局设计宽度(720px)之比 */
	public static float screenWidthScale;
	public static ACache mCache;
	public static EntityDb db;
	public static UMSocialService mController;
	public static String umeng_channel;

	@Override
	public void onCreate() {
		app = this;
		super.onCreate();
		// Example: a 1080 px wide screen gives 1.5.
		screenWidthScale = getResources().getDisplayMetrics().widthPixels / 720f;
		mCache = new ACache(new File(getCacheDir(), "ACache"));
		db = new EntityDb();
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		umeng_channel = Utils.getMetaValue(this, "UMENG_CHANNEL");

		// 后端地址：设了 nce2.api.base 时，所有请求改发到该地址（换掉协议、主机、端口，保留路径和参数）
		String base = System.getProperty("nce2.api.base");
		if (base != null) {
			final URI b = URI.create(base);
			Ion.getDefault(this).configure().setAsyncHttpRequestFactory(new AsyncHttpRequestFactory() {
				@Override
				public AsyncHttpRequest createAsyncHttpRequest(URI uri, String method, RawHeaders headers) {
					// The scheme and authority come from base. The raw path and query are copied
					// unchanged, so percent-escapes are not decoded and encoded again.
					URI to = URI.create(b.getScheme() + "://" + b.getRawAuthority() + uri.getRawPath()
							+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
					// 已带的 Host 头还是原主机的，改成新地址的
					if (headers != null)
						headers.set("Host", b.getRawAuthority());
					return new AsyncHttpRequest(to, method, headers);
				}
			});
		}
	}
}
