/*
 * Stand-in for the Play-A-Day game server (game.example and api.example, http and https): AuthorizeService.aspx
 * issues a session for the games' credentials, PlayGame.aspx allows one play per device a day to a player with an
 * email and birth date, and serves the tickets.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayADayGameHandler implements HttpHandler {

	/** Sessions whose play won, with the day of the play; the redeem stand-in (RedeemHandler) takes winner details only for these. */
	static final Map<String, LocalDate> WINNING_SESSIONS = new ConcurrentHashMap<>();

	/** Sessions issued and not yet played, and the "device day" of each play made (one game server for both hosts). */
	private static final Set<String> sSessions = ConcurrentHashMap.newKeySet();
	private static final Set<String> sPlays = ConcurrentHashMap.newKeySet();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandInServer.query(exchange);
		JsonObject games = StandInServer.json("games/games.json").getAsJsonObject();
		if (path.equals("/AuthorizeService.aspx")) {
			String sessionId = "";
			for (JsonElement account : games.getAsJsonArray("accounts")) {
				if (account.getAsJsonObject().get("u").getAsString().equals(query.get("u"))
						&& account.getAsJsonObject().get("p").getAsString().equals(query.get("p"))) {
					sessionId = UUID.randomUUID().toString();
					sSessions.add(sessionId);
				}
			}
			xml(exchange, "<Authorize><SessionID>" + sessionId + "</SessionID></Authorize>");
		} else if (path.equals("/PlayGame.aspx")) {
			String sessionId = query.get("SessionID");
			String device = query.get("UDID");
			String email = query.get("email");
			String birthDate = query.get("dob");
			LocalDate today = StandInServer.today();
			// a player is known by the email and birth date of the sign-up
			if (sessionId == null || !sSessions.remove(sessionId) || device == null || device.isEmpty()
					|| email == null || email.isEmpty() || birthDate == null || birthDate.isEmpty()) {
				xml(exchange, "<PlayGame><valid>false</valid><desc>Invalid session or player</desc></PlayGame>");
			} else if (!sPlays.add(device + " " + today)) {
				xml(exchange, "<PlayGame><valid>false</valid><desc>Already played today</desc></PlayGame>");
			} else {
				boolean won = wins(device, today);
				if (won) {
					WINNING_SESSIONS.put(sessionId, today);
				}
				String ticket = games.getAsJsonObject("tickets").get(won ? "won" : "lost").getAsString();
				String base = (exchange.getLocalAddress().getPort() == 443 ? "https://" : "http://") + StandInServer.host(exchange);
				xml(exchange, "<PlayGame><valid>true</valid><won>" + won + "</won><image>" + base + "/tickets/" + ticket + "</image></PlayGame>");
			}
		} else if (path.matches("/tickets/[\\w-]+\\.png")) {
			StandInServer.send(exchange, 200, "image/png", StandInServer.data("games" + path.substring(8)));
		} else {
			StandInServer.send(exchange, 404, "text/plain", "no such page " + path);
		}
	}

	/** The rule: about one device in three wins on a given day, by the hash of device id and day. */
	public static boolean wins(String device, LocalDate day) {
		return Math.floorMod((device + " " + day).hashCode(), 3) == 0;
	}

	private static void xml(HttpExchange exchange, String body) throws IOException {
		StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?>" + body);
	}
}
