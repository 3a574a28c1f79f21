/*
 * Stand-in for the Play-A-Day prize redemption server (redeem.example): WinnerInfor.aspx keeps a winner's details
 * for a game session that won (PlayADayGameHandler) and answers "Invalid Winner" for any other session.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedeemHandler implements HttpHandler {

	/** The details sent for each winning session. */
	private final Map<String, Map<String, String>> mWinners = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/WinnerInfor.aspx")) {
			StandInServer.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> query = StandInServer.query(exchange);
		String sessionId = query.get("SessionID");
		String desc;
		if (sessionId == null || !PlayADayGameHandler.WINNING_SESSIONS.contains(sessionId)) {
			desc = "Invalid Winner";
		} else {
			mWinners.put(sessionId, query);
			desc = "Winner details received";
		}
		StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><WinnerInfo><desc>" + desc + "</desc></WinnerInfo>");
	}
}
