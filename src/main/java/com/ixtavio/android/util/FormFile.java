package com.ixtavio.android.util;

import com.ixtavio.android.http.HttpUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One file part of a multipart/form-data upload, and the upload itself.
 */
public class FormFile {

	private static final String BOUNDARY = "----IxtavioFormBoundary7d4a6d158c9";

	private String fileName;
	private byte[] data;
	private String formName;
	private String contentType;

	public FormFile(String fileName, byte[] data, String formName, String contentType) {
		this.fileName = fileName;
		this.data = data;
		this.formName = formName;
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
	}

	// 文本参数加一个文件；HTTP 200 且返回 code 为 0000 时成功
	public static boolean post(String url, Map<String, String> params, FormFile file) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + file.formName
				+ "\"; filename=\"" + file.fileName + "\"\r\n"
				+ "Content-Type: " + file.contentType + "\r\n\r\n").getBytes("UTF-8"));
		body.write(file.data);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HttpUtils.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpUtils.READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			String response = new String(HttpUtils.readResponse(conn), "UTF-8");
			return "0000".equals(new JSONObject(response).optString("code"));
		} finally {
			conn.disconnect();
		}
	}
}
