package com.belnofen.click.root.master;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP server on this machine's loopback for the download tests: serves the bytes put under a
 * path, whole (it ignores Range), in 4 KiB chunks with delayMillis between them.
 */
public final class LocalServer implements AutoCloseable {
    private final HttpServer server;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile long delayMillis;

    public LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Last-Modified", "Tue, 15 Dec 2026 10:00:00 GMT");
            // the whole size, also for HEAD; a Range header is not heeded
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; !head && i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    if (delayMillis > 0) {
                        Thread.sleep(delayMillis);
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
