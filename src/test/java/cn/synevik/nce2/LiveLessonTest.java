/*
 * Drives the live-lesson fragment with the seeded account. Its public list pages forward through
 * the footer and back through a pull, its purchased list opens lessons as ready to watch, and the
 * lesson info screen plays the recording. text renders a row for one adapter position and reads
 * one view from it. shown advances a short frame and returns the child laid out for a position.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.entity.UserInfo;
import cn.synevik.nce2.ui.activity.LiveLessonInfoActivity;
import cn.synevik.nce2.ui.activity.LoginActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static cn.synevik.library.xlistview.XListViewTest.footer;
import static cn.synevik.library.xlistview.XListViewTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveLessonTest extends AppTest {
    /** The text a list row shows in its view id. */
    static String text(ListView lv, int position, int id) {
        // getView with a null convertView builds a new row, so the result does not depend on what
        // is scrolled into view.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row the list shows at that position, after a frame has laid it out. */
    static View shown(ListView lv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The child index is the adapter position minus the first visible one, which yields null
        // if that row is off screen.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    @Test
    public void publicAndPurchasedListsPagingRefreshAndLessonPlays() throws Exception {
        // the seeded account: the only one that has bought lessons (501, 503)
        LoginActivity.saveUser(new Gson().fromJson(post("nce3user/login", "platform", "qq", "uid", "test-uid").get("msg"), UserInfo.class));
        final MainCourseActivity main = startMain().get();
        tapMenu(main, 2);
        idleUntil(() -> main.findViewById(R.id.lv) != null);
        final XListView lv = (XListView) main.findViewById(R.id.lv);
        // Counts include the list's one header and one footer, so 5 + 2 means five lessons on the
        // first page.
        idleUntil(() -> lv.getCount() == 5 + 2);
        assertEquals("直播：一般现在时", text(lv, 1, R.id.item_course_title));
        footer(lv).performClick();
        // The footer loads the next page, and the count falls to 2 + 2, so the two new lessons
        // replace the rows instead of being appended.
        idleUntil(() -> lv.getCount() == 2 + 2);
        assertEquals("直播：将来时", text(lv, 1, R.id.item_course_title));
        pull(lv, 300);
        idleUntil(() -> lv.getCount() == 5 + 2);
        assertEquals("直播：一般现在时", text(lv, 1, R.id.item_course_title));

        // Position 3 is the third lesson because the header takes position 0. From the public list
        // the intent carries PLAYTAG 0, while the same lesson 503 from the purchased list carries
        // 1.
        lv.performItemClick(null, 3, lv.getItemIdAtPosition(3));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveLessonInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("503", open.getStringExtra("ID"));
        assertEquals("观看回放", open.getStringExtra("TAG"));
        assertEquals("0", open.getStringExtra("PLAYTAG"));

        // The buy button switches to the purchased list and hides the public one.
        main.findViewById(R.id.fragment_livelesson_btn_buy_id).performClick();
        final XListView my = (XListView) main.findViewById(R.id.lv_my);
        assertEquals(View.GONE, lv.getVisibility());
        idleUntil(() -> my.getCount() == 2 + 2);
        assertEquals("直播：过去时", text(my, 2, R.id.adapter_tv_title_id));
        my.performItemClick(null, 2, my.getItemIdAtPosition(2));
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals("503", mine.getStringExtra("ID"));
        assertEquals("立即观看", mine.getStringExtra("TAG"));
        assertEquals("1", mine.getStringExtra("PLAYTAG"));

        // The info screen is built from the public list's intent, and its play button shows that
        // intent's TAG label.
        final LiveLessonInfoActivity info = Robolectric.buildActivity(LiveLessonInfoActivity.class, open).setup().get();
        final TextView shown = (TextView) info.findViewById(R.id.item_course_title);
        idleUntil(() -> "直播：过去时".equals(shown.getText().toString()));
        assertEquals("规则动词与不规则动词的过去式。", ((TextView) info.findViewById(R.id.tv)).getText().toString());
        TextView play = (TextView) info.findViewById(R.id.bug_btn);
        assertEquals("观看回放", play.getText().toString());
        play.performClick();
        VideoView video = (VideoView) info.findViewById(R.id.video_view);
        assertEquals("http://video.app.example/live/503.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
