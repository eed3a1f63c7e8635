/*
 * Joins the four order fields as key="value" pairs separated by &, with values inserted exactly as
 * given. It then appends fixed service, payment type and charset fields.
 */
package cn.synevik.library.alipay;

/**
 * 支付宝订单串：key="value" 用 & 连接
 */
public class Order {

	public static String buildOrder(String outTradeNo, String subject, String body, String totalFee) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(totalFee).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
