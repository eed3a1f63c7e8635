package cn.synevik.nce2;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.TextView;

import backend.ApiServer;
import cn.synevik.library.alipay.Result;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import com.alipay.android.app.sdk.AliPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends AppTest {
    @After
    public void resetAliPay() {
        AliPay.setTestResultStatus(null);
    }

    @Test
    public void coinPackagesOneKeyOfferAndPayment() throws Exception {
        signIn();
        MainCourseActivity main = startMain().get();
        tapMenu(main, 7);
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
        markPaidWhenAliPayAnswers();
        idleUntil(() -> "金币充值成功".equals(ShadowToast.getTextOfLatestToast()) && "80".equals(text(main, R.id.user_coin_tv)));
    }

    /** Runs the main looper one due message at a time until the pay answer is queued, then has the payment service mark its order paid. */
    private static void markPaidWhenAliPayAnswers() throws Exception {
        for (int i = 0; i < 400; i++) {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Message head;
            synchronized (queue) {
                head = ReflectionHelpers.getField(queue, "mMessages");
            }
            if (head != null && head.obj instanceof Result) {
                assertTrue(ApiServer.markPaid(((Result) head.obj).getOutTradeNo()));
                return;
            }
            if (head != null && head.getWhen() <= SystemClock.uptimeMillis()) shadowOf(Looper.getMainLooper()).runOneTask();
            else Thread.sleep(25);
        }
        fail("no answer from the pay service");
    }

    private static String text(MainCourseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
