/*
 * Stand-in for the Facebook Graph API (graph.facebook.com) as FacebookService uses it: an app access token
 * (oauth/access_token, client credentials) and a page's feed (/<page>/feed) read with that token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FeedHandler implements HttpHandler {

	private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandInServer.query(exchange);
		JsonObject sample = StandInServer.json("services/facebook.json").getAsJsonObject();
		if (path.equals("/oauth/access_token")) {
			JsonElement secret = sample.getAsJsonObject("apps").get(String.valueOf(query.get("client_id")));
			if (secret == null || !secret.getAsString().equals(query.get("client_secret"))
					|| !"client_credentials".equals(query.get("grant_type"))) {
				error(exchange, "Error validating client secret.");
				return;
			}
			// Tokens are random strings held only in this handler's set, so they are refused once
			// the server restarts, unlike Graph app access tokens, which stay valid until the app
			// secret changes.
			String token = UUID.randomUUID().toString().replace("-", "");
			mTokens.add(token);
			StandInServer.send(exchange, 200, "text/plain", "access_token=" + token);
		} else if (path.matches("/[^/]+/feed")) {
			if (!mTokens.contains(query.get("access_token"))) {
				error(exchange, "Invalid OAuth access token.");
				return;
			}
			JsonArray posts = sample.getAsJsonObject("pages").getAsJsonArray(path.substring(1, path.lastIndexOf('/')));
			if (posts == null) {
				StandInServer.send(exchange, 404, "application/json", "{\"error\":{\"message\":\"Unknown page.\",\"type\":\"GraphMethodException\"}}");
				return;
			}
			// newest first, pictures served here
			List<JsonObject> feed = new ArrayList<>();
			for (JsonElement post : posts) {
				JsonObject copy = post.getAsJsonObject().deepCopy();
				if (copy.has("picture")) {
					copy.addProperty("picture", "http://graph.facebook.com/images/" + copy.get("picture").getAsString());
				}
				feed.add(copy);
			}
			feed.sort(Comparator.comparing((JsonObject post) -> post.get("created_time").getAsString()).reversed());
			JsonArray data = new JsonArray();
			feed.forEach(data::add);
			JsonObject reply = new JsonObject();
			// The reply carries only data, with no paging links or limit, so every sample post
			// comes in one reply, unlike the Graph API, which pages the feed.
			reply.add("data", data);
			StandInServer.send(exchange, 200, "application/json", reply.toString());
		} else if (path.matches("/images/[\\w-]+\\.png")) {
			StandInServer.send(exchange, 200, "image/png", StandInServer.data("services" + path));
		} else {
			StandInServer.send(exchange, 404, "text/plain", "no such Graph path " + path);
		}
	}

	private static void error(HttpExchange exchange, String message) throws IOException {
		StandInServer.send(exchange, 400, "application/json",
				"{\"error\":{\"message\":\"" + message + "\",\"type\":\"OAuthException\"}}");
	}
}
