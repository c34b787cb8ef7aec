/*
 * Stand-in for the operator billing SDK's callback (cn.billingsdk), which no registry serves.
 */
package cn.billingsdk;

public interface BillingCallback {
	void onBillingSuccess(String message, int billingSolution);

	void onBillingFail(String message, int errorCode);

	void onBillingCancel();
}
