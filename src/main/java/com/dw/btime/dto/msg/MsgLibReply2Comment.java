/*
 * Message payload for a reply to a library comment. It holds the LibraryReply, the LibraryComment
 * it answers and the library item data under which that comment sits, each as a package-private
 * field with plain accessors.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;

import java.io.Serializable;

public class MsgLibReply2Comment implements Serializable {
	LibraryReply reply;
	LibraryComment comment;
	LibBaseItemData itemData;
	
	public LibraryReply getReply() {
		return reply;
	}

	public void setReply(LibraryReply reply) {
		this.reply = reply;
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
