package com.telnerix.entities;

/**
 * 行业资讯entity. likeNum/commentNum 可能是文本"null".
 */
public class Information {
	private String id;
	private String title;
	private String author;
	/** 关键字 */
	private String keyWords;
	/** 发布日期 */
	private String issueDate;
	/** 阅读数 */
	private String readNum;
	/** 点赞数 */
	private String likeNum;
	/** 评论数 */
	private String commentNum;
	/** 缩略图地址 */
	private String miniPic;
	/** 正文(HTML) */
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getReadNum() {
		return readNum;
	}

	public String getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getMiniPic() {
		return miniPic;
	}

	public String getContent() {
		return content;
	}
}
