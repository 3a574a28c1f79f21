package com.torreria.android.app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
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
import org.apache.http.protocol.HttpContext;

/**
 * An HttpClient that sends a given User-Agent and is closed after use (like Android's
 * AndroidHttpClient); the requests are carried out by a DefaultHttpClient.
 */
@SuppressWarnings("deprecation")
public final class PIHttpClient implements HttpClient {
	private final DefaultHttpClient mDelegate;

	private PIHttpClient(DefaultHttpClient delegate) {
		mDelegate = delegate;
	}

	public static PIHttpClient newInstance(String userAgent) {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
		DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(schemes));
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return new PIHttpClient(client);
	}

	/** Releases the connections; the client cannot be used afterwards. */
	public void close() {
		mDelegate.getConnectionManager().shutdown();
	}

	public HttpParams getParams() {
		return mDelegate.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return mDelegate.getConnectionManager();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		return mDelegate.execute(request);
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return mDelegate.execute(request, context);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request, context);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
		return mDelegate.execute(request, handler);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
		return mDelegate.execute(request, handler, context);
	}

	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request, handler);
	}

	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request, handler, context);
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
