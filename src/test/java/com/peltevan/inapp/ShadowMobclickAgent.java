package com.peltevan.inapp;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the analytics events that the game sends (robolectric.properties names it for every test). */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent
{
    public static final List<String> events = new ArrayList<String>();

    @Implementation
    protected static void onEvent(Context context, String eventId)
    {
        events.add(eventId);
    }
}
