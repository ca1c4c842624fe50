// Stand-in for Parse (api.parse.com) as SDK 1.10.3 saves objects such as the installation:
// POST /1/classes/<class> creates, PUT /1/classes/<class>/<id> updates, GET reads, DELETE removes
// (a POST body's "_method" stands for the method). An installation created again with a known
// installationId updates that one, as Parse does.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

class ParseStub implements StubServer.Service {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, JsonObject> mObjects = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String[] p = StubServer.segments(ex);
        byte[] data = StubServer.body(ex);
        JsonObject body = data.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        String method = body.has("_method") ? body.remove("_method").getAsString() : ex.getRequestMethod();
        // No application id or REST key header is checked in this stub, while Parse answers a
        // request without them with 401 unauthorized.
        if (p.length < 3 || !p[0].equals("1") || !p[1].equals("classes")) {
            error(ex, 404, 119, "Unsupported operation");
            return;
        }
        String className = p[2];
        JsonObject object = p.length == 4 ? mObjects.get(className + "/" + p[3]) : null;
        // A GET on a class path without an object id finds nothing and gets the 404 below in this
        // stub, while Parse answers it as a query with a list of results.
        if (p.length == 3 && method.equals("POST")) {
            if (className.equals("_Installation") && body.has("installationId")) {
                for (JsonObject o : mObjects.values()) {
                    if (o.get("className").getAsString().equals(className)
                            && body.get("installationId").equals(o.get("installationId"))) {
                        object = o;
                    }
                }
            }
            boolean created = object == null;
            // A new installation needs no deviceType in this stub, while Parse refuses to create
            // an installation without one.
            if (created) {
                object = new JsonObject();
                object.addProperty("className", className);
                object.addProperty("objectId", newObjectId());
                object.addProperty("createdAt", now());
                mObjects.put(className + "/" + object.get("objectId").getAsString(), object);
            }
            apply(object, body);
            JsonObject reply = new JsonObject();
            reply.add("objectId", object.get("objectId"));
            reply.add("createdAt", object.get("createdAt"));
            if (!created) {
                reply.add("updatedAt", object.get("updatedAt"));
            }
            StubServer.json(ex, created ? 201 : 200, reply);
        } else if (object == null) {
            error(ex, 404, 101, "object not found for " + method.toLowerCase());
        } else if (method.equals("PUT")) {
            apply(object, body);
            JsonObject reply = new JsonObject();
            reply.add("updatedAt", object.get("updatedAt"));
            StubServer.json(ex, 200, reply);
        } else if (method.equals("GET")) {
            JsonObject reply = object.deepCopy();
            reply.remove("className");
            StubServer.json(ex, 200, reply);
        } else if (method.equals("DELETE")) {
            mObjects.remove(className + "/" + p[3]);
            StubServer.json(ex, 200, new JsonObject());
        } else {
            error(ex, 400, 119, "Unsupported operation");
        }
    }

    /** Sets the fields; {"__op": Delete / Increment / Add / AddUnique / Remove} values change them. */
    private void apply(JsonObject object, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            JsonElement value = field.getValue();
            String op = value.isJsonObject() && value.getAsJsonObject().has("__op")
                    ? value.getAsJsonObject().get("__op").getAsString() : null;
            JsonElement old = object.get(field.getKey());
            if (op == null) {
                object.add(field.getKey(), value);
            } else if (op.equals("Delete")) {
                object.remove(field.getKey());
            } else if (op.equals("Increment")) {
                double sum = (old == null ? 0 : old.getAsDouble())
                        + value.getAsJsonObject().get("amount").getAsDouble();
                object.addProperty(field.getKey(), sum == Math.rint(sum) ? (Number) (long) sum : sum);
            } else {
                JsonArray list = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                for (JsonElement item : value.getAsJsonObject().getAsJsonArray("objects")) {
                    if (op.equals("Remove")) {
                        while (list.remove(item)) {
                        }
                    } else if (op.equals("Add") || !list.contains(item)) {
                        list.add(item);
                    }
                }
                object.add(field.getKey(), list);
            }
        }
        object.addProperty("updatedAt", now());
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String newObjectId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        StubServer.json(ex, status, error);
    }
}
