package com.dornezo.theclub.services;

import android.net.Uri;

import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Shared pieces of the app's own web services: their base URL, the request sender and the
 * small XML reader for their XML replies.
 */
public class ServicesHelper {

	/** The one host of the app's own web services. */
	static final String SERVICES_BASE_URL = "https://services.example";

	/** Sends a request to the services; the delegate hears the reply under the given tag. */
	static void send(HttpAsyncTaskDelegate delegate, String tag, String method, String path, String formBody) {
		request(delegate, tag, method, SERVICES_BASE_URL + path, formBody);
	}

	/** Sends a request to any URL, unlogged; the delegate hears the reply under the given tag. */
	public static void request(HttpAsyncTaskDelegate delegate, Object tag, String method, String url, String formBody) {
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, method, formBody);
		if (formBody != null) {
			httpAsyncTask.setHeaders(new Header[] {new BasicHeader("Content-Type", "application/x-www-form-urlencoded")});
		}
		httpAsyncTask.setTag(tag);
		httpAsyncTask.setDelegate(delegate);
		httpAsyncTask.setLogging(false);
		httpAsyncTask.execute();
	}

	/** A value for a query string or form body; null is sent as empty. */
	static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}

	/** get the value between <value></value> pairs for the first element discovered **/
	public static String simpleXmlValueFetch(String xml, String element) {
		String value = null;
		int elementValueStart = xml.indexOf(String.format("<%s>", element));
		if (elementValueStart >= 0) {
			int elementValueEnd = xml.indexOf(String.format("</%s>", element), elementValueStart);
			if (elementValueEnd >= 0) {
				value = xml.substring(elementValueStart + element.length() + 2, elementValueEnd);
				if (value.length() > 0) {
					value = xmlDecode(value);
				}
			}
		}
		return value;
	}

	// Unwraps a CDATA section or replaces the basic XML entities.
	private static String xmlDecode(String value) {
		if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
			return value.substring(9, value.length() - 3);
		}
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
