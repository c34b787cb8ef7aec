/*
 * Stand-in for the SMS purchase SDK's entry point (mm.sms.purchasesdk), a billing service that is
 * not served and not rebuilt here. Init and orders run through the given TaskThread and
 * ReqHandler; their replies come back on the caller's looper to the listener. An order answers
 * unpaid unless a test's own call to mm.sms.purchasesdk.a.b.answerPaid(true) makes it paid.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import mm.sms.purchasesdk.f.c;

public class SMSPurchase {
	private static SMSPurchase instance;
	private TaskThread taskThread;

	public static SMSPurchase getInstance() {
		if (instance == null) instance = new SMSPurchase();
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		c.setAppInfo(appId, appKey);
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		c.setContext(context);
		if (taskThread == null) {
			taskThread = new TaskThread("SMSPurchase");
			taskThread.start();
		}
		send(0, 0, new QueryInfo(null), listener);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		send(2, 0, new QueryInfo(paycode), listener);
	}

	public static String getReason(int code) {
		return PurchaseCode.getReason(code);
	}

	private void send(int what, int code, QueryInfo query, OnSMSPurchaseListener listener) {
		taskThread.setReplyHandler(new Reply(listener));
		taskThread.getHandler().obtainMessage(what, code, 0, query).sendToTarget();
	}

	/** Runs on the caller's looper: an authenticated request goes on to its order, the rest reach the listener */
	private class Reply extends Handler {
		private final OnSMSPurchaseListener listener;

		Reply(OnSMSPurchaseListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			QueryInfo query = (QueryInfo) msg.obj;
			if (msg.what == 0) {
				listener.onInitFinish(msg.arg1);
			} else if (!query.ordering && msg.arg1 == PurchaseCode.AUTH_OK) {
				query.ordering = true;
				send(2, msg.arg1, query, listener);
			} else {
				listener.onBillingFinish(msg.arg1, query.result.isEmpty() ? null : query.result);
			}
		}
	}
}
