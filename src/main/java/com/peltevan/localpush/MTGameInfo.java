package com.peltevan.localpush;

/**
 * @info MTGame的信息
 */
public class MTGameInfo {

	/**
	 * Must be a fully qualified name, since the service loads it with Class.forName.
	 */
	public String classname;// 游戏的Main Activity类名
	public String gamename;// 游戏的名称
	/**
	 * A drawable resource id; 0 when none was saved.
	 */
	public int icon;// R.drawable.icon;
}
