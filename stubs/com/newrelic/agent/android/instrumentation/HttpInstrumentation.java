// Stand-in for the New Relic agent's instrumentation wrapper of URL connections (no registry serves the agent):
// the connection from URL.openConnection is handed back as it is, untraced.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
