/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that no registry serves and
 * that is not rebuilt here; it reaches no network. show answers the signed-in account's profile for its uid
 * with a valid token, and an error otherwise, on the main looper.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final boolean known = token.isSessionValid() && String.valueOf(uid).equals(WeiboAuth.accountUid());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!known) {
					listener.onError(new WeiboException("no such user: " + uid));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("id", uid).put("screen_name", WeiboAuth.accountScreenName())
							.put("profile_image_url", WeiboAuth.accountPicture()).toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
