/*
 * Tests the reminder that initBilling or startLocalPush sets up: MTLocalPushService, once created,
 * posts notification 101 after long enough without play. Time moves through hours, which advances
 * the main looper's simulated clock and runs every delayed task that falls due, so days pass
 * instantly. The game's class name, name and icon are saved first and read back by the service.
 */
package com.peltevan.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.peltevan.game.ms2.R;

import com.Nornetia.Android.ClawActivity;
import com.Nornetia.Android.GameTestBase;
import com.peltevan.inapp.InAppStore;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;

public class MTLocalPushTest extends GameTestBase
{
    private NotificationManager notifications()
    {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void hours(long h)
    {
        // idleFor moves the clock forward and runs what became due on the way, so no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(h));
    }

    @Test public void initBillingStartsReminderForTheGame()
    {
        InAppStore.initBilling();
        idle();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MTLocalPushService.class.getName(), service.getComponent().getClassName());
        MTGameInfo info = MTLocalPush.getGameInfo(activity);
        assertEquals(ClawActivity.class.getName(), info.classname);
        assertEquals(R.drawable.icon_android, info.icon);

        Robolectric.buildService(MTLocalPushService.class, service).create();
        // After 47 hours nothing is posted; 2 more, 49 in all, bring notification 101.
        hours(47);
        assertEquals(0, shadowOf(notifications()).size());
        hours(2);
        Notification n = shadowOf(notifications()).getNotification(101);
        assertEquals(R.drawable.icon_android, n.icon);
        assertEquals("您很久没玩" + info.gamename + "了，赶快打开吧！", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClawActivity.class.getName(), open.getComponent().getClassName());
        // A notification may start the activity from outside any activity, which Android only
        // permits with NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test public void reminderWaitsAnotherFortyEightHoursAfterShowing()
    {
        MTLocalPush.startLocalPush(activity, ClawActivity.class.getName(), "Game", R.drawable.icon_android);
        Robolectric.buildService(MTLocalPushService.class).create();
        hours(49);
        // The next reminder is counted from when the first was shown, so again 47 hours give
        // nothing and 49 give one.
        notifications().cancelAll();
        hours(47);
        assertEquals(0, shadowOf(notifications()).size());
        hours(2);
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test public void firstCheckWithoutSavedTimeStoresIt()
    {
        assertFalse(activity.getSharedPreferences("localpush", 0).contains("time"));
        MTLocalPush.writeGameInfo(activity, new MTGameInfo());
        Robolectric.buildService(MTLocalPushService.class).create();
        idle();
        // The first check finds no saved time and stores the current simulated time.
        assertEquals(ShadowSystem.currentTimeMillis(), activity.getSharedPreferences("localpush", 0).getLong("time", 0));
    }

    @Test public void unknownClassPostsNothing()
    {
        // A class name that resolves to nothing posts no notification even after 49 hours.
        MTLocalPush.startLocalPush(activity, "no.such.Activity", "Game", R.drawable.icon_android);
        Robolectric.buildService(MTLocalPushService.class).create();
        hours(49);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test public void notificationIdFollowsManifest()
    {
        assertEquals(101, MTLocalPush.getLocalId(activity));
        // Without metadata the id falls back from the manifest value 101 to 1234.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals(1234, MTLocalPush.getLocalId(activity));
    }
}
