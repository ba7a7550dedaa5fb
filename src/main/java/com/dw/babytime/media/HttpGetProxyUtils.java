package com.dw.babytime.media;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * The two ends of one connection of the local video proxy: sends the request to the server, and
 * the server's bytes (or those already in the download's file) to the player (MP).
 */
public class HttpGetProxyUtils {
    /**
     * 15 s to connect. No read timeout is set on the returned socket.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private final Socket mClientSocket;
    private final SocketAddress mServerAddress;

    public HttpGetProxyUtils(Socket clientSocket, SocketAddress serverAddress) {
        mClientSocket = clientSocket;
        mServerAddress = serverAddress;
    }

    /** a new connection to the server with the request sent on it */
    public Socket sentToServerNoCatch(String requestBody) throws IOException {
        Socket socket = new Socket();
        socket.connect(mServerAddress, CONNECT_TIMEOUT);
        // ISO-8859-1 maps each char to one byte, so a head decoded with the same charset by
        // HttpParser goes out byte for byte.
        socket.getOutputStream().write(requestBody.getBytes("ISO-8859-1"));
        socket.getOutputStream().flush();
        return socket;
    }

    /**
     * Any write failure, such as the player closing its connection, comes back as false rather
     * than an exception.
     */
    public boolean sendToMP(byte[] bytes, int length) {
        try {
            mClientSocket.getOutputStream().write(bytes, 0, length);
            mClientSocket.getOutputStream().flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean sendToMP(byte[] bytes) {
        return sendToMP(bytes, bytes.length);
    }

    /** sends the file's bytes from position on to the player; how many were sent */
    public int sendPrebufferToMP(RandomAccessFile file, long position) throws IOException {
        // Nothing is sent for a missing file or for a position at or past its end.
        if (file == null || position >= file.length()) {
            return 0;
        }
        byte[] buffer = new byte[32 * 1024];
        int sent = 0;
        file.seek(position);
        int count;
        // Reads up to the file's current end. A failed send stops the loop, and the count covers
        // only chunks fully written.
        while ((count = file.read(buffer)) > 0) {
            if (!sendToMP(buffer, count)) {
                break;
            }
            sent += count;
        }
        return sent;
    }

    /**
     * Reads the server's response head off the connection (not passed on); data read with it goes
     * to the player and the file. The response with startPosition after that data, or null.
     */
    public ProxyConfig.ProxyResponse removeResponseHeader(Socket server, HttpParser parser, RandomAccessFile file)
            throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int count;
        // Chunks go to the parser until the head's blank line arrives. If the connection closes
        // first, the result is null.
        while ((count = server.getInputStream().read(buffer)) != -1) {
            ProxyConfig.ProxyResponse response = parser.getProxyResponse(buffer, count);
            if (response == null) {
                continue;
            }
            if (response.other != null) {
                sendToMP(response.other);
                // Written at the response's start offset, so the file holds the server's bytes at
                // their own positions. E.g. start 1000 with 500 extra bytes fills 1000–1499, and
                // startPosition becomes 1500.
                writeToFile(file, response.startPosition, response.other, response.other.length);
                response.startPosition += response.other.length;
            }
            return response;
        }
        return null;
    }

    /**
     * With no file, data goes only to the player.
     */
    public void writeToFile(RandomAccessFile file, long position, byte[] data, int length) throws IOException {
        if (file == null) {
            return;
        }
        file.seek(position);
        file.write(data, 0, length);
    }
}
