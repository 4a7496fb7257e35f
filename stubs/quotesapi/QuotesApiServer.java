// Stand-in for the quotes API server of Quotes Diary, which cannot be had here: not its code.
// A plain HTTP server over stubs/quotesapi/quotes.json (one quote object a line) that answers
// GET /search?q=<text> with a JSON array of the quotes whose text or category contains the text,
// case-insensitive. Start: java stubs/quotesapi/QuotesApiServer.java [port] (8765 by default,
// the port of R.string.quotes_api_url).
package quotesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class QuotesApiServer {
    private static final Pattern FIELD = Pattern.compile("\"(quote|category)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static HttpServer start(int port) throws IOException {
        List<String> quotes = Files.readAllLines(Paths.get("stubs/quotesapi/quotes.json"), StandardCharsets.UTF_8).stream()
                .map(String::trim)
                .filter(line -> line.startsWith("{"))
                .map(line -> line.endsWith(",") ? line.substring(0, line.length() - 1) : line)
                .collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", exchange -> search(exchange, quotes));
        server.start();
        return server;
    }

    private static void search(HttpExchange exchange, List<String> quotes) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String text = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8) : "";
        String needle = text.toLowerCase(Locale.ROOT);
        String found = quotes.stream().filter(quote -> matches(quote, needle)).collect(Collectors.joining(",\n", "[", "]"));
        byte[] body = found.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(String quote, String needle) {
        Matcher field = FIELD.matcher(quote);
        while (field.find()) {
            if (field.group(2).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Quotes API stand-in on http://localhost:" + port + "/search?q=<text>");
    }
}
