/*
 * Stand-in for the Silverpop Engage XML API (https://api2.silverpop.com/XMLAPI) as the email and game sign-ups
 * use it: Login (user and password from stubs/data/silverpop) and AddRecipient to a list within that session.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SilverpopHandler implements HttpHandler {

	/**
	 * Sessions stay valid until the JVM ends, because nothing here ever removes one, and
	 * recipients are kept only in these in-memory maps, so they are lost on restart; the real
	 * service times sessions out after inactivity and keeps list members in its own database.
	 */
	private final Set<String> mSessions = ConcurrentHashMap.newKeySet();
	/** The recipients of each list, by list id and then lower-case email: their columns. */
	private final Map<String, Map<String, Map<String, String>>> mLists = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// the session travels as ";jsessionid=..." after /XMLAPI, the form the login reply's SESSION_ENCODING gives
		String path = exchange.getRequestURI().getRawPath();
		if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith("/XMLAPI")) {
			StandInServer.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Element request;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(StandInServer.body(exchange).getBytes(StandardCharsets.UTF_8)));
			request = first(first(doc.getDocumentElement(), "Body"), null);
		} catch (Exception e) {
			fault(exchange, 51, "Unable to parse the request.");
			return;
		}
		JsonObject account = StandInServer.json("silverpop/account.json").getAsJsonObject();
		if (request != null && request.getTagName().equals("Login")) {
			String user = text(request, "USERNAME");
			JsonObject users = account.getAsJsonObject("users");
			if (user == null || !users.has(user) || !users.get(user).getAsString().equals(text(request, "PASSWORD"))) {
				fault(exchange, 140, "Invalid user name or password.");
				return;
			}
			String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
			mSessions.add(sessionId);
			result(exchange, "<SESSIONID>" + sessionId + "</SESSIONID><SESSION_ENCODING>;jsessionid=" + sessionId + "</SESSION_ENCODING>");
			return;
		}
		int at = path.indexOf(";jsessionid=");
		if (at < 0 || !mSessions.contains(path.substring(at + ";jsessionid=".length()))) {
			fault(exchange, 145, "Session has expired or is invalid.");
		} else if (request != null && request.getTagName().equals("AddRecipient")) {
			addRecipient(exchange, request, account);
		} else {
			fault(exchange, 50, "Unknown API operation.");
		}
	}

	private void addRecipient(HttpExchange exchange, Element request, JsonObject account) throws IOException {
		String listId = text(request, "LIST_ID");
		if (listId == null || !account.getAsJsonObject("lists").has(listId)) {
			fault(exchange, 126, "Invalid list id.");
			return;
		}
		Map<String, String> columns = new LinkedHashMap<>();
		NodeList nodes = request.getElementsByTagName("COLUMN");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element column = (Element) nodes.item(i);
			columns.put(text(column, "NAME"), text(column, "VALUE") == null ? "" : text(column, "VALUE"));
		}
		String email = columns.get("EMAIL");
		if (email == null || !email.contains("@")) {
			fault(exchange, 128, "The email address is not valid.");
			return;
		}
		Map<String, Map<String, String>> recipients = mLists.computeIfAbsent(listId, id -> new ConcurrentHashMap<>());
		if (recipients.putIfAbsent(email.toLowerCase(Locale.US), columns) != null) {
			fault(exchange, 122, "Recipient is already a member of the list.");
			return;
		}
		result(exchange, "<RecipientId>" + (100000 + recipients.size()) + "</RecipientId><ORGANIZATION_ID>" + listId + "</ORGANIZATION_ID>");
	}

	private static Element first(Element parent, String tag) {
		for (org.w3c.dom.Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element parent, String tag) {
		Element e = first(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}

	private static void result(HttpExchange exchange, String fields) throws IOException {
		StandInServer.send(exchange, 200, "text/xml", "<Envelope><Body><RESULT><SUCCESS>TRUE</SUCCESS>" + fields + "</RESULT></Body></Envelope>");
	}

	private static void fault(HttpExchange exchange, int errorId, String message) throws IOException {
		StandInServer.send(exchange, 200, "text/xml", "<Envelope><Body><RESULT><SUCCESS>false</SUCCESS></RESULT><Fault><Request/><FaultCode/>"
				+ "<FaultString>" + message + "</FaultString><detail><error><errorid>" + errorId + "</errorid><module/>"
				+ "<class>SP.API</class><method/></error></detail></Fault></Body></Envelope>");
	}
}
