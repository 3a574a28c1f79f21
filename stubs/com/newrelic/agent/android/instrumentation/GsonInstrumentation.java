// Stand-in for the New Relic agent's instrumentation wrapper of Gson (no registry serves the agent):
// the call hands on to Gson.
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonInstrumentation {
	public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) throws JsonSyntaxException {
		return gson.fromJson(json, classOfT);
	}
}
