/*
 * Base fragment that gives subclasses a Gson, the host activity, its context and the NCE2
 * application, plus toast and progress-dialog helpers. Login state is not kept here: the auth,
 * login, download-login and device-id methods forward to BaseActivity's static methods. The fields
 * come either from the three-argument constructor or, when the system recreates the fragment
 * through the no-argument constructor, from onAttach, so in that case they are set only once the
 * fragment is attached.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.ui.activity.BaseActivity;

import com.google.gson.Gson;

/**
 * Fragment 基类，登录相关的逻辑用 BaseActivity 的静态方法。
 */
public class BaseFragment extends Fragment {

	public Gson gson = new Gson();
	protected NCE2 mApplication;
	protected Activity mActivity;
	protected Context mContext;
	private ProgressDialog progressDialog;

	public BaseFragment(NCE2 application, Activity activity, Context context) {
		mApplication = application;
		mActivity = activity;
		mContext = context;
	}

	public BaseFragment() {
	}

	/** 系统重建时用无参构造，这里补上宿主 Activity 和应用 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the application object to be NCE2; any other type throws
		// ClassCastException here.
		mApplication = (NCE2) activity.getApplication();
		mActivity = activity;
		mContext = activity;
	}

	public String getAuth() {
		return BaseActivity.readAuth();
	}

	/** 是否已登录（不打开登录页） */
	public boolean checkLogin() {
		return BaseActivity.isSignedIn();
	}

	public boolean checkDownloadLogin() {
		return BaseActivity.checkDownloadLogin(mActivity);
	}

	public void forceLogin() {
		BaseActivity.forceLogin(mActivity);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(mContext, msg, duration).show();
	}

	public void showToast(int resId, int duration) {
		Toast.makeText(mContext, resId, duration).show();
	}

	public Context getApplicationContext() {
		return mContext.getApplicationContext();
	}

	public String getDeviceId() {
		return BaseActivity.getDeviceId(mActivity);
	}

	public void startProgressBar(String msg, Thread thread, boolean cancelable) {
		// Shows an indeterminate dialog with no title; cancelable decides whether back can dismiss
		// it. Calling this again replaces the stored reference, so closeProgressBar only reaches
		// the latest dialog.
		progressDialog = ProgressDialog.show(mActivity, null, msg, true, cancelable);
	}

	public void closeProgressBar() {
		// Does nothing when no dialog was started or it is already hidden, so repeated calls have
		// no effect.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
