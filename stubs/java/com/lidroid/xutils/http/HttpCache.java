// Stand-in for xUtils 2 HttpCache (the library is not served here): GET results kept in memory by URL.
package com.lidroid.xutils.http;

import java.util.HashMap;
import java.util.Map;

public class HttpCache {
	private final Map<String, String> results = new HashMap<String, String>();
	private final Map<String, Long> expiresAt = new HashMap<String, Long>();

	public synchronized String get(String url) {
		Long end = expiresAt.get(url);
		if (end == null || end < System.currentTimeMillis()) {
			return null;
		}
		return results.get(url);
	}

	public synchronized void put(String url, String result, long expiry) {
		results.put(url, result);
		expiresAt.put(url, System.currentTimeMillis() + expiry);
	}

	public synchronized void clearCache() {
		results.clear();
		expiresAt.clear();
	}
}
