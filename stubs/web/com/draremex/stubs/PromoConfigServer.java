/*
 * Stand-in for the promo-config server at https://configs.example/driver_configs/driver_configs.php,
 * which cannot be had here. The real one turns a promo code into a dispatch server's address and
 * key; as a licence server, this stand-in refuses every request with the error reply that the app
 * reads ({"error":{"code":..,"message":..}}). It serves HTTPS with the self-signed certificate for
 * configs.example in stubs/tls/configs.example.p12, which the trust store stubs/tls/truststore.p12
 * given to the JVM holds.
 */
package com.draremex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoConfigServer {
    private static final String KEY_STORE = "stubs/tls/configs.example.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;

    /** Serves on 127.0.0.1:443, which the hosts file names configs.example. */
    public PromoConfigServer() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/driver_configs/driver_configs.php", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String promoCode = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("promo_code=")) {
                promoCode = URLDecoder.decode(pair.substring("promo_code=".length()), StandardCharsets.UTF_8);
            }
        }
        byte[] body;
        try {
            JSONObject error = promoCode == null || promoCode.isEmpty()
                    ? new JSONObject().put("code", "no_promo_code").put("message", "No promo code given")
                    : new JSONObject().put("code", "invalid_promo_code").put("message", "Promo code " + promoCode + " is not valid");
            body = new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
