/*
 * Passes GPS position fixes to native code. A call to the static message entry point, whatever its
 * text, posts to the shared activity's UI thread a request for GPS updates on a lazily created
 * shared instance, which registers itself as the listener. Each fix is then sent to the native
 * callback as two tagged strings, one for latitude and one for longitude. removeLocation
 * unregisters that shared instance if one exists.
 */
package org.dalsanex.lib;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;

public class StellaGPS extends Service implements LocationListener {

	// 单例对象
	private static StellaGPS _sharedGPS = null;
	public static StellaGPS sharedGPS() {
		if (_sharedGPS != null) {
			return _sharedGPS;
		}
		else {
			_sharedGPS = new StellaGPS();
			return _sharedGPS;
		}
	}

	/**
	 * The location manager comes from the shared activity when the instance is built, so that
	 * activity must exist before sharedGPS is first called.
	 */
	private LocationManager mLm = (LocationManager) StellaActivity.sharedActivity().getSystemService(LOCATION_SERVICE);
	private StellaGPS() {
	}
	
	@Override
	public void onLocationChanged(Location location) {
		System.out.println("djq fuck");
		System.out.println("fucking all latitude = "
				+ String.valueOf(location.getLatitude()));
		System.out.println("fucking all longtitude = "
				+ String.valueOf(location.getLongitude()));
		// Each fix becomes two separate native calls, "latitude|<value>" followed by
		// "longtitude|<value>", so the native side has to pair them up.
		nativeCallbackMessageFromGPS("latitude|"+String.valueOf(location.getLatitude()));
		nativeCallbackMessageFromGPS("longtitude|"+String.valueOf(location.getLongitude()));
	}


	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.AVAILABLE:
			break;
		case LocationProvider.OUT_OF_SERVICE:
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static native void nativeCallbackMessageFromGPS(String aString);

	public void requestLocation() {
		System.out.println("start request fucking");
		// Asks the "gps" provider for updates at most every 10000 ms with a minimum distance of 0
		// m, so only time limits how often they arrive.
		mLm.requestLocationUpdates("gps", 10000, 0, this);
	}
	
	static void removeLocation() {
		// Does nothing when no shared instance was ever made.
		if (_sharedGPS != null) _sharedGPS.mLm.removeUpdates(_sharedGPS);
	}
	
	public static void sendMessageToJavaToGPS(String aMessage) {
		StellaActivity.sharedActivity().runOnUiThread(new Runnable() {
			public void run() {
				sharedGPS().requestLocation();
			}
		});
	}
	
}
