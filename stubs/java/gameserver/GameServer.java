// Stand-in for the game's server, which is not rebuilt here: on loopback, it decrypts each request
// with RC4Util.KEY1, answers the config address with the config in stubs/adconfig.json
// (encrypted), and logs each report it gets at URL_I_DATA and URL_I_POSITION. start() points the
// app at it through the game.server property.
package gameserver;

import com.jaltalor.common.RC4Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {
    /** Decrypted requests, each as its path, a space and its JSON. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The JSON answered at the config address, and the status it is answered with. */
    public static volatile String config;
    public static volatile int status;
    private static HttpServer server;

    /** Starts the server once, and sets the answer back to the file's config and clears the requests. */
    public static synchronized String start() throws IOException {
        config = new String(Files.readAllBytes(Paths.get("stubs/adconfig.json")), StandardCharsets.UTF_8).trim();
        status = 200;
        requests.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", GameServer::handle);
            server.start();
            System.setProperty("game.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("game.server");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = RC4Util.decryRC4(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8), RC4Util.KEY1, "utf-8");
        System.out.println("[game server] " + path + " " + request);
        requests.add(path + " " + request);
        String answer = path.equals("/heliescape") ? RC4Util.encryRC4String(config, RC4Util.KEY1, "utf-8") : "";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
