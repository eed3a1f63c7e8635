/*
 * Robolectric test of XListView's header pull-to-refresh and footer load-more. pull fakes a touch:
 * a down, moves every 20 pixels, then an up. The test expects a short pull to do nothing, and a
 * long pull to fire onRefresh once until stopRefresh. Footer clicks should fire onLoadMore once
 * per load, and only while pull-load is enabled.
 */
package cn.synevik.library.xlistview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.synevik.nce2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    /** A user's pull down from the top by dy pixels, then the release. */
    public static void pull(XListView lv, int dy) {
        long t = SystemClock.uptimeMillis();
        // All events share the time t, so each gesture has no duration.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // With dy 80 the moves reach y 30, 50, 70 and 90; with dy 300 they run up to 310. The up
        // always lands at 10 + dy.
        for (int y = 10; y < 10 + dy; y += 20) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + 20, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    public static View footer(XListView lv) {
        // The footer row is the parent of its content layout.
        return (View) lv.findViewById(R.id.xlistview_footer_content).getParent();
    }

    @Test
    public void headerRowPullRefreshAndFooterLoadMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView lv = new XListView(activity);
        final List<String> calls = new ArrayList<>();
        lv.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        lv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(lv);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 3 means the header row plus the two items, so item "a" sits at position 1.
        assertEquals(3, lv.getCount());
        assertEquals("a", lv.getItemAtPosition(1));
        // Id 0 shows the header offset is subtracted before the adapter is asked.
        assertEquals(0, lv.getItemIdAtPosition(1));
        // The header row is not clickable.
        assertFalse(lv.getAdapter().isEnabled(0));
        // The header is expected to start collapsed at height 0.
        assertEquals(0, lv.getChildAt(0).getHeight());

        TextView hint = (TextView) lv.findViewById(R.id.xlistview_header_hint_textview);
        // 80 pixels is expected to stay under the refresh threshold, so no callback fires.
        pull(lv, 80);
        assertEquals(Arrays.asList(), calls);
        pull(lv, 300);
        assertEquals(Arrays.asList("refresh"), calls);
        assertEquals("正在加载...", hint.getText().toString());
        // A pull while a refresh is running must not start a second one.
        pull(lv, 300);
        assertEquals(Arrays.asList("refresh"), calls);
        lv.stopRefresh();
        assertEquals("下拉刷新", hint.getText().toString());
        // stopRefresh resets the hint and fills in the update time.
        assertTrue(((TextView) lv.findViewById(R.id.xlistview_header_time)).length() > 0);

        lv.setPullLoadEnable(true);
        // Enabling pull-load adds the footer as a fourth row.
        assertEquals(4, lv.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        View footer = footer(lv);
        footer.performClick();
        // The second click comes while a load is already running, so it is ignored.
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_load).getVisibility());
        // Ending the load swaps the spinner back to the hint, which lets the next click load
        // again.
        lv.stopLoadMore();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
        lv.stopLoadMore();
        lv.setPullLoadEnable(false);
        // With pull-load disabled, the click fires nothing and the footer content is hidden.
        footer.performClick();
        assertEquals(3, calls.size());
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
    }
}
