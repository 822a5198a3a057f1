/*
 * Sends a CSV payload as URL-encoded form parameters by POST to the configured server URL, and
 * returns only the HTTP status code.
 */
package co.dalrizo.fox.network;

import co.dalrizo.common.config.ServerConfig;
import co.dalrizo.util.net.http.HttpMethod;
import co.dalrizo.util.string.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class CsvSender extends HttpRequest<Integer> {
    /**
     * The CSV payload to send.
     */
    private final String csvPayload;

    public CsvSender(String payload) {
        csvPayload = payload;
    }

    @Override protected Integer parseResponse(int status, InputStream stream) {
        // The response body is never read, so a request answered with status 200 yields 200
        // whatever the server sent.
        return status;
    }

    @Override public String getUrl() {
        return ServerConfig.INSTANCE.serverUrl;
    }

    @Override public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override public String getBody() {
        new StringBuilder("Send CSV : ").append(csvPayload);
        Map<String, String> param = new HashMap<>();
        // This flag follows ServerConfig at the moment the body is built, so a debug build sends
        // d=1 and any other build sends d=0.
        String debugFlg = ServerConfig.INSTANCE.debug ? "1" : "0";
        param.put("v", "4.5.0");
        param.put("p", csvPayload); // CSV format
        param.put("e", "1");
        param.put("d", debugFlg); // Debug flg : 1:on
        param.put("o", "2");
        return StringUtil.mapToUrlString(param);
    }
}
