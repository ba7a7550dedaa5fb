/*
 * Response returning one user's public profile, a list of their posts and a chat flag, plus the
 * fields inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

/**
 * 一个公开某用户的详细资料的请求回应
 */
public class UserRes extends CommonRes
{

	private static final long	serialVersionUID	= 1L;

	private User				user;

	private ItemDataList		postList;
	
	/**
	 * Boxed Integer, so it stays null when unset rather than defaulting to zero.
	 */
	private Integer				canChat;
	
    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public ItemDataList getPostList() {
		return postList;
	}

	public void setPostList(ItemDataList postList) {
		this.postList = postList;
	}

	public Integer getCanChat() {
		return canChat;
	}

	public void setCanChat(Integer canChat) {
		this.canChat = canChat;
	}
}
