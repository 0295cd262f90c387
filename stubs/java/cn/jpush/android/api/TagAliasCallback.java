// Stand-in for the JPush TagAliasCallback (the SDK is not served here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
