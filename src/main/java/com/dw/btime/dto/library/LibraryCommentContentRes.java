/*
 * Extends CommentRes with two independent LibraryCommentList values, hotList and allList, each
 * carrying its own title, comments, users, startId and count.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.activity.CommentRes;

public class LibraryCommentContentRes extends CommentRes {

    /**
     * Package-private, so code in this package can read or replace them without the accessors.
     */
    LibraryCommentList hotList;
    LibraryCommentList allList;

    public LibraryCommentList getHotList() {
        return hotList;
    }

    public void setHotList(LibraryCommentList hotList) {
        this.hotList = hotList;
    }

    public LibraryCommentList getAllList() {
        return allList;
    }

    public void setAllList(LibraryCommentList allList) {
        this.allList = allList;
    }
}
