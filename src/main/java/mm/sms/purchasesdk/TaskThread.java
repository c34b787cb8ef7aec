/*
 * A background HandlerThread that carries out the purchase steps and reports each result to a
 * reply handler the caller supplies. ReqHandler is built by init() on this thread's looper and
 * calls initSdk, authenticate and order here. Each of them posts what 0 or 2 with a status in arg1
 * and the query in obj. setReplyHandler must be called before any request is handled. init() and
 * getHandler() need start() to have run, because getLooper() has no looper before that.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.chinaMobile.MobileAgent;

import mm.sms.purchasesdk.a.a;
import mm.sms.purchasesdk.a.b;
import mm.sms.purchasesdk.f.c;
import mm.sms.purchasesdk.f.d;

public class TaskThread extends HandlerThread {

	Handler handler;
	
	Handler replyHandler;
	
	private static a authManager;
	
	/**
	 * Written by ReqHandler: cleared at the start of every handled message and set only when an
	 * order message carries a nonzero arg1.
	 */
	static boolean requestFailed;
	
	public TaskThread(String name) {
		super(name);
	}

	public static a getAuthManager() {
		return authManager;
	}
	
	/**
	 * 初始化
	 */
	void initSdk(QueryInfo queryInfo) {
		d.c("TaskThread", "init() called");
		//初始化统计日志
		MobileAgent
				.init(c.getContext(), c.o(),c.r());
		mm.sms.purchasesdk.c.a.n = 1;
		mm.sms.purchasesdk.c.a.b();
		c.f(-1);
		Message msg = replyHandler.obtainMessage();
		msg.what = 0;
		msg.obj = queryInfo;
		// Initialization always reports status 1000 with what 0, the same code sendRequest uses.
		msg.arg1 = 1000;
		msg.sendToTarget();
	}
	
	/**
	 * 请求
	 * @param statusCode  SDK状态码
	 */
	final void sendRequest(QueryInfo queryInfo, int statusCode) {
		Message msg = replyHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = statusCode;
		msg.obj = queryInfo;
		msg.sendToTarget();
	}
	
	/**
	 * 判断注册或请求鉴权是否失败
	 * @return	true:失败；false:成功
	 */
	public static boolean hasError() {
		return requestFailed;
	}
	
	/**
	 * 鉴权
	 */
	final void authenticate(QueryInfo query) {
		d.c("TaskThread", " enter auth  ");
		// Created on the first authentication and kept in a static field, so later order() calls
		// and getAuthManager() see the same instance.
		if (authManager == null) {
			authManager = new a();
		}
		mm.sms.purchasesdk.c.a.n = 2;
		mm.sms.purchasesdk.c.a.b();
	
		// Both branches reply with what 2; success differs only in first forcing the status to
		// 1202, so arg1 is 1202 in that case.
		if (mm.sms.purchasesdk.b.a.a(authManager)) {
			PurchaseCode.setStatusCode(1202);
			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = query;
			msg.sendToTarget();
		} else {
			d.d("TaskThread", "AuthManager checkAuth ret = null."
					+ "code=" + PurchaseCode.getStatusCode());
			
			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = query;
			msg.sendToTarget();
		}
	}
	
	/**
	 * 订购
	 */
	final void order(QueryInfo queryInfo) {
		d.c("TaskThread", " enter order  ");
		c.d(false);
		Message msg = replyHandler.obtainMessage();
		msg.what = 2;
		msg.arg1 = PurchaseCode.getStatusCode();;
		msg.obj = queryInfo;
		// The message is built but not sent here; it is handed to b.a together with the auth
		// manager.
		b.a(authManager, msg);
	}

	public Handler getHandler() {
		if (handler == null) {
			init();
		}
		return handler;
	}

	public void setReplyHandler(Handler replyHandler) {
		this.replyHandler = replyHandler;
	}

	public void init(){
		handler = new ReqHandler(this, getLooper());
	}
}
