/*
 * Walks the course-level screen. Tapping the first row of the home list must start the section
 * list with the level's ID and title, and that list then shows five sections in a grid. The test
 * checks the alert raised for a locked section and a refresh that swaps in a new adapter. It also
 * checks an offline start that lists the five sections without any waiting, so they must come from
 * the local copy saved by the online load.
 */
package cn.synevik.nce2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.synevik.nce2.entity.SecondCourse;
import cn.synevik.nce2.ui.activity.ClassListActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class ClassListTest extends AppTest {
    @Test
    public void homeLevelOpensSectionsWithLockedAlertRefreshAndOfflineCache() throws Exception {
        signIn();
        MainCourseActivity main = startMain().get();
        // A cached coin value means the user info request has finished, so the home list has data
        // before it is clicked.
        idleUntil(() -> NCE2.mCache.getAsString("USER_COIN") != null);
        ListView home = (ListView) main.findViewById(R.id.home_lv_id);
        home.performItemClick(home.getChildAt(0), 0, 0);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("138", it.getStringExtra("ID"));
        assertEquals("入门", it.getStringExtra("TITLE"));

        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, it).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.classListActivity_gridview);
        idleUntil(() -> grid.getAdapter().getCount() == 5);
        assertEquals("入门", ((TextView) list.findViewById(R.id.ivTitleName)).getText().toString());
        assertEquals("Lesson 1 Hello", ((SecondCourse) grid.getAdapter().getItem(0)).title);

        // Position 4, the fifth section, is locked, and the alert's button must close the alert.
        grid.performItemClick(null, 4, 4);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("本单元尚未开放", ((TextView) alert.findViewById(R.id.tv_dialog_alert_content)).getText().toString());
        alert.findViewById(R.id.btn_dialog_alert).performClick();
        assertFalse(alert.isShowing());

        Object before = grid.getAdapter();
        list.onRefresh();
        // Advancing the looper clock by 1.5 seconds lets any delayed work posted by the refresh
        // run before the test waits for the new adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        idleUntil(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == 5);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any code that asks the
        // connectivity service.
        shadowOf(cm).setActiveNetworkInfo(null);
        ClassListActivity offline = Robolectric.buildActivity(ClassListActivity.class, it).setup().get();
        GridView cached = (GridView) offline.findViewById(R.id.classListActivity_gridview);
        // There is no idleUntil here: the grid must already hold the sections when setup returns.
        assertEquals(5, cached.getAdapter().getCount());
        assertEquals("Lesson 5 Nice to meet you", ((SecondCourse) cached.getAdapter().getItem(4)).title);
    }
}
