package com.Nornetia.Android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The game's GL view: its renderer drives the engine, and it hands input to the engine on the GL thread */
public class ClawGLSurfaceView extends GLSurfaceView implements SensorEventListener
{
    private static native void nativeInit(int width, int height);
    private static native void nativeResize(int width, int height);
    private static native void nativeRender();
    private static native void nativePause();
    private static native void nativeResume();
    private static native void nativeKeyEvent(int state, int keyCode);
    private static native void nativeAccelerometer(float x, float y, float z);

    public ClawGLSurfaceView(Context context)
    {
        super(context);
        // The context version and config chooser must be set before setRenderer, which starts the
        // GL thread; GLSurfaceView throws otherwise.
        setEGLContextClientVersion(ClawConfig.mGl);
        // The engine asks for a depth buffer through the z-buffer bit of its create flags.
        boolean zBuffer = (ClawActivity.mFlags & ClawActivity.CLAW_AF_DGL_Z_BUFFER) != 0;
        // RGBA 8888 with no stencil buffer; a 16-bit depth buffer is requested only when the
        // engine's flags ask for one.
        setEGLConfigChooser(8, 8, 8, 8, zBuffer ? 16 : 0, 0);
        setRenderer(new ClawRenderer());
        setFocusableInTouchMode(true);
    }

    public void pause()
    {
        // Every native call goes through queueEvent so that it runs on the GL thread, where the
        // engine's context is current.
        queueEvent(new Runnable() { public void run() { nativePause(); } });
    }

    public void resume()
    {
        queueEvent(new Runnable() { public void run() { nativeResume(); } });
    }

    /** state is 1 for down and 0 for up */
    public void keyEvent(final int state, final int keyCode)
    {
        queueEvent(new Runnable() { public void run() { nativeKeyEvent(state, keyCode); } });
    }

    // The gamepad's motion events reach the view with focus; the gamepad keeps the axes' values.
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        // mGamepad is null unless the gamepad is enabled and the activity is resumed; the event
        // still goes on to super either way.
        if (ClawActivityCommon.mGamepad != null) ClawActivityCommon.mGamepad.onMotion(event);
        return super.onGenericMotionEvent(event);
    }

    @Override public void onSensorChanged(SensorEvent event)
    {
        // The values are copied now because the framework may reuse the SensorEvent once this
        // method returns.
        final float x = event.values[0], y = event.values[1], z = event.values[2];
        queueEvent(new Runnable() { public void run() { nativeAccelerometer(x, y, z); } });
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    private static class ClawRenderer implements GLSurfaceView.Renderer
    {
        @Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        }

        @Override public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            // mInitialized is static, so a surface recreated later in the same process only
            // resizes the engine instead of creating it again.
            if (ClawActivity.mInitialized)
            {
                nativeResize(width, height);
            }
            else
            {
                nativeInit(width, height);
                ClawActivity.mInitialized = true;
            }
        }

        @Override public void onDrawFrame(GL10 gl)
        {
            // Called for every frame on the GL thread; this is the engine's only tick.
            nativeRender();
        }
    }
}
