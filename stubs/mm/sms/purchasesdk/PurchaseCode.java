/*
 * Stand-in for the SMS purchase SDK's status codes (mm.sms.purchasesdk), which no registry serves.
 * The codes that the given TaskThread and InAppStore name keep their numbers (1000 init done,
 * 1001 and 1214 ordered, 1202 authenticated: order next); the failure codes are this stand-in's.
 */
package mm.sms.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 1000;
	public static final int ORDER_OK = 1001;
	public static final int AUTH_OK = 1202;
	public static final int ORDER_NOT_PAID = 1401;
	public static final int AUTH_NO_APP_INFO = 1402;

	private static int statusCode = INIT_OK;

	public static void setStatusCode(int code) {
		statusCode = code;
	}

	public static int getStatusCode() {
		return statusCode;
	}

	static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_NOT_PAID:
			return "订购失败：未付费";
		case AUTH_NO_APP_INFO:
			return "鉴权失败：缺少应用信息";
		default:
			return "错误 " + code;
		}
	}
}
