/*
 * Plain holder for an update answer; checkUpdate fills the first six fields.
 */
package com.peltevan.checkupdate.net;

public class MTUpdateInfo {

	public String gamename;
	public String bundleid;
	public String channel;
	public String version;
	public int must_update;
	public String download_link;
	public int icon;
	public int notificationId;
	
}
