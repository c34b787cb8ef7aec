/*
 * Bridges Weibo sign-in, profile lookup and status sharing between the SDK and native game code.
 * The constructor loads any saved access token and registers for activity results. authenticate
 * starts SSO on the UI thread, and the result reaches AuthListener, which saves a valid token and
 * reports validity to native onAuthenticationChanged. getAvatar and Sharewb issue API calls with
 * the current token, and their listeners funnel every outcome through requestCallBackToNative,
 * which packs an AndroidAvatarData for native onAvatarsReceived. Both native callbacks are only
 * invoked through queueEventToGLView.
 */
package com.peltevan.weibo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWeibo implements ClawActivityListener {
    private static final String TAG = "AndroidWeibo";
    public static AndroidWeibo sInstance = null;
    /**
     * 配置 Weibo SDK 的 APP_KEY 、REDIRECT_URL 和 permissions
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 微博申请到的Apikey
    public static final String REDIRECT_URL = "http://auth.example:3000/social/sina_auth_response";
    public static final String SCOPE = // 应用需要获取用户授权才能获得访问用户账号的权限
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";


    /**
     * Implemented in native code; it receives true only when the parsed token's session is valid.
     */
    private static native void onAuthenticationChanged(boolean isSessionValid);

    /**
     * Implemented in native code; it receives every profile or share outcome, whether success or
     * failure.
     */
    private static native void onAvatarsReceived(AndroidAvatarData avatar);

    private String mUserId = "";
    private String mUserName = "";

    private WeiboAuth mWeiboAuth;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private SharedPreferences mPreferences;
    private UsersAPI mUsersAPI;
    private StatusesAPI mStatusesAPI;

    /**
     * Reads the token saved by an earlier sign-in, so API calls can run without signing in again.
     * It also registers this object so that onActivityResult receives the SSO result.
     * ClawActivityCommon.mActivity must be set before construction.
     */
    public AndroidWeibo(String appId) {
        Log.e("AndroidWiebo", "init");
        mWeiboAuth = new WeiboAuth(ClawActivityCommon.mActivity,APP_KEY,REDIRECT_URL,SCOPE);
        mPreferences = ClawActivityCommon.mActivity.getPreferences(Context.MODE_PRIVATE);
        mAccessToken = AccessTokenKeeper.readAccessToken(ClawActivityCommon.mActivity);
        ClawActivityCommon.AddListener(this);
    }

    public void authenticate(boolean useBuiltInDialog) {

        Log.e("AndroidWiebo", "authenticate");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The handler is kept in a field because onActivityResult must forward the SSO
                // activity result to this same instance for AuthListener to be called.
                mSsoHandler = new SsoHandler(ClawActivityCommon.mActivity,mWeiboAuth);
                mSsoHandler.authorize(new AuthListener());
            }
        };
        ClawActivityCommon.mActivity.runOnUiThread(runnable);
    }

    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     *
     * @see {@link Activity#onActivityResult}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult! " + requestCode);
        // This is null until authenticate has run on the UI thread, and results arriving earlier
        // are ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void onSessionStateChanged() {

    }

    /**
     * Looks up a profile; "me" stands for the token's own uid. The id must parse as a long, so
     * "abc" reports failure while "12345" is sent to UsersAPI.show. With no token held, the method
     * returns without any callback, and userId must not be null.
     */
    public void getAvatar(String userId) {
        Log.e("AndroidWiebo", "getAvatar");
        if (mAccessToken != null) {
            if (userId.equals("me")) {
                userId = mAccessToken.getUid();
            }
            try {
                // Parsed here only as a check; the value is parsed again inside the runnable.
                Long.parseLong(userId);
            } catch (NumberFormatException nfe) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run () {
                        requestCallBackToNative (false, null);
                    }
                };
                ClawActivityCommon.mActivity.runOnUiThread(runnable);
                return;
            }

            // Copied to a final local so the anonymous runnable can capture it.
            final String finalUserId = userId;
            LogUtil.d("AndroidWeibo", "userId: " + finalUserId);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    long userId = Long.parseLong(finalUserId);
                    mUsersAPI = new UsersAPI(mAccessToken);
                    mUsersAPI.show(userId, new WeiboRequestListener());
                }
            };
            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Posts sharetext as a new status, with both extra arguments null. With no token held, nothing
     * is sent and no callback fires.
     */
    public void Sharewb(final String sharetext) {
        Log.e("AndroidWiebo", "sharewb");
        if (mAccessToken != null) {
            LogUtil.d("AndroidWeibo", "sharemsg: " + sharetext);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mStatusesAPI = new StatusesAPI(mAccessToken);
                    mStatusesAPI.update(sharetext, null, null, new WeiboShareRequestListener());
                }
            };
            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }
    }


    /**
     * Starts every field at "unkown" and fills in only what is available. The token and expiry
     * come from the held token, and the profile fields come from jsonStr on success. Expiry is
     * converted from milliseconds to seconds, so 7,200,000 becomes "7200".
     */
    public void requestCallBackToNative(final boolean responseResult, String jsonStr) {
        String userId = "unkown";
        String picture = "unkown";
        String accessToken = "unkown";
        String expiresTime = "unkown";
        String screenName = "unkown";
        if (mAccessToken != null) {
            accessToken = mAccessToken.getToken();
            expiresTime = Long.toString(mAccessToken.getExpiresTime() / 1000);
        }
        if (responseResult) {
            Log.d("Response: ", "> " + jsonStr);
            // Keys are read in order, and getString throws at the first missing key. So if
            // screen_name is absent, picture is already set but screenName and userId stay
            // "unkown".
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    picture = jsonObj.getString("profile_image_url");
                    screenName = jsonObj.getString("screen_name");
                    userId = jsonObj.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        final AndroidAvatarData avatar = new AndroidAvatarData(userId, picture,accessToken, expiresTime, screenName);
        // Both the UI-thread failure path in getAvatar and every request listener outcome end
        // here, and the native call is queued through queueEventToGLView.
        ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {
            @Override
            public void run() {
                onAvatarsReceived(avatar);
            }
        });
    }


    /**
     * 微博创建 验证接口回调类
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The field is replaced even when the token is invalid, so later getAvatar and Sharewb
            // calls use whatever this bundle held.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            LogUtil.d(TAG, "onComplete! " + mAccessToken.toString());
            String message = "";
            // Only a valid token is persisted, so the constructor's next read restores the last
            // valid token.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(ClawActivityCommon.mActivity, mAccessToken);
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                message = "auth failed";

                String code = values.getString("code");
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
            }
            // Native code learns only whether the session is valid.
            callBackToNative(mAccessToken.isSessionValid());
        }

        @Override
        public void onCancel() {
            callBackToNative(false);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            callBackToNative(false);
        }

        /**
         * All three outcomes share this method, so native code is notified once per completed,
         * cancelled or failed authorization.
         */
        public void callBackToNative(final boolean isSessionValid) {
            ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {
                @Override
                public void run() {
                    onAuthenticationChanged(isSessionValid);
                }
            });
        }
    }


    class WeiboRequestListener implements RequestListener {

        @Override
        public void onComplete(String values) {
            LogUtil.d(TAG, "valuse: " + values);
            // The raw UsersAPI.show response is parsed for profile_image_url, screen_name and id.
            requestCallBackToNative(true, values);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                }
            };
            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream response) {
            Log.e("AndroidWiebo", "onComplete4binary");
            // A binary response carries no profile JSON, so it is reported as a failure.
            requestCallBackToNative(false, null);
        }

        @Override
        public void onIOException(IOException e) {
            Log.e("AndroidWiebo", "onIOException" + e.getMessage());
            requestCallBackToNative(false, null);
        }

        @Override
        public void onError(WeiboException e) {
            Log.e("AndroidWiebo", "onError" + e.getMessage());
            requestCallBackToNative(false, null);
        }
    }

    class WeiboShareRequestListener implements RequestListener {

        @Override
        public void onComplete(String values) {
            // The new status's JSON is parsed with the same profile keys. Any key missing from it
            // leaves that field and the later ones as "unkown", while the token fields are still
            // filled.
            requestCallBackToNative(true, values);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClawActivityCommon.mActivity, "分享ID成功！已发送微博",
                            Toast.LENGTH_LONG).show();
                }
            };

            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream response) {
            Log.e("AndroidWiebo", "onComplete4binary");
            requestCallBackToNative(false, null);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClawActivityCommon.mActivity, "取消分享",
                            Toast.LENGTH_LONG).show();
                }
            };
            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }

        @Override
        public void onIOException(IOException e) {
            Log.e("AndroidWiebo", "onIOException" + e.getMessage());

            // The message is copied to a final local because the toast runnable runs later on the
            // UI thread.
            final String errorMessage = e.getMessage();
            requestCallBackToNative(false, null);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClawActivityCommon.mActivity, "Auth exception : "
                            + errorMessage, Toast.LENGTH_LONG).show();
                }
            };

            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }

        @Override
        public void onError(WeiboException e) {
            final String errorMessage = e.getMessage();
            requestCallBackToNative(false, null);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClawActivityCommon.mActivity, "Auth exception : "
                            + errorMessage, Toast.LENGTH_LONG).show();
                }
            };
            ClawActivityCommon.mActivity.runOnUiThread(runnable);
        }
    }


    /**
     * Returns mUserId as held; it starts as an empty string.
     */
    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
