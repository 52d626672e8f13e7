package com.elravo.giservices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The settings and validation servers of a test, on 127.0.0.1: each path answers from its queue of
 * answers ("500" is an HTTP error), repeating the last, and keeps the request bodies.
 */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Queue<String>> answers = new ConcurrentHashMap<>();
    private final Map<String, List<String>> bodies = new ConcurrentHashMap<>();

    public LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(body);
            Queue<String> queue = answers.get(path);
            String answer = queue == null ? "500" : queue.size() > 1 ? queue.poll() : queue.peek();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.equals("500") ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** A server URL ending in '/', for GIServices.SetServer. */
    public String url(String root) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + root;
    }

    public LocalServer answer(String path, String... texts) {
        answers.put(path, new ConcurrentLinkedQueue<>(List.of(texts)));
        return this;
    }

    public List<String> bodies(String path) {
        return bodies.getOrDefault(path, List.of());
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
