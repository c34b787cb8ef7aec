/*
 * Holds one Weibo user's id, profile picture URL, access token, token expiry in seconds and screen
 * name, all as strings. AndroidWeibo fills it and passes it to native code. The fields start as
 * empty strings, and the constructor then overwrites them.
 */
package com.peltevan.weibo;

public class AndroidAvatarData {
	public String mUserId = "";
	public String mPicture = "";
	public String mAccessToken = "";
	public String mAccessExpiresIn = "";
	public String mScreenName = "";

	public AndroidAvatarData(String userid, String pic, String token,
			String ExpiresIn, String screenName) {
		mUserId = userid;
		mPicture = pic;
		mAccessToken = token;
		mAccessExpiresIn = ExpiresIn;
		mScreenName = screenName;
	}

	public String GetUserId() {
		return mUserId;
	}

	public String GetPicture() {
		return mPicture;
	}

	public String GetAccessToken() {
		return mAccessToken;
	}

	public String GetAccessExpiresIn() {
		return mAccessExpiresIn;
	}

	public String GetScreenName() {
		return mScreenName;
	}
}
