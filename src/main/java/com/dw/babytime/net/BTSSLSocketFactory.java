/*
 * Apache HTTP socket factory whose sockets come from a TLS context built on the platform's default
 * trust managers rather than the truststore given to the superclass. Layered sockets are checked
 * against the requested host with the superclass's hostname verifier.
 */
package com.dw.babytime.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSSLSocketFactory extends SSLSocketFactory {


    SSLContext sslContext = SSLContext.getInstance("TLS");

    public BTSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // use the platform's default trust managers
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // The Apache verifier throws on a mismatch, so only a socket whose certificate matches
        // host is returned.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected socket from the same context, so plain and layered sockets use the same
        // trust settings.
        return sslContext.getSocketFactory().createSocket();
    }
}
