/* Stand-in for the app's own server and the update server: POST api/user/view_user_info answers
   the posted uid from data.properties, GET api/update the newest versionCode there. */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class AppServer {

    public static HttpServer start(String dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/api/user/view_user_info", exchange -> {
            String uid = "";
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("uid=")) {
                    uid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            String user = data.getProperty("user." + uid);
            if (user == null) {
                answer(exchange, "{\"status\":0,\"msg\":\"no such user\"}");
            } else {
                String[] fields = user.split(",");
                answer(exchange, "{\"status\":1,\"result\":{\"nickname\":\"" + fields[0] + "\""
                        + (fields.length > 1 ? ",\"thumb\":\"" + fields[1] + "\"" : "") + "}}");
            }
        });
        server.createContext("/api/update", exchange -> answer(exchange, data.getProperty("version")));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/appserver/data.properties");
    }
}
