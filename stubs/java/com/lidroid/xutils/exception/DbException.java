// Stand-in for xUtils 2 DbException (the library is not served here): written from this app's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
