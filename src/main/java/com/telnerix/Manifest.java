package com.telnerix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	/**
	 * Custom permission declared in this app's manifest, named for JPush messages.
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.telnerix.permission.JPUSH_MESSAGE";
	}
}
