/*
 * Parses a payment result string into a numeric status code and a memo. getResultStatus maps known
 * codes to Chinese messages and otherwise falls back to the memo, or to a generic failure text.
 */
package cn.synevik.library.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝返回：resultStatus={N};memo={...};result={...}
 */
public class Result {

	private String outTradeNo;
	private int resultCode;
	private String memo;

	public Result(String outTradeNo, String payResult) {
		this.outTradeNo = outTradeNo;
		try {
			resultCode = Integer.parseInt(field(payResult, "resultStatus"));
		} catch (NumberFormatException e) {
			// A missing or non-numeric status becomes 0, which falls into the default branch.
			resultCode = 0;
		}
		memo = field(payResult, "memo");
	}

	private static String field(String s, String name) {
		if (s == null) {
			return "";
		}
		// Takes the text up to the first closing brace; resultStatus={9000} yields 9000, and no
		// match yields an empty string.
		Matcher m = Pattern.compile(name + "=\\{([^}]*)\\}").matcher(s);
		return m.find() ? m.group(1) : "";
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultStatus() {
		switch (resultCode) {
		case 9000:
			return "支付成功";
		case 8000:
			return "正在处理中";
		case 4000:
			return "订单支付失败";
		case 6001:
			return "用户中途取消";
		case 6002:
			return "网络连接出错";
		default:
			return memo.length() > 0 ? memo : "支付失败";
		}
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}
}
