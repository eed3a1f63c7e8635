/*
 * Exercises the message list in the main screen. The first page holds ten messages, tapping the
 * footer view loads more, and a downward drag is followed by twelve messages. A row tap opens the
 * message in MessageContentActivity. rows counts only the wrapped adapter, without header and
 * footer. row and shows read message text from freshly built row views at header-shifted
 * positions. With the backend stopped, a new main screen must hide its progress bar and show the
 * request-failure toast.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.ui.activity.MainCourseActivity;
import cn.synevik.nce2.ui.activity.MessageContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {
    @Test
    public void messagesListRefreshLoadMoreAndOpenOne() throws Exception {
        signIn();
        MainCourseActivity main = startMain().get();
        tapMenu(main, 6);
        idleUntil(() -> main.findViewById(R.id.lv_activitymessage_items) != null && rows(main) == 10);
        XListView list = (XListView) main.findViewById(R.id.lv_activitymessage_items);
        assertEquals(1, list.getHeaderViewsCount());
        // Position 1 is the first message because the single header takes position 0.
        assertEquals("高级课程第一课免费试听。", row(list, 1));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Mira老师", ((TextView) first.findViewById(R.id.tv_adapter_message_name)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_adapter_message_content)).getTextSize() >= 10);

        ListAdapter all = list.getAdapter();
        // The last view of the header-wrapping adapter is the footer, and clicking it asks for
        // more messages.
        all.getView(all.getCount() - 1, null, list).performClick();
        idleUntil(() -> shows(main, list, "入门第一课已经免费开放，快去看看吧。"));

        // Down at y 10, move to 900, up at 900: a long downward pull, after which the test waits
        // for twelve messages.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        idleUntil(() -> rows(main) == 12);

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageContentActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("312", it.getStringExtra("ID"));
        MessageContentActivity content = Robolectric.buildActivity(MessageContentActivity.class, it).setup().get();
        TextView text = (TextView) content.findViewById(R.id.tv_message_content);
        idleUntil(() -> "高级课程第一课免费试听。".equals(text.getText().toString()));
        assertEquals("Mira老师", ((TextView) content.findViewById(R.id.tv_message_name)).getText().toString());

        stopBackend();
        MainCourseActivity again = startMain().get();
        tapMenu(again, 6);
        // A second of looper time lets the failed request and its callbacks run before the
        // progress bar is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final View progress = again.findViewById(R.id.progressbar);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("网络请求失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    private static int rows(MainCourseActivity main) {
        XListView list = (XListView) main.findViewById(R.id.lv_activitymessage_items);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static boolean shows(MainCourseActivity main, XListView list, String text) {
        // Starts at 1 to skip the header and stops at the wrapped count, so the footer is never
        // read as a message.
        for (int i = 1; i <= rows(main); i++) if (text.equals(row(list, i))) return true;
        return false;
    }

    private static String row(XListView list, int position) {
        TextView content = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_adapter_message_content);
        return content.getText().toString();
    }
}
