/*
 * Robolectric tests of the main course activity, each started through startMain from AppTest. The
 * first test checks the menu's titles and the home list. It then walks the back key through three
 * outcomes: menu shown, exit prompt, finishing. The second test delivers a new intent, recreates
 * the activity, and checks that destroying it cancels the Timer it holds.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsMenuAndCourseHomeAndBackExits() throws Exception {
        MainCourseActivity main = startMain().get();
        ListView menu = (ListView) main.findViewById(R.id.menu);
        // The menu adapter has nine entries. The loop reads positions 1 to 8 only, so entry 0 is
        // not part of the title check.
        assertEquals(9, menu.getAdapter().getCount());
        StringBuilder items = new StringBuilder();
        for (int i = 1; i < 9; i++) {
            // getView with a null convertView inflates a fresh row for each position, so titles
            // are read without laying out the list.
            items.append(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.toolbox_title1)).getText()).append(' ');
        }
        assertEquals("课程 直播课 Mira说 讨论组 缓存 消息 充值 设置 ", items.toString());
        ListView home = (ListView) main.findViewById(R.id.home_lv_id);
        assertEquals(4, home.getAdapter().getCount());

        // The order matters. The first press opens the sliding menu. The second only shows the
        // "press again to exit" toast, and the activity keeps running. The third finishes the
        // activity.
        back(main);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedAfterAnIntentAndDestroyedStopsItsTimer() throws Exception {
        ActivityController<MainCourseActivity> c = startMain();
        // The new intent asks for the course fragment. After recreate, the home list must again
        // hold four entries.
        c.newIntent(new Intent().putExtra(MainCourseActivity.FRAGMENT, MainCourseActivity.FRAGMENT_COURSE));
        c.recreate();
        ListView home = (ListView) c.get().findViewById(R.id.home_lv_id);
        assertEquals(4, home.getAdapter().getCount());

        // mTimer is private, so it is read by reflection before destroy, while this instance still
        // holds it.
        Field f = MainCourseActivity.class.getDeclaredField("mTimer");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(c.get());
        c.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled.
        // So the exception means the test passes, and a successful schedule means it fails.
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            fail("the activity's timer still runs after destroy");
        } catch (IllegalStateException cancelled) {
        }
    }

    /**
     * Sends a full back press, down then up, as the activity would get it from a real key.
     */
    private static void back(MainCourseActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
