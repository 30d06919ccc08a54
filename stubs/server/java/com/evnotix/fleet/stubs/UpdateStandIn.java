// STAND-IN for the update server (https://updates.example/munin), NOT the maker's server, which can't
// be had here. It only serves files from a root folder, the way the app reads them:
//   GET /munin/<path> -> <root>/<path> (404 if missing or outside root)
// e.g. <root>/latest.json, <root>/munin-1.1.0.apk, <root>/catalog/matrice-4d.json (see stubs/updates/).
// JDK only, so it runs in-process from tests and standalone:
//   java -cp <classes> com.evnotix.fleet.stubs.UpdateStandIn --port 8091 --root stubs/updates
package com.evnotix.fleet.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UpdateStandIn {
    private static final String PREFIX = "/munin/";

    private final HttpServer server;
    private final Path root;

    private UpdateStandIn(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    /** Starts on 127.0.0.1:[port] (0 = any free port), serving the files under [root]. */
    public static UpdateStandIn start(int port, Path root) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            UpdateStandIn u = new UpdateStandIn(s, root.toAbsolutePath().normalize());
            s.createContext("/", u::handle);
            s.start();
            return u;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/munin"; }
    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(); // already percent-decoded
            Path file = null;
            if (path.startsWith(PREFIX)) {
                Path p = root.resolve(path.substring(PREFIX.length())).normalize();
                if (p.startsWith(root) && Files.isRegularFile(p)) file = p; // no ".." escape
            }
            boolean get = "GET".equals(ex.getRequestMethod());
            if (file == null || !get) {
                byte[] msg = (get ? "not found\n" : "method not allowed\n").getBytes();
                ex.sendResponseHeaders(get ? 404 : 405, msg.length);
                ex.getResponseBody().write(msg);
                return;
            }
            String name = file.getFileName().toString();
            ex.getResponseHeaders().set("Content-Type",
                    name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream");
            ex.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = ex.getResponseBody()) { Files.copy(file, out); }
        } finally {
            ex.close();
        }
    }

    /** --port N (default 8091) --root DIR (default stubs/updates). Runs until killed. */
    public static void main(String[] args) {
        int port = 8091;
        Path root = Paths.get("stubs/updates");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--root": root = Paths.get(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        UpdateStandIn u = start(port, root);
        System.out.println("Update stand-in at " + u.baseUrl() + " serving " + u.root);
    }
}
