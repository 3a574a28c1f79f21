/*
 * Stand-in for the app's own web services (com.dornezo.theclub.services, host services.example): login,
 * push-option and favourite sync, mall info, movie times, closest parking, Play-A-Day configuration and winner.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesHandler implements HttpHandler {

	/** Place type of parking in the venue sample (stubs/data/content/venues). */
	private static final int PLACE_TYPE_PARKING = 3;

	private final Set<String> mSessions = ConcurrentHashMap.newKeySet();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandInServer.query(exchange);
		String base = "http://" + StandInServer.host(exchange);
		if (path.equals("/Login")) {
			String sessionId = UUID.randomUUID().toString();
			mSessions.add(sessionId);
			StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><Login><SessionID>" + sessionId + "</SessionID></Login>");
		} else if (path.equals("/SyncPushOptions") || path.equals("/SyncFavorites")) {
			sync(exchange, path.equals("/SyncPushOptions"));
		} else if (path.equals("/MallInfo")) {
			JsonObject mall = sample("mallinfo.json").getAsJsonObject(String.valueOf(query.get("venueUUID")));
			if (mall == null) {
				json(exchange, 404, failure("unknown venue"));
				return;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("success", true);
			reply.add("facebookURL", mall.get("facebookURL"));
			reply.add("twitterAccount", mall.get("twitterAccount"));
			reply.add("alerts", mall.get("alerts"));
			JsonArray images = new JsonArray();
			for (JsonElement photo : mall.getAsJsonArray("photos")) {
				JsonObject image = new JsonObject();
				image.addProperty("thumbnail", base + "/images/" + photo.getAsString());
				images.add(image);
			}
			reply.add("images", images);
			json(exchange, 200, reply);
		} else if (path.equals("/MovieTimes")) {
			movieTimes(exchange, query.get("placeUUID"), base);
		} else if (path.equals("/ClosestParking")) {
			closestParking(exchange, query.get("placeUUID"));
		} else if (path.equals("/PlayADayConfiguration")) {
			JsonObject game = sample("games.json").getAsJsonObject(String.valueOf(query.get("venueUUID")));
			if (game == null) {
				// no game at this venue: a reply the venue screen reads as "no game", the venue still opens
				json(exchange, 200, failure("no game at this venue"));
				return;
			}
			JsonObject reply = game.deepCopy();
			reply.addProperty("success", true);
			for (String key : new String[] {"homeImage", "backgroundImage", "introImage", "sorryImage", "winnerImage"}) {
				reply.addProperty(key, base + "/images/" + game.get(key).getAsString());
			}
			for (String key : new String[] {"goodImages", "badImages"}) {
				if (game.has(key)) {
					JsonArray urls = new JsonArray();
					for (JsonElement name : game.getAsJsonArray(key)) {
						urls.add(base + "/images/" + name.getAsString());
					}
					reply.add(key, urls);
				}
			}
			json(exchange, 200, reply);
		} else if (path.equals("/YesterdaysWinner")) {
			// the last winner of a day before today: the sample's history, then the winners redeemed since (RedeemHandler)
			List<JsonObject> winners = new ArrayList<>();
			for (JsonElement element : StandInServer.json("services/winners.json").getAsJsonArray()) {
				winners.add(element.getAsJsonObject());
			}
			synchronized (RedeemHandler.WINNERS) {
				winners.addAll(RedeemHandler.WINNERS.values());
			}
			JsonObject last = null;
			String today = StandInServer.today().toString();
			for (JsonObject winner : winners) {
				String date = winner.get("date").getAsString();
				if (date.compareTo(today) < 0 && (last == null || date.compareTo(last.get("date").getAsString()) >= 0)) {
					last = winner;
				}
			}
			JsonObject reply = last == null ? failure("no winner yet") : new JsonObject();
			if (last != null) {
				reply.addProperty("success", true);
				reply.add("FirstName", last.get("FirstName"));
				reply.add("LastName", last.get("LastName"));
			}
			json(exchange, 200, reply);
		} else if (path.matches("/images/[\\w-]+\\.png")) {
			StandInServer.send(exchange, 200, "image/png", StandInServer.data("services" + path));
		} else {
			StandInServer.send(exchange, 404, "text/plain", "no such service " + path);
		}
	}

	/** Answers with what a session sends for a venue; a request without a known session is refused. */
	private void sync(HttpExchange exchange, boolean pushOptions) throws IOException {
		Map<String, String> form = StandInServer.params(StandInServer.body(exchange));
		String sessionId = form.get("SessionID");
		String venueUUID = form.get("venueUUID");
		if (sessionId == null || !mSessions.contains(sessionId)) {
			json(exchange, 403, failure("unknown session"));
			return;
		}
		if (venueUUID == null || venueUUID.isEmpty()) {
			json(exchange, 400, failure("no venue"));
			return;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("success", true);
		reply.addProperty("venueUUID", venueUUID);
		if (pushOptions) {
			List<Boolean> options = new ArrayList<>();
			for (String flag : String.valueOf(form.get("options")).split(",")) {
				options.add(Boolean.parseBoolean(flag));
			}
			reply.add("options", new Gson().toJsonTree(options));
		} else {
			List<String> storeIds = new ArrayList<>();
			for (String id : String.valueOf(form.get("storeIds")).split(",")) {
				if (!id.isBlank() && !id.equals("null")) {
					storeIds.add(id.trim());
				}
			}
			reply.add("storeIds", new Gson().toJsonTree(storeIds));
		}
		json(exchange, 200, reply);
	}

	/** The theatre's screenings of the coming week, by day ("yyyyMMdd"), from its weekly programme. */
	private void movieTimes(HttpExchange exchange, String placeUUID, String base) throws IOException {
		JsonObject theatre = sample("theatres.json").getAsJsonObject(String.valueOf(placeUUID));
		if (theatre == null) {
			json(exchange, 404, failure("no theatre at this place"));
			return;
		}
		JsonObject screenings = new JsonObject();
		LocalDate today = LocalDate.now();
		for (int d = 0; d < 7; d++) {
			LocalDate day = today.plusDays(d);
			String weekday = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
			JsonArray movies = new JsonArray();
			for (JsonElement element : theatre.getAsJsonArray("programme")) {
				JsonObject programme = element.getAsJsonObject();
				if (programme.getAsJsonArray("days").contains(new JsonPrimitive(weekday))) {
					JsonObject movie = programme.deepCopy();
					movie.remove("days");
					movie.addProperty("photo", base + "/images/" + programme.get("photo").getAsString());
					movies.add(movie);
				}
			}
			if (movies.size() > 0) {
				screenings.add(day.format(DateTimeFormatter.BASIC_ISO_DATE), movies);
			}
		}
		JsonObject jsonTheater = new JsonObject();
		jsonTheater.add("theaterId", theatre.get("theaterId"));
		jsonTheater.add("theaterName", theatre.get("theaterName"));
		jsonTheater.add("movieline", theatre.get("movieline"));
		jsonTheater.add("numScreens", theatre.get("numScreens"));
		jsonTheater.add("screenings", screenings);
		JsonObject reply = new JsonObject();
		reply.add("theater", jsonTheater);
		json(exchange, 200, reply);
	}

	/** The parking places of the place's venue, nearest first (metres on the ground, then the same level first). */
	private void closestParking(HttpExchange exchange, String placeUUID) throws IOException {
		for (JsonObject venue : ContentHostHandler.venues()) {
			List<JsonObject> parking = new ArrayList<>();
			JsonObject place = null;
			for (JsonElement element : venue.getAsJsonArray("places")) {
				JsonObject candidate = element.getAsJsonObject();
				if (candidate.get("uuid").getAsString().equals(placeUUID)) {
					place = candidate;
				}
				if (candidate.get("typeId").getAsInt() == PLACE_TYPE_PARKING) {
					parking.add(candidate);
				}
			}
			if (place != null) {
				JsonObject from = place;
				parking.sort(Comparator.comparingDouble((JsonObject p) -> metres(from, p))
						.thenComparing(p -> p.get("zone").getAsInt() != from.get("zone").getAsInt()));
				JsonArray closest = new JsonArray();
				parking.forEach(p -> closest.add(p.get("uuid")));
				JsonObject reply = new JsonObject();
				reply.addProperty("success", true);
				reply.add("closestParking", closest);
				json(exchange, parking.isEmpty() ? 404 : 200, parking.isEmpty() ? failure("no parking at this venue") : reply);
				return;
			}
		}
		json(exchange, 404, failure("unknown place"));
	}

	private static double metres(JsonObject a, JsonObject b) {
		double north = (a.get("latitude").getAsDouble() - b.get("latitude").getAsDouble()) * 111320;
		double east = (a.get("longitude").getAsDouble() - b.get("longitude").getAsDouble()) * 111320 * Math.cos(Math.toRadians(a.get("latitude").getAsDouble()));
		return Math.hypot(north, east);
	}

	private static JsonObject sample(String name) throws IOException {
		return StandInServer.json("services/" + name).getAsJsonObject();
	}

	private static JsonObject failure(String error) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", false);
		reply.addProperty("error", error);
		return reply;
	}

	private static void json(HttpExchange exchange, int status, JsonObject reply) throws IOException {
		StandInServer.send(exchange, status, "application/json", reply.toString());
	}
}
