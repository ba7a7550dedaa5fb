/*
 * Layers TLS over sockets for the Apache HTTP client and picks one of three paths for each
 * connection. With skipSni set, the socket comes from a plain TLS context that uses the platform's
 * default trust. A host containing a fixed domain string goes either to that context or to the
 * shared default factory, depending on the API level. Every other host gets a fresh connection
 * from the Android certificate socket factory, with the server name set for SNI before the
 * handshake and the hostname checked after it; an alias from CloudCommand.httpDnsHostCache
 * replaces the host for both steps.
 */
package com.dw.babytime.net;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;

import com.dw.babytime.engine.CloudCommand;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSNISocketFactory extends SSLSocketFactory {


    /**
     * Initialized in the constructor with null key and trust managers, so it trusts the platform's
     * default CAs rather than the keystore handed to super.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    private boolean skipSni = false;

    /**
     * When skipSni is true, every layered socket comes from the plain TLS context and no SNI is
     * added here; the host name is still checked by the host-name verifier.
     */
    public BTSNISocketFactory(KeyStore keyStore, boolean skipSni) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        this.skipSni = skipSni;
        // use the platform's default trust managers
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Below API 23 the unconnected socket comes from the Apache superclass set up with the
        // keystore. From 23 on it comes from the shared instance returned by the static
        // getSocketFactory(), not from this object.
        if (Build.VERSION.SDK_INT < 23) {
            return super.createSocket();
        } else {
            return getSocketFactory().createSocket();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        if (skipSni) {
            SSLSocket plainSsl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            if (getHostnameVerifier() != null) {
                // The Apache verifier's socket overload returns nothing and signals a mismatch by
                // throwing, so a failed check ends the call with an exception.
                getHostnameVerifier().verify(host, plainSsl);
            }
            return plainSsl;
        }
        if (!TextUtils.isEmpty(host) && host.contains("qbb6.com")) {
            if (Build.VERSION.SDK_INT < 23) {
                return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            } else {
                return getSocketFactory().createSocket(socket, host, port, autoClose);
            }
        }
        // The peer address is read before the optional close, because the path below dials a new
        // connection to that address and port instead of wrapping the given socket.
        InetAddress address = socket.getInetAddress();
        if (autoClose) {
            // we don't need the plainSocket
            socket.close();
        }

        // create and connect SSL socket, but don't do hostname/certificate verification yet
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);

        // enable TLSv1.1/1.2 if available
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());

        // The lookup runs only when a verifier is set. A non-null entry for the requested host
        // becomes the name used for SNI and for the check: a request for host A whose entry is B
        // sends B and verifies the certificate against B.
        if (getHostnameVerifier() != null && CloudCommand.httpDnsHostCache != null) {
            String dnsHost = CloudCommand.httpDnsHostCache.get(host);
            if (dnsHost != null) {
                host = dnsHost;
            }
        }
        // set up SNI before the handshake
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sslSocketFactory.setHostname(ssl, host);
        } else {
            // Before API 17 the SNI setter is reached by reflection on the socket's runtime class.
            // If that fails, the handshake runs without SNI, but the hostname check below still
            // runs.
            try {
                Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                String hostNameTmp = host;
                setHostnameMethod.invoke(ssl, hostNameTmp);
            } catch (Exception e) {
                // ignore any error, we just can't set the hostname...
            }
        }

        // getSession starts the handshake if none has happened yet, which is why SNI has to be set
        // before this point.
        SSLSession session = ssl.getSession();
        if (getHostnameVerifier() != null && !getHostnameVerifier().verify(host, session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        return ssl;
    }
}
