/*
 * Stand-in for the venue-map SDK's content host (https://content.example/android/v2_0, read by
 * com.torreria.android.api.PIMapReference and PIMapVenue): the list of venues, each venue's data and its place logos.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class ContentHostHandler implements HttpHandler {

	private static final String PREFIX = "/android/v2_0/venues";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith(PREFIX)) {
			StandInServer.send(exchange, 404, "text/plain", "no such resource " + path);
			return;
		}
		String[] parts = path.substring(PREFIX.length()).split("/");
		if (parts.length <= 1) {
			venueList(exchange);
		} else if (!parts[1].matches("[0-9a-f]{32}")) {
			StandInServer.send(exchange, 404, "text/plain", "unknown venue " + parts[1]);
		} else if (parts.length == 2) {
			venue(exchange, parts[1]);
		} else if (parts.length == 4 && parts[2].equals("logos")) {
			logo(exchange, parts[1], parts[3]);
		} else {
			StandInServer.send(exchange, 404, "text/plain", "no such resource " + path);
		}
	}

	/** {"venues":[...]}: the "venue" object of every venue in the sample. */
	private void venueList(HttpExchange exchange) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonObject venue : venues()) {
			list.add(venue.getAsJsonObject("venue"));
		}
		JsonObject reply = new JsonObject();
		reply.add("venues", list);
		StandInServer.send(exchange, 200, "application/json", reply.toString());
	}

	/** The venue files of the sample (stubs/data/content/venues), parsed. */
	static List<JsonObject> venues() throws IOException {
		List<JsonObject> venues = new ArrayList<>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(StandInServer.path("content/venues"), "*.json")) {
			for (Path file : files) {
				venues.add(StandInServer.json("content/venues/" + file.getFileName()).getAsJsonObject());
			}
		}
		return venues;
	}

	/** The venue's data, with an ETag; 304 when the client already holds that version. */
	private void venue(HttpExchange exchange, String uuid) throws IOException {
		byte[] data = venueData(uuid);
		if (data == null) {
			StandInServer.send(exchange, 404, "text/plain", "unknown venue " + uuid);
			return;
		}
		String etag = "\"" + sha1(data) + "\"";
		exchange.getResponseHeaders().set("ETag", etag);
		if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
			exchange.sendResponseHeaders(304, -1);
			return;
		}
		StandInServer.send(exchange, 200, "application/json", data);
	}

	/** A logo that one of the venue's places names. */
	private void logo(HttpExchange exchange, String uuid, String name) throws IOException {
		byte[] data = venueData(uuid);
		if (data != null) {
			JsonObject venue = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonElement place : venue.getAsJsonArray("places")) {
				JsonElement logo = place.getAsJsonObject().get("logo");
				if (logo != null && logo.getAsString().equals(name)) {
					StandInServer.send(exchange, 200, "image/png", StandInServer.data("content/logos/" + name));
					return;
				}
			}
		}
		StandInServer.send(exchange, 404, "text/plain", "no logo " + name + " for venue " + uuid);
	}

	private static byte[] venueData(String uuid) throws IOException {
		try {
			return StandInServer.data("content/venues/" + uuid + ".json");
		} catch (NoSuchFileException e) {
			return null;
		}
	}

	private static String sha1(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
