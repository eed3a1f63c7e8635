/*
 * Opens the recharge fragment and checks the three coin packages, the balance of 20 and the
 * one-time offer for the remaining units. It then pays twice through the stubbed payment SDK: with
 * no result status the payment ends as cancelled, and with status 9000 it succeeds and the balance
 * shows 80.
 */
package cn.synevik.nce2;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cn.synevik.nce2.ui.activity.MainCourseActivity;

import com.alipay.android.app.sdk.AliPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends AppTest {
    /**
     * The result status is static, so it is reset after each test to keep later tests from seeing
     * 9000.
     */
    @After
    public void resetAliPay() {
        AliPay.setTestResultStatus(null);
    }

    @Test
    public void coinPackagesOneKeyOfferAndPayment() throws Exception {
        signIn();
        MainCourseActivity main = startMain().get();
        tapMenu(main, 7);
        // A second of looper time lets delayed loading in the fragment run before the polling
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> main.findViewById(R.id.recharge_gridview) != null
                && ((GridView) main.findViewById(R.id.recharge_gridview)).getAdapter().getCount() == 3 && "20".equals(text(main, R.id.user_coin_tv)));
        assertEquals("一次性购买剩余9单元,", text(main, R.id.tv_01));
        assertEquals("促销价：￥14.00", text(main, R.id.promotion_price_tv));
        assertEquals("立省35金币(￥3.50)", text(main, R.id.tv_02));

        main.findViewById(R.id.recharge_btn).performClick();
        idleUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));

        AliPay.setTestResultStatus("9000");
        main.findViewById(R.id.recharge_btn).performClick();
        idleUntil(() -> "金币充值成功".equals(ShadowToast.getTextOfLatestToast()) && "80".equals(text(main, R.id.user_coin_tv)));
    }

    private static String text(MainCourseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
