/*
 * Hosts a native engine inside an Android activity. onCreate places a full-screen SurfaceView
 * under a splash ImageView, stores itself as the shared instance and calls nativeOnCreate.
 * Lifecycle, surface, touch, configuration and location callbacks are then passed on to native
 * methods. Static helpers let the native side read device and locale data, show an alert, open the
 * camera or GPS settings and start location updates. Most helpers go through _sharedActivity, so
 * they need onCreate to have run first.
 */
package org.dalsanex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

@SuppressLint("NewApi")
public class StellaActivity extends Activity implements SurfaceHolder.Callback, View.OnTouchListener, LocationListener 
{	
	private static String TAG = "StellaActivity";
	
 	/**
 	 * Returns null until onCreate runs; each new activity instance replaces the stored reference.
 	 */
 	public static StellaActivity sharedActivity()
	{
		return _sharedActivity;
	}
	
 	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mainView = new RelativeLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        defaultImage = new ImageView(this);
        // The ImageView is added second, so it draws over the surface until the timer hides it.
        mainView.addView(surfaceView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.addView(defaultImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainView);
        // Makes this activity the holder callback and touch listener, so surface and touch events
        // reach the native methods below.
        setSurfaceView(surfaceView);
        
        _assetManager = getAssets();
		_packageName = getPackageName();
		// Assigned before nativeOnCreate so that static helpers reading _sharedActivity already
		// work during that call.
		_sharedActivity = this;
		nativeOnCreate(_assetManager, _packageName);
		
        Drawable bk = MTImage.getPortraitDrawable();
        // When MTImage yields null the background is left unset.
        if (bk != null) defaultImage.setBackgroundDrawable(bk);
        // hides the splash image after a short delay
        Handler timerHandler = new Handler() 
        {
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                case 1:
                   defaultImage.setVisibility(View.INVISIBLE);
                   break;
                default:
                   break;
                }
                super.handleMessage(msg);
            }
        };
        
        // The handler was created on the UI thread, so 2000 ms later the what=1 message hides the
        // splash image on that thread.
        int delay = 2000;
		timerHandler.sendEmptyMessageDelayed(1, delay);
    }
    
 	
	
	@Override
    protected void onResume() 
    {
        super.onResume();
		nativeOnResume();
    }
     
    @Override
	protected void onPause() 
    {
		super.onPause();
		nativeOnPause();
	}
    
    @Override
    protected void onStop()
    {
		super.onStop();
		nativeOnStop();
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Location updates that the engine asked for end with the activity.
    	if (_mLm != null) _mLm.removeUpdates(this);
    	StellaGPS.removeLocation();
    	nativeOnDestroy();
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
    	// Format, width and height are dropped; only the Surface reaches native code.
    	nativeSurfaceChanged(holder.getSurface());
    }
    
    public void surfaceCreated(SurfaceHolder holder) 
    {
    	nativeSurfaceCreated(holder.getSurface());
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	nativeSurfaceDestroyed();
    }
    
    public void setSurfaceView(SurfaceView surfaceView) 
    {
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnTouchListener(this);
	}
    
    public boolean onTouch(View v, MotionEvent event)
    {
    	// Coordinates for every pointer, in pointer-index order, are gathered into arrays, and the
    	// full arrays go with every action.
    	int sz = event.getPointerCount();
    	int[] ids = new int[sz];
    	float[] x = new float[sz];
    	float[] y = new float[sz];
    	for (int i=0; i<sz; i++)
    	{
    		ids[i] = event.getPointerId(i);
        	int index = event.findPointerIndex(event.getPointerId(i));
        	x[i] = event.getX(index);
        	y[i] = event.getY(index);
    	}
    
    	// ACTION_MASK removes the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
    	// still matches its case.
    	switch(event.getAction() & MotionEvent.ACTION_MASK) 
    	{
			case MotionEvent.ACTION_DOWN: 
			{
				// Down, up, move and cancel send the id of the first pointer.
				int id = event.getPointerId(0);
				nativeActionDown(id, sz, x, y);
				break;
			}
			case MotionEvent.ACTION_UP: 
			{
				int id = event.getPointerId(0);
				nativeActionUp(id, sz, x, y);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Shifting the raw action right by 8 bits gives the index of the finger that
				// changed; for example, action 0x0105 gives 1. This is an index, not a pointer id.
				int id = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				nativeActionPointerDown(id, sz, x, y);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				int id = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				nativeActionPointerUp(id, sz, x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: 
			{
				int id = event.getPointerId(0);
				nativeActionMove(id, sz, x, y);
				break;
			}
			case MotionEvent.ACTION_CANCEL: 
			{
				int id = event.getPointerId(0);
				nativeActionCancel(id, sz, x, y);
				break;
			}
		}
			
    	// Returning true consumes every event, so this view keeps receiving the rest of each
    	// gesture.
    	return true;
    }
    
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	// Android calls this only for changes the manifest declares as handled; otherwise the
    	// activity is recreated. Values are ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
    	nativeOnConfigurationChanged(getResources().getConfiguration().orientation);
    }
    
    private int _getOrientation()
    {
    	return getResources().getConfiguration().orientation;
    }
    
    /**
     * getOrientation and getConfigOrientation return the same configuration value. getRotation and
     * getDisplayRotation both return a Surface.ROTATION_* constant, for example 1 for ROTATION_90.
     */
    static public int getOrientation()
    {
    	return _sharedActivity._getOrientation();
    }
    
	private int _getRotation()
	{
		WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		return d.getRotation();  
	}
	
	static public int getRotation()
	{
		return _sharedActivity._getRotation();
	}
	
	private int _getConfigOrientation() {
		return getResources().getConfiguration().orientation;
	}

	public static int getConfigOrientation() {
		return _sharedActivity._getConfigOrientation();
	}
	
	private int _getDisplayRotation() {
		WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		return d.getRotation();
	}

	public static int getDisplayRotation() {
		return _sharedActivity._getDisplayRotation();
	}
    
    static public String getTMDeviceID()
    {
    	TelephonyManager tm = (TelephonyManager) _sharedActivity.getSystemService(Context.TELEPHONY_SERVICE);
    	// Reading the device id requires the READ_PHONE_STATE permission; without it the platform
    	// throws SecurityException.
    	return tm.getDeviceId();
    }
    
    static public String getTMDeviceImsi() 
	{
		TelephonyManager tm = (TelephonyManager) _sharedActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
    
    static public String packageName()
    {
    	return _packageName;
    }
    
    static public String getDeviceModel()
    {
    	// Manufacturer and model are joined with a hyphen.
    	return Build.MANUFACTURER + "-" + Build.MODEL;
    }
    
    static public String getLocale()
    {
    	// Country comes first, then language; for example "US-en" for English in the United
    	// States.
    	return Locale.getDefault().getCountry() + "-" + Locale.getDefault().getLanguage();
    }
    
    static public String getLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }
    
    static public String getPackageVersion()
    {
    	// "1.0" is returned only when the package lookup throws.
    	String ver = "1.0";
		try {
			PackageManager packageManager = _sharedActivity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(_sharedActivity.getPackageName(), 0);
	    	ver = packInfo.versionName;
		}
		catch (Exception e) {}
    	return ver;
    }
    
    static public String getCarrier()
    {
    	TelephonyManager tm = (TelephonyManager) _sharedActivity.getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getSimOperator();
    }
    
    static public String getCpuAbi()
    {
    	String cpu = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line of /proc/cpuinfo is read. It is split on whitespace and the
            // first two tokens are skipped, so "Processor : ARMv7 rev 10 (v7l)" gives "ARMv7 rev
            // 10 (v7l) " with a trailing space. An IOException leaves the result empty.
            String[] cpuinfo = br.readLine().split("\\s+");
            br.close();
            Log.i(TAG,"cpu:" + cpuinfo);
            for(int i = 2; i < cpuinfo.length; i++) {
               cpu += cpuinfo[i] + " ";
            }
        } catch (IOException e) {}
        return cpu;
    }
    
    static public String getSdkVersion() 
    {
        return Build.VERSION.RELEASE;
    }

	static public void alertMessage(String text) {
		_sharedActivity._alertMessage(text);
	}
	
	private AlertDialog.Builder _builder;
	private static ImageView defaultImage;
	
	/**
	 * The builder is created on the caller's thread but set up and shown on the UI thread, so
	 * native code may call this from any thread. Because the dialog is not cancelable, it closes
	 * only through OK, which notifies native code.
	 */
	private void _alertMessage(final String message) {
		_builder = new AlertDialog.Builder(_sharedActivity);
		_sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_builder.setTitle("Stella SDK");
				_builder.setMessage(message);
				_builder.setCancelable(false);
				_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						nativeHandleAlertMessageOKPressed();
					}
				});
				_builder.show();
			}
		});
	}

	protected RelativeLayout mainView;
	private static AssetManager _assetManager;
	private static String _packageName;
	private static StellaActivity _sharedActivity;
	
	static public void openCamera() {
		_sharedActivity._openCamera();
	}

	private void _openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to a fixed file at the root of external storage, so each capture
        // overwrites the last. Request code 1 comes back to onActivityResult, which only prints
        // it.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/stella_camera_photo.jpg")));
        startActivityForResult(takePictureIntent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("camera result requestCode = " + requestCode);
	}
	
	private LocationManager _mLm;
	
	static public void openGPSSetting() {
		_sharedActivity._openGPSSetting();
	}

	private void _openGPSSetting() {
		LocationManager alm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// The settings screen opens only while the GPS provider is disabled; when GPS is already
		// on, nothing happens.
		if ( !alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(myIntent, 0);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Each fix passes latitude and longitude to native code.
		nativeCallbackMessageFromGPS(latitude, longitude);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch(status)
		{
		}
	}
	
	static public void sendMessageToJavaToGPS(String text) {
		_sharedActivity.runOnUiThread(new Runnable() {
			public void run() {
				_sharedActivity._mLm = (LocationManager) _sharedActivity.getSystemService(Context.LOCATION_SERVICE);
				// Runs on the UI thread so updates use its looper. Fixes arrive at least 10000 ms
				// apart with no minimum distance. _mLm is kept so onDestroy can stop the updates.
				_sharedActivity._mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, _sharedActivity);
			}
		});
	}

	static public native void nativeOnCreate(AssetManager assetManager, String packageName);
	static public native void nativeOnDestroy();
	static public native void nativeOnPause();
	static public native void nativeOnResume();
	static public native void nativeOnStop();
	static public native void nativeSurfaceChanged(Surface surface);
	static public native void nativeSurfaceCreated(Surface surface);
	static public native void nativeSurfaceDestroyed();
	
	private native static void nativeActionCancel(int pointerId, int sz, float[] x, float[] y);
	private native static void nativeActionDown(int pointerId, int sz, float[] x, float[] y);
	private native static void nativeActionMove(int pointerId, int sz, float[] x, float[] y);
	private native static void nativeActionPointerDown(int index, int sz, float[] x, float[] y);
	private native static void nativeActionPointerUp(int index, int sz, float[] x, float[] y);
	private native static void nativeActionUp(int pointerId, int sz, float[] x, float[] y);
	private native static void nativeCallbackMessageFromGPS(double latitude, double longitude);
	private native static void nativeHandleAlertMessageOKPressed();
	private native static void nativeOnConfigurationChanged(int orientation);
}
