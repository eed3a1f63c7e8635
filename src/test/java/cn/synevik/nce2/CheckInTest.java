/*
 * Signs in, opens the main screen and presses the check-in button twice. The first press must
 * raise the balance label from 20 to 27 and show a toast whose custom view carries the bonus 5.
 * The second press must only show the already-checked-in toast and leave the label and the balance
 * unchanged.
 */
package cn.synevik.nce2;

import android.widget.TextView;

import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class CheckInTest extends AppTest {
    @Test
    public void checkInShowsBonusThenRefusesSecondTime() throws Exception {
        signIn();
        final MainCourseActivity main = startMain().get();
        final TextView button = (TextView) main.findViewById(R.id.btn_checkin);
        // The balance label showing 20 marks that the signed-in user's data has loaded, so the
        // check-in starts from a known balance.
        idleUntil(() -> "20".equals(SignInTest.text(main, R.id.vickeyCodeTextView)));
        assertEquals("签到", button.getText().toString());

        button.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null && "27".equals(SignInTest.text(main, R.id.vickeyCodeTextView)));
        TextView bonus = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.additional_tv);
        assertEquals("5", bonus.getText().toString());
        assertEquals("已签到", button.getText().toString());

        button.performClick();
        idleUntil(() -> "今天已经签到过了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到", button.getText().toString());
        assertEquals("27", SignInTest.text(main, R.id.vickeyCodeTextView));
    }
}
