// Stand-in for the Umeng share platform enum (the SDK is not served here): the values this app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
