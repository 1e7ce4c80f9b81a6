// Stand-in for the app's dictionary server, which can't be had here: a small JDK HTTP server on
// this machine that answers the app's requests (/?word=N&q=..&src=..&ver=..) from its own data
// file, entries.txt (one "id<TAB>tagged entry text" a line).
//   word >= 0  the tagged entry text of that id
//   word = -1  acknowledges the startup report
//   word = -6  sign-in: a new code for phone p (the sign-in service itself is not rebuilt)
//   word = -8  licence confirmation: always refused, as a licence server stand-in must be
// Start: java stubs/server/DictionaryServer.java [port] (default 8765).
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DictionaryServer {
    private final Map<Integer, String> entries = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    public DictionaryServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                entries.put(Integer.parseInt(line.substring(0, tab).trim()), line.substring(tab + 1));
            }
        }
    }

    public String answer(Map<String, String> params) {
        int word;
        try {
            word = Integer.parseInt(params.getOrDefault("word", ""));
        } catch (NumberFormatException e) {
            return "<TERROR>bad request</TERROR>";
        }
        if (word >= 0) {
            String entry = entries.get(word);
            return entry != null ? entry : "<TERROR>entry " + word + " not found</TERROR>";
        }
        if (word == -1) {
            return "OK";
        }
        if (word == -6) {
            String phone = params.getOrDefault("p", "");
            if (!phone.matches("0?9\\d{9}")) {
                return "<TERROR>شماره تلفن همراه نادرست است</TERROR>";
            }
            return String.valueOf(10000 + random.nextInt(90000));
        }
        if (word == -8) {
            return "<TERROR>این کد فعال سازی تایید نشد</TERROR>";
        }
        return "<TERROR>unknown request</TERROR>";
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public DictionaryServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            byte[] body = answer(parseQuery(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new DictionaryServer(Path.of("stubs/server/entries.txt")).start(port);
        System.out.println("dictionary server stand-in on http://127.0.0.1:" + port);
    }
}
