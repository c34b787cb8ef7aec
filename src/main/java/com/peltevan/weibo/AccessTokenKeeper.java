/*
 * Saves a Weibo OAuth token's uid, token string and expiry time under three keys of one private
 * preferences file, and rebuilds a token from them. readAccessToken returns null until
 * writeAccessToken has stored a token.
 */
package com.peltevan.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token (uid, token, expiry) in the app's SharedPreferences; reading gives null
 * when none was saved.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a read made right after sees the new values.
		pref.edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the token key decides whether a token exists; a missing uid reads as an empty
		// string and a missing expiry reads as 0.
		if (!pref.contains("access_token")) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_time", 0));
		return token;
	}
}
