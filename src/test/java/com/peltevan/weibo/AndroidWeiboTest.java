package com.peltevan.weibo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.GameTestBase;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AndroidWeiboTest extends GameTestBase
{
    private final List<AndroidWeibo> made = new ArrayList<AndroidWeibo>();

    @Before public void account()
    {
        WeiboAuth.setAccount("1234567", "Player", "http://pic.example/1.png");
        clearEngine();
    }

    /** The game's listeners are static: drop this test's before the next test starts. */
    @After public void forget()
    {
        for (AndroidWeibo w : made) ClawActivityCommon.RemoveListener(w);
    }

    private AndroidWeibo weibo()
    {
        AndroidWeibo w = new AndroidWeibo("app");
        made.add(w);
        return w;
    }

    private List<String> avatars()
    {
        return engine().stream().filter(l -> l.startsWith("onAvatarsReceived")).collect(Collectors.toList());
    }

    /** Signs in as the engine does; the sign-in screen answers with resultCode. */
    private AndroidWeibo signIn(int resultCode)
    {
        AndroidWeibo weibo = weibo();
        weibo.authenticate(false);
        idle();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, resultCode, new Intent());
        idle();
        return weibo;
    }

    @Test public void signInKeepsTokenAndTellsEngine()
    {
        AndroidWeibo weibo = signIn(Activity.RESULT_OK);
        assertEquals(List.of("onAuthenticationChanged true"), engine());
        Oauth2AccessToken saved = AccessTokenKeeper.readAccessToken(activity);
        assertEquals("1234567", saved.getUid());
        assertTrue(saved.isSessionValid());
    }

    @Test public void cancelOrNoAccountIsInvalidSession()
    {
        AndroidWeibo weibo = signIn(Activity.RESULT_CANCELED);
        WeiboAuth.setAccount(null, null, null);
        weibo.authenticate(false);
        idle();
        assertEquals(List.of("onAuthenticationChanged false", "onAuthenticationChanged false"), engine());
        assertNull(AccessTokenKeeper.readAccessToken(activity));
    }

    @Test public void avatarOfMeOrNumericIdReachesEngine()
    {
        signIn(Activity.RESULT_OK);
        AndroidWeibo weibo = weibo(); // reads the saved token
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(activity);
        String tail = token.getToken() + " " + token.getExpiresTime() / 1000;
        clearEngine();
        weibo.getAvatar("me");
        waitFor(() -> !avatars().isEmpty());
        assertEquals(List.of("onAvatarsReceived 1234567 Player http://pic.example/1.png " + tail), avatars());

        clearEngine();
        weibo.getAvatar("42");
        weibo.getAvatar("someone");
        waitFor(() -> avatars().size() >= 2);
        assertEquals(Collections.nCopies(2, "onAvatarsReceived unkown unkown unkown " + tail), avatars());
    }

    @Test public void withoutTokenNothingIsSent()
    {
        AndroidWeibo weibo = weibo();
        weibo.getAvatar("me");
        weibo.Sharewb("hello");
        idle();
        assertEquals(List.of(), engine());
    }

    @Test public void shareIsPostedAndToldOrReportsError()
    {
        signIn(Activity.RESULT_OK);
        AndroidWeibo weibo = weibo();
        clearEngine();
        weibo.Sharewb("hello");
        waitFor(() -> !avatars().isEmpty());
        assertEquals(1, avatars().size());
        assertTrue(avatars().get(0).startsWith("onAvatarsReceived unkown unkown unkown "));
        assertEquals("分享ID成功！已发送微博", ShadowToast.getTextOfLatestToast());

        // An expired token: the post fails.
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(activity);
        token.setExpiresTime(System.currentTimeMillis() - 1000);
        AccessTokenKeeper.writeAccessToken(activity, token);
        assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
        weibo().Sharewb("again");
        waitFor(() -> avatars().size() >= 2);
        assertEquals(2, avatars().size());
        assertEquals("Auth exception : expired token", ShadowToast.getTextOfLatestToast());
    }
}
