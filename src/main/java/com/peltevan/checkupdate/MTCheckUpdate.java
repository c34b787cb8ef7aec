/*
 * Asks a remote service on a background thread whether a newer version exists, stores the reply in
 * the updateinfo preferences, and posts a message to a handler that shows either an optional or a
 * forced update dialog. One shared click listener serves both dialogs: the update button starts
 * MTUpdataService, which reads the stored reply back through getVersionInfo, and the exit button
 * finishes the activity and ends the process. The context of the latest check is held statically
 * for the dialog and the listener, so a check must have found an update before any button can
 * work.
 */
package com.peltevan.checkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.peltevan.checkupdate.net.MTNetTools;
import com.peltevan.checkupdate.net.MTUpdateInfo;

public class MTCheckUpdate {
	
	private static AlertDialog.Builder _builder;
	private static Context _context;
	/**
	 * Cleared at the end of every worker run, whether an update was found, none was, or an
	 * exception was caught.
	 */
	private static boolean _isChecking = false;
	private static final int HANDLER_SHOW_ENFORCE = 1;	//强制更新提示界面
	private static final int HANDLER_SHOW_HAS =2;	//可选更新提示界面
	/**
	 * These equal DialogInterface's positive, negative and neutral button values, so the forced
	 * dialog's negative button reaches the exit branch and the optional dialog's neutral button
	 * the cancel branch.
	 */
	private static final int OK_BUTTON =-1;
	private static final int EXIT_BUTTON =-2;
	private static final int CANCEL_BUTTON =-3;
	private static Handler _mUIThreadHandler = new Handler() { 
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg); 
			// Both cases build on the static _context, which the worker sets before sending the
			// message.
			switch(msg.what){
			case HANDLER_SHOW_ENFORCE:
				 _builder = new AlertDialog.Builder(_context);
				 _builder.setMessage(STRING_ENFORCE);
				 _builder.setTitle(STRING_TITLE);
				 _builder.setPositiveButton(STRING_UPDATE, _OnClickListener());
				 _builder.setNegativeButton(STRING_EXIT, _OnClickListener());
				 // Back and outside taps don't close it: only update or exit does.
				 _builder.setCancelable(false);
				 _builder.create().show();
				break;
			case HANDLER_SHOW_HAS:
				 _builder = new AlertDialog.Builder(_context);
				 _builder.setMessage(STRING_HAS);
				 _builder.setTitle(STRING_TITLE);
				 _builder.setPositiveButton(STRING_UPDATE, _OnClickListener());
				 // The optional dialog has no exit button and can be dismissed with back.
				 _builder.setNeutralButton(STRING_CANCEL, _OnClickListener());
				 _builder.create().show();
				break;
			default:
				break;
			}
		} 
	};
	private static DialogInterface.OnClickListener _OnClickListener = null;
	
	/**
	 * Public and non-final, so callers can replace these dialog texts before a check.
	 */
	public static String STRING_TITLE = "版本更新提示";
	public static String STRING_ENFORCE = "有新版本需要更新，为强制更新，是否需要更新？（如果不更新，软件将会退出）";
	public static String STRING_HAS = "有新版本更新，是否需要更新版本？";
	public static String STRING_UPDATE = "更新";
	public static String STRING_CANCEL = "取消";
	public static String STRING_EXIT = "退出";
	
	public static void checkUpdate(final Context context, final int icon){
		
		// The flag is set before the worker thread starts, so a second call made while a check runs
		// starts none.
		if(!_isChecking){
			_isChecking = true;
			Runnable runnable = new Runnable(){
				@Override
				public void run(){
					try {
						String bundleid = context.getPackageName();
						PackageManager packageManager = context.getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(bundleid, 0);
						ApplicationInfo info = packageManager.getApplicationInfo(bundleid, PackageManager.GET_META_DATA); 
						String version = packInfo.versionName; 
						// Concatenating with an empty string turns a missing MT_CHANNEL value into
						// the text null instead of throwing; if metaData itself is absent, the
						// exception is caught and logged.
						String channel = "" + info.metaData.get("MT_CHANNEL");
						// getInt gives 0 when the key is absent.
						int notificationId = info.metaData.getInt("notificationId");
						
						MTUpdateInfo updateInfo = MTNetTools.checkUpdate(bundleid, channel, version);
						// A null reply shows nothing and stores nothing.
						if(updateInfo != null){
							Message msg = _mUIThreadHandler.obtainMessage();
							// A must_update other than 0 or 1 leaves what at 0, which the handler
							// ignores, though the reply is still stored.
							if(updateInfo.must_update == 0)
								msg.what = HANDLER_SHOW_HAS;
							else if(updateInfo.must_update == 1)
								msg.what = HANDLER_SHOW_ENFORCE;
							
							_context = context;
							updateInfo.notificationId = notificationId;
							updateInfo.icon = icon;
							
							// Written before the message is sent, so the listener and the service
							// read this reply's values.
							writeVersionInfo(context, updateInfo);
							
							msg.sendToTarget();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					_isChecking = false;
				}
			};
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Builds the listener on the first call and returns the same instance afterwards.
	 */
	private static DialogInterface.OnClickListener _OnClickListener(){
		if(_OnClickListener != null){
			return _OnClickListener;
		}else{
			_OnClickListener = new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == CANCEL_BUTTON){
						dialog.dismiss();
					}else if(which == OK_BUTTON){
						dialog.dismiss();
						Intent msgIntent = new Intent(_context, MTUpdataService.class);
						_context.startService(msgIntent);
						// The listener gets the forced flag from preferences, the only place it
						// can read the reply from.
						SharedPreferences sharedPreferences = _context.getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
						int must = sharedPreferences.getInt("must_update", 0);
						// For a forced update the activity finishes and the process exits right
						// after the download service is started.
						if(must == 1){
							((Activity) _context).finish();
							System.exit(0);
						}
					}else if(which == EXIT_BUTTON){
						if(_context != null)((Activity)_context).finish();
						System.exit(0);
					}
				}
				
			};
			return _OnClickListener;
		}
	}
	
	
	public static MTUpdateInfo getVersionInfo(Context mContext){
		SharedPreferences user = mContext.getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		MTUpdateInfo updateInfo = new MTUpdateInfo();
		updateInfo.gamename = user.getString("gamename", "");
		updateInfo.bundleid = user.getString("bundleid", "");
		updateInfo.channel = user.getString("channel", "");
		updateInfo.version = user.getString("version", "");
		updateInfo.download_link = user.getString("download_link", "");
		updateInfo.must_update = user.getInt("must_update", 0);
		// 123 is the notification id used when none was stored.
		updateInfo.notificationId = user.getInt("notificationId", 123);
		updateInfo.icon = user.getInt("icon", 0);
		return updateInfo;
	}
	
	public static void writeVersionInfo(Context mContext, MTUpdateInfo updateInfo){
		SharedPreferences user = mContext.getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
		// commit writes synchronously, so the values are stored by the time the method returns.
		user.edit()
		.putString("gamename", updateInfo.gamename)
		.putString("bundleid", updateInfo.bundleid)
		.putString("channel", updateInfo.channel)
		.putString("version", updateInfo.version)
		.putString("download_link", updateInfo.download_link)
		.putInt("must_update", updateInfo.must_update)
		.putInt("notificationId", updateInfo.notificationId)
		.putInt("icon", updateInfo.icon)
		.commit();
	}
}
