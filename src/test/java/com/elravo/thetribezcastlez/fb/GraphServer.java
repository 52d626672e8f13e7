package com.elravo.thetribezcastlez.fb;

import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Facebook's Graph server on 127.0.0.1: the SDK's Facebook domain setting is pointed here
 * ("facebook.com@127.0.0.1:port" makes https://graph.facebook.com@127.0.0.1:port/...), over TLS with a
 * certificate made by the JDK's keytool for 127.0.0.1. Each request is recorded as
 * "METHOD path?query" plus its body, and answered with what the given function returns for it.
 */
final class GraphServer implements AutoCloseable {
    static final class Request {
        final String line;
        final String body;
        Request(String line, String body) { this.line = line; this.body = body; }
    }

    private static SSLContext ssl;
    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();

    GraphServer(Function<Request, String> answers) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context()));
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            Request request = new Request(exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                    new String(body, StandardCharsets.ISO_8859_1));
            requests.add(request);
            byte[] reply = answers.apply(request).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(context().getSocketFactory());
        FacebookSdk.setFacebookDomain("facebook.com@127.0.0.1:" + server.getAddress().getPort());
    }

    /** Requests whose line contains the text, waiting up to 10 s (the main looper running) for the count. */
    List<Request> await(String text, int count) throws InterruptedException {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 200; i++) {
            found.clear();
            for (Request r : requests) if (r.line.contains(text)) found.add(r);
            if (found.size() >= count) break;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }

    private static synchronized SSLContext context() throws Exception {
        if (ssl == null) {
            File store = File.createTempFile("graph", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "graph", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "graphpass", "-keypass", "graphpass").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) { keys.load(in, "graphpass".toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "graphpass".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
            tmf.init(keys);
            ssl = SSLContext.getInstance("TLSv1.2", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        return ssl;
    }
}
