/*
 * Downloads the update package named in the stored update info to external storage, shows its
 * progress in a notification, and on success turns that notification into an install prompt.
 * onCreate reads the info written by MTCheckUpdate and starts a worker; the worker reports to
 * mHandler, which updates progress, retries after failures or finishes. A downloaded file is kept
 * only if its signatures equal those of the installed app. The notification, its manager and the
 * pending intent are fields set in startNotification and used by every handled message, so it must
 * run before any message arrives.
 */
package com.peltevan.checkupdate;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.peltevan.checkupdate.net.MTUpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MTUpdataService extends Service {
	private MTUpdateInfo _mUpdateInfo;
	NotificationManager updateNotificationManager;
	Notification updateNotification;
	PendingIntent updatePendingIntent;
	
	private final int HANDLER_UPDATA = 1;
    private final int HANDLER_FINISH = 2;
    private final int HANDLER_ERROR = 3;
    private final int HANDLER_START = 4;
    private final int HANDLER_CANCEL = 5;
    /**
     * Counted across retries: the third failed download with storage mounted ends the service.
     */
    private final int MAX_ATTEMPTS = 3;
    private int _mFailures = 0;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
				case HANDLER_CANCEL:
					updateNotificationManager.cancelAll();
					stopSelf();
					// System.exit ends the whole process, not only the service.
					System.exit(0);
					break;
				case HANDLER_START:
					updateNotification.setLatestEventInfo(MTUpdataService.this, _mUpdateInfo.gamename + " 正在更新", "0%", updatePendingIntent);
					updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
					new updataThread();
					break;
				case HANDLER_UPDATA:
					updateNotification.setLatestEventInfo(MTUpdataService.this, _mUpdateInfo.gamename + " 正在更新", msg.arg1 + "%", updatePendingIntent);
					updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
					break;
				case HANDLER_FINISH:
					File updataFile = (File)msg.obj;
					finishDown(updataFile); 
					stopSelf();
					System.exit(0);
					break;
				// With storage mounted, an error is retried by starting another download, until
				// MAX_ATTEMPTS downloads have failed; then the notification is removed and the
				// service stops.
				case HANDLER_ERROR:
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// Missing storage is not retried: the user is told to check the storage
						// card and the service is not stopped.
						showNoSD();
					}else if(++_mFailures >= MAX_ATTEMPTS){
						updateNotificationManager.cancel(_mUpdateInfo.notificationId);
						stopSelf();
					}else{
						updateNotification.setLatestEventInfo(MTUpdataService.this, _mUpdateInfo.gamename + " 正在更新", "0%", updatePendingIntent);
						updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
						new updataThread();
					}
					break;
				default:
					break;
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The constructor starts the thread itself, so each new updataThread() begins a download at
	 * once; each run ends by sending one FINISH or ERROR message.
	 */
	class updataThread implements Runnable{
		public updataThread(){
			new Thread(this).start();
		}
		@Override
		public void run() {
			File file = null;
        	try {
				file = getFileFromServer(_mUpdateInfo.download_link);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	// Unmounted storage, a signature mismatch and a thrown exception all leave file null
        	// and become HANDLER_ERROR.
        	if(file!= null && file.exists()){
        		Message msg = Message.obtain();
        		msg.what = HANDLER_FINISH;
        		msg.obj = file;
        		mHandler.sendMessage(msg);
        	}else{
        		Message msg = Message.obtain();
        		msg.what = HANDLER_ERROR;
        		mHandler.sendMessage(msg);
        	}	
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		_mUpdateInfo = MTCheckUpdate.getVersionInfo(this);
		// Without a stored link nothing starts and no notification appears.
		if(_mUpdateInfo.download_link != null && _mUpdateInfo.download_link.trim().length() > 0){
			startNotification();
			new updataThread();
		}
		
		
	}



	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means the service can be started but not bound to.
		return null;
	}
	
	@SuppressWarnings("deprecation")
	public void startNotification(){
		updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// No tap action until the download completes; finishDown supplies the install intent.
		updatePendingIntent = null;
		    
	    // 设置通知的显示图标
	    updateNotification.icon = _mUpdateInfo.icon;
	    
	    // 设置通知的事件消息
	    updateNotification.tickerText = _mUpdateInfo.gamename + " 开始更新";

	    // 设置通知的事件的启动并显示到notificationManager的windows上
	    updateNotification.setLatestEventInfo(MTUpdataService.this, _mUpdateInfo.gamename, "0%", updatePendingIntent);

	    // 发出Notification，然后再UI设置中发现
	    updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);

	}
	public void finishDown(File file){
		// 删除历史notification
	     updateNotificationManager.cancelAll();
	    // 跳转安装 Apk 界面
		Uri uri = Uri.fromFile(file);
	    Intent installIntent = new Intent(Intent.ACTION_VIEW);
	    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
	    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Tapping the finished notification opens the package installer for the downloaded file.
	    updatePendingIntent = PendingIntent.getActivity(MTUpdataService.this, 0, installIntent, 0);
	    
	    // 发出Notification
	    updateNotification.defaults = Notification.DEFAULT_SOUND;
	    // Auto-cancel removes the notification once it is tapped.
	    updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
	    updateNotification.setLatestEventInfo(MTUpdataService.this, _mUpdateInfo.gamename, "下载完成,点击安装。", updatePendingIntent);
	    updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);  
	}
	public void showNoSD(){
		// 删除历史notification
	    updateNotificationManager.cancelAll();
	    
	    // 发出Notification
	    updateNotification.defaults = Notification.DEFAULT_SOUND;
	    updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
	    // A null intent gives this notice no tap action.
	    updateNotification.setLatestEventInfo(MTUpdataService.this, _mUpdateInfo.gamename, "无法更新，请检查您手机的存储卡！", null);
	    updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);  
	}
	
	public  File getFileFromServer(String path) throws Exception{ 
	    //如果相等的话表示当前的sdcard挂载在手机上并且是可用的 
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ 
	        URL url = new URL(path); 
	        HttpURLConnection conn =  (HttpURLConnection) url.openConnection(); 
	        // The connection is dropped however the download ends, an error reply included.
	        try {
	            // 5 seconds to connect and 30 seconds per read; a timeout throws and counts as a
	            // failed attempt.
	            conn.setConnectTimeout(5000); 
	            conn.setReadTimeout(30000);
	            //获取到文件的大小  
	           int fileLength = conn.getContentLength();
	            InputStream is = conn.getInputStream(); 
	            // getName keeps only the last path segment of gamename, so the file always goes
	            // straight into the storage root; a/b becomes b.apk, and each download replaces
	            // the file left by the previous one.
	            String filename = new File(_mUpdateInfo.gamename+".apk").getName();
	            File file = new File(Environment.getExternalStorageDirectory(), filename); 
	            if(file.exists()){
	            	file.delete();
	            }
	            FileOutputStream fos = new FileOutputStream(file); 
	             BufferedInputStream bis = new BufferedInputStream(is); 
	             byte[] buffer = new byte[1024]; 
	   
	             int total = 0;
	             int time = 0;
	             int len;
	             try {
	                 while ((len = bis.read(buffer)) != -1) { 
	                     fos.write(buffer, 0, len);
	  
	                     total+=len;
	                     time ++;
	                     // Progress goes out every 20 reads and only when the length is known.
	                     if(time % 20 == 0 && fileLength > 0){
	                    	 // Progress is sent every 20 reads when the length is known; for example
	                    	 // 512000 of 1024000 bytes gives 50. Widening to long prevents overflow.
	                    	 int per = (int) ((long) total * 100 / fileLength);
	                    	 Message msg = new Message();
	                    	 msg.what = HANDLER_UPDATA;
	                    	 msg.arg1 = per;
	                    	 mHandler.sendMessage(msg);
	                    	 try {
	                    		 // Each progress message adds a 50 ms pause, which spaces out
	                    		 // notification updates and slows the download by that much.
	                    		 Thread.sleep(50);
	                    	 } catch (Exception e) {
	                    		 e.printStackTrace();
	                    	 }
	                     } 
	                 } 
	             } finally {
	                 fos.close(); 
	                 bis.close(); 
	                 is.close(); 
	             }
	             // Checked after the streams are closed, so the complete archive is read; a
	             // package with different signatures is deleted and the attempt becomes an error.
	             if(!hasSameSignatures(file)){
	            	 file.delete();
	            	 return null;
	             }
	             return file;
	        } finally {
	            conn.disconnect();
	        }
	   }else{
	         return null;
	     }
	 }

	private boolean hasSameSignatures(File file){
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// An unreadable archive, or one with no signatures, counts as a mismatch.
		if(archive == null || archive.signatures == null || archive.signatures.length == 0){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			// Arrays.equals compares element by element in order, so both the number of signatures
			// and their sequence must match.
			return own != null && Arrays.equals(archive.signatures, own);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
