package com.lanmerix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * STAND-IN for the maker's server, which is not rebuilt: an HTTP server on 127.0.0.1 that answers
 * each GET with the data file at that path in its folder (stubs/server: fixiap/ANDROID_ID.xml, the
 * record of a device; promotion/GAME_REGION_STORE_VERSION.json, a promotion), or 404.
 */
public class MakerServer {

    public static final int PORT = 8642;

    public static HttpServer start(int port, final Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                boolean found = file.startsWith(folder) && Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : new byte[0];
                System.out.println("maker's server <- " + exchange.getRequestURI() + (found ? "" : " (none)"));
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
