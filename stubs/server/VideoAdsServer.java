/*
 * Stand-in for the video-ad mediation server, which can't be had here: a loopback HTTP server that
 * answers the SDK's /videoads calls from the app, the ad networks and the zone table it is given.
 * checkdevice judges the device by its OS version; index and the fire-and-forget calls (playend,
 * nostock, saveThirdSdkVer) check the app's OAuth 1.0 HMAC-SHA1 signature and answer error 2001
 * when it does not hold.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoAdsServer implements HttpHandler {
    private static final String BASE = "/api.php";

    private final String appId;
    private final String appKey;
    private final JSONArray networks = new JSONArray();
    private final JSONObject zones = new JSONObject();
    private int minOsVersion = 0;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer http;

    public VideoAdsServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Adds a network to the delivery ratio, in order of preference. */
    public VideoAdsServer addNetwork(String networkKey, String mediaId) throws JSONException {
        networks.put(new JSONObject().put("video_adnet_key", networkKey).put("media_id", mediaId));
        return this;
    }

    /** Adds a zone of the given type (0 reward, 1 interstitial) with network key and zone id pairs. */
    public VideoAdsServer addZone(String zoneId, int type, String... networkZoneIds) throws JSONException {
        JSONObject zone = new JSONObject().put("type", String.valueOf(type));
        for (int i = 0; i + 1 < networkZoneIds.length; i += 2) {
            zone.put(networkZoneIds[i], networkZoneIds[i + 1]);
        }
        zones.put(zoneId, zone);
        return this;
    }

    /** Devices whose OS major version is below this are not supported. */
    public VideoAdsServer setMinOsVersion(int minOsVersion) {
        this.minOsVersion = minOsVersion;
        return this;
    }

    /** Starts on a free loopback port and returns the API URL to point the client at. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE + "/videoads/", this);
        http.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + BASE;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The parameters of the last call to the named API (such as "index"), or null. */
    public Map<String, String> lastRequest(String call) {
        synchronized (requests) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).equals(call)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        synchronized (requests) {
            calls.add(call);
            requests.add(params);
        }
        int status = 200;
        JSONObject answer;
        try {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
            if (call.equals("checkdevice")) {
                answer = new JSONObject().put("support_flag", osMajor(params.get("os_ver")) >= minOsVersion);
            } else if (!isSigned(url, params)) {
                answer = new JSONObject().put("status", 1).put("errors", new JSONArray()
                        .put(new JSONObject().put("code", 2001).put("message", "invalid consumer key or signature")));
            } else if (call.equals("index")) {
                answer = new JSONObject().put("status", 0).put("errors", new JSONArray())
                        .put("delivery_flag", networks.length() > 0)
                        .put("delivery_ratio", networks)
                        .put("delivery_zone", zones);
            } else if (call.equals("playend") || call.equals("nostock") || call.equals("saveThirdSdkVer")) {
                answer = new JSONObject().put("status", 0).put("errors", new JSONArray());
            } else {
                status = 404;
                answer = new JSONObject().put("status", 1);
            }
        } catch (JSONException e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private boolean isSigned(String url, Map<String, String> params) {
        String signature = params.get("oauth_signature");
        if (signature == null || !appId.equals(params.get("oauth_consumer_key"))) {
            return false;
        }
        Map<String, String> signed = new TreeMap<String, String>(params);
        signed.remove("oauth_signature");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((appKey + "&").getBytes("UTF-8"), "HmacSHA1"));
            String base = "GET&" + encode(url) + "&" + encode(query.toString());
            return signature.equals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))));
        } catch (Exception e) {
            return false;
        }
    }

    private static int osMajor(String osVersion) {
        try {
            return Integer.parseInt(osVersion.split("\\.")[0]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new TreeMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
