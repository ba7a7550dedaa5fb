package com.dw.babytime.messages;

/**
 * Hears a request to open a link (an in-app qbb6url or a web address) from a message screen.
 */
public interface OnQbbUrlJumpListener {
    /**
     * Gets either kind of link named above.
     */
    void onJump(String url);
}
