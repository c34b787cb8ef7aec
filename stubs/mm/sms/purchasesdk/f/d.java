/*
 * Stand-in for the SMS purchase SDK's logger (mm.sms.purchasesdk.f.d), which no registry serves.
 */
package mm.sms.purchasesdk.f;

import android.util.Log;

public class d {
	public static void c(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.e(tag, msg);
	}
}
