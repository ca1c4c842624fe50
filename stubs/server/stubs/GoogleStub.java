// Stand-in for Google's web APIs on maps.googleapis.com, answered from the seed cities: place
// autocomplete (/maps/api/place/autocomplete/json), place details by reference
// (/maps/api/place/details/json) and reverse geocoding (/maps/api/geocode/json?latlng=).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class GoogleStub implements StubServer.Service {
    private final JsonArray mCities;

    GoogleStub(JsonObject seed) {
        mCities = seed.getAsJsonArray("cities");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(ex);
        JsonObject reply = new JsonObject();
        // No key parameter is read on any of the three paths, so requests without an API key are
        // answered; Google's web services answer REQUEST_DENIED without a valid key.
        if (path.equals("/maps/api/place/autocomplete/json") && q.containsKey("input")) {
            String input = q.get("input").trim().toLowerCase();
            JsonArray predictions = new JsonArray();
            for (JsonElement e : mCities) {
                JsonObject city = e.getAsJsonObject();
                String name = city.get("city").getAsString().toLowerCase();
                if (!input.isEmpty() && (description(city).toLowerCase().contains(input) || input.contains(name))) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("description", description(city));
                    prediction.addProperty("reference", reference(city));
                    prediction.addProperty("place_id", reference(city));
                    predictions.add(prediction);
                }
            }
            reply.add("predictions", predictions);
            reply.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        } else if (path.equals("/maps/api/place/details/json") && q.containsKey("reference")) {
            JsonObject found = null;
            for (JsonElement e : mCities) {
                if (reference(e.getAsJsonObject()).equals(q.get("reference"))) {
                    found = e.getAsJsonObject();
                }
            }
            if (found != null) {
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", description(found));
                result.add("name", found.get("city"));
                result.add("geometry", geometry(found));
                result.addProperty("reference", reference(found));
                reply.add("result", result);
            }
            reply.addProperty("status", found != null ? "OK" : "NOT_FOUND");
        } else if (path.equals("/maps/api/geocode/json") && q.getOrDefault("latlng", "").matches("[-\\d.]+,[-\\d.]+")) {
            String[] latLng = q.get("latlng").split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            // Reverse geocoding here always picks the single nearest seed city, however far away,
            // and returns one result with only locality and country components; Google returns
            // several results for a point at different levels of detail.
            for (JsonElement e : mCities) {
                JsonObject city = e.getAsJsonObject();
                double dLat = city.get("lat").getAsDouble() - lat;
                double dLng = (city.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = city;
                }
            }
            JsonArray results = new JsonArray();
            if (nearest != null) {
                JsonArray components = new JsonArray();
                components.add(component(nearest.get("city").getAsString(), "locality"));
                components.add(component(nearest.get("country").getAsString(), "country"));
                JsonObject result = new JsonObject();
                result.add("address_components", components);
                result.addProperty("formatted_address", description(nearest));
                result.add("geometry", geometry(nearest));
                results.add(result);
            }
            reply.add("results", results);
            reply.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
        } else {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.addProperty("error_message", "Unsupported request");
            StubServer.json(ex, 400, reply);
            return;
        }
        StubServer.json(ex, 200, reply);
    }

    private static String description(JsonObject city) {
        return city.get("city").getAsString() + ", " + city.get("country").getAsString();
    }

    /** URL-safe: the hex of the UTF-8 description. */
    private static String reference(JsonObject city) {
        StringBuilder hex = new StringBuilder();
        for (byte b : description(city).getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JsonObject geometry(JsonObject city) {
        JsonObject location = new JsonObject();
        location.add("lat", city.get("lat"));
        location.add("lng", city.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }
}
