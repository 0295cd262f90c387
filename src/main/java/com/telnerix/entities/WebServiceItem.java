package com.telnerix.entities;

/**
 * 首页轮播图的一项: 标题, 文章链接, 图片地址.
 */
public class WebServiceItem {
	private String mTitle;
	private String mArticleUrl;
	private String mImageUrl;

	public WebServiceItem(String mTitle, String mArticleUrl, String mImageUrl) {
		this.mTitle = mTitle;
		this.mArticleUrl = mArticleUrl;
		this.mImageUrl = mImageUrl;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmArticleUrl() {
		return mArticleUrl;
	}
}
