package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's HTTP API on the JDK's HttpServer, bound to 127.0.0.1. Every answer is
 * computed from {@link State} (seeded from stubs/api-server/seed.json) and the request.
 * Run alone: {@code java -cp gson.jar:classes stubserver.ApiServer [port]} from the project root.
 */
public class ApiServer {
    public static final String SEED = "stubs/api-server/seed.json";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random random = new Random();
    /** mobile to {code, sms_token, type}: the stand-in for the SMS gateway. */
    final Map<String, String[]> sms = new HashMap<String, String[]>();
    private final State state;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final UserApi users;
    private final ShopApi shop;

    private ApiServer(int port, State state) throws IOException {
        this.state = state;
        users = new UserApi(this, state);
        shop = new ShopApi(this, state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with fresh state from the seed file. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port, State.load(SEED));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            String[] s = sms.get(mobile);
            return s == null ? null : s[0];
        }
    }

    /** The live state; lock on it while reading from another thread if requests may run. */
    public State state() { return state; }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub API server listening on " + s.getBaseUrl());
    }

    /** A refused request: the answer carries this code and reason. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    static Fail fail(String reason) { return new Fail(-1, reason); }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("error", 0);
        m.put("error_reason", "");
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Req r = new Req(ex, state);
            if (r.path.startsWith("/img/")) {
                image(ex, r.path);
                return;
            }
            Object answer;
            synchronized (state) {
                answer = route(r);
            }
            if (answer == null) {
                status = 404;
                Map<String, Object> m = ok();
                m.put("error", -404);
                m.put("error_reason", "接口不存在: " + r.path);
                answer = m;
            }
            if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) answer).getBytes("UTF-8");
            } else {
                body = gson.toJson(answer).getBytes("UTF-8");
            }
        } catch (Fail f) {
            Map<String, Object> m = ok();
            m.put("error", f.code);
            m.put("error_reason", f.getMessage());
            body = gson.toJson(m).getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"error\":-500,\"error_reason\":\"服务器错误\"}").getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/users/") || p.startsWith("/api/user_addresses") || p.startsWith("/api/banks/")
                || p.startsWith("/api/withdraw_histories/") || p.startsWith("/api/balance_change_histories/")
                || p.startsWith("/api/messages/") || p.startsWith("/api/merchant_categories/")
                || p.startsWith("/api/bootstrap/") || p.startsWith("/api/soft_versions/")
                || p.startsWith("/api/devices/") || p.startsWith("/m/member_groups/")
                || p.startsWith("/m/agreement/")) {
            return users.handle(r);
        }
        return shop.handle(r);
    }

    /** A small generated PNG for any /img/NAME.png, so every image URL resolves on this server. */
    private void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(path.hashCode() | 0x404040);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.size());
        ex.getResponseBody().write(bytes.toByteArray());
        ex.close();
    }

    /** One request: normalized path, parameters from query and body (form or multipart), session. */
    static class Req {
        final String method, path, base, sid;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        private final State state;

        Req(HttpExchange ex, State state) throws IOException {
            this.state = state;
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(raw, "UTF-8").trim().replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1" : host);
            sid = ex.getRequestHeaders().getFirst("x-sid");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                multipart(body, ct.substring(ct.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                form(new String(body, "UTF-8"));
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) throws IOException {
            String all = new String(body, "ISO-8859-1");
            for (String part : all.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                int n = headers.indexOf("name=\"");
                if (n < 0) {
                    continue;
                }
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] bytes = value.getBytes("ISO-8859-1");
                if (headers.contains("filename=")) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, "UTF-8"));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        /** The first of these parameters that is present (trimmed), or null. */
        String str(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null) {
                    return v.trim();
                }
            }
            return null;
        }

        /** A required text: missing or empty fails with "请填写<label>". */
        String need(String label, String... names) {
            String v = str(names);
            if (v == null || v.isEmpty()) {
                throw fail("请填写" + label);
            }
            return v;
        }

        int num(int def, String... names) {
            String v = str(names);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw fail("参数格式错误: " + names[0]);
            }
        }

        /** A required positive id. */
        int id(String label, String... names) {
            int v = num(0, names);
            if (v <= 0) {
                throw fail("缺少" + label);
            }
            return v;
        }

        /** The session's user or null. */
        State.User userOrNull() {
            Integer id = sid == null ? null : state.sessions.get(sid);
            return id == null ? null : state.user(id);
        }

        /** The session's user; a missing or unknown x-sid fails with -3002. */
        State.User user() {
            State.User u = userOrNull();
            if (u == null) {
                throw new Fail(-3002, "请先登录");
            }
            return u;
        }

        /** An image name from the seed made into an address on this server. */
        String img(String name) {
            if (name == null || name.isEmpty() || name.startsWith("http")) {
                return name;
            }
            return base + "/img/" + name + (name.contains(".") ? "" : ".png");
        }
    }
}
