// Stand-in for xUtils 2 ResponseInfo (the library is not served here): written from this app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** the response body */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
