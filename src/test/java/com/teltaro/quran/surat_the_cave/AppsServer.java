/*
 * Wraps a JDK HttpServer on loopback that answers /apps.json with the bytes of stubs/apps.json.
 * The file is read once at construction, relative to the working directory. The OS picks the port,
 * so url is known only after start. idleUntil bridges the server's real network thread and
 * Robolectric's paused main looper. close stops the server immediately.
 */
package com.teltaro.quran.surat_the_cave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Serves stubs/apps.json on 127.0.0.1 in place of the publisher's apps server, which can't be
 * had here. Set AppConfig.appsJsonUrl to url before MainActivity starts.
 */
public class AppsServer implements AutoCloseable {

    private final HttpServer server;
    public final String url;

    public AppsServer() throws IOException {
        byte[] body = Files.readAllBytes(Paths.get("stubs/apps.json"));
        // Port 0 lets the OS choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps.json", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is declared exactly before the write, giving a fixed-length response.
            // Paths outside this context, such as /missing.json, get the server's 404.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
    }

    /** Runs the main looper until Volley has delivered, or five seconds have passed. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep followed by an idle, about 5 s in all. The sleep gives
        // the network thread time to deliver before the idle runs posted callbacks. It returns
        // silently on timeout, so callers must assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
