// Part of the stand-in for the shop's HTTP API (stubs/api-server), which can't be had here.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's HTTP API on the JDK's HttpServer, bound to 127.0.0.1. It answers from
 * {@link State}, seeded from stubs/api-server/seed.json (relative to the working directory).
 * Alone: {@code java -cp gson.jar:classes stubserver.ApiServer [port]} (8080 by default).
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
    private final Api users, shop;

    private ApiServer(int port, State state) throws IOException {
        this.state = state;
        users = new UserApi(this, state);
        shop = new ShopApi(this, state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0: a free port) with fresh state from the seed file. */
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

    /** The last SMS code sent to this mobile and not used yet, or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            String[] s = sms.get(mobile);
            return s == null ? null : s[0];
        }
    }

    /** The live state (requests lock it while they run). */
    public State state() { return state; }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub API server listening on " + s.getBaseUrl());
    }

    /** A refused request: answered with this error code and reason. */
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object answer;
        try {
            Req r = new Req(ex, state);
            synchronized (state) {
                answer = r.path.startsWith("/img/") ? image(r.path) : users.handle(r);
                answer = answer != null ? answer : shop.handle(r);
            }
            if (answer == null) {
                status = 404;
                answer = Api.ok("error", -404, "error_reason", "接口不存在: " + r.path);
            }
        } catch (Fail f) {
            answer = Api.ok("error", f.code, "error_reason", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Api.ok("error", -500, "error_reason", "服务器错误: " + e);
        }
        byte[] body;
        if (answer instanceof byte[]) {
            type = "image/png";
            body = (byte[]) answer;
        } else if (answer instanceof String) {
            type = "text/html; charset=utf-8";
            body = ((String) answer).getBytes("UTF-8");
        } else {
            body = gson.toJson(answer).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A small checked PNG for any /img/NAME.png, coloured by its name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int c = path.hashCode() | 0x404040;
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, (i % 64 / 16 + i / 1024) % 2 == 0 ? c : c & 0x7f7f7f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** One request: path, parameters from the query and the body (form or multipart), session. */
    static class Req {
        final String path, base, sid;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        private final State state;

        Req(HttpExchange ex, State state) throws IOException {
            this.state = state;
            path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim().replaceAll("/+", "/");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1" : host);
            sid = ex.getRequestHeaders().getFirst("x-sid");
            form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                multipart(out.toString("ISO-8859-1"), ct.substring(ct.indexOf("boundary=") + 9));
            } else {
                form(out.toString("UTF-8"));
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** body: the bytes as ISO-8859-1 text, so file parts keep their bytes. */
        private void multipart(String body, String boundary) throws IOException {
            for (String part : body.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                byte[] value = part.substring(head + 4).replaceAll("\r\n$", "").getBytes("ISO-8859-1");
                if (part.substring(0, head).contains("filename=")) files.put(name, value);
                else params.put(name, new String(value, "UTF-8"));
            }
        }

        /** The parameter, trimmed, or null. */
        String str(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        /** A required text: missing or empty fails with "请填写<label>". */
        String need(String name, String label) {
            String v = str(name);
            if (v == null || v.isEmpty()) throw Api.fail("请填写" + label);
            return v;
        }

        int num(String name, int def) {
            String v = str(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw Api.fail("参数格式错误: " + name);
            }
        }

        /** A required positive id. */
        int id(String name, String label) {
            int v = num(name, 0);
            if (v <= 0) throw Api.fail("缺少" + label);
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
            if (u == null) throw new Fail(-3002, "请先登录");
            return u;
        }

        /** An image name from the seed as an address on this server. */
        String img(String name) {
            return name == null || name.startsWith("http") ? name : base + "/img/" + name + ".png";
        }
    }
}
