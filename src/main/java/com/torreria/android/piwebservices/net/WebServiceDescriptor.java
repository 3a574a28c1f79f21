/*
 * Bundles a service's base Uri with optional basic-auth credentials and an API key, and derives
 * the auth scope, credentials and per-method Uri builders an HTTP client needs.
 */
package com.torreria.android.piwebservices.net;

import android.net.Uri;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;

public class WebServiceDescriptor {

	public final Uri baseUri;
	public final String username;
	public final String password;
	public final String apiKey;
	
	public WebServiceDescriptor(Uri baseUri) {
		this(baseUri, null, null);
	}
	
	public WebServiceDescriptor(Uri baseUri, String username, String password) {
		this(baseUri, username, password, null);
	}
	
	public WebServiceDescriptor(Uri baseUri, String apiKey) {
		this(baseUri, null, null, apiKey);
	}
	
	public WebServiceDescriptor(Uri baseUri, String username, String password, String apiKey) {
		this.baseUri = baseUri;
		this.username = username;
		this.password = password;
		this.apiKey = apiKey;
	}
	
	public AuthScope getAuthScope() {
		// Uri.getPort() returns -1 when the Uri names no port, which AuthScope takes as any port.
		return new AuthScope(this.baseUri.getHost(), this.baseUri.getPort());
	}
	
	public Credentials getCredentials() {
		// Both username and password must be set; with only one, no credentials are returned.
		if (username != null && password != null) {
			return new UsernamePasswordCredentials(username, password);
		} else {
			return null;
	}
	}
	
	public Uri.Builder getMethodUriBuilder(String methodPath) {
		Uri.Builder builder = this.baseUri.buildUpon();
		return builder.appendPath(methodPath);
	}
}
