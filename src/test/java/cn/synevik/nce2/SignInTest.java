/*
 * Follows QQ sign-in end to end. The first menu row opens the login screen, and its QQ button
 * signs in and finishes it. After a pause and resume, the main screen's header shows the student
 * number, nickname, medal count and balance 20. The settings fragment must echo the same name and
 * number. Logout must blank the settings at once and the header after the next resume, and reset
 * the check-in button label.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.synevik.nce2.ui.activity.LoginActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {
    @Test
    public void qqSignInFillsHeaderAndSettingsAndLogoutEmptiesThem() throws Exception {
        ActivityController<MainCourseActivity> c = startMain();
        final MainCourseActivity main = c.get();
        ((ListView) main.findViewById(R.id.menu)).getChildAt(0).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        idleUntil(() -> login.isFinishing());

        // The header is checked only after a pause and resume, the same steps as returning from
        // the login screen.
        c.pause().resume();
        idleUntil(() -> text(main, R.id.snumber_tv).startsWith("学号: #"));
        String uname = text(main, R.id.tv_main_left_nickname);
        assertTrue(uname, uname.startsWith("QQ用户"));
        assertEquals("奖章: 0", text(main, R.id.star_tv));
        assertEquals("20", text(main, R.id.vickeyCodeTextView));

        tapMenu(main, 8);
        idleUntil(() -> main.findViewById(R.id.tv_settings_uname) != null);
        assertEquals(uname, text(main, R.id.tv_settings_uname));
        assertEquals(text(main, R.id.snumber_tv), text(main, R.id.tv_settings_snumber));

        main.findViewById(R.id.btn_settings_logout).performClick();
        assertEquals("", text(main, R.id.tv_settings_uname));
        c.pause().resume();
        idleFor(300);
        assertEquals("", text(main, R.id.tv_main_left_nickname));
        assertEquals("", text(main, R.id.snumber_tv));
        assertEquals("", text(main, R.id.vickeyCodeTextView));
        assertEquals("签到", text(main, R.id.btn_checkin));
    }

    /**
     * Reads a TextView's text by id, and CheckInTest uses it as well.
     */
    static String text(MainCourseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
