/*
 * Drives the topic screens through the UI. Topics are opened from menu entry 4, and one is opened
 * in VickeyTopicInfoActivity from its list row. The first test checks the HTML body, loading more
 * comments, posting a comment and liking one. The second test likes two comments at once, then
 * calls stopBackend and checks that a failed like or comment changes nothing. It also checks that
 * a newly opened topic list still hides its progress bar.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.ui.activity.MainCourseActivity;
import cn.synevik.nce2.ui.activity.VickeyTopicInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static cn.synevik.nce2.LiveLessonTest.shown;
import static cn.synevik.nce2.LiveLessonTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TopicTest extends AppTest {
    /** The topic list, opened from the menu, its first page in. */
    static XListView topics(MainCourseActivity main) throws Exception {
        // Taps menu entry 4, advances the main looper by one second so the fragment change runs,
        // then waits for the first page.
        tapMenu(main, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final XListView lv = (XListView) main.findViewById(R.id.xListView);
        // 5 + 2 means five topic rows plus two list entries that are not topics. The first topic
        // is read at position 1, not 0.
        idleUntil(() -> lv.getCount() == 5 + 2);
        return lv;
    }

    @Test
    public void topicsOpenWithHtmlCommentsCommentAndLike() throws Exception {
        signIn();
        final MainCourseActivity main = startMain().get();
        final XListView lv = topics(main);
        assertEquals("怎样练习听力？", text(lv, 1, R.id.item_topic_titile_tv));
        assertEquals("分享你的听力练习方法。听写跟读", text(lv, 1, R.id.item_topic_content_tv));
        // Robolectric only records the started intent, so the detail activity is built from that
        // intent by hand.
        lv.performItemClick(shown(lv, 1), 1, lv.getItemIdAtPosition(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VickeyTopicInfoActivity.class.getName(), open.getComponent().getClassName());

        VickeyTopicInfoActivity info = Robolectric.buildActivity(VickeyTopicInfoActivity.class, open).setup().get();
        final ListView comments = (ListView) info.findViewById(R.id.vickTopicListView);
        // 5 + 1 means five comments plus one extra entry. Position 0 holds the newest comment, so
        // the extra entry comes after the rows.
        idleUntil(() -> comments.getCount() == 5 + 1);
        assertEquals("怎样练习听力？", ((TextView) info.findViewById(R.id.activity_topic_titile_tv)).getText().toString());
        // The WebView shadow keeps the data of the last loadDataWithBaseURL. The detail shows the
        // body as HTML, while the list row shows the same text with its tags removed.
        assertEquals("<p>分享你的<b>听力</b>练习方法。</p><ul><li>听写</li><li>跟读</li></ul>",
                shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        info.findViewById(R.id.loadMoreButton).performClick();
        // Loading more adds one comment, taking the count to 6 + 1.
        idleUntil(() -> comments.getCount() == 6 + 1);

        // nanoTime makes the text unique on each run, so the equality check cannot match a comment
        // left by an earlier run.
        final String mine = "每天跟读 " + System.nanoTime();
        ((EditText) info.findViewById(R.id.et)).setText(mine);
        info.findViewById(R.id.btn_reply_vickeytopic).performClick();
        // After posting, the list drops back to five rows with the new comment at position 0. The
        // list is reloaded from its first page instead of having the comment appended.
        idleUntil(() -> comments.getCount() == 5 + 1 && mine.equals(text(comments, 0, R.id.item_commonts_content_tv)));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());

        View row = shown(comments, 1);
        // The view from shown and the adapter text at the same position must agree, so the like
        // below is clicked on the intended row.
        assertEquals(text(comments, 1, R.id.item_commonts_content_tv), ((TextView) row.findViewById(R.id.item_commonts_content_tv)).getText().toString());
        final TextView like = (TextView) row.findViewById(R.id.item_commonts_reply_tv);
        final String before = like.getText().toString();
        // Every non-digit is removed from the label. For example, "赞(3)" gives n = 3, and the wait
        // then expects "赞(4)".
        final int n = Integer.parseInt(before.replaceAll("\\D", ""));
        like.performClick();
        idleUntil(() -> like.getText().toString().equals("赞(" + (n + 1) + ")"));
    }

    /**
     * Same digit extraction as above. A label with no digits makes parseInt throw
     * NumberFormatException.
     */
    static int likes(TextView like) {
        return Integer.parseInt(like.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void twoQuickLikesAndFailedRequestsShowNoSuccess() throws Exception {
        signIn();
        final MainCourseActivity main = startMain().get();
        final XListView lv = topics(main);
        lv.performItemClick(shown(lv, 1), 1, lv.getItemIdAtPosition(1));
        VickeyTopicInfoActivity info = Robolectric.buildActivity(VickeyTopicInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView comments = (ListView) info.findViewById(R.id.vickTopicListView);
        idleUntil(() -> comments.getCount() == 5 + 1);
        final TextView a = (TextView) shown(comments, 0).findViewById(R.id.item_commonts_reply_tv);
        final TextView b = (TextView) shown(comments, 1).findViewById(R.id.item_commonts_reply_tv);
        final int na = likes(a), nb = likes(b);
        // Both clicks happen without idling in between, so the two requests are outstanding
        // together. Each count must still rise by exactly one.
        a.performClick();
        b.performClick();
        idleUntil(() -> likes(a) == na + 1 && likes(b) == nb + 1);

        EditText et = (EditText) info.findViewById(R.id.et);
        final String mine = "先成功一次 " + System.nanoTime();
        et.setText(mine);
        info.findViewById(R.id.btn_reply_vickeytopic).performClick();
        // One comment succeeds first, so the later failures happen after a successful post, not
        // before any.
        idleUntil(() -> mine.equals(text(comments, 0, R.id.item_commonts_content_tv)));

        // After stopBackend, a like and a comment are tried. One second later, the like count is
        // unchanged and the typed text is still in the box.
        stopBackend();
        TextView c = (TextView) shown(comments, 3).findViewById(R.id.item_commonts_reply_tv);
        int nc = likes(c);
        c.performClick();
        et.setText("没有网");
        info.findViewById(R.id.btn_reply_vickeytopic).performClick();
        idleFor(1000);
        assertEquals(nc, likes(c));
        assertEquals("没有网", et.getText().toString());

        // A fresh main activity opens the topic list while the backend is stopped. The wait ends
        // only when the progress bar is GONE, so a failed load must still hide it.
        MainCourseActivity again = startMain().get();
        tapMenu(again, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final Fragment topics = again.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        idleUntil(() -> topics.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }
}
