// Stand-in for the RongIM v1 kit entry point (the SDK is not served here): no chat service.
// It keeps what the app sets, answers connect, and records the chats the app opens.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongIM {
	private static final String TAG = "RongIM";
	private static final RongIM INSTANCE = new RongIM();

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}

	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
				RongIMClient.UserInfo user);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	/** a private chat or discussion the app opened */
	public static class Chat {
		public final RongIMClient.ConversationType type;
		/** the other user (private) or the members (discussion) */
		public final List<String> targetIds;
		public final String title;

		Chat(RongIMClient.ConversationType type, List<String> targetIds, String title) {
			this.type = type;
			this.targetIds = targetIds;
			this.title = title;
		}
	}

	/** every chat opened since start, oldest first */
	public static final List<Chat> chats = Collections.synchronizedList(new ArrayList<Chat>());

	private static GetUserInfoProvider userInfoProvider;
	private static GetFriendsProvider friendsProvider;
	private static ConversationBehaviorListener behaviorListener;

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	/**
	 * onSuccess for a non-empty token, onError otherwise; on the main thread. The stand-in knows no
	 * user ids, so onSuccess gets the token itself.
	 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null && token.length() > 0) {
					callback.onSuccess(token);
				} else {
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
				}
			}
		});
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		friendsProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public static GetUserInfoProvider getUserInfoProvider() {
		return userInfoProvider;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return behaviorListener;
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		chats.add(new Chat(RongIMClient.ConversationType.PRIVATE, Collections.singletonList(targetId), title));
		Log.i(TAG, "private chat with " + targetId + " (" + title + ")");
	}

	public void createDiscussionChat(Context context, List<String> targetUserIds, String title) {
		chats.add(new Chat(RongIMClient.ConversationType.DISCUSSION, new ArrayList<String>(targetUserIds), title));
		Log.i(TAG, "discussion " + title + " with " + targetUserIds);
	}
}
