/*
 * Tests the sliding menu's open and close transitions and their listeners on a menu laid out at
 * 720 by 1000 pixels. calls counts open, opened and closed events, in that order. JUnit makes a
 * new test instance for each test, and each test builds a fresh menu, so the counts start at zero.
 */
package cn.synevik.nce2;

import android.view.MotionEvent;
import android.view.View;

import cn.synevik.library.slidingmenu.SlidingMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SlidingMenuTest extends AppTest {
    private final int[] calls = new int[3];

    private SlidingMenu menu() {
        SlidingMenu m = new SlidingMenu(RuntimeEnvironment.getApplication());
        m.setMenu(new View(m.getContext()));
        View content = new View(m.getContext());
        content.setClickable(true);
        m.setContent(content);
        m.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        m.setTouchModeAbove(1);
        m.setOnOpenListener(() -> calls[0]++);
        m.setOnOpenedListener(() -> calls[1]++);
        m.setOnClosedListener(() -> calls[2]++);
        // Measuring and laying out at a fixed 720 by 1000 gives the drag coordinates below a known
        // width.
        m.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        m.layout(0, 0, 720, 1000);
        return m;
    }

    private void assertCalls(int open, int opened, int closed) {
        // Comparing one joined string shows all three counts in a failure message at once.
        assertEquals(open + "," + opened + "," + closed, calls[0] + "," + calls[1] + "," + calls[2]);
    }

    @Test
    public void showAndHideFireListenersOncePerChange() {
        SlidingMenu m = menu();
        // Showing twice, and later hiding twice, must fire each listener only once.
        m.showMenu(true);
        m.showMenu();
        assertTrue(m.isMenuShowing());
        assertCalls(1, 1, 0);
        m.showContent();
        m.showContent();
        assertFalse(m.isMenuShowing());
        assertCalls(1, 1, 1);
        m.toggle();
        assertTrue(m.isMenuShowing());
        m.toggle();
        assertFalse(m.isMenuShowing());
        assertCalls(2, 2, 2);
    }

    @Test
    public void dragOpensPastHalfAndTapOnContentCloses() {
        SlidingMenu m = menu();
        // A drag ending at x 250 leaves the menu closed and fires nothing. One ending at 600 opens
        // it, and a tap at 700 with no movement closes it again.
        drag(m, 50, 150, 250);
        assertFalse(m.isMenuShowing());
        assertCalls(0, 0, 0);
        drag(m, 50, 150, 600);
        assertTrue(m.isMenuShowing());
        assertCalls(1, 1, 0);
        drag(m, 700, 700, 700);
        assertFalse(m.isMenuShowing());
        assertCalls(1, 1, 1);
    }

    private static void drag(SlidingMenu m, float... xs) {
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 100, 0));
        for (int i = 1; i < xs.length; i++) {
            m.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        // The up event reuses the last x, so the release happens where the drag ended.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, xs[xs.length - 1], 100, 0));
    }
}
