/*
 * Stand-in for the touchstream upload host (https://smartmaps.torreria.com/iphone/v2_0/touchstream), to which
 * com.dornezo.theclub.touchstream.AnalyticsService posts a session's records through PIPostClient.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TouchstreamHandler implements HttpHandler {

	/** A body is records "[rid=N,key=value,...]" one after another, with nothing between them. */
	private static final Pattern RECORD = Pattern.compile("\\[(rid=[12],[^\\[\\]]*)\\]");

	/** Where the records received are kept, one a line: standin-store/touchstream.txt beside the build's certificate. */
	public static Path store() {
		return Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/standin.jks")).resolveSibling("standin-store").resolve("touchstream.txt");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = StandInServer.body(exchange);
		if (!"POST".equals(exchange.getRequestMethod()) || body.isEmpty() || !RECORD.matcher(body).replaceAll("").isEmpty()) {
			StandInServer.send(exchange, 400, "text/plain", "expected a POST of touchstream records");
			return;
		}
		StringBuilder lines = new StringBuilder();
		Matcher record = RECORD.matcher(body);
		while (record.find()) {
			lines.append(record.group(1)).append('\n');
		}
		synchronized (TouchstreamHandler.class) {
			Files.createDirectories(store().getParent());
			Files.write(store(), lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		StandInServer.send(exchange, 200, "text/plain", "OK");
	}
}
