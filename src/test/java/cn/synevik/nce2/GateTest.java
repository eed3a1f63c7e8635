/*
 * Checks that account-only features send the user to the login screen. A signed-out tap on menu
 * row 2 must start login without switching the title or fragment. A signed-in request answered
 * with 401 must start login and clear the stored auth and user info.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.widget.TextView;

import cn.synevik.nce2.ui.activity.LoginActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GateTest extends AppTest {
    @Test
    public void signedOutMenuRowOpensLogin() throws Exception {
        MainCourseActivity main = startMain().get();
        tapMenu(main, 2);
        idleFor(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("课程", ((TextView) main.findViewById(R.id.ivTitleName)).getText().toString());
        assertNull(main.findViewById(R.id.fragment_livelesson_btn_live_list_id));
    }

    @Test
    public void staleAuthOn401OpensLoginAndSignsOut() throws Exception {
        signIn();
        final MainCourseActivity main = startMain().get();
        // Replaces the cached auth with a value the backend rejects.
        NCE2.mCache.put("USER_AUTH", "stale-auth", 3600);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tapMenu(main, 6);
        idleUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertNull(main.getAuth());
        assertNull(main.getUserInfo());
    }
}
