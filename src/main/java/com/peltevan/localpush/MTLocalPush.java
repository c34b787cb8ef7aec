/*
 * Stores what a reminder notification needs and starts the service that shows it. startLocalPush
 * saves the game's activity class name, display name and icon in the "localpush_gameInfo"
 * preferences. It then records the current time in the "localpush" preferences and starts
 * MTLocalPushService. The service later reads both back through getGameInfo and getTime, and calls
 * writeTime to restart the idle window.
 */
package com.peltevan.localpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MTLocalPush {

	/**
	 * 保存游戏信息并开始本地推送
	 * 
	 */
	public static void startLocalPush(Context context, String classname,
			String gamename, int icon) {
		try {
			MTGameInfo gameInfo = new MTGameInfo();
			gameInfo.classname = classname;
			gameInfo.gamename = gamename;
			gameInfo.icon = icon;

			// The game info is written before the service is started, so the service's later reads
			// of game info see these values.
			writeGameInfo(context, gameInfo);
			start(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始
	 * 
	 * @param context
	 */
	private static void start(Context context) {
		// 写入时间，启动服务
		writeTime(context);
		Intent intent = new Intent(context, MTLocalPushService.class);
		context.startService(intent);
	}

	/**
	 * 获得一个时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getTime(Context context) {
		SharedPreferences user = context.getSharedPreferences("localpush", 0);
		// Falls back to the current clock when no time is stored, so a fresh install reads as zero
		// elapsed time.
		long time = user.getLong("time", System.currentTimeMillis());
		return time;
	}

	/**
	 * 写下一个时间。。。
	 * 
	 * @param context
	 */
	public static void writeTime(Context context) {
		SharedPreferences user = context.getSharedPreferences("localpush", 0);
		user.edit().putLong("time", System.currentTimeMillis()).commit();
	}

	/**
	 * 写入游戏信息
	 * 
	 * @param context
	 * @param gameInfo
	 */
	public static void writeGameInfo(Context context, MTGameInfo gameInfo) {
		SharedPreferences user = context.getSharedPreferences("localpush_gameInfo", 0);
		user.edit().putInt("icon", gameInfo.icon)
				.putString("classname", gameInfo.classname)
				.putString("gamename", gameInfo.gamename).commit();
	}

	/**
	 * 获得游戏的信息
	 * 
	 * @param context
	 * @return
	 */
	public static MTGameInfo getGameInfo(Context context) {
		SharedPreferences user = context.getSharedPreferences("localpush_gameInfo", 0);
		MTGameInfo gameInfo = new MTGameInfo();
		gameInfo.icon = user.getInt("icon", 0);
		gameInfo.classname = user.getString("classname", "");
		gameInfo.gamename = user.getString("gamename", "");
		return gameInfo;
	}

	/**
	 * 获得本地的ID
	 * 
	 * @param context
	 * @return
	 */
	public static int getLocalId(Context context) {
		// This is the fallback id when the package info or its meta-data cannot be read. With
		// meta-data notificationId = 5000 the result is 5001. With meta-data present but that key
		// absent, Bundle.getInt yields 0, giving 1.
		int notificationId = 1234;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			notificationId = applicationInfo.metaData
					.getInt("notificationId") + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationId;
	}
}
