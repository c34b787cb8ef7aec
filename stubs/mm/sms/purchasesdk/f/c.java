/*
 * Stand-in for the SMS purchase SDK's globals (mm.sms.purchasesdk.f.c), which no registry serves:
 * the context and the app's id (o) and key (r). It keeps no error code (f) and shows no order
 * confirmation of its own (d).
 */
package mm.sms.purchasesdk.f;

import android.content.Context;

public class c {
	private static Context context;
	private static String appId;
	private static String appKey;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setAppInfo(String id, String key) {
		appId = id;
		appKey = key;
	}

	public static Context getContext() {
		return context;
	}

	public static String o() {
		return appId;
	}

	public static String r() {
		return appKey;
	}

	public static void f(int error) {
	}

	public static void d(boolean showConfirm) {
	}
}
