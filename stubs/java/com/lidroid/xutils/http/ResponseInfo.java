// Local replacement of the xUtils 2 class ResponseInfo<T>, written from the app's callers.
package com.lidroid.xutils.http;

/** The result of a finished request (for a download, the File). */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
