package adserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the app's server, which cannot be had: a small HTTP/1.1 server on 127.0.0.1 that
 * answers the app's requests from what Site and Blog hold. It reads the requests itself, because
 * the app sends its JSON unencoded in the query ({"id":"5"}) and com.sun.net.httpserver answers
 * such a request line with 400.
 */
public class AdServer {
    private static volatile AdServer last;
    private final ServerSocket socket;
    final Site site;
    final Blog blog;

    private AdServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Path data = Paths.get(System.getProperty("adserver.data", "stubs/server/data"));
        try {
            site = new Site(data, url());
            blog = new Blog(data, url());
        } catch (Exception e) {
            socket.close();
            throw new IOException("cannot read the seed files in " + data.toAbsolutePath(), e);
        }
        Thread t = new Thread(this::acceptAll, "adserver-" + port());
        t.setDaemon(true);
        t.start();
    }

    /** Starts a server on the port (0 = any free port); the last one started serves the static hooks. */
    public static AdServer start(int port) throws IOException {
        return last = new AdServer(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The root URL that both Aplication.siteUrl and baseUrl point at. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The last code sent by SMS to this mobile number (register code or new password), or null. */
    public static String lastSmsCode(String mobile) {
        return last.site.smsCode(mobile);
    }

    /** Turns the register form's one-time SMS login on or off, as the site's admin would. */
    public static void oneTimeLogin(boolean on) throws Exception {
        synchronized (last.site) {
            last.site.registerForm.getJSONObject("valreria_sms").put("one-time", on ? 1 : 0);
        }
    }

    /** The register form that the form request answers; a test may change it as the site's admin would. */
    public static JSONObject registerForm() {
        return last.site.registerForm;
    }

    /** A test's stand-in for a gateway paying the order; false if there is no such unpaid order. */
    public static boolean markOrderPaid(int orderId) {
        return last.site.markPaid(orderId);
    }

    /** The settings that the settings request answers; a test may change them before the app syncs. */
    public static JSONObject settings() {
        return last.site.settings;
    }

    /** The reports ("title: note") that the app sent about this ad. */
    public static List<String> reports(int adId) {
        return last.site.reports(adId);
    }

    public static void main(String[] args) throws Exception {
        AdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ad server stand-in on " + s.url());
        Thread.currentThread().join();
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c));
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
            }
        }
    }

    private void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            int length = 0;
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                String l = h.toLowerCase();
                if (l.startsWith("content-length:")) length = Integer.parseInt(l.substring(15).trim());
                if (l.startsWith("expect:") && l.contains("100-continue"))
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = in.readNBytes(length);
            // the target runs to the protocol name, so a raw space in the query stays in it
            int end = line.lastIndexOf(" HTTP/");
            String target = line.substring(line.indexOf(' ') + 1, end > line.indexOf(' ') ? end : line.length());
            Object[] a = answer(line.substring(0, line.indexOf(' ')), target, new String(body, StandardCharsets.ISO_8859_1));
            byte[] bytes = a[2] instanceof byte[] ? (byte[]) a[2] : String.valueOf(a[2]).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + a[0] + "\r\nContent-Type: " + a[1] + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns {status line, content type, body (String or byte[])}. */
    Object[] answer(String method, String target, String body) throws Exception {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        if (path.startsWith("/img/")) {
            byte[] img = site.image(path.substring(5));
            return img == null ? new Object[]{"404 Not Found", "text/plain", "no such picture"}
                    : new Object[]{"200 OK", path.endsWith(".png") ? "image/png" : "image/jpeg", img};
        }
        String action = query.split("&", 2)[0];
        Map<String, String> params = new HashMap<>();
        for (String p : query.split("&")) {
            int e = p.indexOf('=');
            if (e > 0) params.put(p.substring(0, e), percentDecode(p.substring(e + 1)));
        }
        String in = null;
        if (method.equals("POST")) {
            for (String p : body.split("&"))
                if (p.startsWith("in=")) in = URLDecoder.decode(p.substring(3), "UTF-8");
        } else {
            // "in" is always the last parameter and its JSON may hold '&', so it runs to the end
            int i = query.startsWith("in=") ? 3 : query.indexOf("&in=") < 0 ? -1 : query.indexOf("&in=") + 4;
            if (i >= 0) {
                String raw = query.substring(i);
                // only getChangePasswordUrl form-encodes its JSON; the rest come raw or Uri.encode'd
                in = action.equals("hami_changepass") ? URLDecoder.decode(raw, "UTF-8") : percentDecode(raw);
            }
        }
        JSONObject req;
        try {
            req = in == null || in.trim().isEmpty() ? new JSONObject() : new JSONObject(in);
        } catch (Exception e) {
            req = new JSONObject();
        }
        Object result;
        if (path.startsWith("/valreria/")) result = site.valreria(path.substring(10), req);
        else if (!path.isEmpty() && !path.equals("/")) result = null;
        else if (Blog.ACTIONS.contains(action)) result = blog.handle(action, req);
        else if (action.equals("ad2app_payment")) result = site.paymentPage(params);
        else result = site.handle(action, req);
        if (result == null) return new Object[]{"404 Not Found", "application/json", "{\"error\":\"unknown request\"}"};
        String text = result.toString();
        String type = text.startsWith("<") ? "text/html; charset=utf-8"
                : text.startsWith("{") || text.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        return new Object[]{"200 OK", type, text};
    }

    /** Decodes %XX escapes only ('+' stays '+', a stray '%' stays), reading the bytes as UTF-8. */
    static String percentDecode(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else out.write(b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return line.size() == 0 ? null : line.toString("ISO-8859-1");
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }
}
