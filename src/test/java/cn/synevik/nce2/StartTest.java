package cn.synevik.nce2;

import android.widget.ListView;

import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsMenuAndCourseHome() throws Exception {
        MainCourseActivity main = startMain().get();
        ListView menu = (ListView) main.findViewById(R.id.menu);
        assertEquals(9, menu.getAdapter().getCount());
        ListView home = (ListView) main.findViewById(R.id.home_lv_id);
        assertEquals(4, home.getAdapter().getCount());
    }
}
