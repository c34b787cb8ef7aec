/*
 * Passes accelerometer readings to native code. A single shared instance is created on the first
 * enable from StellaActivity.sharedActivity() and registers itself with the SensorManager at game
 * rate. Each accelerometer event then sends x, y, z and the event timestamp to
 * nativeSensorChanged. The static enable and disable methods are the entry points;
 * accelerometerEnabled only records the last call.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class StellaAccelerometer implements SensorEventListener
{
	public StellaAccelerometer(Activity activity) 
	{
		_activity = activity;
	}

	static StellaAccelerometer _sharedStellaAccelerometer;
	
	static private StellaAccelerometer sharedStellaAccelerometer()
	{
		// StellaActivity.onCreate must have run first; the activity read here is kept for the
		// lifetime of the shared instance.
		if (_sharedStellaAccelerometer == null) _sharedStellaAccelerometer = new StellaAccelerometer(StellaActivity.sharedActivity());
		return _sharedStellaAccelerometer;
	}
	
	private Activity _activity;
	private SensorManager _sensorManager;
	private Sensor _accelerometer;
	private static boolean accelerometerEnabled = false;
	private static final String TAG = "StellaAccelerometer";
	
	private void enable()
	{
		_sensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE);
		_accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		_sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
	
	private void disable()
	{
		// Removes this listener from every sensor it was registered for; _sensorManager is set
		// only by enable().
		_sensorManager.unregisterListener(this);
	}
	
	/**
	 * Each call looks up the sensor and registers the listener again.
	 */
	static public void enableAccelerometer()
	{
		sharedStellaAccelerometer().enable();
		accelerometerEnabled = true;
	}
	
	static public void disableAccelerometer()
	{
		// If enable was never called there is no shared instance, so only the flag is cleared.
		if (_sharedStellaAccelerometer != null) _sharedStellaAccelerometer.disable();
		accelerometerEnabled = false;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Events from other sensor types are ignored in case this listener is registered for more
		// than one.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	    {
			float x, y, z;
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
			nativeSensorChanged(x, y, z, event.timestamp);
	    }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		Log.i(TAG, "accuracy changed");
	}

	
	private static native void nativeSensorChanged(float x, float y, float z, long timestamp);
	private static native void nativeAccuracyChanged();
}
