// Stand-in for xUtils 2 HttpRequest (the library is not served here): only the method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
