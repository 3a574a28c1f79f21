package com.torreria.android.app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A DefaultHttpClient that sends a given User-Agent and is closed after use (like Android's
 * AndroidHttpClient): close() releases its connections.
 */
@SuppressWarnings("deprecation")
public final class PIHttpClient extends DefaultHttpClient {
	private PIHttpClient(ClientConnectionManager connectionManager) {
		super(connectionManager);
	}

	public static PIHttpClient newInstance(String userAgent) {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
		PIHttpClient client = new PIHttpClient(new BasicClientConnectionManager(schemes));
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	/**
	 * https through the JVM's own TLS (its trust store and host name check). httpclient's
	 * SSLSocketFactory cannot be used: the android-all jar holds an older class of that name, which
	 * is the one loaded when the app runs on the JVM.
	 */
	private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
			Socket plain = socket != null ? socket : new Socket();
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			String host = remote instanceof HttpInetSocketAddress ? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
			return createLayeredSocket(plain, host, remote.getPort(), params);
		}

		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
			try {
				SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(socket, host, port, true);
				SSLParameters parameters = tls.getSSLParameters();
				parameters.setEndpointIdentificationAlgorithm("HTTPS");
				tls.setSSLParameters(parameters);
				tls.startHandshake();
				return tls;
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}

		public boolean isSecure(Socket socket) {
			return true;
		}
	}
}
