/*
 * Response body carrying a list of Notification records, an emojiEncode string and a list of
 * UserData. Both lists are declared as ArrayList, so the setters accept no other List
 * implementation at compile time.
 */
package com.dw.btime.dto.notification;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.user.UserData;

import java.util.ArrayList;

public class NotificationListRes extends CommonRes{
	private ArrayList<Notification> list;
	private String emojiEncode;
	private ArrayList<UserData> userList;
	
	public ArrayList<Notification> getList() {
		return list;
	}
	public void setList(ArrayList<Notification> list) {
		this.list = list;
	}
	
    public String getEmojiEncode() {
		return emojiEncode;
	}
	public void setEmojiEncode(String emojiEncode) {
		this.emojiEncode = emojiEncode;
	}
    
    public void setUserList(ArrayList<UserData> userList) {
        this.userList = userList;
    }

    public ArrayList<UserData> getUserList() {
        return userList;
    }
}
