/*
 * Checks how Result parses a payment answer made of resultStatus, memo and result fields in
 * braces. The expected outcomes are these: code 9000 is a success and carries out_trade_no from
 * the result part, code 6001 yields the cancel text, and code 4000 is a payment failure with its
 * own text.
 */
package cn.synevik.library.alipay;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ResultTest {
    @Test
    public void parsesThePayAnswerCodeStatusAndOrder() {
        Result paid = new Result("20160301120000", "resultStatus={9000};memo={};result={out_trade_no=\"20160301120000\"&success=\"true\"}");
        assertEquals(9000, paid.getResultCode());
        assertEquals("支付成功", paid.getResultStatus());
        assertEquals("20160301120000", paid.getOutTradeNo());
        assertEquals("用户中途取消", new Result("1", "resultStatus={6001};memo={用户中途取消};result={}").getResultStatus());
        Result failed = new Result("1", "resultStatus={4000};memo={系统繁忙};result={}");
        assertEquals(4000, failed.getResultCode());
        assertEquals("订单支付失败", failed.getResultStatus());
    }

    @Test
    public void unknownOrUnreadableAnswersAreFailures() {
        // An unknown code such as 7001 keeps its number and uses the memo as the status text. With
        // an empty memo (1234) the text falls back to "支付失败", an empty status gives code 0, and a
        // null answer still reads as a failure.
        Result unknown = new Result("1", "resultStatus={7001};memo={钱包余额不足};result={}");
        assertEquals(7001, unknown.getResultCode());
        assertEquals("钱包余额不足", unknown.getResultStatus());
        assertEquals("支付失败", new Result("1", "resultStatus={1234};memo={};result={}").getResultStatus());
        assertEquals(0, new Result("1", "resultStatus={};memo={};result={}").getResultCode());
        assertEquals("支付失败", new Result("1", null).getResultStatus());
    }
}
