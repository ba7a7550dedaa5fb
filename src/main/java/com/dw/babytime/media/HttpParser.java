package com.dw.babytime.media;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the HTTP heads going through the local video proxy: gathers a request or response head from
 * the chunks read, points the player's request (made to the local host:port) at the server, and
 * reads and rewrites byte ranges.
 */
public class HttpParser {
    /**
     * A single-byte charset, so string indexes equal byte offsets and headEnd's index can cut the
     * byte array.
     */
    private static final Charset ASCII = Charset.forName("ISO-8859-1");
    private static final String HEAD_END = "\r\n\r\n";
    /**
     * Only the start is captured: "bytes=500-" and "bytes=500-999" both give 500.
     */
    private static final Pattern RANGE = Pattern.compile("Range: *bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT_RANGE = Pattern.compile("Content-Range: *bytes *(\\d+)-(\\d+)/", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT_LENGTH = Pattern.compile("Content-Length: *(\\d+)", Pattern.CASE_INSENSITIVE);

    private final String remoteHost;
    private final int remotePort;
    private final String localHost;
    private final int localPort;
    private final ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

    public HttpParser(String remoteHost, int remotePort, String localHost, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localHost = localHost;
        this.localPort = localPort;
    }

    /**
     * The offset just past the blank line that ends the head, or -1 while it has not arrived.
     */
    private static int headEnd(byte[] data) {
        String s = new String(data, ASCII);
        int i = s.indexOf(HEAD_END);
        return i < 0 ? -1 : i + HEAD_END.length();
    }

    /** the whole request head once its end has been read, else null */
    public byte[] getRequestBody(byte[] source, int length) {
        // Chunks pile up until the head is complete, then the buffer is emptied for the next
        // request. Any bytes after the head are returned with it.
        requestBuffer.write(source, 0, length);
        byte[] all = requestBuffer.toByteArray();
        if (headEnd(all) < 0) {
            return null;
        }
        requestBuffer.reset();
        return all;
    }

    /** the request for the server: the local host:port turned into the server's, and its range start */
    public ProxyConfig.ProxyRequest getProxyRequest(byte[] requestBody) {
        ProxyConfig.ProxyRequest request = new ProxyConfig.ProxyRequest();
        String body = new String(requestBody, ASCII);
        // A port of -1 leaves the port out of the address.
        String remote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
        // Every occurrence is replaced, including the Host header, so the server sees its own
        // address.
        body = body.replace(localHost + ":" + localPort, remote);
        request.body = body;
        Matcher m = RANGE.matcher(body);
        // With no Range header, the request starts at byte 0.
        request.rangePosition = m.find() ? Long.parseLong(m.group(1)) : 0;
        return request;
    }

    /** the response once its head has been read (with the bytes after it), else null */
    public ProxyConfig.ProxyResponse getProxyResponse(byte[] source, int length) {
        responseBuffer.write(source, 0, length);
        byte[] all = responseBuffer.toByteArray();
        int end = headEnd(all);
        if (end < 0) {
            return null;
        }
        responseBuffer.reset();
        ProxyConfig.ProxyResponse response = new ProxyConfig.ProxyResponse();
        // body keeps the head with its blank line. other gets data that came in the same read, or
        // stays null.
        response.body = new byte[end];
        System.arraycopy(all, 0, response.body, 0, end);
        if (all.length > end) {
            response.other = new byte[all.length - end];
            System.arraycopy(all, end, response.other, 0, all.length - end);
        }
        String head = new String(response.body, ASCII);
        Matcher range = CONTENT_RANGE.matcher(head);
        if (range.find()) {
            response.startPosition = Long.parseLong(range.group(1));
            response.endPosition = Long.parseLong(range.group(2));
        } else {
            Matcher len = CONTENT_LENGTH.matcher(head);
            response.startPosition = 0;
            // Without Content-Range the whole resource is assumed. E.g. Content-Length 5000 gives
            // end 4999; with no length, end is -1.
            response.endPosition = len.find() ? Long.parseLong(len.group(1)) - 1 : -1;
        }
        return response;
    }

    /** the request asking for the bytes from position on */
    public String modifyRequestRange(String requestBody, int position) {
        Matcher m = RANGE.matcher(requestBody);
        if (m.find()) {
            // Keeps the header but swaps its start, and replaceFirst drops any end digits after
            // the '-'. E.g. "bytes=0-999" becomes "bytes=position-".
            return requestBody.substring(0, m.start()) + "Range: bytes=" + position + "-"
                    + requestBody.substring(m.end()).replaceFirst("^\\d*", "");
        }
        // With no Range header, one is added as the head's last line. The body must contain the
        // head end, as getRequestBody's output does; otherwise substring throws.
        int i = requestBody.indexOf(HEAD_END);
        return requestBody.substring(0, i) + "\r\nRange: bytes=" + position + "-" + requestBody.substring(i);
    }
}
