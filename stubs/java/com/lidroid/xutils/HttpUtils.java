// Stand-in for xUtils 2 HttpUtils (the library is not served here): written from this app's calls.
// Requests run on a small thread pool over HttpURLConnection; callbacks come on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	/** GET results shared by all instances; used when an instance's expiry is above 0 */
	public static final HttpCache sHttpCache = new HttpCache();

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	/**
	 * This starts at 0, so GETs skip the shared cache until an expiry is set. xUtils 2 HttpUtils
	 * starts each instance at the cache's default expiry of one minute, so there GETs are cached
	 * unless configured otherwise.
	 */
	private long currentExpiry = 0;

	/** 0 = no cache (the default) */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.currentExpiry = expiry;
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This returns nothing, so a started request cannot be cancelled. xUtils 2 send returns an
	 * HttpHandler through which the caller can cancel the request.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final long expiry = currentExpiry;
		onMain(() -> callBack.onStart());
		EXECUTOR.execute(() -> {
			try {
				String result = null;
				boolean useCache = method == HttpMethod.GET && expiry > 0;
				if (useCache) {
					result = sHttpCache.get(url);
				}
				if (result == null) {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method.name());
					if (method == HttpMethod.POST && params != null) {
						writeBody(conn, params);
					}
					int status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					result = in == null ? "" : readAll(in);
					String message = conn.getResponseMessage();
					conn.disconnect();
					if (status < 200 || status >= 300) {
						final HttpException e = new HttpException("HTTP " + status + " " + message);
						final String msg = result;
						onMain(() -> callBack.onFailure(e, msg));
						return;
					}
					if (useCache) {
						sHttpCache.put(url, result, expiry);
					}
				}
				@SuppressWarnings("unchecked")
				final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
				onMain(() -> callBack.onSuccess(info));
			} catch (IOException | RuntimeException e) {
				final HttpException he = new HttpException(e);
				onMain(() -> callBack.onFailure(he, String.valueOf(e.getMessage())));
			}
		});
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** A connection to url with this stand-in's timeouts; BitmapUtils loads images through it too. */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** Percent-encodes only what may not stand in a URL (spaces, non-ASCII, ...); the rest is kept as given. */
	private static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setDoOutput(true);
		if (!params.hasFile()) {
			StringBuilder sb = new StringBuilder();
			for (Object[] p : params.getBodyParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			for (Object[] p : params.getBodyParams()) {
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
				if (p[1] instanceof File) {
					File f = (File) p[1];
					head.append("; filename=\"").append(f.getName()).append("\"\r\n")
							.append("Content-Type: application/octet-stream\r\n\r\n");
					out.write(head.toString().getBytes(StandardCharsets.UTF_8));
					try (InputStream in = new FileInputStream(f)) {
						copy(in, out);
					}
				} else {
					head.append("\r\n\r\n").append(p[1] == null ? "" : (String) p[1]);
					out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			return bos.toString("UTF-8");
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
