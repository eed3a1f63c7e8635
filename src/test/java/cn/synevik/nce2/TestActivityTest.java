/*
 * Clicks TestActivity's button and checks that the activity finishes with result code 1 and an
 * intent whose "result" extra is 100; the default of 0 makes a missing extra fail the check.
 */
package cn.synevik.nce2;

import android.app.Activity;

import cn.synevik.nce2.ui.activity.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestActivityTest extends AppTest {
    @Test
    public void buttonSetsResultAndCloses() {
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.test_btn_id).performClick();
        assertTrue(test.isFinishing());
        assertEquals(1, shadowOf(test).getResultCode());
        assertEquals(100, shadowOf(test).getResultIntent().getIntExtra("result", 0));
    }
}
