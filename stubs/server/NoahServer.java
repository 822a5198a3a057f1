/*
 * Stand-in for the Noah offerwall server, which can't be had here: a loopback HTTP server that
 * answers the Noah SDK (its core stand-in jp.synotia.sdk.Noah and its ApiClient). It hands out a
 * noah_id on connect, commits each offer once per user (then 600), serves the banner, the widget's
 * status, definition, page and images (plain PNGs it draws), the offer page, and takes launcher
 * clicks, GUIDs, deletes and the reward video's completion (answered with its reward) and early
 * close. Images and API paths can be refused (404) and the definition can leave out its launcher
 * buttons. The SDK's ApiClient is pointed at the URL that start() returns.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoahServer implements HttpHandler {
    private static final String BASE = "/api.php";

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> committed = new ArrayList<String>();
    private final List<String> refused = new ArrayList<String>();
    private boolean launcherButtons = true;
    private int users;
    private HttpServer http;
    private String url;

    /** Starts on a free loopback port and returns the API URL to point the SDK at. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE + "/", this);
        http.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + BASE;
        return url;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Answers 404 for the named image (such as "close.png") or API path (such as "/video/complete"). */
    public synchronized NoahServer refuse(String image) {
        refused.add(image);
        return this;
    }

    /** The widget definition leaves out launcher_buttons. */
    public synchronized NoahServer withoutLauncherButtons() {
        launcherButtons = false;
        return this;
    }

    /** The requests so far, as "path?query" (with a POST's form after a space), oldest first. */
    public List<String> calls() {
        return new ArrayList<String>(calls);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.add(path + (query == null ? "" : "?" + query) + (form.isEmpty() ? "" : " " + form));
        Map<String, String> params = parse(query);
        params.putAll(parse(form));
        try {
            if (path.startsWith("/image/")) {
                String name = path.substring("/image/".length());
                if (refused.contains(name)) {
                    answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 200, "image/png", png(name.hashCode()));
                }
            } else if (path.equals("/banner")) {
                answer(exchange, 200, "image/png", png(0x3366CC));
            } else if (path.equals("/widget/page") || path.equals("/offer")) {
                answer(exchange, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject json = refused.contains(path) ? null : api(path, params);
                if (json == null) {
                    answer(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            answer(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/connect":
                return new JSONObject().put("noah_id", "NOAH-" + (++users)).put("offer_flag", true)
                        .put("banner_flag", true).put("banner_wall_flag", false).put("lock_mode", 0);
            case "/commit": {
                String key = params.get("noah_id") + "/" + params.get("offer_id");
                boolean first = !committed.contains(key);
                committed.add(key);
                return new JSONObject().put("result", first ? 900 : 600);
            }
            case "/delete": {
                String prefix = params.get("noah_id") + "/";
                committed.removeIf(key -> key.startsWith(prefix));
                return new JSONObject().put("result", 900);
            }
            case "/widget/status":
                return new JSONObject().put("available", true).put("updated", false);
            case "/widget": {
                JSONObject widget = new JSONObject().put("background_color", "#CC000000")
                        .put("widget_url", url + "/widget/page?widget_id=" + params.get("widget_id"))
                        .put("back_image_url", "/image/background.png")
                        .put("close_image_url", "/image/close.png")
                        .put("return_image_url", "/image/back.png");
                if (launcherButtons) {
                    widget.put("launcher_buttons", new JSONArray().put(new JSONObject().put("id", "L1")
                            .put("image_on_url", url + "/image/l1_on.png").put("image_off_url", url + "/image/l1_off.png")
                            .put("link_url", url + "/widget/page?launcher=L1")).toString());
                }
                return widget;
            }
            case "/video/complete":
                return new JSONObject().put("result", 900).put("video_id", params.get("video_id")).put("reward", true);
            case "/guid":
            case "/video/close":
            case "/widget/launcher_click":
                return new JSONObject().put("result", 900);
            default:
                return null;
        }
    }

    /** A plain PNG in a colour of the seed. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(seed | 0xFF000000, true));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
