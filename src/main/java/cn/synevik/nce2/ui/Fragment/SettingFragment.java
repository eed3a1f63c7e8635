/*
 * Settings screen that shows the current user's name and student number and offers logout. The
 * name comes from the cached Nce3User under "NU" when that has a non-empty name, otherwise from
 * the UserInfo saved at login. The student number comes only from the cached Nce3User. Logout
 * clears both stores through LoginActivity.clearUser, repaints the labels from the cleared stores,
 * and relaunches MainCourseActivity with SINGLE_TOP so that it refreshes its menu header.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.synevik.library.Db;
import cn.synevik.library.StringUtil;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Nce3User;
import cn.synevik.nce2.entity.UserInfo;
import cn.synevik.nce2.ui.activity.LoginActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

/**
 * 设置：当前用户（昵称、学号）与退出登录
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_settings_uname, tv_settings_snumber;
    Button btn_settings_logout;

    public SettingFragment(NCE2 application, Activity activity, Context context) {
        super(application, activity, context);
    }

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        tv_settings_uname = (TextView) view.findViewById(R.id.tv_settings_uname);
        tv_settings_snumber = (TextView) view.findViewById(R.id.tv_settings_snumber);
        btn_settings_logout = (Button) view.findViewById(R.id.btn_settings_logout);
        // The fragment handles the click itself, and onClick filters by view id.
        btn_settings_logout.setOnClickListener(this);
        // Filled on every view creation, so the labels reflect the stores each time the view is
        // rebuilt.
        showUser();
        return view;
    }

    // MainCourseActivity.getLeftInfo 缓存的 "NU"，昵称缺省时用登录时的 UserInfo
    private void showUser() {
        Nce3User nu = (Nce3User) NCE2.mCache.getAsObject("NU");
        UserInfo u = (UserInfo) Db.get(LoginActivity.USER_KEY);
        // Starts from the login name, or "" when no UserInfo is saved, and then lets a non-empty
        // cached nickname win. Example: login name "A" with nu.uname "" shows "A"; if nu.uname is
        // "B", it shows "B".
        String uname = u == null ? "" : u.uname;
        if (nu != null && !StringUtil.isEmpty(nu.uname)) {
            uname = nu.uname;
        }
        tv_settings_uname.setText(uname);
        // With no cached Nce3User the label is empty rather than showing a number. For example,
        // snumber 42 shows "学号: #42".
        tv_settings_snumber.setText(nu == null ? "" : "学号: #" + nu.snumber);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_settings_logout) {
            // Cleared before showUser so that the labels are read from the emptied stores.
            LoginActivity.clearUser();
            showUser();
            // 菜单头部在 MainCourseActivity.onResume 里刷新：SINGLE_TOP 把 intent 交给
            // 栈顶的它自己（onPause → onNewIntent → onResume），无 fragment 参数即不切换页面
            Intent it = new Intent(getActivity(), MainCourseActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        }
    }
}
