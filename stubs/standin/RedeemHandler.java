/*
 * Stand-in for the Play-A-Day prize redemption server (redeem.example): WinnerInfor.aspx keeps a winner's names and
 * the day of the play for a game session that won (PlayADayGameHandler), from which ServicesHandler answers
 * yesterday's winner, and answers "Invalid Winner" for any other session.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RedeemHandler implements HttpHandler {

	/** Each winning session's winner as sent, in the order first sent: "date" (of the play), "FirstName", "LastName". */
	static final Map<String, JsonObject> WINNERS = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/WinnerInfor.aspx")) {
			StandInServer.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> query = StandInServer.query(exchange);
		String sessionId = query.get("SessionID");
		LocalDate played = sessionId == null ? null : PlayADayGameHandler.WINNING_SESSIONS.get(sessionId);
		String desc;
		if (played == null) {
			desc = "Invalid Winner";
		} else {
			JsonObject winner = new JsonObject();
			winner.addProperty("date", played.toString());
			winner.addProperty("FirstName", query.get("fname"));
			winner.addProperty("LastName", query.get("lname"));
			WINNERS.put(sessionId, winner);
			desc = "Winner details received";
		}
		StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><WinnerInfo><desc>" + desc + "</desc></WinnerInfo>");
	}
}
