package com.telnerix.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 共用的xUtils HttpUtils: 一个不缓存, 一个缓存GET请求; 写操作之后调用clearCache.
 */
public class HttpUtilsTool {
	/** GET缓存有效期 60秒 */
	private static final long CACHE_EXPIRY = 60 * 1000;
	private static HttpUtilsTool instance;
	private HttpUtils httpUtils;
	private HttpUtils httpUtilsHasCache;

	private HttpUtilsTool() {
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtilsHasCache = new HttpUtils();
		httpUtilsHasCache.configCurrentHttpCacheExpiry(CACHE_EXPIRY);
	}

	public static synchronized HttpUtilsTool getInstance() {
		if (instance == null) {
			instance = new HttpUtilsTool();
		}
		return instance;
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public HttpUtils getHttpUtilsHasCache() {
		return httpUtilsHasCache;
	}

	public static void clearCache() {
		HttpUtils.sHttpCache.clearCache();
	}
}
