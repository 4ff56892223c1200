package com.ixtavio.android.http;

import android.content.Context;

import com.ixtavio.android.dto.ResResultDTO;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a request entity to the server over HttpURLConnection (the org.apache.http client is not
 * on the device runtime; only the entity is written through it).
 */
public class HttpUtils {

	public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 60000;

	// 返回服务器应答报文
	public static ResResultDTO PostByHttpClientFromResResultDTO(Context ctx, String url,
			HttpEntity entity) throws IOException {
		String body = new String(post(url, entity), "UTF-8");
		try {
			JSONObject json = new JSONObject(body);
			ResResultDTO result = new ResResultDTO();
			result.setCode(opt(json, "code", null));
			result.setMsg(opt(json, "msg", null));
			result.setSendTime(opt(json, "sendTime", null));
			result.setData(opt(json, "data", null));
			result.setPageSize(opt(json, "pageSize", "1"));
			result.setTotalPageSize(opt(json, "totalPageSize", "1"));
			return result;
		} catch (JSONException e) {
			throw new IOException("应答不是JSON: " + e.getMessage());
		}
	}

	// 返回应答的原始字节（文件下载）
	public static byte[] PostByHttpClientFromByte(Context ctx, String url, HttpEntity entity)
			throws IOException {
		return post(url, entity);
	}

	// data may be a string or a nested object or array: its text is kept either way
	private static String opt(JSONObject json, String key, String def) {
		return json.isNull(key) ? def : json.optString(key);
	}

	private static byte[] post(String url, HttpEntity entity) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	// 读取应答；非200时抛出IOException
	public static byte[] readResponse(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
