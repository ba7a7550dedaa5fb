package com.dw.babytime.media;

/**
 * What the local video proxy (BaseVideoPlayer.ProxyThread) passes between the player and the
 * server: the player's request, and the server's response header with the byte range it carries.
 */
public class ProxyConfig {
    /** the player's request, rewritten for the server, and the byte it asks to start at */
    public static class ProxyRequest {
        public String body;
        /**
         * 0 when the request had no Range header.
         */
        public long rangePosition;
    }

    /** the server's response header (body), the data bytes read with it (other, or null) and the range */
    public static class ProxyResponse {
        public byte[] body;
        public byte[] other;
        /**
         * Byte offsets, both inclusive. endPosition is -1 when the response gave no length.
         */
        public long startPosition;
        public long endPosition;
    }
}
