/*
 * Stand-in for the operator billing SDK (cn.billingsdk), a billing service that is not served and
 * not rebuilt here. It answers unpaid: init reports billing solution 0 (none), doBilling and
 * alipay fail, the second check is off and every price is 0. Only a test's own call to one of the
 * set* methods gives it a billing solution, a paid or cancelled answer, a price or the second
 * check. Its answers arrive on the main looper, as the SDK's would.
 */
package cn.billingsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BillingManager {
	public static final int PAID = 0;
	public static final int FAILED = 1;
	public static final int CANCELLED = 2;

	private static int solution = 0;
	private static int answer = FAILED;
	private static boolean secondCheck = false;
	private static final Map<String, Integer> prices = new HashMap<String, Integer>();

	/** Test hooks: what the SDK answers until reset() */
	public static void setBillingSolution(int billingSolution) {
		solution = billingSolution;
	}

	public static void setAnswer(int paidFailedOrCancelled) {
		answer = paidFailedOrCancelled;
	}

	public static void setSecondCheck(boolean enabled) {
		secondCheck = enabled;
	}

	public static void setPrice(String billingCode, int priceInFen) {
		prices.put(billingCode, priceInFen);
	}

	public static void reset() {
		solution = 0;
		answer = FAILED;
		secondCheck = false;
		prices.clear();
	}

	public static void init(Context context, final BillingCallback callback) {
		final int billingSolution = solution;
		post(new Runnable() {
			public void run() {
				callback.onBillingSuccess("init", billingSolution);
			}
		});
	}

	public static void doBilling(Context context, String payCode, String productName, BillingCallback callback) {
		answer(payCode, callback);
	}

	public static void alipay(Context context, String subject, String body, float price, BillingCallback callback) {
		answer(subject, callback);
	}

	public static boolean isSecondCheckEnabled(Context context) {
		return secondCheck;
	}

	public static int billingCodePrice(Context context, String billingCode) {
		Integer price = prices.get(billingCode);
		return price == null ? 0 : price;
	}

	public static void officialBillingCompleted(Context context, String billingCode) {
		Log.i("BillingManager", "officialBillingCompleted " + billingCode);
	}

	private static void answer(final String what, final BillingCallback callback) {
		final int result = answer;
		final int billingSolution = solution;
		post(new Runnable() {
			public void run() {
				if (result == PAID)
					callback.onBillingSuccess(what, billingSolution);
				else if (result == CANCELLED)
					callback.onBillingCancel();
				else
					callback.onBillingFail(what, BillingErrors.NOT_PAID);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
