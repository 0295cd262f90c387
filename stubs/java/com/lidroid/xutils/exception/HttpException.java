// Stand-in for xUtils 2 HttpException (the library is not served here): written from this app's calls.
package com.lidroid.xutils.exception;

/** a non-2xx status or an IO error of a request */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
