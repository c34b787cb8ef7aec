/*
 * Checks the engine calls ClawActivity makes, read back through engine(), across launch, pause and
 * resume with window focus, finish, keys, the accelerometer, activity results and the GL event
 * queue. Tests that expect engine calls set mInitialized by hand and clear the log first. They
 * then call idle(), so both the main looper and the GL thread's queue have run before the log is
 * read.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class ClawActivityTest extends GameTestBase
{
    @Test public void launchCreatesEngineAndShowsGLView()
    {
        assertTrue(engine().contains("nativeSetContext context"));
        assertTrue(engine().contains("nativeCreate"));
        // The z-buffer bit of mFlags is set after launch, so ClawGLSurfaceView asked for a 16-bit
        // depth buffer.
        assertEquals(1, ClawActivity.mFlags & ClawActivity.CLAW_AF_DGL_Z_BUFFER);
        // The downloader gets the OBB directory under external storage and the OBB file name, and
        // its log line ends in true.
        assertTrue(engine().stream().anyMatch(s -> s.startsWith("nativeDownloader ") && s.endsWith("/Android/obb/cn.peltevan.game.ms2/ .cn.peltevan.game.ms2.obb -> true")));
        assertTrue(ClawActivityCommon.mLayout.getChildAt(0) instanceof ClawGLSurfaceView);
        assertSame(ClawActivityCommon.mLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ClawActivityCommon.mWakeLock.isHeld());
        assertEquals(activity.getFilesDir(), ClawActivityCommon.mFilesDir);
        assertTrue(ClawActivityCommon.mExternalDir.endsWith("/Android/data/cn.peltevan.game.ms2/files/"));
    }

    @Test public void pauseAndResumeReachEngineAndWakeLock()
    {
        // Set by hand, as ClawRenderer does after nativeInit, before the engine calls below are
        // checked.
        ClawActivity.mInitialized = true;
        clearEngine();
        controller.pause();
        // nativePause runs on the GL thread through queueEvent, so idle() must drain that queue
        // before the log shows it.
        idle();
        assertEquals(List.of("nativePause"), engine());
        assertFalse(ClawActivityCommon.mWakeLock.isHeld());
        assertTrue(ClawActivityCommon.mPause);

        controller.resume();
        idle();
        assertEquals(List.of("nativePause", "nativeResume"), engine());
        assertTrue(ClawActivityCommon.mWakeLock.isHeld());
        assertFalse(ClawActivityCommon.mPause);
    }

    @Test public void resumeWaitsForWindowFocus()
    {
        ClawActivity.mInitialized = true;
        clearEngine();
        // Losing focus alone pauses the engine, and a later pause adds nothing. Resume without
        // focus keeps mPause set, and the engine resumes only when focus returns.
        controller.windowFocusChanged(false);
        idle();
        assertEquals(List.of("nativePause"), engine());
        controller.pause();
        idle();
        assertEquals("a second pause does nothing", List.of("nativePause"), engine());
        controller.resume();
        idle();
        assertEquals("resumed without focus stays paused", List.of("nativePause"), engine());
        assertTrue(ClawActivityCommon.mPause);
        controller.windowFocusChanged(true);
        idle();
        assertEquals(List.of("nativePause", "nativeResume"), engine());
    }

    @Test public void finishTellsEngine()
    {
        activity.finish();
        assertTrue(engine().contains("nativeFinish"));
    }

    @Test public void keysReachEngineWithState()
    {
        ClawActivity.mInitialized = true;
        clearEngine();
        // KEYCODE_A is 29: down is sent with state 1 and up with state 0, and dispatchKeyEvent
        // reports both as handled.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        idle();
        assertEquals(List.of("nativeKeyEvent 1 29", "nativeKeyEvent 0 29"), engine());
    }

    @Test public void keysBeforeInitialisationAndVolumeKeysStayOutOfEngine()
    {
        // Before initialisation, a key is still consumed but nothing reaches the engine. Volume
        // keys return false, so the system keeps handling them.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        ClawActivity.mInitialized = true;
        clearEngine();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        idle();
        assertEquals(List.of(), engine());
    }

    @Test public void swappedOXKeysAreExchanged()
    {
        ClawActivity.mInitialized = true;
        ClawActivityCommon.mIsOXKeysSwapped = true;
        try
        {
            clearEngine();
            // With the swap on, BACK with ALT held reaches the engine as DPAD_CENTER, 23, while
            // DPAD_CENTER arrives as BACK, 4, and a plain BACK stays 4.
            KeyEvent altBack = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, altBack);
            activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            assertEquals(List.of("nativeKeyEvent 1 23", "nativeKeyEvent 0 4", "nativeKeyEvent 1 4"), engine());
        }
        finally
        {
            // The flag is static, so it is reset here even when an assertion fails.
            ClawActivityCommon.mIsOXKeysSwapped = false;
        }
    }

    @Test public void accelerometerReadingsReachEngineAndSurvivePause()
    {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accel);
        clearEngine();

        ClawActivity.EnableAccelerometer();
        assertTrue(ClawActivityCommon.mAccelerometerEnabled);
        // The reading 1, 2, 9.81 is logged with two decimals once the GL thread has run it.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
            .setValues(new float[] { 1f, 2f, 9.81f }).setTimestamp(1).build());
        idle();
        assertEquals(List.of("nativeAccelerometer 1.00 2.00 9.81"), engine());

        ClawGLSurfaceView glView = (ClawGLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
        // Pausing unregisters the GL view from the SensorManager but keeps mAccelerometerEnabled,
        // so resume registers the view again. DisableAccelerometer clears both.
        controller.pause();
        assertFalse(shadow.hasListener(glView));
        assertTrue("kept to re-enable on resume", ClawActivityCommon.mAccelerometerEnabled);
        controller.resume();
        assertTrue(shadow.hasListener(glView));

        ClawActivity.DisableAccelerometer();
        assertFalse(ClawActivityCommon.mAccelerometerEnabled);
        assertFalse(shadow.hasListener(glView));
    }

    @Test public void activityResultsReachListenersButMovieResultDoesNot()
    {
        final List<String> got = new ArrayList<String>();
        ClawActivityListener listener = new ClawActivityListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                got.add(requestCode + " " + resultCode + " " + data.getAction());
            }
        };
        ClawActivityCommon.AddListener(listener);
        try
        {
            shadowOf(activity).callOnActivityResult(7, 1, new Intent("done"));
            // While a movie plays, a result with the VIDEO_VIEW request code only clears
            // mMoviePlaying and is not passed to the listeners.
            ClawActivityCommon.mMoviePlaying = true;
            shadowOf(activity).callOnActivityResult(ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal(), 0, new Intent("movie"));
            assertEquals(List.of("7 1 done"), got);
            assertFalse(ClawActivityCommon.mMoviePlaying);
            // After removal, the listener gets no more results.
            ClawActivityCommon.RemoveListener(listener);
            shadowOf(activity).callOnActivityResult(8, 1, new Intent("later"));
            assertEquals(1, got.size());
        }
        finally
        {
            // The listener is removed again here, so a failed assertion cannot leave it registered
            // for later tests.
            ClawActivityCommon.RemoveListener(listener);
        }
    }

    @Test public void queuedEventsRunOnGLThread()
    {
        final String[] thread = new String[1];
        // queueEventToGLView runs the runnable on GLSurfaceView's render thread, whose name starts
        // with GLThread.
        activity.queueEventToGLView(new Runnable() { public void run() { thread[0] = Thread.currentThread().getName(); } });
        idle();
        assertTrue(thread[0], thread[0].startsWith("GLThread"));
    }
}
