/*
 * Builds the server and Google Maps endpoint URLs and the request bodies that the app's network
 * calls send. Each getter formats a fixed template with the arguments it is given and, usually,
 * the access token read from PreferenceHelper at the moment of the call. Body builders turn model
 * objects into JSONObject or multipart entities, with the small convert* helpers doing the
 * list-to-JSONArray work. Endpoints whose template has no access_token placeholder get the token
 * inside their body instead, so a URL getter and its body builder have to be used as a pair.
 * getErrorMessage reads server error replies back into plain text.
 */
package com.peldebex.request;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Answer;
import com.peldebex.model.BaseIdModel;
import com.peldebex.model.Footprint;
import com.peldebex.model.Question;
import com.peldebex.model.Trip;
import com.peldebex.model.TripSuggestion;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
    private static final String PRODUCTION_URL = "https://api-production.example";
    private static final String STAGING_URL = "https://api-staging.example";
    /**
     * Chosen once, when the class loads, from TrippleApplication.IS_PRODUCTION_VERSION; every URL
     * field below is concatenated from HOST at that same time, so they all point at the same
     * server for the life of the process.
     */
    private static final String HOST = TrippleApplication.IS_PRODUCTION_VERSION ? PRODUCTION_URL
            : STAGING_URL;

    /**
     * Values a trip's status takes on the server; the JSON key that carries them is TRIP_STATUS.
     */
    public static final String TRIP_STATUS_PAST = "past";
    public static final String TRIP_STATUS_PLANNING = "planning";

    /**
     * Placeholders are filled positionally by String.format, so the order of arguments in each
     * getter must follow the order of %s and %d in its template. Templates ending in
     * access_token=%s carry the token in the query string. The others (mailing list, email update,
     * new question, trip respond and update, suggestion fav and add, footprint put, one-to-one
     * chat, last message) expect the token in the body built by the matching method.
     */
    public static String URL_AUTH_LOGIN_FB = HOST + "/auth/login_facebook/";
    private static String URL_MAILING_LIST = HOST + "/mailing_list";
    private static String URL_USER_UPDATE_EMAIL = HOST + "/users/update_email";
    private static String URL_GET_TRIP_ACTIVITIES_FORMAT = HOST + "/trips/activities?access_token=%s";
    private static String URL_GET_LOCATIONS_FORMAT = HOST + "/locations?access_token=%s";
    private static String URL_USER_FORMAT = HOST + "/users/%s?access_token=%s";
    private static String URL_USER_GET_FRIENDS_FORMAT = HOST + "/users/me/friends?access_token=%s";
    private static String URL_USER_GET_MY_QUESTIONS_FORMAT = HOST + "/users/me/qns?access_token=%s";
    private static String URL_USER_GET_MY_FAV_QUESTIONS_FORMAT = HOST + "/users/me/fav_qns?access_token=%s";
    private static String URL_USER_PROFILE = HOST + "/users/me?access_token=%s";
    private static String URL_USER_GET_MY_TRIPS_FORMAT = HOST + "/users/me/trips?access_token=%s";
    /**
     * %d requires an int or other integral argument; passing a String here makes String.format
     * throw IllegalFormatConversionException.
     */
    private static String URL_GET_QUESTIONS_FORMAT = HOST + "/qns?page=%d&access_token=%s";
    private static String URL_GET_QUESTION_FORMAT = HOST + "/qns/%s?access_token=%s";
    /**
     * Arguments go in the order question id, page, token; for example ("42", 2, token) gives
     * /qns/42/ans?page=2&access_token=token.
     */
    private static String URL_GET_QUESTION_ANSWERS_FORMAT = HOST + "/qns/%s/ans?page=%d&access_token=%s";
    private static String URL_POST_QUESTION_ANSWER_FORMAT = HOST + "/qns/%s/ans?access_token=%s";
    private static String URL_POST_ANSWER_LIKE_FORMAT = HOST + "/ans/%s/like?access_token=%s";
    private static String URL_POST_NEW_QUESTION = HOST + "/qns";
    private static String URL_POST_QUESTION_FAV_FORMAT = HOST + "/qns/%s/fav?access_token=%s";
    private static String URL_DELETE_QUESTION_FORMAT = HOST + "/qns/%s?access_token=%s";
    private static String URL_DELETE_ANSWER_FORMAT = HOST + "/ans/%s?access_token=%s";
    private static String URL_REPORT_USER_OF_ANSWER_FORMAT = HOST + "/ans/%s/flag?access_token=%s";
    private static String URL_GET_TRIP_FEEDS_FORMAT = HOST + "/trips?page=%d&access_token=%s";
    private static String URL_GET_USER_TRIPS_FORMAT = HOST + "/users/%s/trips?access_token=%s";
    /**
     * No token placeholder: getPostTripRespondBodyJson puts the token in the body.
     */
    private static String URL_POST_TRIP_RESPOND_FORMAT = HOST + "/trips/%s/respond";
    private static String URL_POST_ADD_TRIP_FORMAT = HOST + "/trips?access_token=%s";
    private static String URL_GET_TRIP = HOST + "/trips/%s?access_token=%s";
    private static String URL_GET_TRIP_SUGGESTIONS_FAV_FORMAT = HOST + "/trips/%s/fav_suggestions?access_token=%s";
    private static String URL_PUT_UPDATE_TRIP_FORMAT = HOST + "/trips/%s";
    private static String URL_GET_SUGGESTION_FORMAT = HOST + "/suggestions/%s?access_token=%s";
    private static String URL_POST_SUGGESTION_FAV_FORMAT = HOST + "/suggestions/%s/fav";
    private static String URL_GET_TRIP_SUGGESTIONS = HOST + "/trips/%s/suggestions?access_token=%s";
    private static String URL_POST_SUGGESTION_UPDATE_LIKE = HOST + "/suggestions/%s/like?access_token=%s";
    private static String URL_POST_ADD_TRIP_SUGGESTION = HOST + "/trips/%s/suggestions";
    private static String URL_DELETE_SUGGESTION_FORMAT = HOST + "/suggestions/%s?access_token=%s";
    private static String URL_FLAG_SUGGESTION_FORMAT = HOST + "/suggestions/%s/flag?access_token=%s";

    /**
     * Latitude and longitude appear twice, once to centre the map (ll) and once for the pin
     * (q=loc:), so getGoogleMapsUrl passes each value twice.
     */
    private static String GOOGLE_MAPS_URL = "http://maps.google.com/maps?ll=%s,%s&q=loc:%s,%s&t=m";

    private static String URL_GET_USER_FOOT_PRINTS_FORMAT = HOST + "/users/%s/footprints?page=%d&access_token=%s";
    private static String URL_POST_FOOT_PRINT_FORMAT = HOST + "/footprints?access_token=%s";
    private static String URL_PUT_FOOT_PRINT_FORMAT = HOST + "/footprints/%s";
    private static String URL_DELETE_FOOT_PRINT_FORMAT = HOST + "/footprints/%s?access_token=%s";


    /**
     * Filled with latitude then longitude as the caller's strings, unchanged.
     */
    private static String GOOGLE_MAP_API = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true";
    private static String GOOGLE_PLACE_AUTO_COMPLETE_API =
            "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%s&sensor=true&key=%s";
    private static String GOOGLE_PLACE_LAT_LNG_DETAILS_API =
            "https://maps.googleapis.com/maps/api/place/details/json?reference=%s&sensor=true&key=%s";

    /* MINGLE API */
    private static String URL_GET_CHAT_ROOMS = HOST + "/mingle/chatrooms?access_token=%s";
    private static String URL_ONE_TO_ONE_CHAT = HOST + "/mingle/oneToOne";
    private static String URL_GET_RECOMMENDATIONS = HOST + "/mingle/recommendations?access_token=%s";
    /**
     * Same template as URL_GET_RECOMMENDATIONS, so both getters return an identical URL; this
     * class does not fix the HTTP method for either.
     */
    private static String URL_RECOMMENDATION_RESPOND = HOST + "/mingle/recommendations?access_token=%s";
    private static String URL_UPDATE_LAST_CHAT_MESSAGE = HOST + "/mingle/chatrooms/updateLastMessage";
    private static String URL_UPDATE_CHAT_INFO = HOST + "/mingle/chatrooms/%s?access_token=%s";
    private static String URL_LEAVE_A_CHATROOM = HOST + "/mingle/chatrooms/leave?access_token=%s";

    /**
     * Milliseconds, as DefaultRetryPolicy expects: 30 * 1000 = 30000 ms, thirty seconds per
     * attempt.
     */
    public static final int SOCKET_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_MAX_RETRIES = 1;

    public static final String SUCCESS = "success";
    /**
     * Key that getErrorMessage reads from a server error reply.
     */
    public static final String ERROR = "error";
    public static final String TAGGED_FRIENDS = "tagged_friends";
    public static final String ACTIVITIES = "activities";
    public static final String IMAGES = "images";
    public static final String CERTAINTY = "certainty";
    public static final String PRIVACY = "privacy";
    public static final String LOCATION = "location";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String TRIP_STATUS = "status";
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * Same text as ACCESS_TOKEN, so either constant writes the same key.
     */
    public static final String FB_ACCESS_TOKEN = "access_token";
    public static final String CONTENT = "content";
    public static final String IMAGE = "image";
    public static final String ADDRESS = "address";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String TODO_ONLY = "todoOnly";

    public static final String LIKE_STATE = "like_state";
    public static final String FAV_STATE = "fav_state";
    public static final String RESPONSE_STATE = "response_state";

    public static final String EMAIL = "email";

    /* MINGLE */
    public static final String CHANNEL_ID = "channelId";
    public static final String FRIEND = "friend";
    public static final String OWN_TRIP = "ownTrip";
    public static final String RECOMMENDED_TRIP = "recommendedTrip";
    public static final String ADD_TAG = "add_tag";
    public static final String REMOVE_TAG = "remove_tag";
    public static final String CREATED_AT = "createdAt";
    public static final String CHANNEL = "channel";
    public static final String MUTED = "muted";

    /**
     * The last entry has the same text as the TAGGED_FRIENDS key.
     */
    public static final String[] TRIP_PRIVACIES = {"public", "friends", "tagged_friends"};

    /**
     * Passed to StringBody for user-written text parts so they are sent as UTF-8.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final String METHOD_POST_BODY_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Builds a GET request for reverse geocoding; the caller still has to add it to a Volley
     * queue, and the listeners receive the parsed JSON reply or the failure.
     */
    public static JsonObjectRequest getGeoNameJsonRequest(Response.ErrorListener errorResponse,
                                                          Response.Listener<JSONObject> listener, String lat, String lng) {
        JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.GET, getGeoCodingReverseUrl(lat, lng),
                listener, errorResponse);
        // Retry count 0 means a single attempt: after SOCKET_TIMEOUT with no reply the error
        // listener is called rather than the request being resent.
        jsObjReq.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsObjReq;
    }

    /**
     * The URL is formatted twice, once for the log and once for the return, and both calls give
     * the same string.
     */
    public static String getGeoCodingReverseUrl(String lat, String lng) {
        LogUtils.i("url: " + String.format(GOOGLE_MAP_API, lat, lng));
        return String.format(GOOGLE_MAP_API, lat, lng);
    }

    public static String getGooglePlacesAutocompleteUrl(String input) {
        try {
            // The user's input is URL-encoded, so "New York" becomes "New+York"; the API key comes
            // from the app's string resources, so the application instance must exist before this
            // runs.
            return String.format(GOOGLE_PLACE_AUTO_COMPLETE_API, URLEncoder.encode(input, "utf8"),
                    TrippleApplication.getInstance().getString(R.string.google_places_auto_complete_api));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returned only when UTF-8 encoding fails, so callers have to handle a null URL.
        return null;
    }

    /**
     * The reference is inserted as given, not URL-encoded, unlike the input in
     * getGooglePlacesAutocompleteUrl.
     */
    public static String getLatLngDetailsUrl(String reference) {
        return String.format(GOOGLE_PLACE_LAT_LNG_DETAILS_API, reference,
                TrippleApplication.getInstance().getString(R.string.google_places_auto_complete_api));
    }

    /**
     * Two text parts, token and email, for the endpoints whose URL carries no token; if a
     * StringBody cannot be built, the entity comes back with only the parts added before the
     * failure.
     */
    public static MultipartEntity getEmailBodyEntity(String email) {
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart(ACCESS_TOKEN, new StringBody(PreferenceHelper.getAccessToken()));
            entity.addPart(EMAIL, new StringBody(email));
        } catch (UnsupportedEncodingException e) {
            LogUtils.printStackTrace(e);
        }

        return entity;
    }

    public static MultipartEntity getAccessTokenEntity() {
        // Produces a body whose only part is the current access token.
        return ApiHelper.getSingleKeyEntity(ApiHelper.ACCESS_TOKEN, PreferenceHelper.getAccessToken());
    }

    /**
     * When StringBody throws, the error is logged and an entity with no parts is returned, so the
     * request still goes out without the field.
     */
    public static MultipartEntity getSingleKeyEntity(String key, String value) {
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart(key, new StringBody(value));
        } catch (UnsupportedEncodingException e) {
            LogUtils.printStackTrace(e);
        }

        return entity;
    }

    public static String getUserUrl(String userId) {
        // The token is read on every call, so a URL built before a new login keeps the old token;
        // build URLs just before sending them.
        return String.format(URL_USER_FORMAT, userId, PreferenceHelper.getAccessToken());
    }

    public static String getUserUpdateEmailPutUrl() {
        return URL_USER_UPDATE_EMAIL;
    }

    public static String getMailingListPostUrl() {
        return URL_MAILING_LIST;
    }

    public static String getFriendsUrl() {
        return String.format(URL_USER_GET_FRIENDS_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getUserQuestionsUrl() {
        return String.format(URL_USER_GET_MY_QUESTIONS_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getUserFavQuestionsUrl() {
        return String.format(URL_USER_GET_MY_FAV_QUESTIONS_FORMAT, PreferenceHelper.getAccessToken());
    }

    /**
     * The page number is written as given; no lower or upper bound is checked here.
     */
    public static String getQuestionsUrl(int page) {
        return String.format(URL_GET_QUESTIONS_FORMAT, page, PreferenceHelper.getAccessToken());
    }

    public static String getQuestionUrl(String questionId) {
        return String.format(URL_GET_QUESTION_FORMAT, questionId, PreferenceHelper.getAccessToken());
    }

    public static String getQuestionAnswersUrl(String questionId, int page) {
        return String.format(URL_GET_QUESTION_ANSWERS_FORMAT, questionId, page,
                PreferenceHelper.getAccessToken());
    }

    public static String getPostQuestionFavouriteUrl(String questionId) {
        return String.format(URL_POST_QUESTION_FAV_FORMAT, questionId, PreferenceHelper.getAccessToken());
    }

    /**
     * No token in the body because the matching URL already carries it in its query string.
     */
    public static JSONObject getPostQuestionFavouriteBodyJson(boolean favState) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.FAV_STATE, favState);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    public static String getPostNewQuestionUrl() {
        return URL_POST_NEW_QUESTION;
    }

    /**
     * The URL for this body has no token, so the token is the first multipart part.
     */
    public static MultipartEntity getPostNewQuestionBodyEntity(Question model) {
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart(ApiHelper.ACCESS_TOKEN, new StringBody(PreferenceHelper.getAccessToken()));
            // Content, country and city are written with UTF_8 so non-ASCII text survives. The
            // token uses the single-argument StringBody. model.getLocation() must not be null: the
            // NullPointerException it would cause is not caught here.
            entity.addPart(ApiHelper.CONTENT, new StringBody(model.getContent(), UTF_8));
            entity.addPart(ApiHelper.COUNTRY, new StringBody(model.getLocation().getCountry(), UTF_8));
            entity.addPart(ApiHelper.CITY, new StringBody(model.getLocation().getCity(), UTF_8));
        } catch (UnsupportedEncodingException e) {
        }

        return entity;
    }

    public static String getDeleteQuestionUrl(String questionId) {
        return String.format(URL_DELETE_QUESTION_FORMAT, questionId, PreferenceHelper.getAccessToken());
    }

    public static String getPostAnswerUrl(String questionId) {
        return String.format(URL_POST_QUESTION_ANSWER_FORMAT, questionId, PreferenceHelper.getAccessToken());
    }

    public static JSONObject getPostAnswerBody(Answer model) {
        // Built before the object so that a null activities array still becomes an empty JSON
        // array rather than a missing key.
        JSONArray jaActivities = ApiHelper.convertActivitiesJsonArray(model.getActivities());

        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.CONTENT, model.getContent());
            joBody.put(ApiHelper.ACTIVITIES, jaActivities);
        } catch (JSONException e) {
        }

        return joBody;
    }

    public static String getPostAnswerLikeUrl(String answerId) {
        return String.format(URL_POST_ANSWER_LIKE_FORMAT, answerId, PreferenceHelper.getAccessToken());
    }

    public static JSONObject getPostAnswerLikeBodyJson(boolean likeState) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.LIKE_STATE, likeState);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }


    public static String getDeleteAnswerUrl(String answerId) {
        return String.format(URL_DELETE_ANSWER_FORMAT, answerId, PreferenceHelper.getAccessToken());
    }

    public static String getPostReportUserOfAnswerUrl(String answerId) {
        return String.format(URL_REPORT_USER_OF_ANSWER_FORMAT, answerId, PreferenceHelper.getAccessToken());
    }

    public static String getLocationsUrl() {
        return String.format(URL_GET_LOCATIONS_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getTripActivitiesUrl() {
        return String.format(URL_GET_TRIP_ACTIVITIES_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getTripsUrl(int page) {
        return String.format(URL_GET_TRIP_FEEDS_FORMAT, page, PreferenceHelper.getAccessToken());
    }

    public static String getMyTripsUrl() {
        return String.format(URL_USER_GET_MY_TRIPS_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getUserTripsUrl(String userId) {
        return String.format(URL_GET_USER_TRIPS_FORMAT, userId, PreferenceHelper.getAccessToken());
    }

    public static String getPostTripRespondUrl(String tripId) {
        return String.format(URL_POST_TRIP_RESPOND_FORMAT, tripId);
    }

    /**
     * Sent with the token because the respond URL has no token placeholder.
     */
    public static JSONObject getPostTripRespondBodyJson(boolean respond) {
        JSONObject joBody = new JSONObject();
        try {
            // The boolean flag goes under the "status" key, the same key name that
            // TRIP_STATUS_PAST and TRIP_STATUS_PLANNING are described against.
            joBody.put(ApiHelper.TRIP_STATUS, respond);
            joBody.put(ApiHelper.ACCESS_TOKEN, PreferenceHelper.getAccessToken());
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    public static String getPostAddTripUrl() {
        return String.format(URL_POST_ADD_TRIP_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getUpdateTripUrl(String tripID) {
        return String.format(URL_PUT_UPDATE_TRIP_FORMAT, tripID);
    }

    /**
     * The token is not in this body because getPostAddTripUrl puts it in the query string. Since a
     * single try wraps every put, a failure on one key returns the object holding only the keys
     * put before it.
     */
    public static JSONObject getPostAddTripBody(Trip model) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(START_DATE, model.getStartDate());
            joBody.put(END_DATE, model.getEndDate());
            joBody.put(IMAGES, ApiHelper.convertImagesJsonArray(model.getImages()));
            // model.getLocation() must not be null; createJsonObject is called on it directly.
            joBody.put(LOCATION, model.getLocation().createJsonObject());
            joBody.put(CERTAINTY, model.getCertainty());
            joBody.put(PRIVACY, model.getPrivacy());
            // Only the add body sends createdAt and the full tagged-friends list; updates send tag
            // changes instead.
            joBody.put(CREATED_AT, model.getCreatedAt());
            joBody.put(ACTIVITIES, ApiHelper.convertActivitiesJsonArray(model.getActivities()));
            joBody.put(TAGGED_FRIENDS, ApiHelper.convertIdsJsonArray(model.getTaggedFriends()));
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }

        return joBody;
    }

    /**
     * Unlike getPostAddTripBody, the token goes in the body because the PUT URL has no token
     * placeholder, and tagging is sent as two delta lists rather than the full set.
     */
    public static JSONObject getUpdateTripBody(Trip model, ArrayList<UserProfileShort> untaggedUsers,
                                               ArrayList<UserProfileShort> newTaggedUsers) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.ACCESS_TOKEN, PreferenceHelper.getAccessToken());
            joBody.put(START_DATE, model.getStartDate());
            joBody.put(END_DATE, model.getEndDate());
            joBody.put(IMAGES, ApiHelper.convertImagesJsonArray(model.getImages()));
            joBody.put(LOCATION, model.getLocation().createJsonObject());
            joBody.put(ACTIVITIES, ApiHelper.convertActivitiesJsonArray(model.getActivities()));
            joBody.put(CERTAINTY, model.getCertainty());
            joBody.put(PRIVACY, model.getPrivacy());
            // Users newly tagged go under add_tag and users removed go under remove_tag; a null or
            // empty list becomes [] through convertIdsJsonArray.
            joBody.put(ApiHelper.ADD_TAG, convertIdsJsonArray(newTaggedUsers));
            joBody.put(ApiHelper.REMOVE_TAG, convertIdsJsonArray(untaggedUsers));
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    public static String getTripUrl(String tripId) {
        return String.format(URL_GET_TRIP, tripId, PreferenceHelper.getAccessToken());
    }

    public static String getTripSuggestionsUrl(String tripId) {
        return String.format(URL_GET_TRIP_SUGGESTIONS, tripId, PreferenceHelper.getAccessToken());
    }

    public static String getSingleSuggestionUrl(String suggestionId) {
        return String.format(URL_GET_SUGGESTION_FORMAT, suggestionId, PreferenceHelper.getAccessToken());
    }

    public static String getTripFavSuggestionsUrl(String tripId) {
        return String.format(URL_GET_TRIP_SUGGESTIONS_FAV_FORMAT, tripId, PreferenceHelper.getAccessToken());
    }

    /**
     * No token in this URL; getPostSuggestionFavouriteBodyJson adds it to the body.
     */
    public static String getPostSuggestionFavouriteUrl(String suggestionId) {
        return String.format(URL_POST_SUGGESTION_FAV_FORMAT, suggestionId);
    }

    /**
     * The like URL carries the token itself, so getPostSuggestionLikeBodyJson sends only the like
     * state.
     */
    public static String getPostSuggestionUpdateLikeUrl(String suggestionId) {
        return String.format(URL_POST_SUGGESTION_UPDATE_LIKE, suggestionId,
                PreferenceHelper.getAccessToken());
    }

    public static String getAddTripSuggestionUrl(String tripId) {
        return String.format(URL_POST_ADD_TRIP_SUGGESTION, tripId);
    }

    public static JSONObject getPostSuggestionLikeBodyJson(boolean likeState) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.LIKE_STATE, likeState);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    /**
     * Carries the token because the suggestion-fav URL has none.
     */
    public static JSONObject getPostSuggestionFavouriteBodyJson(boolean favState) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.FAV_STATE, favState);
            joBody.put(ApiHelper.ACCESS_TOKEN, PreferenceHelper.getAccessToken());
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    /**
     * Pairs with getAddTripSuggestionUrl, whose template lacks the token, so the token is written
     * first in the body.
     */
    public static JSONObject getPostTripSuggestionBodyJson(TripSuggestion suggestion) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(ApiHelper.ACCESS_TOKEN, PreferenceHelper.getAccessToken());
            joBody.put(ApiHelper.ACTIVITIES, convertActivitiesJsonArray(suggestion.getActivities()));
            joBody.put(ApiHelper.ADDRESS, suggestion.getAddress());
            // Latitude and longitude are sent as strings, for example 1.3 becomes "1.3", rather
            // than as JSON numbers.
            joBody.put(ApiHelper.LAT, String.valueOf(suggestion.getLat()));
            joBody.put(ApiHelper.LNG, String.valueOf(suggestion.getLng()));
            joBody.put(ApiHelper.IMAGE, suggestion.getImage());
            joBody.put(ApiHelper.CONTENT, suggestion.getContent());
            joBody.put(ApiHelper.TODO_ONLY, suggestion.isTodoOnly());
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    public static String getDeleteSuggestionUrl(String suggestionId) {
        return String.format(URL_DELETE_SUGGESTION_FORMAT, suggestionId, PreferenceHelper.getAccessToken());
    }

    public static String getFlagTripSuggestionUrl(String suggestionId) {
        return String.format(URL_FLAG_SUGGESTION_FORMAT, suggestionId, PreferenceHelper.getAccessToken());
    }

    /**
     * For example ("1.3", "103.8") yields ...maps?ll=1.3,103.8&q=loc:1.3,103.8&t=m.
     */
    public static String getGoogleMapsUrl(String lat, String lng) {
        return String.format(GOOGLE_MAPS_URL, lat, lng, lat, lng);
    }

    /**
     * Arguments go in the order user id, page, token to match the template.
     */
    public static String getUserFootprintsUrl(String userId, int page) {
        return String.format(URL_GET_USER_FOOT_PRINTS_FORMAT, userId, page,
                PreferenceHelper.getAccessToken());
    }


    public static String getPostFootprintUrl() {
        return String.format(URL_POST_FOOT_PRINT_FORMAT, PreferenceHelper.getAccessToken());
    }

    public static String getDeleteFootprintUrl(String footprintId) {
        return String.format(URL_DELETE_FOOT_PRINT_FORMAT, footprintId, PreferenceHelper.getAccessToken());
    }

    /**
     * POST body for a new footprint; the token is in the POST URL, so it is not repeated here.
     * Location must not be null.
     */
    public static JSONObject getPostFootprintBodyJson(Footprint model) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put(START_DATE, model.getStartDate());
            joBody.put(END_DATE, model.getEndDate());
            joBody.put(LOCATION, model.getLocation().createJsonObject());
            joBody.put(IMAGES, ApiHelper.convertImagesJsonArray(model.getImages()));
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    public static String getPutUpdateFootprintUrl(String footprintId) {
        return String.format(URL_PUT_FOOT_PRINT_FORMAT, footprintId);
    }

    /**
     * PUT body for a footprint: the PUT URL has no token, so the token is added here, and location
     * is not sent, so this body does not include the location.
     */
    public static JSONObject getPutUpdateFootprintBodyJson(Footprint model) {
        JSONObject joBody = new JSONObject();
        try {
            // Filters images the same way as convertImagesJsonArray: ["a.jpg", "", null] becomes
            // ["a.jpg"] because TextUtils.isEmpty is true for both null and "".
            JSONArray jaImages = new JSONArray();
            if (!Utils.isEmpty(model.getImages())) {
                for (String image : model.getImages()) {
                    if (!TextUtils.isEmpty(image))
                        jaImages.put(image);
                }
            }
            joBody.put(START_DATE, model.getStartDate());
            joBody.put(END_DATE, model.getEndDate());
            joBody.put(IMAGES, jaImages);
            joBody.put(ACCESS_TOKEN, PreferenceHelper.getAccessToken());
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return joBody;
    }

    public static final String getUserProfileUrl() {
        return String.format(URL_USER_PROFILE, PreferenceHelper.getAccessToken());
    }

    /**
     * Writes each model's getId() in list order, keeping duplicates; when Utils.isEmpty reports
     * the list empty, the result is an empty JSONArray, never null.
     */
    public static JSONArray convertIdsJsonArray(List<? extends BaseIdModel> ids) {
        JSONArray jaIds = new JSONArray();
        if (!Utils.isEmpty(ids)) {
            for (BaseIdModel id : ids) {
                jaIds.put(id.getId());
            }
        }
        return jaIds;
    }

    /**
     * A null array gives [], and order and duplicates are kept, so {3, 3, 5} becomes [3,3,5].
     */
    public static JSONArray convertActivitiesJsonArray(int[] activities) {
        JSONArray jaActivities = new JSONArray();
        if (activities != null) {
            for (int activity : activities) {
                jaActivities.put(activity);
            }
        }
        return jaActivities;
    }

    /**
     * Blank or null entries are dropped, so the array can be shorter than the list; it is never
     * null.
     */
    public static JSONArray convertImagesJsonArray(List<String> images) {
        JSONArray jaImages = new JSONArray();
        if (!Utils.isEmpty(images)) {
            for (String image : images) {
                if (!TextUtils.isEmpty(image))
                    jaImages.put(image);
            }
        }
        return jaImages;
    }

    /**
     * Turns a server error reply into a message. For {"error":"Invalid token"} it returns "Invalid
     * token". For text that is not JSON, such as "Timeout", parsing fails and the input is
     * returned unchanged.
     */
    public static String getErrorMessage(String error) {
        LogUtils.w("ws error: \n" + error);
        try {
            JSONObject jObj = new JSONObject(error);
            // optString gives an empty string when the reply is JSON but has no error key, so
            // callers may receive "" rather than the raw text.
            error = jObj.optString(ERROR);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return error;
    }

    /* MINGLE API */
    public static String getChatRoomsUrl() {
        return String.format(URL_GET_CHAT_ROOMS, PreferenceHelper.getAccessToken());
    }

    public static String getOneToOneUrl() {
        return URL_ONE_TO_ONE_CHAT;
    }

    /**
     * The one-to-one URL has no token, so both the token and the friend id travel in the body.
     */
    public static JSONObject getMingleOneToOneBody(String friendId) {
        JSONObject body = new JSONObject();
        try {
            body.put(ACCESS_TOKEN, PreferenceHelper.getAccessToken());
            body.put(FRIEND, friendId);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }

        return body;
    }

    public static String getRecommendationsUrl() {
        return String.format(URL_GET_RECOMMENDATIONS, PreferenceHelper.getAccessToken());
    }

    /**
     * Gives the same string as getRecommendationsUrl.
     */
    public static String getRecommendationRespondUrl() {
        return String.format(URL_RECOMMENDATION_RESPOND, PreferenceHelper.getAccessToken());
    }

    /**
     * The own and recommended trip ids go under ownTrip and recommendedTrip, and the boolean
     * answer goes under response_state. There is no token in the body because the URL carries it.
     */
    public static JSONObject getRecommendationRespondBody(String ownTripId, String recommendedTripId,
                                                          boolean state) {
        JSONObject body = new JSONObject();
        try {
            body.put(OWN_TRIP, ownTripId);
            body.put(RECOMMENDED_TRIP, recommendedTripId);
            body.put(RESPONSE_STATE, state);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }

        return body;
    }

    public static String getUpdateLastChatMessageUrl() {
        return URL_UPDATE_LAST_CHAT_MESSAGE;
    }

    /**
     * The token is included because the last-message URL has none. The channel id goes under the
     * key "channel", not "channelId".
     */
    public static JSONObject getUpdateChatMessageBody(String content, String channelId) {
        JSONObject updateLastMessageBody = new JSONObject();
        try {
            updateLastMessageBody.put(ACCESS_TOKEN, PreferenceHelper.getAccessToken());
            updateLastMessageBody.put(CONTENT, content);
            updateLastMessageBody.put(CHANNEL, channelId);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }

        return updateLastMessageBody;
    }

    public static String getUpdateChatInfoUrl(String chatroomId) {
        return String.format(URL_UPDATE_CHAT_INFO, chatroomId, PreferenceHelper.getAccessToken());
    }

    /**
     * Both the image URL and the muted flag are always written together, so a caller changing one
     * has to pass the current value of the other.
     */
    public static JSONObject getUpdatechatInfoBody(String imageUrl, boolean isMuted) {
        JSONObject body = new JSONObject();
        try {
            body.put(IMAGE, imageUrl);
            body.put(MUTED, isMuted);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return body;
    }

    public static String getLeaveChatroomUrl() {
        return String.format(URL_LEAVE_A_CHATROOM, PreferenceHelper.getAccessToken());
    }

    /**
     * The channel id goes under "channelId" (CHANNEL_ID); the leave URL already carries the token.
     */
    public static JSONObject getLeaveChatroomBody(String channelId) {
        JSONObject body = new JSONObject();
        try {
            body.put(CHANNEL_ID, channelId);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        return body;
    }
}
