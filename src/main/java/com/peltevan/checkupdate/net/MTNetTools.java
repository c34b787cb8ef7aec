/*
 * Asks an update server whether a newer build exists and returns the parsed answer. checkUpdate
 * sends one HTTP GET with the bundle id, channel and version, then parses the JSON body into an
 * MTUpdateInfo. It returns null for a non-200 status, a short body or any failure, so callers must
 * treat null as no answer. A new client is made for each call and is shut down in the finally
 * block.
 */
package com.peltevan.checkupdate.net;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MTNetTools {


	public static MTUpdateInfo checkUpdate(String bundleid, String channel, String version) {

		MTUpdateInfo updateInfo = new MTUpdateInfo();
		HttpClient client = new DefaultHttpClient();

		try {

			// Parameters are joined into the query string as given, with no URL encoding. The system
			// property mt.checkupdate.url points the check at another update server.
			String url = System.getProperty("mt.checkupdate.url", "https://m.example/hoono/operation/game/checkupdate") + "?bundleid=" + bundleid + "&channel=" + channel + "&version=" + version;
			HttpGet httpget = new HttpGet(url);
			HttpResponse reponse = client.execute(httpget);
			HttpEntity entity = reponse.getEntity();
			String result = null;
			if (reponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(entity);
				result = result.replaceAll("\r", "");
			}
			// A body of ten or fewer non-blank characters counts as no update info. In a longer
			// body, a missing key throws, which also yields null.
			if (result != null && result.trim().length() > 10) {

				JSONObject jo = new JSONObject(result);

				updateInfo.gamename = jo.getString("gamename");
				updateInfo.bundleid = jo.getString("bundleid");
				updateInfo.channel = jo.getString("channel");
				updateInfo.version = jo.getString("version");
				updateInfo.must_update = jo.getInt("must_update");
				updateInfo.download_link = jo.getString("download_link");

			} else {
				updateInfo = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			updateInfo = null;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return updateInfo;
	}

}
