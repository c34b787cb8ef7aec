/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that no registry serves and
 * that is not rebuilt here; it reaches no network. update answers the posted status as JSON with a valid
 * token, and an error otherwise, on the main looper.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	private static long statuses = 0;
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(final String content, String lat, String lon, final RequestListener listener) {
		final boolean valid = token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!valid) {
					listener.onError(new WeiboException("expired token"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("id", ++statuses).put("text", content)
							.put("user", new JSONObject().put("id", token.getUid())).toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
