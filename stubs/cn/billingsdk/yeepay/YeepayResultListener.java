/*
 * Stand-in for the card payment SDK's result listener (cn.billingsdk.yeepay), which no registry
 * serves.
 */
package cn.billingsdk.yeepay;

import org.json.JSONObject;

public interface YeepayResultListener {
	void onInitResult(JSONObject result);

	void onRequestResult(JSONObject result);

	void onCheckTransactionResult(JSONObject result);
}
