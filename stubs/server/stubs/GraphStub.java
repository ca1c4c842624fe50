// Stand-in for the Facebook Graph API (graph.facebook.com) as SDK 3.23.1 calls it: GET
// /v2.2/me?access_token=... answers the seed user owning the token; anything else is a Graph error.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class GraphStub implements StubServer.Service {
    private final Map<String, JsonObject> mUsersByToken = new HashMap<>();

    GraphStub(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            mUsersByToken.put(user.get("fb_token").getAsString(), user);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "");
        String token = StubServer.query(ex).get("access_token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null && auth != null) {
            token = auth.replaceFirst("(?i)^(OAuth|Bearer)\\s+", "");
        }
        JsonObject user = token == null ? null : mUsersByToken.get(token);
        // Only /me is served in this stub, with any version prefix dropped and the fields
        // parameter ignored, so the same fields always come back; the Graph API serves many other
        // paths and returns just the fields named in fields.
        if (!path.matches("/me/?")) {
            error(ex, 400, "Unknown path components: " + path, "OAuthException", 2500);
        } else if (user == null) {
            error(ex, 400, "Invalid OAuth access token.", "OAuthException", 190);
        } else {
            JsonObject me = new JsonObject();
            me.add("id", user.get("fb_id"));
            me.addProperty("name", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
            for (String key : new String[]{"first_name", "last_name", "email", "birthday"}) {
                me.add(key, user.get(key));
            }
            StubServer.json(ex, 200, me);
        }
    }

    private static void error(HttpExchange ex, int status, String message, String type, int code)
            throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        StubServer.json(ex, status, reply);
    }
}
