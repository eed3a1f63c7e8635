// Stand-in for the Alipay SDK's AliPay (com.alipay.android.app.sdk): no payment happens.
// pay() answers "cancelled by the user" (6001) unless a test called setTestResultStatus (e.g. "9000" = paid).
// A paid order is reported to the backend stand-in, as the payment service notifies the app's server.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import backend.ApiServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPay {
	private static volatile String testResultStatus;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Test-only: the resultStatus the next pay() calls answer (null = back to 6001). */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public String pay(String orderInfo) {
		String status = testResultStatus;
		if ("9000".equals(status)) {
			Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
			if (m.find()) ApiServer.markPaid(m.group(1));
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		if (status == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
