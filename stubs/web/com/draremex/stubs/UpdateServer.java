/*
 * Stand-in for the app's update server at http://apps.example, which cannot be had here. It answers
 * the two requests the app makes, from the files in its folder: /app/info.php?lang=.. with the list
 * of versions and their changes ({"apps":[{"version":"..","updates":["..",..]},..]}) read from the
 * data file info.json, and /app/<version>.apk with the APK file of that name.
 */
package com.draremex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    private final HttpServer server;
    private final File dir;

    /** Serves the files in dir on 127.0.0.1:80, which the hosts file names apps.example. */
    public UpdateServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/app/".length());
        File file = null;
        String type = null;
        if (name.equals("info.php")) {
            // as a PHP script sends it, with no charset: the app reads the body as ISO-8859-1
            // and decodes its UTF-8 bytes itself
            file = new File(dir, "info.json");
            type = "text/html";
        } else if (name.matches("[0-9.]+\\.apk")) {
            file = new File(dir, name);
            type = "application/vnd.android.package-archive";
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
