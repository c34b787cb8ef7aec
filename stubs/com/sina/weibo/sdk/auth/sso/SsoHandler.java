/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that no registry serves and
 * that is not rebuilt here; it reaches no network. Single sign-on: with an account set, authorize opens the
 * sign-in screen for a result, and the result (OK or not) comes back through authorizeCallBack;
 * with none, authorize reports cancel.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public static final int REQUEST_CODE = 0x5eb0;
	public static final String ACTION_SIGN_IN = "com.sina.weibo.sdk.action.SIGN_IN";
	private static int tokens = 0;

	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		if (WeiboAuth.accountUid() == null) {
			listener.onCancel();
			return;
		}
		Intent signIn = new Intent(ACTION_SIGN_IN).putExtra("app_key", auth.appKey);
		activity.startActivityForResult(signIn, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) return;
		if (resultCode != Activity.RESULT_OK || WeiboAuth.accountUid() == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", WeiboAuth.accountUid());
		values.putString("access_token", auth.appKey + "." + WeiboAuth.accountUid() + "." + (++tokens));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
