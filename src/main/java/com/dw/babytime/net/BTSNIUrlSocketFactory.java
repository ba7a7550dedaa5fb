/*
 * Supplies TLS sockets to HttpsURLConnection for one Request by layering over a socket that is
 * already connected. With skipSni set, the plain TLS context wraps the socket. A host containing a
 * fixed domain string is wrapped by the Android certificate socket factory. All other hosts get a
 * new connection to the same address, with SNI set before the handshake and the platform default
 * hostname verifier applied afterwards, using any alias from CloudCommand.httpDnsHostCache as the
 * name. Both cipher-suite getters report an empty list when skipSni is set or the request uses
 * HTTP DNS.
 */
package com.dw.babytime.net;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.dw.babytime.engine.CloudCommand;
import com.dw.cloudcommand.Request;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class BTSNIUrlSocketFactory extends SSLSocketFactory {

    /**
     * Initialized with default trust managers and a fresh SecureRandom; only the skipSni path uses
     * it.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");
    /**
     * Android factory with handshake timeout 0, meaning no timeout. It serves the domain path, the
     * SNI path and both cipher-suite getters.
     */
    private SSLCertificateSocketFactory sslSocketFactory;
    private boolean skipSni = false;
    /**
     * Captured at construction, so a later change to the platform default does not reach this
     * instance.
     */
    private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * May be null; only the cipher-suite getters read it, through isUseHttpDNS.
     */
    private Request request;

    public BTSNIUrlSocketFactory(Request request, boolean skipSni) throws NoSuchAlgorithmException, KeyManagementException {
        this.request = request;
        this.skipSni = skipSni;
        sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        // use the platform's default trust managers
        sslContext.init(null, null, new SecureRandom());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Empty when SNI is skipped or the request uses HTTP DNS. Otherwise it returns the Android
        // factory's defaults, including when no request was given.
        if (skipSni) {
            return new String[]{};
        }
        if (request != null) {
            if (request.isUseHttpDNS) {
                return new String[]{};
            } else {
                return sslSocketFactory.getDefaultCipherSuites();
            }
        } else {
            return sslSocketFactory.getDefaultCipherSuites();
        }
    }

    @Override
    public String[] getSupportedCipherSuites() {
        // Same three cases as getDefaultCipherSuites, applied to the supported list.
        if (skipSni) {
            return new String[]{};
        }
        if (request != null) {
            if (request.isUseHttpDNS) {
                return new String[]{};
            } else {
                return sslSocketFactory.getSupportedCipherSuites();
            }
        } else {
            return sslSocketFactory.getSupportedCipherSuites();
        }
    }


    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return null;
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        if (skipSni) {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
        // host must be non-null here because contains is called on it. Matching hosts are wrapped
        // in place without the alias lookup or the explicit check below.
        if (host.contains("qbb6.com")) {
            return sslSocketFactory.createSocket(socket, host, port, autoClose);
        }
        // The address is taken before the optional close because a new connection is dialed to it.
        // When autoClose is false, the given socket stays open and is left to the caller.
        InetAddress address = socket.getInetAddress();
        if (autoClose) {
            // we don't need the plainSocket
            socket.close();
        }

        // create and connect SSL socket, but don't do hostname/certificate verification yet
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);

        // enable TLSv1.1/1.2 if available
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());

        // When the default verifier is present, a non-null cache entry for the requested host
        // replaces that host for both SNI and verification.
        if (hostnameVerifier != null && CloudCommand.httpDnsHostCache != null) {
            String dnsHost = CloudCommand.httpDnsHostCache.get(host);
            if (dnsHost != null) {
                host = dnsHost;
            }
        }
        // set up SNI before the handshake
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sslSocketFactory.setHostname(ssl, host);
        } else {
            // Reflection fallback for API levels below 17; any failure leaves SNI unset, and the
            // hostname check below still runs.
            try {
                Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                String hostNameTmp = host;
                setHostnameMethod.invoke(ssl, hostNameTmp);
            } catch (Exception e) {
                // ignore any error, we just can't set the hostname...
            }
        }

        // Fetching the session starts the handshake, so SNI must already be set above.
        SSLSession session = ssl.getSession();
        if (hostnameVerifier != null && !hostnameVerifier.verify(host, session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        return ssl;
    }
}
