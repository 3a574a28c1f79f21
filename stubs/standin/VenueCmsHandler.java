/*
 * Stand-in for the venue CMS (v3 REST API) that the map engine's VenueDataService downloads from:
 * location data, refresh timestamps and the map, mover and amenity SVG files, from stubs/data/cms.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VenueCmsHandler implements HttpHandler {

	private static final Pattern FULL = Pattern.compile("/v3/location/(\\d+)/full");
	private static final Pattern REFRESH = Pattern.compile("/v3/location/(\\d+)/device/(\\d+)/refresh");
	private static final Pattern FILE = Pattern.compile("/files/([\\w.-]+\\.svg)");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher full = FULL.matcher(path);
		Matcher refresh = REFRESH.matcher(path);
		Matcher file = FILE.matcher(path);
		if (!"GET".equals(exchange.getRequestMethod())) {
			StandInServer.send(exchange, 405, "text/plain", "GET only");
		} else if (full.matches()) {
			JsonObject account = account(exchange, Integer.parseInt(full.group(1)));
			if (account != null) {
				StandInServer.send(exchange, 200, "application/json", locationFull(account).toString());
			}
		} else if (refresh.matches()) {
			JsonObject account = account(exchange, Integer.parseInt(refresh.group(1)));
			if (account != null) {
				if (hasDevice(location(account), Integer.parseInt(refresh.group(2)))) {
					JsonObject answer = new JsonObject();
					answer.addProperty("action", "refresh");
					answer.addProperty("clientTimestamp", account.get("clientTimestamp").getAsString());
					answer.addProperty("componentType", "location");
					answer.addProperty("componentId", refresh.group(1));
					StandInServer.send(exchange, 200, "application/json", answer.toString());
				} else {
					StandInServer.send(exchange, 404, "text/plain", "no such device at this location");
				}
			}
		} else if (file.matches()) {
			if (account(exchange, -1) != null) {
				try {
					StandInServer.send(exchange, 200, "image/svg+xml", StandInServer.data("cms/files/" + file.group(1)));
				} catch (NoSuchFileException e) {
					StandInServer.send(exchange, 404, "text/plain", "no such file");
				}
			}
		} else {
			StandInServer.send(exchange, 404, "text/plain", "unknown CMS path");
		}
	}

	/**
	 * The account whose x-jsapi_user, x-jsapi_passcode and x-jsapi_key headers match, and which owns
	 * the location (any location when locationId is -1); otherwise answers 401 or 404 and gives null.
	 */
	private static JsonObject account(HttpExchange exchange, int locationId) throws IOException {
		Headers headers = exchange.getRequestHeaders();
		boolean known = false;
		for (JsonElement e : json("cms/access.json").getAsJsonArray("locations")) {
			JsonObject account = e.getAsJsonObject();
			if (account.get("user").getAsString().equals(headers.getFirst("x-jsapi_user"))
					&& account.get("passcode").getAsString().equals(headers.getFirst("x-jsapi_passcode"))
					&& account.get("apiKey").getAsString().equals(headers.getFirst("x-jsapi_key"))) {
				known = true;
				if (locationId == -1 || account.get("locationId").getAsInt() == locationId) {
					return account;
				}
			}
		}
		if (known) {
			StandInServer.send(exchange, 404, "text/plain", "no such location for this account");
		} else {
			StandInServer.send(exchange, 401, "text/plain", "wrong credentials");
		}
		return null;
	}

	/** The account's location data as stored, without the maps' SVG text. */
	private static JsonObject location(JsonObject account) throws IOException {
		return json("cms/" + account.get("file").getAsString());
	}

	/** The location's data with each map's SVG text put in from the file its svgMap names. */
	private static JsonObject locationFull(JsonObject account) throws IOException {
		JsonObject location = location(account);
		for (JsonElement e : location.getAsJsonArray("maps")) {
			JsonObject mapFull = e.getAsJsonObject();
			String svgMap = mapFull.getAsJsonObject("map").get("svgMap").getAsString();
			mapFull.addProperty("svg", new String(StandInServer.data("cms" + svgMap), StandardCharsets.UTF_8));
		}
		return location;
	}

	private static boolean hasDevice(JsonObject location, int deviceId) {
		JsonArray devices = location.getAsJsonArray("devices");
		for (JsonElement device : devices) {
			if (device.getAsJsonObject().get("id").getAsInt() == deviceId) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject json(String name) throws IOException {
		return StandInServer.json(name).getAsJsonObject();
	}
}
