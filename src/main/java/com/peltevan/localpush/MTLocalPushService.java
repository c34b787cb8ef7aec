/*
 * Background service that reminds the player after a long absence. onCreate posts a check message
 * to a handler, and each check compares the stored time with the clock. When more than 48 hours
 * have passed, it stores the current time and posts a second message, which builds and shows a
 * notification that opens the saved game activity. Every check reschedules itself an hour later,
 * so the loop keeps running while the service lives.
 */
package com.peltevan.localpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class MTLocalPushService extends Service {

	Handler _mHandler;

	NotificationManager _mNotificationManager;

	public MTLocalPushService() {
		super();
		_mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					switch (msg.what) {
					case HANDLER_CHECK_TIME:
						// 检测时间----
						long time = MTLocalPush.getTime(MTLocalPushService.this);
						long curTime = System.currentTimeMillis();

						// 48 * 3600 * 1000 = 172,800,000 ms, which fits in an int. A stored time
						// 49 hours old passes this test, and rewriting it starts the next 48-hour
						// wait. Equal times arise when getTime found nothing stored and fell back
						// to the clock; the else branch then stores that time as the start point.
						if ((curTime - time) > 48 * 3600 * 1000) {
							// 超过48小时， time需要重新赋值
							MTLocalPush
									.writeTime(MTLocalPushService.this);
							_mHandler.sendEmptyMessage(HANDLER_SHOW_NOTIFICATION);
						} else if (curTime == time) {
							// time与当前时间一致，time需要重新赋值
							MTLocalPush
									.writeTime(MTLocalPushService.this);
						}
						// 一个小时后，查询下
						_mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_TIME,
								3600 * 1000);
						break;
					case HANDLER_SHOW_NOTIFICATION:
						showNotification();
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 检测时间
	 */
	public final int HANDLER_CHECK_TIME = 1;
	/**
	 * 显示通知。。。
	 */
	public final int HANDLER_SHOW_NOTIFICATION = 2;

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			if (_mNotificationManager == null) {
				_mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			}

			_mHandler.sendEmptyMessage(HANDLER_CHECK_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 显示推送。。。
	 */
	private void showNotification() {
		try {
			MTGameInfo gameinfo = MTLocalPush
					.getGameInfo(this);
			// The activity class is loaded by name from the saved info. If the name is empty or
			// unknown, Class.forName throws and no notification is shown.
			Class<?> claxx = Class.forName(gameinfo.classname);

			Notification notification = new Notification(gameinfo.icon,
					gameinfo.gamename, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent startIntent = new Intent(this, claxx);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.defaults = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(this, gameinfo.gamename, "您很久没玩"
					+ gameinfo.gamename + "了，赶快打开吧！", contentIntent);
			// The id comes from the manifest meta-data via getLocalId, so repeated reminders reuse
			// one id and replace the previous notification.
			_mNotificationManager.notify(
					MTLocalPush.getLocalId(this),
					notification);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
