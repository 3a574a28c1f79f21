/*
 * Stand-in for the deals web service of the venue-map SDK (content.example/android/v2_0/deals, read by
 * com.torreria.android.piwebservices.service.DealsService): each venue's sales and events, and their images.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DealsHandler implements HttpHandler {

	private static final String PREFIX = "/android/v2_0/deals";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(PREFIX + "/images/")) {
			// images are public, as the app loads them with a plain GET
			StandInServer.send(exchange, 200, "image/png", StandInServer.data("deals/images/" + path.substring(PREFIX.length() + 8)));
			return;
		}
		JsonObject sample = StandInServer.json("deals/deals.json").getAsJsonObject();
		if (!authorized(exchange, sample.getAsJsonObject("accounts"))) {
			// a challenge, so that a client with credentials for this scope sends them
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"deals\"");
			StandInServer.send(exchange, 401, "text/plain", "bad or missing credentials");
			return;
		}
		String venueUUID = StandInServer.query(exchange).get("venue_uuid");
		JsonArray venueDeals = venueUUID == null ? null : sample.getAsJsonObject("venues").getAsJsonArray(venueUUID);
		if (venueDeals == null) {
			StandInServer.send(exchange, 404, "text/plain", "unknown venue " + venueUUID);
			return;
		}
		String images = "http://" + StandInServer.host(exchange) + PREFIX + "/images/";
		JsonArray deals = new JsonArray();
		for (JsonElement element : venueDeals) {
			JsonObject deal = element.getAsJsonObject().deepCopy();
			deal.addProperty("display_image", images + deal.remove("image").getAsString());
			deals.add(deal);
		}
		JsonObject reply = new JsonObject();
		reply.add("deals", deals);
		StandInServer.send(exchange, 200, "application/json", reply.toString());
	}

	/** Basic credentials naming one of the sample accounts with its password. */
	private static boolean authorized(HttpExchange exchange, JsonObject accounts) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String[] userAndPassword = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		return userAndPassword.length == 2 && accounts.has(userAndPassword[0])
				&& accounts.get(userAndPassword[0]).getAsString().equals(userAndPassword[1]);
	}
}
