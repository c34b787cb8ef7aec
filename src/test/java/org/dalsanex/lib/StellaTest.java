package org.dalsanex.lib;

import static org.junit.Assert.*;
import static com.Nornetia.Android.GameTestBase.engine;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dalsanex.lib.example.StellaExample;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** The Stella library through its example host, as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class StellaTest
{
    private ActivityController<StellaExample> controller;
    private StellaExample activity;
    private SurfaceView surface;
    private View splash;
    private long created;

    @Before public void launch() throws Exception
    {
        // The library's helpers are singletons bound to the first activity; each test has a new one.
        StellaAccelerometer._sharedStellaAccelerometer = null;
        StellaHUIKitControls._sharedHUIKitControls = null;
        java.lang.reflect.Field gps = StellaGPS.class.getDeclaredField("_sharedGPS");
        gps.setAccessible(true);
        gps.set(null, null);
        created = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(StellaExample.class).setup();
        activity = controller.get();
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        surface = (SurfaceView) main.getChildAt(0);
        splash = main.getChildAt(1);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void lifecycleSurfaceAndSplash()
    {
        assertEquals(List.of("nativeOnCreate assets cn.peltevan.game.ms2", "nativeOnResume"), engine());
        assertSame(activity, StellaActivity.sharedActivity());
        assertTrue(((BitmapDrawable) splash.getBackground()).getBitmap().getHeight() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("hidden after 2 s", View.INVISIBLE, splash.getVisibility());

        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        ShadowLog.clear();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
        {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 320, 470);
            cb.surfaceDestroyed(holder);
        }
        controller.pause().stop().destroy();
        // Robolectric's surface holder has no Surface to hand on.
        assertEquals(List.of("nativeSurfaceCreated null", "nativeSurfaceChanged null", "nativeSurfaceDestroyed",
            "nativeOnPause", "nativeOnStop", "nativeOnDestroy"), engine());
    }

    private static MotionEvent touch(int action, float... xy)
    {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i + 5; // ids differ from indexes
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
    }

    @Test public void touchesReachEngineWithIdOrIndexAndEveryPointer()
    {
        ShadowLog.clear();
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22));
        assertEquals(List.of(
            "nativeActionDown 5 1 (10.0,20.0)",
            "nativeActionPointerDown 1 2 (10.0,20.0) (30.0,40.0)",
            "nativeActionMove 5 2 (11.0,21.0) (31.0,41.0)",
            "nativeActionPointerUp 1 2 (11.0,21.0) (31.0,41.0)",
            "nativeActionUp 5 1 (12.0,22.0)",
            "nativeActionCancel 5 1 (12.0,22.0)"), engine());
    }

    @Test public void configurationChangeTellsOrientation()
    {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ShadowLog.clear();
        controller.configurationChange(landscape);
        assertEquals(List.of("nativeOnConfigurationChanged " + Configuration.ORIENTATION_LANDSCAPE), engine());
        assertSame("handled, not recreated", activity, controller.get());
    }

    @Test public void staticDeviceFacts()
    {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("86000001");
        shadowOf(tm).setSubscriberId("460001234");
        shadowOf(tm).setSimOperator("46001");
        assertEquals(activity.getResources().getConfiguration().orientation, StellaActivity.getOrientation());
        assertEquals(StellaActivity.getOrientation(), StellaActivity.getConfigOrientation());
        assertEquals(0, StellaActivity.getRotation());
        assertEquals(0, StellaActivity.getDisplayRotation());
        assertEquals("86000001", StellaActivity.getTMDeviceID());
        assertEquals("460001234", StellaActivity.getTMDeviceImsi());
        assertEquals("cn.peltevan.game.ms2", StellaActivity.packageName());
        assertEquals(android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL, StellaActivity.getDeviceModel());
        assertEquals(Locale.getDefault().getCountry() + "-" + Locale.getDefault().getLanguage(), StellaActivity.getLocale());
        assertEquals(Locale.getDefault().getLanguage(), StellaActivity.getLanguage());
        assertEquals("1.0", StellaActivity.getPackageVersion());
        assertEquals("46001", StellaActivity.getCarrier());
        assertNotNull(StellaActivity.getCpuAbi());
        assertEquals(android.os.Build.VERSION.RELEASE, StellaActivity.getSdkVersion());
    }

    @Test public void alertOkReachesEngine()
    {
        StellaActivity.alertMessage("Hello");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stella SDK", shadowOf(dialog).getTitle().toString());
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        ShadowLog.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("nativeHandleAlertMessageOKPressed"), engine());
    }

    /** The device's media store, which turns the capture's output file into a content address. */
    public static class MediaStoreProvider extends ContentProvider
    {
        static final List<String> scanned = new ArrayList<String>();

        @Override public Bundle call(String method, String arg, Bundle extras)
        {
            scanned.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void cameraCaptureAndGpsSettingsOnlyWhenOff()
    {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        StellaActivity.openCamera();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(MediaStoreProvider.scanned.get(MediaStoreProvider.scanned.size() - 1).endsWith("/stella_camera_photo.jpg"));
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StellaActivity.openGPSSetting();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StellaActivity.openGPSSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test public void gpsFixesReachEngineFromBothListeners() throws Exception
    {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The engine calls from its own thread.
        Thread engine = new Thread(() -> { StellaActivity.sendMessageToJavaToGPS("start"); StellaGPS.sendMessageToJavaToGPS("start"); });
        engine.start();
        engine.join();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        ShadowLog.clear();
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals(List.of("nativeCallbackMessageFromGPS 31.2000 121.5000", "StellaGPS latitude|31.2", "StellaGPS longtitude|121.5"), engine());
    }

    @Test public void accelerometerReadingsReachEngine()
    {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        StellaAccelerometer.enableAccelerometer();
        ShadowLog.clear();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
            .setValues(new float[] { 0.5f, -1f, 9.8f }).setTimestamp(77).build());
        assertEquals(List.of("nativeSensorChanged 0.50 -1.00 9.80 77"), engine());
        StellaAccelerometer.disableAccelerometer();
        ShadowLog.clear();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
            .setValues(new float[] { 1f, 2f, 3f }).setTimestamp(78).build());
        assertEquals(List.of(), engine());
    }

    @Test public void alertDialogButtonsReportTheirIndex()
    {
        ShadowLog.clear();
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
        for (int i = 0; i < 3; i++)
        {
            StellaHUIKitControls.showAlertDialog("T", "M", new String[] { "a", "b", "c", "ignored" });
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("T", shadowOf(dialog).getTitle().toString());
            dialog.getButton(buttons[i]).performClick();
            idle();
        }
        assertEquals(List.of("nativeHandleBtnPressed 0", "nativeHandleBtnPressed 1", "nativeHandleBtnPressed 2"), engine());

        StellaHUIKitControls.showAlertDialog("T", "M", new String[] { "only" });
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, one.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        StellaHUIKitControls.showAlertDialog("T", "M", new String[0]);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, none.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertFalse(shadowOf(none).isCancelable());
    }

    @Test public void cameraScreenShowsPreviewAndTouchCloses() throws Exception
    {
        StellaCameraActivity camera = Robolectric.buildActivity(StellaCameraActivity.class).setup().get();
        StellaCameraView view = (StellaCameraView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        java.lang.reflect.Field field = StellaCameraView.class.getDeclaredField("_camera");
        field.setAccessible(true);
        Camera open = (Camera) field.get(view);
        assertTrue(shadowOf(open).isPreviewing());
        assertSame(holder, shadowOf(open).getPreviewDisplay());
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertFalse(camera.isFinishing());
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        assertTrue(camera.isFinishing());
    }

    @Test public void splashImages()
    {
        Bitmap portrait = MTImage.getPortraitImage(), landscape = MTImage.getLandscapeImage();
        assertTrue(portrait.getHeight() > portrait.getWidth());
        assertTrue(landscape.getWidth() > landscape.getHeight());
        assertNotEquals(portrait.getPixel(0, 0), landscape.getPixel(0, 0));
        assertEquals(portrait.getWidth(), ((BitmapDrawable) MTImage.getPortraitDrawable()).getBitmap().getWidth());
        assertEquals(landscape.getWidth(), ((BitmapDrawable) MTImage.getLandscapeDrawable()).getBitmap().getWidth());
    }
}
