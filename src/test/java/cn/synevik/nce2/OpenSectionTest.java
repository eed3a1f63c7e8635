/*
 * Checks paying coins to open sections of level 138 with a balance of 20. A section costing 30
 * first shows the balance, then the shortfall 30 - 20 = 10, and confirming leads to the main
 * screen's recharge fragment. A section costing 5 is paid, the backend balance drops to 20 - 5 =
 * 15, the section turns to status 2 and opens, and the 30-coin dialog then reports 15. yes
 * confirms the newest dialog with its left button and returns its title.
 */
package cn.synevik.nce2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cn.synevik.nce2.entity.SecondCourse;
import cn.synevik.nce2.entity.UserInfo;
import cn.synevik.nce2.ui.Fragment.RechargeFragment;
import cn.synevik.nce2.ui.activity.ClassListActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenSectionTest extends AppTest {
    @Test
    public void payableSectionOpensWithCoinsOrLeadsToRecharge() throws Exception {
        UserInfo user = signIn();
        ActivityController<MainCourseActivity> main = startMain();
        idleUntil(() -> NCE2.mCache.getAsString("USER_COIN") != null);
        Intent it = new Intent(main.get(), ClassListActivity.class).putExtra("ID", "138").putExtra("TITLE", "入门");
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, it).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.classListActivity_gridview);
        idleUntil(() -> grid.getAdapter().getCount() == 5);

        grid.performItemClick(null, 3, 3);
        assertEquals("当前金币：20,开启本关需要30金币", yes());
        assertEquals("您的金币不足，需要10金币", yes());
        Intent recharge = shadowOf(list).getNextStartedActivity();
        assertEquals(MainCourseActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge intent targets fragment 6 of the main screen. The test delivers it to the
        // running main activity with newIntent and waits for the recharge fragment to fill the
        // content frame.
        assertEquals(6, recharge.getIntExtra("fragment", 0));
        tapMenu(main.get(), 6);
        main.newIntent(recharge);
        idleUntil(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RechargeFragment);
        assertEquals("充值", ((TextView) main.get().findViewById(R.id.ivTitleName)).getText().toString());

        grid.performItemClick(null, 1, 1);
        assertEquals("当前金币：20,开启本关需要5金币", yes());
        // The balance is read from the backend directly, so the deduction is checked at the
        // server, not only in the UI.
        idleUntil(() -> post("nce3user/info", "auth", user.auth).getAsJsonObject("msg").get("coin").getAsInt() == 15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        idleUntil(() -> grid.getAdapter().getCount() == 5 && ((SecondCourse) grid.getAdapter().getItem(1)).status == 2);
        grid.performItemClick(null, 1, 1);
        assertEquals("13802", shadowOf(list).getNextStartedActivity().getStringExtra("ListId"));
        // Repeats the tap until the dialog's title reflects the new balance of 15, dismissing the
        // dialog each time so dialogs do not stack.
        idleUntil(() -> {
            grid.performItemClick(null, 3, 3);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.dismiss();
            return "当前金币：15,开启本关需要30金币".equals(((TextView) dialog.findViewById(R.id.tv_dialog_confirm_title)).getText().toString());
        });
    }

    private static String yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_confirm_title)).getText().toString();
        dialog.findViewById(R.id.btn_dialog_confirm_left).performClick();
        return text;
    }
}
