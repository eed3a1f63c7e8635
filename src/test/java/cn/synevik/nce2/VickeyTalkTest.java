/*
 * Drives the feed, menu entry 3, and its detail activity VickeyTalkInfoActivity. The first test
 * covers footer paging and pull-to-refresh, likes in the list and in the detail, and blank, new
 * and reply comments. It also loads more until none are left and refreshes without a network. The
 * second test checks that commenting after loading more restarts the comments at their first page.
 * It also checks that requests made after stopBackend change neither counts nor typed text. Counts
 * are read from TextViews through number.
 */
package cn.synevik.nce2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.ui.activity.MainCourseActivity;
import cn.synevik.nce2.ui.activity.VickeyTalkInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static cn.synevik.library.xlistview.XListViewTest.footer;
import static cn.synevik.library.xlistview.XListViewTest.pull;
import static cn.synevik.nce2.LiveLessonTest.shown;
import static cn.synevik.nce2.LiveLessonTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VickeyTalkTest extends AppTest {
    /**
     * The whole label must be an integer: "12" gives 12, and any other character makes parseInt
     * throw.
     */
    static int number(TextView v) {
        return Integer.parseInt(v.getText().toString());
    }

    @Test
    public void feedPagesLikeOfflineAndPostCommentsReplyMore() throws Exception {
        String auth = signIn().auth;
        final MainCourseActivity main = startMain().get();
        tapMenu(main, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final XListView lv = (XListView) main.findViewById(R.id.xListView);
        // The first page holds five posts plus two list entries that are not posts, and the first
        // post is at position 1.
        idleUntil(() -> lv.getCount() == 5 + 2);
        assertEquals("今天的单词：puma，美洲狮。", text(lv, 1, R.id.item_vickeytalk_tv));
        // The footer loads the next page, which holds two posts. The count drops to 2 + 2, so that
        // page replaces the first one instead of adding to it. A pull brings back the first page.
        footer(lv).performClick();
        idleUntil(() -> lv.getCount() == 2 + 2);
        pull(lv, 300);
        idleUntil(() -> lv.getCount() == 5 + 2);
        // The same footer-and-pull round is repeated, so paging must work again after a refresh.
        footer(lv).performClick();
        idleUntil(() -> lv.getCount() == 2 + 2);
        pull(lv, 300);
        idleUntil(() -> lv.getCount() == 5 + 2);

        View row = shown(lv, 2);
        assertEquals("坚持每天听写十分钟，听力会慢慢变好。", ((TextView) row.findViewById(R.id.item_vickeytalk_tv)).getText().toString());
        // This post has no image, so its ImageView is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.item_vickeytalk_iv).getVisibility());
        final TextView rowLikes = (TextView) row.findViewById(R.id.item_vickeytalk_pcount);
        final int liked = number(rowLikes);
        rowLikes.performClick();
        idleUntil(() -> number(rowLikes) == liked + 1);
        // text rereads position 2 through the adapter, so the new count must be in the data behind
        // the list, not only in the clicked view.
        assertEquals(liked + 1, Integer.parseInt(text(lv, 2, R.id.item_vickeytalk_pcount)));

        lv.performItemClick(shown(lv, 1), 1, lv.getItemIdAtPosition(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VickeyTalkInfoActivity.class.getName(), open.getComponent().getClassName());
        // The post at position 1 is passed to the detail as the string extra FID, "701".
        assertEquals("701", open.getStringExtra("FID"));

        VickeyTalkInfoActivity info = Robolectric.buildActivity(VickeyTalkInfoActivity.class, open).setup().get();
        final ListView comments = (ListView) info.findViewById(R.id.vickTalkListView);
        idleUntil(() -> comments.getCount() == 5 + 1);
        assertEquals("今天的单词：puma，美洲狮。", ((TextView) info.findViewById(R.id.activity_vickeytalk_tv)).getText().toString());
        final TextView pcount = (TextView) info.findViewById(R.id.activity_vickeytalk_pcount);
        final TextView ccount = (TextView) info.findViewById(R.id.activity_vickeytalk_ccount);
        final int likes = number(pcount), count = number(ccount);
        pcount.performClick();
        idleUntil(() -> number(pcount) == likes + 1);
        // Liking the post must leave the comment list at its first page of 5 + 1.
        assertEquals(5 + 1, comments.getCount());

        EditText et = (EditText) info.findViewById(R.id.et);
        View send = info.findViewById(R.id.btn_reply_vickeytalk);
        int toasts = ShadowToast.shownToastCount();
        // Text that is only spaces is sent. After 300 ms, no new toast has been shown. The comment
        // count fetched straight from nce3feed/info with the same auth is also unchanged.
        et.setText("  ");
        send.performClick();
        idleFor(300);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(count, post("nce3feed/info", "auth", auth, "fid", "701", "p", "1").getAsJsonObject("msg").get("ccount").getAsInt());

        final String mine = "记住了 " + System.nanoTime();
        et.setText(mine);
        send.performClick();
        // A real comment raises the shown comment count by one, shows the success toast and puts
        // the new comment at position 0.
        idleUntil(() -> number(ccount) == count + 1);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(mine, text(comments, 0, R.id.item_commonts_content_tv));

        // Clicking the comment at position 1, with a null view, turns the box into a reply. Its
        // hint then names that comment's user.
        comments.performItemClick(null, 1, 1);
        String name = text(comments, 1, R.id.item_commonts_userName_tv);
        assertEquals("回复：" + name, et.getHint().toString());
        et.setText("谢谢");
        send.performClick();
        idleUntil(() -> number(ccount) == count + 2);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The reply is shown as "回复 <name>：谢谢", so the replied-to name is written into the comment
        // text.
        assertEquals("回复 " + name + "：谢谢", text(comments, 0, R.id.item_commonts_content_tv));

        final TextView more = (TextView) info.findViewById(R.id.loadMoreButton);
        more.performClick();
        // count + 2 + 1 means every comment, the original count plus the two just added, plus the
        // extra entry. A further click turns the button text into "没有更多了".
        idleUntil(() -> comments.getCount() == count + 2 + 1);
        more.performClick();
        idleUntil(() -> "没有更多了".equals(more.getText().toString()));

        // With a null active network the app sees no connection. The pull shows the
        // network-failure toast without any idling.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(lv, 300);
        assertEquals("网络连接失败，请检查您的网络连接。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentingRestartsPagingAndFailedRequestsShowNoSuccess() throws Exception {
        signIn();
        final MainCourseActivity main = startMain().get();
        tapMenu(main, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final XListView lv = (XListView) main.findViewById(R.id.xListView);
        idleUntil(() -> lv.getCount() == 5 + 2);
        final TextView first = (TextView) shown(lv, 1).findViewById(R.id.item_vickeytalk_pcount);
        final int firstLikes = number(first);
        first.performClick();
        idleUntil(() -> number(first) == firstLikes + 1);

        // Here the detail is built from a hand-made intent carrying FID "701", not from a row
        // click.
        Intent open = new Intent(main, VickeyTalkInfoActivity.class).putExtra("FID", "701");
        VickeyTalkInfoActivity info = Robolectric.buildActivity(VickeyTalkInfoActivity.class, open).setup().get();
        final ListView comments = (ListView) info.findViewById(R.id.vickTalkListView);
        final TextView ccount = (TextView) info.findViewById(R.id.activity_vickeytalk_ccount);
        View more = info.findViewById(R.id.loadMoreButton);
        idleUntil(() -> comments.getCount() == 5 + 1);
        more.performClick();
        // More is pressed until the list holds every comment, that is, the shown count plus one.
        idleUntil(() -> comments.getCount() == number(ccount) + 1);
        EditText et = (EditText) info.findViewById(R.id.et);
        final String mine = "第二页之后 " + System.nanoTime();
        et.setText(mine);
        info.findViewById(R.id.btn_reply_vickeytalk).performClick();
        // After commenting, the list is back to 5 + 1 with the new comment on top. The next more
        // then loads everything again, so the page counter was reset as well.
        idleUntil(() -> comments.getCount() == 5 + 1 && mine.equals(text(comments, 0, R.id.item_commonts_content_tv)));
        more.performClick();
        idleUntil(() -> comments.getCount() == number(ccount) + 1);

        // With the backend stopped, a failed comment leaves the typed text in the box.
        stopBackend();
        et.setText("没有网");
        info.findViewById(R.id.btn_reply_vickeytalk).performClick();
        idleFor(1000);
        assertEquals("没有网", et.getText().toString());

        // signIn runs again after restartBackend, before the same text is sent once more. This
        // time the box must empty, which marks success.
        restartBackend();
        signIn();
        info.findViewById(R.id.btn_reply_vickeytalk).performClick();
        idleUntil(() -> et.getText().length() == 0);
        // With the backend stopped again, a like in the detail and a like on row 2 of the feed
        // list must leave that row's count unchanged after a second.
        stopBackend();
        info.findViewById(R.id.activity_vickeytalk_pcount).performClick();
        TextView rowLikes = (TextView) shown(lv, 2).findViewById(R.id.item_vickeytalk_pcount);
        int liked = number(rowLikes);
        rowLikes.performClick();
        idleFor(1000);
        assertEquals(liked, number(rowLikes));

        // A fresh main activity opens the feed while the backend is stopped. The wait ends only
        // when the feed's progress bar is GONE, so a failed load must still hide it.
        MainCourseActivity again = startMain().get();
        tapMenu(again, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final Fragment feed = again.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        idleUntil(() -> feed.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }
}
