// Stand-in for the JPush entry point (the SDK is not served here): no push service. Setting an
// alias and tags always succeeds (code 0) and is answered on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPush";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		Log.i(TAG, "alias " + alias + ", tags " + tags);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
