/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that no registry serves and
 * that is not rebuilt here; it reaches no network. Sign-in succeeds only for the account that a test's or a
 * run's own call to setAccount gave it; UsersAPI answers that account's profile.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	private static String accountUid, accountScreenName, accountPicture;

	public final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** The one account that can sign in (a test's or a run's own call); null uid: none */
	public static void setAccount(String uid, String screenName, String pictureUrl) {
		accountUid = uid;
		accountScreenName = screenName;
		accountPicture = pictureUrl;
	}

	public static String accountUid() {
		return accountUid;
	}

	public static String accountScreenName() {
		return accountScreenName;
	}

	public static String accountPicture() {
		return accountPicture;
	}
}
