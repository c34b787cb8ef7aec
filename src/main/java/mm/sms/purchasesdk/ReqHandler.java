/*
 * Runs purchase steps on the TaskThread's looper, choosing by msg.what: 0 starts initialization, 2
 * authenticates or orders, and 7 replies with status 1000; obj must always be a QueryInfo.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.sms.purchasesdk.f.c;
import mm.sms.purchasesdk.f.d;

class ReqHandler extends Handler {
	
	final TaskThread taskThread;
	
	ReqHandler(TaskThread thread,Looper looper) {
		super(looper);
		this.taskThread = thread;
	}
	public void handleMessage(Message msg) {
		QueryInfo query = (QueryInfo) msg.obj;
		d.c("TaskThread", "ReqHandler Handler id:"+Thread.currentThread().getId());
		d.c("TaskThread", "ReqHandler Handler name:"+Thread.currentThread().getName());
		// The shared failure flag is cleared for every message, so hasError() reflects only the
		// latest request.
		TaskThread.requestFailed = false;
		switch (msg.what) {
		case 0:
			taskThread.initSdk(query);
			break;
		case 2:{
			d.c("TaskThread", "ORDER_REQUEST ");
			int retCode = msg.arg1;
			msg.getData();
			
			c.f(-1);
			
			// An arg1 of 0 moves on to authentication; any other value marks the request failed
			// before ordering.
			if (0 == retCode) {
				taskThread.authenticate(query);
			}else {
				TaskThread.requestFailed=true;
				taskThread.order(query);
			} 
		}
			break;

			case 7:
				taskThread.sendRequest(query, 1000);
				break;
		}
		super.handleMessage(msg);
	}
}
