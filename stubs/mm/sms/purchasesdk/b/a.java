/*
 * Stand-in for the SMS purchase SDK's authentication check (mm.sms.purchasesdk.b.a), which no
 * registry serves: it passes when the app gave its id and key, and records the app.
 */
package mm.sms.purchasesdk.b;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.f.c;

public class a {
	public static boolean a(mm.sms.purchasesdk.a.a authManager) {
		if (c.o() == null || c.o().length() == 0 || c.r() == null || c.r().length() == 0) {
			PurchaseCode.setStatusCode(PurchaseCode.AUTH_NO_APP_INFO);
			return false;
		}
		authManager.appId = c.o();
		return true;
	}
}
