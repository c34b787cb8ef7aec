/*
 * Stand-in for the card payment SDK (cn.billingsdk.yeepay), a payment service that is not served
 * and not rebuilt here. It answers unpaid: init finds no bound card, a request fails and a check
 * fails. Only a test's own call gives a uid a bound card (bindCard), makes requests succeed with a
 * transaction id (acceptRequests) or makes the next checks answer pending (1) or paid (0)
 * (answerChecks). A paid check answers with the last four digits of the transaction's card and
 * binds that card to the uid. Answers arrive on the main looper, as the SDK's would.
 */
package cn.billingsdk.yeepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Yeepay {
	private static final int SUCCESS = 0;
	private static final int PENDING = 1;
	private static final int FAIL = 2;

	private static YeepayResultListener listener;
	/** uid -> { last four digits, bank } */
	private static final Map<String, String[]> boundCards = new HashMap<String, String[]>();
	/** transaction id -> { uid, last four digits } */
	private static final Map<String, String[]> transactions = new HashMap<String, String[]>();
	private static final LinkedList<Integer> checkAnswers = new LinkedList<Integer>();
	private static final List<JSONObject> requests = new ArrayList<JSONObject>();
	private static String transactionPrefix = null;
	private static String checkBank = null;

	/** Test hooks */
	public static void bindCard(String uid, String last4, String bank) {
		boundCards.put(uid, new String[] { last4, bank });
	}

	public static void acceptRequests(String transactionIdPrefix) {
		transactionPrefix = transactionIdPrefix;
	}

	public static void answerChecks(String bank, Integer... statuses) {
		checkBank = bank;
		for (Integer s : statuses) checkAnswers.add(s);
	}

	/** The request bodies received, oldest first */
	public static List<JSONObject> requests() {
		return requests;
	}

	public static void reset() {
		boundCards.clear();
		transactions.clear();
		checkAnswers.clear();
		requests.clear();
		transactionPrefix = null;
		checkBank = null;
	}

	public static void setResultListener(YeepayResultListener resultListener) {
		listener = resultListener;
	}

	public static void init(Context context, JSONObject data) {
		String[] card = boundCards.get(data.optString("ms2_uid"));
		JSONObject result = card == null ? status(FAIL) : put(status(SUCCESS), "cardno_last4", card[0], "bank_name", card[1]);
		reply(0, result);
	}

	public static void request(Context context, JSONObject data) {
		requests.add(data);
		String cardno = data.optString("cardno", null);
		String last4 = cardno != null ? cardno.substring(Math.max(0, cardno.length() - 4)) : data.optString("cardno_last4");
		if (transactionPrefix == null || last4.isEmpty()) {
			reply(1, status(FAIL));
			return;
		}
		String id = transactionPrefix + (transactions.size() + 1);
		transactions.put(id, new String[] { data.optString("ms2_uid"), last4 });
		reply(1, put(status(SUCCESS), "transaction_id", id));
	}

	public static void checkTransaction(Context context, JSONObject data) {
		String id = data.optString("transaction_id");
		String[] transaction = transactions.get(id);
		Integer answer = checkAnswers.poll();
		JSONObject result;
		if (transaction == null || answer == null || answer == FAIL) {
			result = status(FAIL);
		} else if (answer == PENDING) {
			result = put(status(PENDING), "transaction_id", id);
		} else {
			String[] card = boundCards.get(transaction[0]);
			String bank = card != null && card[0].equals(transaction[1]) ? card[1] : checkBank;
			boundCards.put(transaction[0], new String[] { transaction[1], bank });
			result = put(status(SUCCESS), "transaction_id", id, "cardno_last4", transaction[1], "bank_name", bank);
		}
		reply(2, result);
	}

	private static JSONObject status(int status) {
		return put(new JSONObject(), "status", status);
	}

	private static JSONObject put(JSONObject o, Object... keyValues) {
		try {
			for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static void reply(final int which, final JSONObject result) {
		final YeepayResultListener l = listener;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (which == 0) l.onInitResult(result);
				else if (which == 1) l.onRequestResult(result);
				else l.onCheckTransactionResult(result);
			}
		});
	}
}
