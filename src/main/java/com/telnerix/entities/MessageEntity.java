package com.telnerix.entities;

/**
 * 资讯评论 (cmscommentlist 的一行).
 */
public class MessageEntity {
	/** 评论人 */
	private String name;
	/** 评论内容 */
	private String comment;
	/** 评论时间 */
	private String time;
	/** 评论人头像地址 */
	private String pic;

	public MessageEntity(String name, String comment, String time, String pic) {
		this.name = name;
		this.comment = comment;
		this.time = time;
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}

	public String getPic() {
		return pic;
	}
}
