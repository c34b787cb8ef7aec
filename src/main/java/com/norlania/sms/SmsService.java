/*
 * Opens a messaging app with prefilled text through a send-to intent and tells native code,
 * through SmsSent, whether that activity could be started.
 */
package com.norlania.sms;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.Nornetia.Android.ClawActivityCommon;

public class SmsService {
	public static native void SmsSent(boolean isSent);
	
    public static boolean CanSendSms() {
    	// Reads the shared activity, so that must be set before this is called; true only when the
    	// device reports the telephony feature.
    	PackageManager packageManager = ClawActivityCommon.mActivity.getPackageManager();
    	return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
    
    public static void SendSms(String msg) {
      try {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);         
        // The empty smsto: address leaves choosing the recipient to the user.
        sendIntent.setData(Uri.parse("smsto:"));         
        sendIntent.putExtra("android.intent.extra.TEXT", msg);         
        sendIntent.putExtra("sms_body", msg); 
        ClawActivityCommon.mActivity.startActivity(sendIntent);  
        // True means only that the activity started, not that a message went out; an exception,
        // such as no app handling the intent, reports false.
        SmsSent(true);
      } catch (Exception e) {
      	SmsSent(false);
      }
    }
}
