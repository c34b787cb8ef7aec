/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that no registry serves and
 * that is not rebuilt here; it reaches no network.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
