/*
 * Message payload for a reply to another reply in the library. It holds the new reply, the reply
 * it answers, the root LibraryComment and the library item data, so a client can show the whole
 * thread context.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;

import java.io.Serializable;

public class MsgLibReply2Reply implements Serializable {
	LibraryReply reply;
	/**
	 * Has the same LibraryReply type as reply, so the two fields can only be told apart by which
	 * one is set as the target.
	 */
	LibraryReply replyTo;
	LibraryComment comment;
	LibBaseItemData itemData;
	
	public LibraryReply getReply() {
		return reply;
	}

	public void setReply(LibraryReply reply) {
		this.reply = reply;
	}

	public LibraryReply getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(LibraryReply replyTo) {
		this.replyTo = replyTo;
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
}
