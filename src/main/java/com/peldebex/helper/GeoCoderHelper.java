/*
 * Opens an HTTP connection to the autocomplete URL that ApiHelper builds, reads the whole reply as
 * UTF-8 text and parses it with org.json. The connection is disconnected in finally whatever the
 * outcome.
 */
package com.peldebex.helper;

import com.peldebex.request.ApiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking calls to the Google Places web API; run them off the UI thread.
 */
public class GeoCoderHelper {

    /**
     * The "predictions" objects of the autocomplete reply; an empty list on any error.
     */
    public static List<JSONObject> getGooglePlacesAutoComplete(String input) {
        List<JSONObject> results = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ApiHelper.getGooglePlacesAutocompleteUrl(input)).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            // Lines are joined without their line breaks, which JSON parsing does not need.
            for (String line; (line = reader.readLine()) != null; ) {
                json.append(line);
            }
            reader.close();
            // A reply without a "predictions" array throws JSONException, and so the result is an
            // empty list.
            JSONArray predictions = new JSONObject(json.toString()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                results.add(predictions.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            LogUtils.printStackTrace(e);
            // Clearing drops any predictions added before the failure, so callers never receive a
            // partial list.
            results.clear();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return results;
    }
}
