// STAND-IN for the Hub (https://hub.example/v1), NOT the real Hub: the maker's server can't be had
// here. It answers exactly the calls HubClient makes, keeps everything in memory, and uses only the
// JDK (no org.json) so it runs both in-process from tests and standalone:
//   java -cp <classes> com.evnotix.fleet.stubs.HubStandIn --port 8090 --claim SN=Center Name
package com.evnotix.fleet.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HubStandIn {
    private static final Pattern STATE = Pattern.compile("GET /aircraft/([^/]+)/state");
    private static final Pattern CLAIM = Pattern.compile("POST /aircraft/([^/]+)/claim-decision");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final Map<String, String> installByToken = new HashMap<>();
    private final Map<String, Map<String, Object>> snapshots = new LinkedHashMap<>(); // key: sn \n read_at
    private final Set<String> known = new LinkedHashSet<>();
    private final Map<String, String> serviceCenter = new HashMap<>();
    private final Map<String, String> pendingClaim = new HashMap<>();
    private final List<Map<String, Object>> crashes = new ArrayList<>();
    private final List<Map<String, Object>> readEvents = new ArrayList<>();
    private int registrations, duplicates;

    private HubStandIn(HttpServer server, Map<String, String> claims) {
        this.server = server;
        if (claims != null) pendingClaim.putAll(claims);
    }

    /** Starts on 127.0.0.1:[port] (0 = any free port). [claims]: aircraft SN -> claiming center. */
    public static HubStandIn start(int port, Map<String, String> claims) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            HubStandIn hub = new HubStandIn(s, claims);
            s.createContext("/", hub::handle);
            s.start();
            return hub;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/v1"; }
    public void stop() { server.stop(0); }

    // --- read-only views for tests ---
    public synchronized int registrations() { return registrations; }
    public synchronized int snapshotCount() { return snapshots.size(); }
    public synchronized int duplicateCount() { return duplicates; }
    public synchronized List<String> crashSummaries() { return pluck(crashes, "summary"); }
    public synchronized List<String> readEventOutcomes() { return pluck(readEvents, "outcome"); }
    /** Simulates a Hub restarted without its tokens: every token answers 401 afterwards. */
    public synchronized void forgetTokens() { installByToken.clear(); }

    private static List<String> pluck(List<Map<String, Object>> list, String key) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : list) out.add(m.get(key) == null ? null : String.valueOf(m.get(key)));
        return Collections.unmodifiableList(out);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        Object out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object[] r = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(),
                    ex.getRequestHeaders().getFirst("Authorization"), body);
            code = (Integer) r[0];
            out = r[1];
        } catch (RuntimeException e) { // malformed JSON or wrong shapes
            code = 400;
            out = error("bad request: " + e.getMessage());
        }
        byte[] bytes = Json.write(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    @SuppressWarnings("unchecked")
    private synchronized Object[] route(String call, String auth, String body) {
        if (!call.matches("[A-Z]+ /v1/.*")) return reply(404, error("not found"));
        call = call.replaceFirst(" /v1/", " /");
        if (call.equals("POST /devices/register")) {
            String install = required(object(body), "install_id");
            String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            installByToken.values().remove(install); // the old token of this install stops working
            installByToken.put(token, install);
            registrations++;
            return reply(200, map("device_token", token));
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (token == null || !installByToken.containsKey(token)) return reply(401, error("unauthorized"));
        if (call.equals("POST /snapshots")) {
            List<Object> list = (List<Object>) Objects.requireNonNull(object(body).get("snapshots"), "snapshots");
            for (Object o : list) { required((Map<String, Object>) o, "aircraft_sn"); required((Map<String, Object>) o, "read_at"); }
            int accepted = 0, dups = 0;
            Map<String, Object> aircraft = new LinkedHashMap<>();
            for (Object o : list) {
                Map<String, Object> s = (Map<String, Object>) o;
                String sn = (String) s.get("aircraft_sn");
                if (snapshots.putIfAbsent(sn + "\n" + s.get("read_at"), s) == null) accepted++; else dups++;
                known.add(sn);
                aircraft.put(sn, state(sn));
            }
            duplicates += dups;
            Map<String, Object> res = map("accepted", accepted);
            res.put("duplicates", dups);
            res.put("aircraft", aircraft);
            return reply(200, res);
        }
        if (call.equals("POST /crashes")) {
            crashes.add(object(body));
            return reply(200, map("ok", true));
        }
        if (call.equals("POST /read-events")) {
            List<Object> events = (List<Object>) Objects.requireNonNull(object(body).get("events"), "events");
            for (Object e : events) readEvents.add((Map<String, Object>) e);
            return reply(200, map("accepted", events.size()));
        }
        Matcher st = STATE.matcher(call), cl = CLAIM.matcher(call);
        String sn = st.matches() ? st.group(1) : cl.matches() ? cl.group(1) : null;
        if (sn == null) return reply(404, error("not found"));
        if (!known.contains(sn)) return reply(404, error("unknown aircraft"));
        if (cl.matches()) {
            Object accept = object(body).get("accept");
            if (!(accept instanceof Boolean)) return reply(400, error("accept must be a boolean"));
            String from = pendingClaim.remove(sn);
            if ((Boolean) accept && from != null) serviceCenter.put(sn, from);
        }
        return reply(200, state(sn));
    }

    private Map<String, Object> state(String sn) {
        Map<String, Object> m = map("service_center", serviceCenter.get(sn));
        m.put("pending_claim_from", pendingClaim.get(sn));
        m.put("alias", null);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(String body) { return (Map<String, Object>) Json.parse(body); }
    private static String required(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof String) || ((String) v).isBlank()) throw new IllegalArgumentException("missing " + key);
        return (String) v;
    }
    private static Map<String, Object> map(String k, Object v) { Map<String, Object> m = new LinkedHashMap<>(); m.put(k, v); return m; }
    private static Map<String, Object> error(String msg) { return map("error", msg); }
    private static Object[] reply(int code, Object body) { return new Object[] {code, body}; }

    /** Minimal JSON: objects (LinkedHashMap), arrays (List), strings, numbers (Long/Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;
        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing data at " + j.i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (!eat(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i); }

        private Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> a = new ArrayList<>();
                if (eat(']')) return a;
                do a.add(value()); while (eat(','));
                expect(']');
                return a;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String lit : new String[] {"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected input at " + i);
            if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                int k = "bfnrt".indexOf(e);
                if (k >= 0) b.append("\b\f\n\r\t".charAt(k));
                else if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(e); // \" \\ \/
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { b.append(sep); quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) { b.append(sep); write(b, o); sep = ","; }
                b.append(']');
            } else if (v instanceof String) {
                quote(b, (String) v);
            } else {
                b.append(v); // Number, Boolean, null
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    public static void main(String[] args) {
        int port = 8090;
        Map<String, String> claims = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--claim") && i + 1 < args.length) {
                StringBuilder c = new StringBuilder(args[++i]); // an unquoted "Center Name" arrives as several args
                while (i + 1 < args.length && !args[i + 1].startsWith("--")) c.append(' ').append(args[++i]);
                int eq = c.indexOf("=");
                if (eq < 1) { System.err.println("--claim wants SN=Center Name"); System.exit(2); }
                claims.put(c.substring(0, eq), c.substring(eq + 1));
            } else {
                System.err.println("usage: HubStandIn [--port N] [--claim SN=Center Name]...");
                System.exit(2);
            }
        }
        HubStandIn hub = start(port, claims);
        System.out.println("Hub stand-in (not the real Hub) at " + hub.baseUrl() + " claims=" + claims);
    }
}
