package com.ixtavio.android.util;

import com.ixtavio.android.http.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of a text resource (the update check).
 */
public class Network {

	private static final Network INSTANCE = new Network();

	public static Network getInstance() {
		return INSTANCE;
	}

	public String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HttpUtils.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpUtils.READ_TIMEOUT);
			return new String(HttpUtils.readResponse(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
