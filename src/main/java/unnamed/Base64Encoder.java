/*
 * Encodes bytes as Base64 text using a 64-character alphabet that ends in '.' and '_', with '='
 * padding and optional CRLF line breaks every 76 output characters. A static initializer builds a
 * reverse lookup table from that alphabet. encodeToString wraps the char array that encode
 * returns.
 */
package unnamed;

import java.util.Arrays;

public class Base64Encoder {
    /**
     * The Base64 table.
     */
    private static final char[] ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._"
            .toCharArray();

    /**
     * Reverse lookup from character code to 6-bit value: -1 for characters outside the alphabet,
     * and 0 for the '=' padding character.
     */
    private static final int[] DECODE_TABLE = new int[256];

    static {
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0, len = ENCODE_TABLE.length; i < len; i++) {
            DECODE_TABLE[(int) ENCODE_TABLE[i]] = i;
        }
        DECODE_TABLE[(int) '='] = 0;
    }

    /**
     * Encode bytes using base64 encoding.
     * 
     * @param raw
     *            The raw bytes.
     * @param lineSeparator
     *            Whether or not use CRLF as line separator.
     * 
     * @return The encoded chars.
     */
    public static char[] encode(final byte[] raw, final boolean lineSeparator) {
        final int length = raw == null ? 0 : raw.length;
        if (length == 0) {
            return new char[0];
        }
        final int mod = length % 3;
        final int last = length - mod;
        // Each full 3-byte group becomes 4 chars, and a partial tail adds one more padded group of
        // 4. For example, 58 bytes gives mod 1, last 57 and len 19*4+4 = 80.
        final int len = length / 3 * 4 + ((mod == 0) ? 0 : 4);
        // Two extra chars (CR and LF) for each full 76-char line except the last. For 80 chars
        // this gives (79/76)<<1 = 2; for exactly 76 chars it gives 0.
        final int lines = (len - 1) / 76 << 1;

        final char[] buf = new char[len + (lineSeparator ? lines : 0)];
        int start = 0;
        int n = 0;
        int count = 0;

        while (start < last) {
            int i = ((raw[start++] & 0xff) << 16)
                    | ((raw[start++] & 0xff) << 8) | (raw[start++] & 0xff);
            buf[n++] = ENCODE_TABLE[(i >>> 18) & 0x3f];
            buf[n++] = ENCODE_TABLE[(i >>> 12) & 0x3f];
            buf[n++] = ENCODE_TABLE[(i >>> 6) & 0x3f];
            buf[n++] = ENCODE_TABLE[i & 0x3f];
            // After 19 groups (76 chars) a CRLF is added, unless only the space reserved for the
            // final break is left. With 57 input bytes, n reaches 76, which is not below 74, so no
            // trailing CRLF is written.
            if (lineSeparator && (++count == 19) && (n < (buf.length - 2))) {
                buf[n++] = '\r';
                buf[n++] = '\n';
                count = 0;
            }
        }

        if (mod == 1) {
            final int i = (raw[start++] & 0xff);
            // One leftover byte yields two chars and two '='. For 0xFF: 0xFF>>>2 = 63 and
            // (0xFF<<4)&0x3f = 48.
            buf[n++] = ENCODE_TABLE[i >>> 2]; // 高6位
            buf[n++] = ENCODE_TABLE[(i << 4) & 0x3f]; // 低2位
            buf[n++] = '=';
            buf[n++] = '=';
        } else if (mod == 2) {
            final int i = ((raw[start++] & 0xff) << 8) | (raw[start++] & 0xff);
            buf[n++] = ENCODE_TABLE[i >>> 10]; // 高6位
            buf[n++] = ENCODE_TABLE[(i >>> 4) & 0x3f]; // 中间6位
            buf[n++] = ENCODE_TABLE[(i << 2) & 0x3f]; // 低2位
            buf[n++] = '=';
        }
        return buf;
    }

    public static String encodeToString(byte[] raw, final boolean lineSeparator) {
        return new String(encode(raw, lineSeparator));
    }
}
