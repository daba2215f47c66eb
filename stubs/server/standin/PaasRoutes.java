/*
 * Stand-in for the calling SDK's PaaS service (QuameLioSoftphoneAdapter.paas_env: api-paas.vendor.example,
 * api-paas-sit.vendor.example, web-cn-dev.vendor.example:8889), which can't be had here; part of StandInServer.
 * App validation and device relation are the SDK's licence check: they always refuse (403) and issue nothing.
 * Push takes a message (appId, from, to, timestamp, credence) into a queue per recipient; location ("/" on a PaaS
 * host) answers the caller's address as the service sees it and what kind of address that is.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class PaasRoutes {
    private static final Set<String> HOSTS =
            Set.of("api-paas.vendor.example", "api-paas-sit.vendor.example", "web-cn-dev.vendor.example");
    private static final Map<String, List<Map<String, String>>> pushQueues = new ConcurrentHashMap<>();

    private PaasRoutes() {
    }

    static void register() {
        StandInServer.context("/v1/app/validate", ex -> refuse(ex, "app validation refused"));
        StandInServer.context("/v1/device/relation", ex -> refuse(ex, "device relation refused"));
        StandInServer.context("/v1/push", PaasRoutes::push);
        StandInServer.context("/", PaasRoutes::location);
    }

    private static void refuse(HttpExchange ex, String msg) throws IOException {
        StandInServer.body(ex); // read the request through, or the kept-alive https connection stalls
        StandInServer.json(ex, 403, answer(403, msg, null));
    }

    private static void push(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.params(ex);
        for (String name : new String[] {"appId", "from", "to", "timestamp", "credence"}) {
            if (params.getOrDefault(name, "").isEmpty()) {
                StandInServer.json(ex, 400, answer(400, "missing " + name, null));
                return;
            }
        }
        List<Map<String, String>> queue = pushQueues.computeIfAbsent(params.get("to"), k -> new ArrayList<>());
        int queued;
        synchronized (queue) {
            queue.add(params);
            queued = queue.size();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("to", params.get("to"));
        data.put("queued", queued);
        StandInServer.json(ex, 200, answer(200, "ok", data));
    }

    private static void location(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        if (!HOSTS.contains(host) || !ex.getRequestURI().getPath().equals("/")) {
            StandInServer.json(ex, 404, answer(404, "not found", null));
            return;
        }
        InetAddress addr = ex.getRemoteAddress().getAddress();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ip", addr.getHostAddress());
        data.put("location", addr.isLoopbackAddress() ? "loopback" : addr.isSiteLocalAddress() ? "private" : "public");
        StandInServer.json(ex, 200, answer(200, "ok", data));
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }
}
