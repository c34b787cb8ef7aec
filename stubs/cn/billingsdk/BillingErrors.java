/*
 * Stand-in for the operator billing SDK's error codes (cn.billingsdk), which no registry serves.
 */
package cn.billingsdk;

public class BillingErrors {
	public static final int NOT_PAID = 1;
	public static final int NO_BILLING_SOLUTION = 2;

	public static String getMessage(int errorCode) {
		switch (errorCode) {
		case NOT_PAID:
			return "not paid";
		case NO_BILLING_SOLUTION:
			return "no billing solution";
		default:
			return "error " + errorCode;
		}
	}
}
