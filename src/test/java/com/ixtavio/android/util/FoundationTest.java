package com.ixtavio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.UserPhotoDataDTO;
import com.ixtavio.android.http.HttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	// A request envelope goes out as JSON; the answer's nested data and missing page fields come
	// back as text and defaults, and extra keys in the data do not break the DTO binding.
	@Test
	public void envelopeRoundTrip() throws Exception {
		final String[] received = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/openapi/MobiService/photoSync", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) != -1) {
						buf.write(b);
					}
					received[0] = new String(buf.toByteArray(), "UTF-8");
					byte[] answer = ("{\"code\":\"0000\",\"msg\":\"成功\",\"sendTime\":\"2015-03-07 09:05:02\","
							+ "\"data\":[{\"userId\":\"7\",\"name\":\"a.jpg\",\"photoUpdateDate\":\"2015-03-07 09:00:00\",\"extra\":1}]}")
							.getBytes("UTF-8");
					ex.sendResponseHeaders(200, answer.length);
					OutputStream out = ex.getResponseBody();
					out.write(answer);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		try {
			ReqParamDTO req = new ReqParamDTO();
			req.setSendTime("2015-03-07 09:05:00");
			req.setTicketId("t1");
			req.setData("{\"add\":\"[]\"}");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/openapi/MobiService/photoSync";
			ResResultDTO res = HttpUtils.PostByHttpClientFromResResultDTO(null, url,
					new StringEntity(JsonUtil.toJson(req), "UTF-8"));

			JSONObject sent = new JSONObject(received[0]);
			assertEquals("t1", sent.getString("ticketId"));
			assertEquals("{\"add\":\"[]\"}", sent.getString("data"));
			assertFalse(sent.has("pageSize"));

			assertEquals("0000", res.getCode());
			assertEquals("2015-03-07 09:05:02", res.getSendTime());
			assertEquals("1", res.getPageSize());
			assertEquals("1", res.getTotalPageSize());
			List<UserPhotoDataDTO> photos = JsonUtil.fromJson(res.getData(),
					new TypeReference<List<UserPhotoDataDTO>>() {
					});
			assertEquals("7", photos.get(0).getUserId());
			assertEquals("2015-03-07 09:00:00", photos.get(0).getPhotoUpdateDate());
		} finally {
			server.stop(0);
		}
	}

	// Sync compares these texts, so they must be zero padded and on the 24 hour clock.
	@Test
	public void dateTextFormat() {
		Calendar c = Calendar.getInstance();
		c.set(2015, Calendar.MARCH, 7, 13, 5, 2);
		assertEquals("2015-03-07 13:05:02", DateTimeUtil.format(c.getTime()));
		assertEquals("2015-03-07", DateTimeUtil.getDateString("2015-03-07 13:05", "yyyy-MM-dd"));
	}

	@Test
	public void pinyinSortKey() {
		assertEquals("ZHANGSANabc", HanziToPinyin.getPinYin("张三abc"));
		assertEquals("", HanziToPinyin.getPinYin(null));
	}

	@Test
	public void encryptIsReversible() throws Exception {
		String plain = "用户abc123";
		assertEquals(plain, new String(Base64.decode(MobiEncrptionUtil.Encrypt(plain), Base64.DEFAULT), "UTF-8"));
		assertEquals("", MobiEncrptionUtil.Encrypt(null));
	}
}
