/*
 * Ties the camera to the surface's lifetime. surfaceCreated opens the camera and starts the
 * preview on the holder, and surfaceDestroyed stops and releases it. When setup fails, the camera
 * is released at once and _camera stays null, so the destroy callback skips it.
 */
package org.dalsanex.lib;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview while its surface exists; a touch closes the StellaCameraActivity
 * that holds it.
 */
public class StellaCameraView extends SurfaceView implements SurfaceHolder.Callback {
	private final StellaCameraActivity _activity;
	private Camera _camera;

	public StellaCameraView(StellaCameraActivity activity) {
		super(activity);
		_activity = activity;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		_camera = Camera.open();
		try {
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		} catch (IOException e) {
			_camera.release();
			_camera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			_activity.finishActivity();
		}
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view, so ACTION_UP arrives and closes the activity.
		return true;
	}
}
