/*
 * Wraps an Android input device for gamepad use. At construction it records which motion axes come
 * from a joystick source; onMotion later copies their current values into a parallel array, so
 * axis index i refers to both the stored axis id and its last value. Key down and key up events
 * are mapped to button numbers 0 to 9, and keys that are not handled give -1. Callers walk axes
 * and keys by count and index.
 */
package com.Nornetia.Android;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * Wraps a Claw input device, exposing its axes and buttons.
 */
class ClawInputDevice
{
    public ClawInputDevice (final InputDevice device, final int id) {
        mDevice = device;
        mId = id;

        //1. create axis
        final List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        int numAxes = 0;
        // Two passes over the same list: the first counts joystick axes so the arrays are exactly
        // sized, the second fills them in the same order, so indices follow the order of
        // getMotionRanges.
        for (final InputDevice.MotionRange mr : ranges)
        {
            if (0 != (mr.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
                numAxes += 1;
        }
        Log.d("ClawInputDevice", "Device has "+numAxes+" axes");

        mAxes = new int[numAxes];
        mAxisValues = new float[numAxes];

        int index = 0;
        for (final InputDevice.MotionRange mr : ranges)
        {
            if (0 != (mr.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
            {
                mAxes[index] = mr.getAxis();

                Log.d("ClawInputDevice", "Axis "+index+": " + MotionEvent.axisToString(mAxes[index]));
                ++index;
            }
        }

        //2. create buttons
        mKeys = new SparseIntArray();
    }

    public InputDevice getDevice() {
        return mDevice;
    }

    public int getId() {
        return mId;
    }

    public int getAxisCount() {
        return mAxes.length;
    }

    public int getAxis(int index){
        return mAxes[index];
    }

    public float getAxisValue(int index){
        return mAxisValues[index];
    }

    public int getKeyCount() {
        return mKeys.size();
    }

    public int getKeyCode(int index) {
        return mKeys.keyAt(index);
    }

    public boolean isKeyPressed(int index) {
        return mKeys.valueAt(index) != 0;
    }

    public int onKeyDown(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (KeyEvent.isGamepadButton(keyCode)) {
            // Repeats give -1 so a held button reports a single press; key up has no repeat check.
            if (e.getRepeatCount() == 0) {
                return TranslateKey(keyCode);
            }
        }
        return -1;
    }

    public int onKeyUp(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (KeyEvent.isGamepadButton(keyCode)) {
            return TranslateKey(keyCode);
        }
        return -1;
    }

    public void onMotion(final MotionEvent e) {
        // Every stored value is overwritten from this one event; an axis the event does not report
        // reads as 0.
        for (int i = 0; i < mAxes.length; ++i) {
            mAxisValues[i] = e.getAxisValue(mAxes[i]);
        }
    }

    /**
     * Maps A, B, X, Y, L1, R1, Select, Start, left thumb and right thumb to 0 through 9 in that
     * order; any other code, such as L2, R2 or a D-pad key, gives -1.
     */
    private static int TranslateKey(int keycode)
    {
        int key = -1;

        switch (keycode)
        {
            case KeyEvent.KEYCODE_BUTTON_A:
                key = 0;
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
                key = 1;
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                key = 2;
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                key = 3;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                key = 4;
                break;

            case KeyEvent.KEYCODE_BUTTON_R1:
                key = 5;
                break;

            case KeyEvent.KEYCODE_BUTTON_SELECT:
                key = 6;
                break;

            case KeyEvent.KEYCODE_BUTTON_START:
                key = 7;
                break;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                key = 8;
                break;

            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                key = 9;
                break;
        }

        return key;
    }

    private final InputDevice mDevice;

    private final int mId;

    private final int[] mAxes;

    private final float[] mAxisValues;

    private final SparseIntArray mKeys;
}
