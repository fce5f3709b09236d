/*
 * Stand-in for Telldus Live, the service that commands the user's TellStick devices. It is not
 * that service: a plain HTTP server on 127.0.0.1 with one account and the devices of
 * telldus-live.json beside this file, answering the OAuth 1.0a sign-in as scribe calls it, the
 * profile, the device list and the device commands. It checks no signature.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TelldusLive {

    /** A device as the service lists it. */
    public static final class Device {
        public String id, name, statevalue, type, client, clientName;
        public int state, methods, online, editable;
    }

    private static final class Data {
        Map<String, String> account;
        List<Device> devices;
    }

    /** A request token: the consumer key and callback it came with, and its verifier once signed in. */
    private static final class RequestToken {
        String secret, consumerKey, callback, verifier;
    }

    private static final Map<String, Integer> COMMANDS = Map.of("turnOn", 1, "turnOff", 2, "bell", 4,
            "dim", 16, "up", 128, "down", 256, "stop", 512);
    private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");

    public final Map<String, String> account;
    /** The account's devices; a test may rename, add or remove them. */
    public final List<Device> devices;
    /** One line per device command received. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
    /** Access token to the consumer key it was issued to. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    private TelldusLive() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/telldus-live/standin/telldus-live.json"))) {
            Data data = gson.fromJson(reader, Data.class);
            account = data.account;
            devices = new CopyOnWriteArrayList<>(data.devices);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in with the data file's account and devices on a free port of 127.0.0.1. */
    public static TelldusLive start() throws IOException {
        TelldusLive live = new TelldusLive();
        live.server.start();
        return live;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Device device(String id) {
        for (Device d : devices) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> oauth = oauthParams(exchange);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.equals("/oauth/requestToken")) {
                RequestToken request = new RequestToken();
                request.secret = newToken();
                // Any consumer key is accepted and stored here, unlike Telldus Live, which issues
                // request tokens only to consumer keys registered with it.
                request.consumerKey = oauth.get("oauth_consumer_key");
                request.callback = oauth.get("oauth_callback");
                String token = newToken();
                requestTokens.put(token, request);
                send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + request.secret
                        + "&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/authorize")) {
                RequestToken request = requestTokens.get(String.valueOf(query.get("oauth_token")));
                if (request == null) {
                    send(exchange, 400, "Unknown request token");
                    return;
                }
                // The one account signs in at once.
                request.verifier = newToken();
                String callback = request.callback + (request.callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + request.verifier;
                exchange.getResponseHeaders().set("Location", callback);
                send(exchange, 302, "");
            } else if (path.equals("/oauth/accessToken")) {
                RequestToken request = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
                if (request == null || request.verifier == null || !request.verifier.equals(oauth.get("oauth_verifier"))
                        || !request.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                    send(exchange, 401, "Unknown request token or verifier");
                    return;
                }
                requestTokens.remove(oauth.get("oauth_token"));
                String token = newToken();
                accessTokens.put(token, request.consumerKey);
                send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken());
            } else if (path.startsWith("/json/")) {
                String consumerKey = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
                if (consumerKey == null || !consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                    send(exchange, 401, "{\"error\":\"Unauthorized\"}");
                    return;
                }
                json(exchange, path.substring("/json/".length()), query);
            } else {
                send(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void json(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        if (call.equals("user/profile")) {
            send(exchange, 200, gson.toJson(account));
        } else if (call.equals("devices/list")) {
            int supported = Integer.parseInt(query.getOrDefault("supportedMethods", "0"));
            List<Device> list = new ArrayList<>();
            for (Device d : devices) {
                Device copy = gson.fromJson(gson.toJson(d), Device.class);
                copy.methods &= supported;
                list.add(copy);
            }
            send(exchange, 200, gson.toJson(Map.of("device", list)));
        } else if (call.startsWith("device/") && COMMANDS.containsKey(call.substring("device/".length()))) {
            String command = call.substring("device/".length());
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Device device = device(String.valueOf(params.get("id")));
            if (device == null) {
                send(exchange, 200, "{\"error\":\"Device not found\"}");
                return;
            }
            device.state = COMMANDS.get(command);
            if (command.equals("dim")) {
                device.statevalue = params.get("level");
            }
            String line = command + " " + device.id + (command.equals("dim") ? " level " + device.statevalue : "");
            System.out.println("Telldus Live stand-in: " + line);
            commands.add(line);
            send(exchange, 200, "{\"status\":\"success\"}");
        } else {
            send(exchange, 404, "{\"error\":\"Unknown call\"}");
        }
    }

    /** The oauth_ parameters of the Authorization header. */
    private static Map<String, String> oauthParams(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
