/*
 * Runs a native game library inside a full-screen Android activity and keeps it in step with the
 * activity lifecycle. onCreate fills the shared static state in ClawActivityCommon (asset manager,
 * storage paths, sensor and input managers), creates the native side, and then puts a
 * ClawGLSurfaceView into a RelativeLayout. The lifecycle callbacks set mPauseEvent and the focus
 * callback sets mFocusEvent. Pause and Resume combine the two, so the GL view, accelerometer,
 * gamepad and wake lock are suspended when either condition holds and restored only when both
 * clear. Key events go to the GL view with 1 for down and 0 for up.
 */
package com.Nornetia.Android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ClawActivity extends ClawActivityBase
{
    // Flag that indicates that library has been initialized on startup
    public static boolean mInitialized = false;

    /**
     * Holds the value from nativeGetZBufferFlag; it stays 0 until onCreate has run nativeCreate.
     */
    public static int CLAW_AF_DGL_Z_BUFFER = 0;

    // Whether the activity window currently has focus.
    public static boolean mFocus = false;

    // Flags returned by the native create call.
    public static int mFlags;

    // Initial display size.
    public static int initWidth;
    public static int initHeight;

    public static long mPackageTimeStamp = 0;
    private static native void nativeSetContext(Object context);
    private static native int nativeCreate();
    private static native void nativeFinish();
    private static native int nativeGetZBufferFlag();
    private static native boolean nativeDownloader(String path, String name);

    /**
     * gnustl_shared is loaded before ClawApp so the C++ runtime is present when ClawApp is loaded,
     * and the native methods above resolve only after these loads.
     */
    static
    {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ClawApp");
    }

    /**
     * Static because the static EnableAccelerometer and DisableAccelerometer register and
     * unregister it as the sensor listener; it is assigned only by initGLView.
     */
    private static ClawGLSurfaceView mGLView;

    private Button mPauseButton;
    /**
     * True from onPause until onResume.
     */
    private boolean mPauseEvent;
    /**
     * Mirrors window focus.
     */
    private boolean mFocusEvent;
    /**
     * Written only by setButtonPausedState.
     */
    private boolean mStatePaused;

    private TextView mStatusText;

    private View mDashboard;
    private View mCellMessage;
    private ProgressBar mPB;
    private TextView mTimeRemaining;
    private TextView mAverageSpeed;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mProgressErrorMsg;
    private Button   mWiFiSettingsButton;


    /**
     * Records the state and labels the button with the resume text when paused and the pause text
     * otherwise, using string resource IDs from ClawConfig.
     */
    private void setButtonPausedState(boolean paused)
    {
        mStatePaused = paused;
        int stringResourceID = paused ? ClawConfig.dlTextButtonResume() : ClawConfig.dlTextButtonPause();
        mPauseButton.setText(stringResourceID);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {

        mPauseEvent = false;
        // Starting with focus assumed lets onResume run Resume before the first focus callback
        // arrives.
        mFocusEvent = true;

        ClawActivityCommon.OnStartup(this);

        // Hands the native side ClawActivityCommon.mActivity after OnStartup(this) and before
        // super.onCreate.
        nativeSetContext(ClawActivityCommon.mActivity);
        super.onCreate(savedInstanceState);
        ClawActivityCommon.mAssetManager = getAssets();
        try
        {
            ClawActivityCommon.mFilesDir = getFilesDir();
            Log.d(getClass().getName(), "files dir: " + ClawActivityCommon.mFilesDir);
            String extStorageState = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts as available, so a read-only mount leaves mExternalDir
            // unset.
            ClawActivityCommon.mExternalAvailable = Environment.MEDIA_MOUNTED.equals(extStorageState);
            if (ClawActivityCommon.mExternalAvailable)
            {
                // Produces a path ending in a slash, for example <storage
                // root>/Android/data/<package name>/files/.
                ClawActivityCommon.mExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/";
                Log.d(getClass().getName(), "external dir: " + ClawActivityCommon.mExternalDir);
            }
            else
            {
                Log.d(getClass().getName(), "SD card not available or not writable");
            }
        }
        catch (Exception e)
        {
            // Any failure while reading storage paths is rethrown unchecked, which aborts
            // onCreate.
            throw new RuntimeException(e);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, which initGLView calls later in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hardware volume keys then adjust the music stream, because onKeyDown and onKeyUp return
        // false for them and leave them to the system.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ClawActivityCommon.mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The InputManager exists only on API 16 and later, and EnableGamepad checks the same
        // bound before it uses the manager.
        if (Build.VERSION.SDK_INT >= 16)
        {
            Log.d(ClawActivity.class.getSimpleName(), "Create input manager");
            ClawActivityCommon.mInputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        }

        // The display size is recorded before nativeCreate so the native side can read initWidth
        // and initHeight.
        Display d = getWindowManager().getDefaultDisplay();
        initWidth = d.getWidth();
        initHeight = d.getHeight();
        // nativeCreate runs after the context, assets and directories are set, and the z-buffer
        // flag is queried only after creation.
        mFlags = nativeCreate();
        CLAW_AF_DGL_Z_BUFFER = nativeGetZBufferFlag();

        try
        {
            // nativeDownloader gets the package's OBB directory and the hidden file name "." plus
            // the package name plus ".obb". Whatever it returns, or if it throws, initGLView still
            // runs, so the GL view is always created.
            boolean needDownloader = nativeDownloader(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + getPackageName() + "/", "." + getPackageName() + ".obb");
            if (needDownloader)
            {
                // Build a PendingIntent that reopens this activity
                Intent notificationIntent = new Intent(this, ClawActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                initGLView();
            }
            else
            {
                initGLView();
            }
        }
        catch (Exception e)
        {
            initGLView();
        }
    }

    @Override public void finish()
    {
        // The activity is finished first and the native side is told afterwards.
        super.finish();
        nativeFinish();
    }

    @Override protected void onDestroy()
    {

        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();

        // The GL view is touched only once mInitialized is set.
        if (mInitialized) mGLView.onPause();
        // The flag must be set before Pause, which checks it.
        mPauseEvent = true;
        Pause();
        MobclickAgent.onPause(this);

    }

    @Override protected void onResume()
    {

        super.onResume();

        if (mInitialized) mGLView.onResume();
        // The flag is cleared before Resume, which requires it to be false.
        mPauseEvent = false;
        Resume();
        MobclickAgent.onResume(this);
    }

    @Override protected void onStop()
    {
        super.onStop();
    }

    /**
     * Each call makes a new GL view and layout and replaces the static references and the content
     * view.
     */
    private void initGLView()
    {
        mGLView = new ClawGLSurfaceView(this);

        ClawActivityCommon.mLayout = new RelativeLayout(this);

        ClawActivityCommon.mLayout.addView(mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        setContentView(ClawActivityCommon.mLayout);
    }

    private void Pause()
    {

        // Runs when either the activity is paused or focus is lost. mPause stops a second call
        // from suspending twice; for example, losing focus and then getting onPause suspends only
        // once.
        if (mPauseEvent || !mFocusEvent)
        {
            if (!ClawActivityCommon.mPause)
            {
                if (mInitialized) mGLView.pause();

                if (ClawActivityCommon.mAccelerometerEnabled)
                {
                    // DisableAccelerometer clears the flag, and setting it back to true records
                    // that Resume must re-enable the sensor.
                    DisableAccelerometer();
                    ClawActivityCommon.mAccelerometerEnabled = true;
                }

                if (ClawActivityCommon.mGamepadEnabled)
                {
                    // As with the accelerometer, the flag is kept true so that Resume
                    // re-enumerates a gamepad.
                    DisableGamepad();
                    ClawActivityCommon.mGamepadEnabled = true;
                }

                ClawActivityCommon.EnableWakeLock(false);
                ClawActivityCommon.mPause = true;
            }
        }
    }

    private void Resume()
    {

        // Resumes only when focus is held and the activity is not paused; after onResume without
        // focus, nothing happens until focus returns.
        if (mFocusEvent && !mPauseEvent)
        {
            if (ClawActivityCommon.mPause)
            {
                if (mInitialized) mGLView.resume();

                if (ClawActivityCommon.mAccelerometerEnabled)
                {
                    // Cleared first because EnableAccelerometer does nothing while the flag is
                    // set.
                    ClawActivityCommon.mAccelerometerEnabled = false;
                    EnableAccelerometer();
                }

                if (ClawActivityCommon.mGamepadEnabled)
                {
                    // Cleared first because EnableGamepad skips enumeration while the flag is set.
                    ClawActivityCommon.mGamepadEnabled = false;
                    EnableGamepad();
                }

                ClawActivityCommon.EnableWakeLock(true);

                ClawActivityCommon.mPause = false;
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean pHasFocus)
    {

        super.onWindowFocusChanged(pHasFocus);

        // Both fields take the new focus state; mFocusEvent then decides between Resume and Pause.
        mFocus = pHasFocus;
        mFocusEvent = pHasFocus;
        if (mFocusEvent)
        {
            Resume();
        }
        else
        {
            Pause();
        }
    }

    @Override public boolean onKeyUp(int pKeyCode, KeyEvent pEvent)
    {

        if (pKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || pKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Returning false leaves volume keys to the system's default handling.
            return false;
        }
        else
        {
            // Swap 'O' and 'x' keys: Alt+Back becomes DPAD_CENTER, DPAD_CENTER becomes Back.
            if (ClawActivityCommon.mIsOXKeysSwapped)
            {
                // The same remapping is done in onKeyDown so that down and up events stay paired.
                if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.isAltPressed())
                    pKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                else if (pKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    pKeyCode = KeyEvent.KEYCODE_BACK;
            }

            if (mInitialized) mGLView.keyEvent(0, pKeyCode);
        }
        // Every other key is reported as consumed, even before the GL view is initialized.
        return true;
    }

    @Override public boolean onKeyDown(int pKeyCode, KeyEvent pEvent)
    {

        if (pKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || pKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return false;
        }
        else {
            // Swap 'O' and 'x' keys: Alt+Back becomes DPAD_CENTER, DPAD_CENTER becomes Back.
            if (ClawActivityCommon.mIsOXKeysSwapped)
            {
                if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.isAltPressed())
                    pKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                else if (pKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    pKeyCode = KeyEvent.KEYCODE_BACK;
            }

            if (mInitialized) mGLView.keyEvent(1, pKeyCode);
            return true;
        }
    }

    public static void EnableAccelerometer()
    {

        Log.d(ClawActivity.class.getSimpleName(), "EnableAccelerometer");
        if (!ClawActivityCommon.mAccelerometerEnabled)
        {
            // Only the first accelerometer is registered, at game rate. The flag becomes true even
            // when none is found, so DisableAccelerometer will still call unregisterListener.
            List<Sensor> accelList = ClawActivityCommon.mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            Log.d(ClawActivity.class.getSimpleName(), "detected " + accelList.size() + " accelerometer(s)");
            if (accelList.size() > 0)
            {
                ClawActivityCommon.mSensorManager.registerListener(mGLView, accelList.get(0), SensorManager.SENSOR_DELAY_GAME);
            }
            ClawActivityCommon.mAccelerometerEnabled = true;
        }
    }

    public static void DisableAccelerometer()
    {

        Log.d(ClawActivity.class.getSimpleName(), "DisableAccelerometer");
        if (ClawActivityCommon.mAccelerometerEnabled)
        {
            ClawActivityCommon.mSensorManager.unregisterListener(mGLView);
            ClawActivityCommon.mAccelerometerEnabled = false;
        }
    }

    /**
     * Returns true only when this call finds a device; it returns false on API levels below 16,
     * when a gamepad is already enabled, or when no device matches.
     */
    public static boolean EnableGamepad()
    {
        boolean res = false;

        Log.d(ClawActivity.class.getSimpleName(), "EnableGamepad");
        if ((Build.VERSION.SDK_INT >= 16) && (!ClawActivityCommon.mGamepadEnabled))
        {
            int deviceIds[] = ClawActivityCommon.mInputManager.getInputDeviceIds();
            Log.d(ClawActivity.class.getSimpleName(), "Enumerating " + deviceIds.length + " input devices");
            for (int i = 0; i < deviceIds.length; ++i)
            {
                InputDevice dev = ClawActivityCommon.mInputManager.getInputDevice(deviceIds[i]);
                if (dev != null)
                {
                    Log.d(ClawActivity.class.getSimpleName(), "Device " + i + ": " + dev.getDescriptor() + ", name: " + dev.getName());
                    int sources = dev.getSources();
                    // Each mask is compared for equality, so a device matches only if all bits of
                    // SOURCE_GAMEPAD or all bits of SOURCE_JOYSTICK are present. The loop stops at
                    // the first match.
                    if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
                    {
                        Log.d(ClawActivity.class.getSimpleName(), "Found gamepad device!");
                        ClawActivityCommon.mGamepadEnabled = true;
                        ClawActivityCommon.mGamepad = new ClawInputDevice(dev, deviceIds[i]);
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }

    public static void DisableGamepad()
    {

        Log.d(ClawActivity.class.getSimpleName(), "DisableGamepad");
        // The device wrapper is dropped, so the next EnableGamepad scans the devices again.
        if (ClawActivityCommon.mGamepadEnabled)
        {
            ClawActivityCommon.mGamepadEnabled = false;
            ClawActivityCommon.mGamepad = null;
        }
    }

    public static boolean IsGamepadEnabled()
    {

        return ClawActivityCommon.mGamepadEnabled;
    }

    /**
     * Device changes are ignored; the gamepad is chosen only when EnableGamepad runs.
     */
    public void onInputDeviceAdded(int id)
    {
    }

    public void onInputDeviceRemoved(int id)
    {
    }

    public void onInputDeviceChanged(int id)
    {
    }

    // Public Interface

    public void queueEventToGLView(Runnable r)
    {
        // The static view is null until initGLView has run, so events queued earlier are dropped.
        if (mGLView != null)
            mGLView.queueEvent(r);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // The status bar visibility is refreshed for every returned child activity before the
        // result is handled.
        ClawActivityCommon.UpdateStatusBarVisibility();

        // Request codes are compared with the ordinal of the VIDEO_VIEW child activity; any other
        // code is passed on to DispatchActivityResult.
        if (requestCode == ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal())
        {
            Log.d(ClawActivity.class.getSimpleName(), "Movie stopped");
            ClawActivityCommon.mMoviePlaying = false;
        }
        else
        {
            ClawActivityCommon.DispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
