/*
 * Stands in for the app's backend (the REST service behind DorleVoApiFactory and the locator
 * service behind LocatorApiFactory), which no machine here can reach. It keeps accounts and
 * sessions in memory and answers the calls of rest/DorleVoApi and rest/LocatorApi on
 * 127.0.0.1. The app reaches it through the system properties dorlevo.api.endpoint and
 * dorlevo.locator.endpoint. Start it alone with:
 *   java backend.BackendServer [port [apiKey [googleServerClientId]]]
 * (port 8080 and the factories' key by default; Google sign-in needs the app's
 * google_server_client_id).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** The key the app's factories send in x-dorlevo-api-key. */
    public static final String DEFAULT_API_KEY = "YOUR_API_KEY";

    static class Account {
        String id, name, email, password, country;
    }

    private final HttpServer server;
    private final String apiKey;
    private final String googleClientId;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();

    public BackendServer(int port, String apiKey, String googleClientId) throws IOException {
        this.apiKey = apiKey;
        this.googleClientId = googleClientId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, error("Method not allowed"));
            } else if (!apiKey.equals(ex.getRequestHeaders().getFirst("x-dorlevo-api-key"))) {
                reply(ex, 403, error("Invalid API key"));
            } else {
                JsonObject in = body(ex);
                switch (path) {
                    case "/register": register(ex, in); break;
                    case "/login": login(ex, in); break;
                    case "/login/google": googleLogin(ex, in); break;
                    case "/account/password/reset": resetPassword(ex, in); break;
                    case "/api/locator": createLocator(ex, in); break;
                    default: reply(ex, 404, error("Not found"));
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 400, error("Bad request: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void register(HttpExchange ex, JsonObject in) throws IOException {
        String email = lower(str(in, "email"));
        String password = str(in, "password");
        if (email.isEmpty() || !email.contains("@") || password.isEmpty()) {
            reply(ex, 400, error("Email and password are required"));
            return;
        }
        Account account = new Account();
        account.id = UUID.randomUUID().toString();
        account.name = str(in, "name");
        account.email = email;
        account.password = password;
        account.country = str(in, "country");
        if (accounts.putIfAbsent(email, account) != null) {
            reply(ex, 409, error("That email is already registered"));
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("_id", account.id);
        reply(ex, 201, user);
    }

    private void login(HttpExchange ex, JsonObject in) throws IOException {
        Account account = accounts.get(lower(str(in, "username")));
        if (account == null || account.password == null || !account.password.equals(str(in, "password"))) {
            reply(ex, 401, error("Wrong email or password"));
            return;
        }
        reply(ex, 200, session(account));
    }

    /**
     * The Play services stand-in (GoogleSignInAccount) issues id tokens as URL-encoded form
     * fields: email=<account email>&aud=<server client id>. The token's aud must be this server's
     * client id, and so must the aud the app sends along; the email is the account signed in.
     */
    private void googleLogin(HttpExchange ex, JsonObject in) throws IOException {
        Map<String, String> claims = new HashMap<>();
        for (String field : str(in, "token").split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                claims.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        String email = lower(claims.containsKey("email") ? claims.get("email") : "");
        if (email.isEmpty() || !email.contains("@")) {
            reply(ex, 401, error("Invalid Google token"));
            return;
        }
        if (googleClientId.isEmpty() || !googleClientId.equals(claims.get("aud")) || !googleClientId.equals(str(in, "aud"))) {
            reply(ex, 401, error("Google token is for another client"));
            return;
        }
        Account account = accounts.get(email);
        if (account == null) {
            Account created = new Account();
            created.id = UUID.randomUUID().toString();
            created.email = email;
            created.country = str(in, "country");
            account = accounts.putIfAbsent(email, created);
            if (account == null) account = created;
        }
        reply(ex, 200, session(account));
    }

    private void resetPassword(HttpExchange ex, JsonObject in) throws IOException {
        String email = lower(str(in, "email"));
        JsonObject out = new JsonObject();
        boolean known = accounts.containsKey(email);
        out.addProperty("success", known);
        out.addProperty("message", known
                ? "Instructions to change the password were sent to " + email
                : "No account is registered with " + email);
        reply(ex, 200, out);
    }

    private void createLocator(HttpExchange ex, JsonObject in) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-dorlevo-api-token");
        Account account = token == null ? null : sessions.get(token);
        if (account == null) {
            reply(ex, 401, error("Unknown user token"));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        in.addProperty("id", id);
        in.addProperty("userId", account.id);
        in.addProperty("created", System.currentTimeMillis());
        reply(ex, 201, in);
    }

    private JsonObject session(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject out = new JsonObject();
        out.addProperty("name", account.name);
        out.addProperty("email", account.email);
        out.addProperty("userId", account.id);
        out.addProperty("token", token);
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String lower(String s) {
        return s.trim().toLowerCase();
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        InputStream is = ex.getRequestBody();
        String text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) return new JsonObject();
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private void reply(HttpExchange ex, int status, JsonObject out) throws IOException {
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String key = args.length > 1 ? args[1] : DEFAULT_API_KEY;
        String googleClientId = args.length > 2 ? args[2] : "";
        BackendServer server = new BackendServer(port, key, googleClientId);
        System.out.println("Backend stand-in on " + server.getUrl());
    }
}
