// Stand-in for the RongIM v1 client types (the SDK is not served here): only the nested types
// this app uses.
package io.rong.imlib;

public class RongIMClient {

	public enum ConversationType {
		PRIVATE, DISCUSSION
	}

	public static class UserInfo {
		private final String userId;
		private final String name;
		private final String portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}
	}

	/** a chat message; the stand-in carries none */
	public static class Message {
	}

	public interface ConnectCallback {
		enum ErrorCode {
			TOKEN_INCORRECT
		}

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}
}
