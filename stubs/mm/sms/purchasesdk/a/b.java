/*
 * Stand-in for the SMS purchase SDK's order step (mm.sms.purchasesdk.a.b), a billing service that
 * is not served and not rebuilt here. It answers unpaid unless a test's own call to answerPaid
 * makes it answer paid, with the paycode and a new trade id.
 */
package mm.sms.purchasesdk.a;

import android.os.Message;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.QueryInfo;

public class b {
	private static boolean paid = false;
	private static int trades = 0;

	/** Test hook */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void a(a authManager, Message msg) {
		QueryInfo query = (QueryInfo) msg.obj;
		if (paid && authManager != null) {
			PurchaseCode.setStatusCode(PurchaseCode.ORDER_OK);
			query.result.put("Paycode", query.paycode);
			query.result.put("TradeID", authManager.appId + "-" + (++trades));
		} else {
			PurchaseCode.setStatusCode(PurchaseCode.ORDER_NOT_PAID);
		}
		msg.arg1 = PurchaseCode.getStatusCode();
		msg.sendToTarget();
	}
}
