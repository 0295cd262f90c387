// Stand-in for xUtils 2 RequestParams (the library is not served here): written from this app's calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Body parameters of a POST, kept in the order they are added. */
public class RequestParams {
	/** name, value pairs; a value is a String or a File */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	public List<Object[]> getBodyParams() {
		return bodyParams;
	}

	public boolean hasFile() {
		for (Object[] p : bodyParams) {
			if (p[1] instanceof File) {
				return true;
			}
		}
		return false;
	}
}
