/*
 * Shows a modal alert dialog for native code and reports back which button was pressed. The static
 * showAlertDialog lazily creates a shared instance bound to the shared activity, then posts a task
 * to that activity's UI thread that builds the dialog from the given title, message and button
 * titles. The first, second and third titles become the positive, negative and neutral buttons. A
 * press on one of them calls the native handler with that button's index, 0, 1 or 2.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

//单例类
public class StellaHUIKitControls {
	private static final String _TAG = "StellaUIKitControls";
	private Activity _activity;
	private AlertDialog.Builder _builder;

	static StellaHUIKitControls _sharedHUIKitControls;

	private static StellaHUIKitControls sharedHUIKitControls() {
		if (_sharedHUIKitControls == null) {
			// The activity is captured on first use, and later calls keep using that same
			// activity.
			_sharedHUIKitControls = new StellaHUIKitControls(StellaActivity.sharedActivity());
		}
		return _sharedHUIKitControls;
	}

	private StellaHUIKitControls(Activity aActivity) {
		_activity = aActivity;
	}

	private native static void nativeHandleBtnPressed(int btnIndex);

	private void _showAlertDialog(final String title, final String message, final String[] btnTitles) {
		// The count is read before the task is posted. Titles after the third are ignored, and an
		// empty array gives a dialog with no buttons.
		final int buttonCount = btnTitles.length;
		// The builder is created, configured and shown in one run on the UI thread, so each
		// request shows its own dialog.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_builder = new AlertDialog.Builder(_activity);
				//关键，具体设置
				_builder.setTitle(title);
				_builder.setMessage(message);
				// The back key and taps outside the dialog do not close it, so it closes through a
				// button press.
				_builder.setCancelable(false);
				//根据需要可以设置三个按钮
				if (buttonCount > 0) {
					DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() { 
			        	public void onClick(DialogInterface dialog, int i) {
			                	nativeHandleBtnPressed(0);
			                }  
			            };  
				_builder.setPositiveButton(btnTitles[0], onClickListener1);
				}
				if (buttonCount > 1) {
					DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() { 
			        	public void onClick(DialogInterface dialog, int i) {
			                	nativeHandleBtnPressed(1);
			                }  
			            };  
				_builder.setNegativeButton(btnTitles[1], onClickListener2);
				}
				if (buttonCount > 2) {
					DialogInterface.OnClickListener onClickListener3 = new DialogInterface.OnClickListener() { 
			        	public void onClick(DialogInterface dialog, int i) {
			                	nativeHandleBtnPressed(2);
			                }  
			            };  
				_builder.setNeutralButton(btnTitles[2], onClickListener3);
				}
				//记得显示之
				_builder.show();
			}
		});
	}

	public static void showAlertDialog(String title, String message, String[] btnTitles) {
		sharedHUIKitControls()._showAlertDialog(title, message, btnTitles);
	}

}
