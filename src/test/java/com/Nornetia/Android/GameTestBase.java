package com.Nornetia.Android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game's launcher activity as the home screen would, and reads what reached the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    protected ActivityController<ClawActivity> controller;
    protected ClawActivity activity;

    @Before public void launch()
    {
        // The game's state is static and outlives one test in the shared sandbox.
        ClawActivity.mInitialized = false;
        ClawActivityCommon.mPause = false;
        ClawActivityCommon.mAccelerometerEnabled = false;
        ClawActivityCommon.mGamepadEnabled = false;
        ClawActivityCommon.mGamepad = null;
        ClawActivityCommon.mMoviePlaying = false;
        // The launch expects dimming to be prevented, so the wake lock is held after setup.
        ClawActivityCommon.mPreventDimming = true;
        ClawActivityCommon.mHideStatusBar = false;
        // Storage must read as mounted, or the external and obb paths are not set.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Update checks go to a closed port on this machine unless a test starts a server.
        System.setProperty("mt.checkupdate.url", "http://127.0.0.1:9/checkupdate");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(ClawActivity.class, launch).setup();
        activity = controller.get();
        // The engine resumes only with window focus, so focus is given here.
        controller.windowFocusChanged(true);
        idle();
    }

    @After public void close()
    {
        // Full teardown, so every test starts from a freshly created activity.
        controller.pause().stop().destroy();
    }

    /** Runs what is posted to the main looper, then waits for the GL thread's queue to drain. */
    protected void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        // The marker is queued behind all earlier GL events. The queue runs in order, so once the
        // marker has run, the earlier events have too.
        final Object done = new Object();
        final boolean[] ran = { false };
        activity.queueEventToGLView(new Runnable() { public void run() {
            synchronized (done) { ran[0] = true; done.notifyAll(); }
        } });
        synchronized (done)
        {
            // Waits at most 5 s; if the GL thread is stuck, the test goes on and its assertions
            // fail instead.
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end)
                try { done.wait(100); } catch (InterruptedException e) { return; }
        }
        // Runs again for anything the GL events posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the loopers until the condition holds, for up to ten seconds. */
    protected void waitFor(BooleanSupplier condition)
    {
        waitFor(condition, 10000);
    }

    protected void waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            idle();
            if (condition.getAsBoolean()) return;
            // Fails once the deadline passes, and sleeps 20 ms between rounds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Waits until the engine got this line. */
    protected void waitForEngine(String line)
    {
        waitFor(() -> engine().contains(line));
    }

    /** The engine stand-in's log lines, oldest first. */
    public static List<String> engine()
    {
        List<String> out = new ArrayList<String>();
        // Each native call logs one line under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClawEngine")) out.add(item.msg);
        return out;
    }

    protected static void clearEngine()
    {
        // This clears the logs of every tag, not just the engine's.
        ShadowLog.clear();
    }
}
