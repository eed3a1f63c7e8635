// Stand-in for the Alipay SDK's AliPay (com.alipay.android.app.sdk): no payment happens.
// pay() answers "cancelled by the user" (6001) unless a test called setTestResultStatus (e.g. "9000" = paid).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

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
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		if (status == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
