/*
 * Message payload for a like on a library comment. It holds the like record id, the liking user's
 * id and time, the LibraryComment and the LibBaseItemData it belongs to, and a baby birthday and
 * type.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;

import java.io.Serializable;
import java.util.Date;

public class MsgLibLikeComment implements Serializable {
	/**
	 * The first five fields are package-private, so classes in this package can reach them
	 * directly, while babyBirthday and babyType below are private and only reachable through the
	 * accessors.
	 */
	Long commentLikeId;
	Long likeUid;
	Date likeTime;
	LibraryComment comment;
	LibBaseItemData itemData;
	/**
	 * These two fields mirror the baby fields found in the other like payloads of this package.
	 */
	private Date babyBirthday;
	private Integer babyType;

	public Long getCommentLikeId() {
		return commentLikeId;
	}

	public void setCommentLikeId(Long commentLikeId) {
		this.commentLikeId = commentLikeId;
	}

	public Long getLikeUid() {
		return likeUid;
	}

	public void setLikeUid(Long likeUid) {
		this.likeUid = likeUid;
	}

	public Date getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(Date likeTime) {
		this.likeTime = likeTime;
	}

	public LibraryComment getComment() {
		return comment;
	}

	public void setComment(LibraryComment comment) {
		this.comment = comment;
	}

	public LibBaseItemData getItemData() {
		return itemData;
	}

	public void setItemData(LibBaseItemData itemData) {
		this.itemData = itemData;
	}

	public Date getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(Date babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public Integer getBabyType() {
		return babyType;
	}

	public void setBabyType(Integer babyType) {
		this.babyType = babyType;
	}
}
