/*
 * Stand-in for China Mobile's statistics agent (com.chinaMobile.MobileAgent), an analytics
 * service that no registry serves and that is not rebuilt: it logs what it is given.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
	public static void init(Context context, String appId, String channel) {
		Log.i("MobileAgent", "init " + appId + " " + channel);
	}
}
