// Stand-in for the app's REST API (api-staging.example, api-production.example): Facebook sign-in,
// users, friends, locations, trip activities, questions, answers, trips, suggestions, footprints,
// Mingle chat rooms and recommendations, all held in memory and filled from stubs/seed.json.
// Test control: POST /__reset reloads the seed (and empties the other stand-ins).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RestApi implements StubServer.Service {
    private static final int PAGE_SIZE = 10;
    private static final long DAY = 86400000L;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}");
    private static final Pattern INSTITUTION_EMAIL =
            Pattern.compile("(?i)[^@\\s]+@([\\w-]+\\.)+(edu|edu\\.[a-z]{2}|ac\\.[a-z]{2})");
    private static final Set<String> PRIVACIES = Set.of("public", "friends", "tagged_friends");
    /** Path words; any other segment is an id and matches "*" in the routes. */
    private static final Set<String> WORDS = Set.of("__reset", "auth", "login_facebook", "mailing_list", "users",
            "update_email", "me", "friends", "qns", "fav_qns", "trips", "ans", "like", "fav", "flag", "respond",
            "activities", "fav_suggestions", "suggestions", "footprints", "locations", "mingle", "chatrooms",
            "oneToOne", "recommendations", "updateLastMessage", "leave");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A refusal: status and the {"error"} text. */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final PubNubStub mPubNub;
    private final JsonArray mCities;
    private final JsonArray mActivities;
    private final Map<String, JsonObject> mFbUsers = new HashMap<>();
    private final Set<String> mFbFriendships = new HashSet<>();
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mQuestions = new LinkedHashMap<>();
    private final Map<String, JsonObject> mAnswers = new LinkedHashMap<>();
    private final Map<String, JsonObject> mTrips = new LinkedHashMap<>();
    private final Map<String, JsonObject> mSuggestions = new LinkedHashMap<>();
    private final Map<String, JsonObject> mFootprints = new LinkedHashMap<>();
    private final Map<String, JsonObject> mChannels = new LinkedHashMap<>();
    private final Map<String, Boolean> mMatchResponses = new HashMap<>();
    private final List<JsonObject> mReports = new ArrayList<>();
    private final Set<String> mMailingList = new HashSet<>();
    private int mNextId = 100;

    /** Seed times are days from now (negative: past); ids and tokens are URL-safe. */
    RestApi(JsonObject seed, PubNubStub pubnub) {
        mPubNub = pubnub;
        mCities = seed.getAsJsonArray("cities");
        mActivities = seed.getAsJsonArray("activities");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject fb = e.getAsJsonObject();
            mFbUsers.put(str(fb, "fb_token"), fb);
            if (fb.has("id")) {
                newUser(fb, str(fb, "id"));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("friendships")) {
            String a = e.getAsJsonArray().get(0).getAsString();
            String b = e.getAsJsonArray().get(1).getAsString();
            mFbFriendships.add(a + "|" + b);
            mFbFriendships.add(b + "|" + a);
        }
        load(seed, "questions", mQuestions);
        load(seed, "answers", mAnswers);
        load(seed, "trips", mTrips);
        load(seed, "suggestions", mSuggestions);
        load(seed, "footprints", mFootprints);
        load(seed, "chatrooms", mChannels);
        for (JsonObject channel : mChannels.values()) {
            for (JsonElement user : channel.getAsJsonArray("users")) {
                mPubNub.addToGroup(group(user.getAsString()), str(channel, "id"));
            }
        }
    }

    private static void load(JsonObject seed, String key, Map<String, JsonObject> into) {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String time : new String[]{"start_date", "end_date", "createdAt", "answeredAt"}) {
                if (item.has(time)) {
                    item.addProperty(time, now + Math.round(item.get(time).getAsDouble() * DAY));
                }
            }
            if (item.has("overlap")) {
                JsonArray overlap = new JsonArray();
                for (JsonElement day : item.getAsJsonArray("overlap")) {
                    overlap.add(now + Math.round(day.getAsDouble() * DAY));
                }
                item.add("overlap", overlap);
            }
            into.put(str(item, "id"), item);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String[] p = StubServer.segments(ex);
        Map<String, String> q = StubServer.query(ex);
        StringBuilder route = new StringBuilder(ex.getRequestMethod());
        for (String segment : p) {
            route.append('/').append(WORDS.contains(segment) ? segment : "*");
        }
        JsonObject body = parseBody(ex);
        try {
            if (route.toString().equals("POST/__reset")) {
                StubServer.reset();
                StubServer.json(ex, 200, result(true));
                return;
            }
            if (route.toString().equals("POST/auth/login_facebook")) {
                StubServer.json(ex, 200, login(str(body, "access_token")));
                return;
            }
            String token = q.containsKey("access_token") ? q.get("access_token") : str(body, "access_token");
            String me = mTokens.get(token);
            if (me == null) {
                throw new Refused(401, "Invalid access token");
            }
            StubServer.json(ex, 200, route(route.toString(), p, q, body, me, token));
        } catch (Refused r) {
            JsonObject error = new JsonObject();
            error.addProperty("error", r.getMessage());
            StubServer.json(ex, r.status, error);
        }
    }

    private JsonElement route(String route, String[] p, Map<String, String> q, JsonObject body, String me,
                              String token) {
        switch (route) {
            case "PUT/users/update_email": return updateEmail(me, token, str(body, "email"));
            case "POST/mailing_list": return mailingList(str(body, "email"));
            case "GET/mailing_list": return mailingList();
            case "PUT/users/me": return updateProfile(me, token, body);
            case "GET/users/*": return profile(find(mUsers, p[1]), false);
            case "GET/users/me/friends": return friends(me);
            case "GET/users/me/qns": return questions(me, "poster", me);
            case "GET/users/me/fav_qns": return questions(me, "favs", me);
            case "GET/users/me/trips": return myTrips(me);
            case "GET/users/me/footprints": return footprints(me, q);
            case "GET/users/*/footprints": return footprints(str(find(mUsers, p[1]), "id"), q);
            case "GET/qns": return page("qns", questions(me, null, null), q);
            case "POST/qns": return newQuestion(me, body);
            case "GET/qns/*": return questionView(find(mQuestions, p[1]), me);
            case "DELETE/qns/*": return deleteQuestion(me, find(mQuestions, p[1]));
            case "POST/qns/*/fav": return favQuestion(me, find(mQuestions, p[1]), body);
            case "GET/qns/*/ans": return page("ans", answers(me, find(mQuestions, p[1])), q);
            case "POST/qns/*/ans": return newAnswer(me, find(mQuestions, p[1]), body);
            case "POST/ans/*/like": return likeAnswer(me, find(mAnswers, p[1]), body);
            case "DELETE/ans/*": return deleteAnswer(me, find(mAnswers, p[1]));
            case "POST/ans/*/flag": return flagAnswer(me, find(mAnswers, p[1]));
            case "GET/trips/activities": return mActivities;
            case "GET/trips": return page("trips", feed(me), q);
            case "POST/trips": return newTrip(me, body);
            case "GET/trips/*": return tripView(visibleTrip(me, p[1]), me);
            case "PUT/trips/*": return updateTrip(me, taggedTrip(me, p[1]), body);
            case "POST/trips/*/respond": return respondTrip(me, taggedTrip(me, p[1]));
            case "GET/trips/*/suggestions": return suggestions(me, visibleTrip(me, p[1]), false);
            case "GET/trips/*/fav_suggestions": return suggestions(me, visibleTrip(me, p[1]), true);
            case "POST/trips/*/suggestions": return newSuggestion(me, visibleTrip(me, p[1]), body);
            case "GET/suggestions/*": return suggestionView(find(mSuggestions, p[1]), me);
            case "POST/suggestions/*/like": return likeSuggestion(me, find(mSuggestions, p[1]), body);
            case "POST/suggestions/*/fav": return favSuggestion(me, find(mSuggestions, p[1]), body);
            case "DELETE/suggestions/*": return deleteSuggestion(me, find(mSuggestions, p[1]));
            case "POST/suggestions/*/flag": return flagSuggestion(me, find(mSuggestions, p[1]));
            case "GET/locations": return locations();
            case "POST/footprints": return newFootprint(me, body);
            case "POST/footprints/*":
            case "PUT/footprints/*": return updateFootprint(me, find(mFootprints, p[1]), body);
            case "DELETE/footprints/*": return deleteFootprint(me, find(mFootprints, p[1]));
            case "GET/mingle/chatrooms": return chatRooms(me);
            case "POST/mingle/oneToOne": return oneToOne(me, str(body, "friend"));
            case "POST/mingle/chatrooms/updateLastMessage": return lastMessage(me, body);
            case "PUT/mingle/chatrooms/*": return updateChannel(me, memberChannel(me, p[2]), body);
            case "POST/mingle/chatrooms/leave": return leaveChannel(me, memberChannel(me, str(body, "channelId")));
            case "GET/mingle/recommendations": return recommendations(me);
            case "POST/mingle/recommendations": return respondRecommendation(me, body);
            default: throw new Refused(404, "No such endpoint");
        }
    }

    // ---- users ----

    private JsonObject newUser(JsonObject fb, String id) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        for (String key : new String[]{"fb_id", "first_name", "last_name", "profile_images", "email", "birthday",
                "from_location", "current_location", "institution", "description", "activated"}) {
            if (fb.has(key)) {
                user.add(key, fb.get(key).deepCopy());
            }
        }
        if (!user.has("activated")) {
            user.addProperty("activated", false);
        }
        JsonObject notifications = new JsonObject();
        for (String key : new String[]{"ask", "trips", "friends", "chat"}) {
            notifications.addProperty(key, true);
        }
        user.add("notifications", notifications);
        mUsers.put(id, user);
        return user;
    }

    /** Finds or creates the app user of a Facebook token, with a new app access token. */
    private JsonObject login(String fbToken) {
        JsonObject fb = fbToken == null ? null : mFbUsers.get(fbToken);
        if (fb == null) {
            throw new Refused(401, "Invalid Facebook access token");
        }
        JsonObject user = null;
        for (JsonObject u : mUsers.values()) {
            if (str(fb, "fb_id").equals(str(u, "fb_id"))) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(fb, newId("u"));
        }
        String token = hex(16);
        mTokens.put(token, str(user, "id"));
        return ownProfile(str(user, "id"), token);
    }

    private JsonObject ownProfile(String me, String token) {
        JsonObject profile = profile(mUsers.get(me), true);
        profile.addProperty("access_token", token);
        return profile;
    }

    private JsonObject profile(JsonObject user, boolean own) {
        JsonObject view = user.deepCopy();
        view.remove("fb_id");
        view.remove("activation_token");
        if (!own) {
            view.remove("email");
        }
        view.add("current_location", loc(user.get("current_location")));
        return view;
    }

    private JsonObject shortUser(String id) {
        JsonObject user = mUsers.get(id);
        JsonObject view = new JsonObject();
        view.addProperty("id", id);
        if (user != null) {
            view.add("first_name", user.get("first_name"));
            view.add("last_name", user.get("last_name"));
            view.add("profile_images", user.has("profile_images") ? user.get("profile_images") : new JsonArray());
        }
        return view;
    }

    private boolean areFriends(String a, String b) {
        return mUsers.containsKey(a) && mUsers.containsKey(b)
                && mFbFriendships.contains(str(mUsers.get(a), "fb_id") + "|" + str(mUsers.get(b), "fb_id"));
    }

    private JsonArray friends(String me) {
        JsonArray friends = new JsonArray();
        for (String id : mUsers.keySet()) {
            if (areFriends(me, id)) {
                JsonObject friend = shortUser(id);
                JsonObject user = mUsers.get(id);
                for (String key : new String[]{"birthday", "from_location", "institution", "description"}) {
                    friend.add(key, user.get(key));
                }
                friend.add("current_location", loc(user.get("current_location")));
                friends.add(friend);
            }
        }
        return friends;
    }

    private JsonObject updateProfile(String me, String token, JsonObject body) {
        JsonObject user = mUsers.get(me);
        for (String key : new String[]{"from_location", "institution", "description", "profile_images"}) {
            if (body.has(key)) {
                user.add(key, body.get(key));
            }
        }
        for (String key : new String[]{"current_location", "notifications"}) {
            if (body.has(key)) {
                JsonObject merged = user.has(key) && user.get(key).isJsonObject()
                        ? user.getAsJsonObject(key) : new JsonObject();
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject(key).entrySet()) {
                    merged.add(e.getKey(), e.getValue());
                }
                user.add(key, merged);
            }
        }
        return ownProfile(me, token);
    }

    /**
     * Takes an institution address; the activation link counts as followed at once, so the next
     * sign-in shows the user activated. Other addresses are refused (the app then offers the
     * mailing list).
     */
    private JsonObject updateEmail(String me, String token, String email) {
        if (email == null || !INSTITUTION_EMAIL.matcher(email).matches()) {
            throw new Refused(422, "Not an institution e-mail address");
        }
        JsonObject user = mUsers.get(me);
        user.addProperty("email", email);
        user.addProperty("activation_token", hex(16));
        user.addProperty("activated", true);
        JsonObject reply = ownProfile(me, token);
        reply.add("activation_token", user.get("activation_token"));
        reply.add("trips", myTrips(me));
        return reply;
    }

    private JsonObject mailingList(String email) {
        boolean valid = email != null && EMAIL.matcher(email).matches();
        if (valid) {
            mMailingList.add(email.toLowerCase());
        }
        return result(valid);
    }

    /** The addresses on the mailing list, sorted. */
    private JsonArray mailingList() {
        JsonArray list = new JsonArray();
        mMailingList.stream().sorted().forEach(list::add);
        return list;
    }

    // ---- locations ----

    private JsonObject city(String city, String country) {
        for (JsonElement e : mCities) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "city").equalsIgnoreCase(String.valueOf(city))
                    && (country == null || str(c, "country").equalsIgnoreCase(country))) {
                return c;
            }
        }
        return null;
    }

    /** {"country","city"} with the image of that city from the locations table. */
    private JsonElement loc(JsonElement location) {
        if (location == null || !location.isJsonObject()) {
            return JsonNull.INSTANCE;
        }
        JsonObject in = location.getAsJsonObject();
        JsonObject view = new JsonObject();
        view.add("country", in.get("country"));
        view.add("city", in.get("city"));
        JsonObject city = city(str(in, "city"), str(in, "country"));
        view.add("image", city == null ? JsonNull.INSTANCE : city.get("image"));
        return view;
    }

    private JsonObject locations() {
        JsonArray list = new JsonArray();
        for (JsonElement city : mCities) {
            list.add(loc(city));
        }
        JsonObject reply = new JsonObject();
        reply.add("locations", list);
        return reply;
    }

    // ---- questions and answers ----

    private JsonObject questionView(JsonObject question, String me) {
        JsonObject view = new JsonObject();
        view.add("id", question.get("id"));
        view.add("poster", shortUser(str(question, "poster")));
        view.add("content", question.get("content"));
        view.add("location", loc(question.get("location")));
        view.addProperty("fav_state", has(question, "favs", me));
        view.add("createdAt", question.get("createdAt"));
        view.addProperty("answeredAt", question.has("answeredAt") ? question.get("answeredAt").getAsLong() : 0);
        return view;
    }

    /** Newest first; only those whose key holds value when key is given. */
    private JsonArray questions(String me, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject question : newestFirst(mQuestions.values())) {
            if (key == null || value.equals(str(question, key)) || has(question, key, value)) {
                list.add(questionView(question, me));
            }
        }
        return list;
    }

    private JsonObject newQuestion(String me, JsonObject body) {
        require(body, "content", "country", "city");
        JsonObject question = new JsonObject();
        question.addProperty("id", newId("q"));
        question.addProperty("poster", me);
        question.add("content", body.get("content"));
        JsonObject location = new JsonObject();
        location.add("country", body.get("country"));
        location.add("city", body.get("city"));
        question.add("location", location);
        question.addProperty("createdAt", System.currentTimeMillis());
        question.addProperty("answeredAt", 0);
        question.add("favs", new JsonArray());
        mQuestions.put(str(question, "id"), question);
        return questionView(question, me);
    }

    private JsonObject deleteQuestion(String me, JsonObject question) {
        if (!me.equals(str(question, "poster"))) {
            throw new Refused(403, "Only the poster can delete this question");
        }
        JsonObject view = questionView(question, me);
        mQuestions.remove(str(question, "id"));
        mAnswers.values().removeIf(a -> str(question, "id").equals(str(a, "question")));
        return view;
    }

    private JsonObject favQuestion(String me, JsonObject question, JsonObject body) {
        require(body, "fav_state");
        set(question, "favs", me, body.get("fav_state").getAsBoolean());
        return questionView(question, me);
    }

    private JsonObject answerView(JsonObject answer, String me) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "question", "content", "activities", "createdAt"}) {
            view.add(key, answer.get(key));
        }
        view.add("user", shortUser(str(answer, "user")));
        view.addProperty("likes", answer.getAsJsonArray("likes").size());
        view.addProperty("like_state", has(answer, "likes", me));
        return view;
    }

    private JsonArray answers(String me, JsonObject question) {
        JsonArray list = new JsonArray();
        for (JsonObject answer : newestFirst(mAnswers.values())) {
            if (str(question, "id").equals(str(answer, "question"))) {
                list.add(answerView(answer, me));
            }
        }
        return list;
    }

    private JsonObject newAnswer(String me, JsonObject question, JsonObject body) {
        require(body, "content");
        JsonObject answer = new JsonObject();
        answer.addProperty("id", newId("a"));
        answer.addProperty("user", me);
        answer.add("question", question.get("id"));
        answer.add("content", body.get("content"));
        answer.add("activities", body.has("activities") ? body.get("activities") : new JsonArray());
        answer.add("likes", new JsonArray());
        answer.addProperty("createdAt", System.currentTimeMillis());
        mAnswers.put(str(answer, "id"), answer);
        question.add("answeredAt", answer.get("createdAt"));
        return answerView(answer, me);
    }

    private JsonObject likeAnswer(String me, JsonObject answer, JsonObject body) {
        require(body, "like_state");
        set(answer, "likes", me, body.get("like_state").getAsBoolean());
        JsonObject reply = new JsonObject();
        reply.add("id", answer.get("id"));
        reply.addProperty("like_state", has(answer, "likes", me));
        return reply;
    }

    private JsonObject deleteAnswer(String me, JsonObject answer) {
        JsonObject question = mQuestions.get(str(answer, "question"));
        if (!me.equals(str(answer, "user")) && (question == null || !me.equals(str(question, "poster")))) {
            throw new Refused(403, "Only the author or the question's poster can delete this answer");
        }
        mAnswers.remove(str(answer, "id"));
        if (question != null) {
            long answeredAt = 0;
            for (JsonObject a : mAnswers.values()) {
                if (str(question, "id").equals(str(a, "question"))) {
                    answeredAt = Math.max(answeredAt, a.get("createdAt").getAsLong());
                }
            }
            question.addProperty("answeredAt", answeredAt);
        }
        JsonObject reply = new JsonObject();
        reply.add("id", answer.get("id"));
        return reply;
    }

    private JsonObject flagAnswer(String me, JsonObject answer) {
        return report(me, "ans", answer, str(answer, "question"));
    }

    private JsonObject report(String me, String type, JsonObject item, String parentId) {
        JsonObject report = new JsonObject();
        report.addProperty("id", newId("r"));
        report.addProperty("type", type);
        report.add("offenderId", item.get("user"));
        report.addProperty("reporterId", me);
        report.addProperty("message", "");
        report.add("itemId", item.get("id"));
        report.addProperty("parentItemId", parentId);
        mReports.add(report);
        return report;
    }

    // ---- trips ----

    private boolean tagged(JsonObject trip, String user) {
        return has(trip, "tagged_friends", user);
    }

    private boolean visible(JsonObject trip, String me) {
        String privacy = str(trip, "privacy");
        return tagged(trip, me) || me.equals(str(trip, "user")) || "public".equals(privacy)
                || ("friends".equals(privacy) && areFriends(me, str(trip, "user")));
    }

    private JsonObject visibleTrip(String me, String id) {
        JsonObject trip = find(mTrips, id);
        if (!visible(trip, me)) {
            throw new Refused(403, "This trip is private");
        }
        return trip;
    }

    private JsonObject taggedTrip(String me, String id) {
        JsonObject trip = find(mTrips, id);
        if (!tagged(trip, me)) {
            throw new Refused(403, "Only tagged travellers can change this trip");
        }
        return trip;
    }

    private JsonObject tripView(JsonObject trip, String me) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "images", "start_date", "end_date", "certainty", "privacy", "status",
                "responders", "dateEditable", "createdAt", "activities"}) {
            view.add(key, trip.get(key));
        }
        view.add("user", shortUser(str(trip, "user")));
        view.add("location", loc(trip.get("location")));
        JsonArray tagged = new JsonArray();
        for (JsonElement id : trip.getAsJsonArray("tagged_friends")) {
            tagged.add(shortUser(id.getAsString()));
        }
        view.add("tagged_friends", tagged);
        view.addProperty("acceptingResponse", "planning".equals(str(trip, "status"))
                && trip.get("end_date").getAsLong() < System.currentTimeMillis()
                && tagged(trip, me) && !has(trip, "responders", me));
        view.add("overlap", new JsonArray());
        view.addProperty("related_trip", tagged(trip, me));
        view.add("suggestions", suggestions(me, trip, false));
        return view;
    }

    private JsonArray feed(String me) {
        JsonArray list = new JsonArray();
        for (JsonObject trip : newestFirst(mTrips.values())) {
            if (visible(trip, me)) {
                list.add(tripView(trip, me));
            }
        }
        return list;
    }

    private JsonArray myTrips(String me) {
        JsonArray list = new JsonArray();
        for (JsonObject trip : newestFirst(mTrips.values())) {
            if (tagged(trip, me)) {
                list.add(tripView(trip, me));
            }
        }
        return list;
    }

    private void applyTrip(JsonObject trip, JsonObject body) {
        if (trip.get("dateEditable").getAsBoolean()) {
            for (String key : new String[]{"start_date", "end_date"}) {
                if (body.has(key)) {
                    trip.add(key, body.get(key));
                }
            }
        }
        for (String key : new String[]{"images", "certainty", "activities"}) {
            if (body.has(key)) {
                trip.add(key, body.get(key));
            }
        }
        if (body.has("location")) {
            JsonObject location = body.getAsJsonObject("location");
            require(location, "city", "country");
            trip.add("location", location);
        }
        if (body.has("privacy")) {
            if (!PRIVACIES.contains(String.valueOf(str(body, "privacy")))) {
                throw new Refused(400, "Unknown privacy");
            }
            trip.add("privacy", body.get("privacy"));
        }
    }

    private void tag(JsonObject trip, JsonElement ids, boolean on) {
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (mUsers.containsKey(id.getAsString())) {
                    set(trip, "tagged_friends", id.getAsString(), on);
                }
            }
        }
    }

    private JsonObject newTrip(String me, JsonObject body) {
        require(body, "location", "start_date", "end_date");
        JsonObject trip = new JsonObject();
        trip.addProperty("id", newId("t"));
        trip.addProperty("user", me);
        trip.add("images", new JsonArray());
        trip.addProperty("certainty", 100);
        trip.addProperty("privacy", "public");
        trip.addProperty("status", "planning");
        trip.add("tagged_friends", new JsonArray());
        trip.add("responders", new JsonArray());
        trip.addProperty("dateEditable", true);
        trip.addProperty("createdAt", System.currentTimeMillis());
        trip.add("activities", new JsonArray());
        applyTrip(trip, body);
        set(trip, "tagged_friends", me, true);
        tag(trip, body.get("tagged_friends"), true);
        mTrips.put(str(trip, "id"), trip);
        return tripView(trip, me);
    }

    private JsonObject updateTrip(String me, JsonObject trip, JsonObject body) {
        applyTrip(trip, body);
        tag(trip, body.get("add_tag"), true);
        tag(trip, body.get("remove_tag"), false);
        return tripView(trip, me);
    }

    /** The answer to "did this trip happen": the trip becomes past. Each traveller answers once. */
    private JsonObject respondTrip(String me, JsonObject trip) {
        if (has(trip, "responders", me)) {
            throw new Refused(400, "This trip was already answered");
        }
        set(trip, "responders", me, true);
        trip.addProperty("status", "past");
        return result(true);
    }

    // ---- suggestions ----

    private JsonObject suggestionView(JsonObject suggestion, String me) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "activities", "address", "lat", "lng", "image", "content", "trip",
                "createdAt", "todoOnly"}) {
            view.add(key, suggestion.get(key));
        }
        view.add("user", shortUser(str(suggestion, "user")));
        view.addProperty("likes", suggestion.getAsJsonArray("likes").size());
        view.addProperty("like_state", has(suggestion, "likes", me));
        view.addProperty("fav_state", has(suggestion, "favs", me));
        return view;
    }

    /** Suggestions of a trip; the to-do list is the user's favourites plus the to-do-only items. */
    private JsonArray suggestions(String me, JsonObject trip, boolean todo) {
        JsonArray list = new JsonArray();
        for (JsonObject s : newestFirst(mSuggestions.values())) {
            boolean todoOnly = s.get("todoOnly").getAsBoolean();
            if (str(trip, "id").equals(str(s, "trip"))
                    && (todo ? todoOnly || has(s, "favs", me) : !todoOnly)) {
                list.add(suggestionView(s, me));
            }
        }
        return list;
    }

    private JsonObject newSuggestion(String me, JsonObject trip, JsonObject body) {
        require(body, "content", "lat", "lng");
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("id", newId("s"));
        suggestion.add("trip", trip.get("id"));
        suggestion.addProperty("user", me);
        suggestion.add("activities", body.has("activities") ? body.get("activities") : new JsonArray());
        suggestion.add("address", body.get("address"));
        suggestion.addProperty("lat", body.get("lat").getAsDouble());
        suggestion.addProperty("lng", body.get("lng").getAsDouble());
        suggestion.add("image", body.get("image"));
        suggestion.add("content", body.get("content"));
        suggestion.addProperty("todoOnly", body.has("todoOnly") && body.get("todoOnly").getAsBoolean());
        suggestion.add("likes", new JsonArray());
        suggestion.add("favs", new JsonArray());
        suggestion.addProperty("createdAt", System.currentTimeMillis());
        mSuggestions.put(str(suggestion, "id"), suggestion);
        return suggestionView(suggestion, me);
    }

    private JsonObject likeSuggestion(String me, JsonObject suggestion, JsonObject body) {
        require(body, "like_state");
        set(suggestion, "likes", me, body.get("like_state").getAsBoolean());
        JsonObject reply = new JsonObject();
        reply.addProperty("like_state", has(suggestion, "likes", me));
        return reply;
    }

    private JsonObject favSuggestion(String me, JsonObject suggestion, JsonObject body) {
        require(body, "fav_state");
        set(suggestion, "favs", me, body.get("fav_state").getAsBoolean());
        JsonObject reply = new JsonObject();
        reply.addProperty("fav_state", has(suggestion, "favs", me));
        return reply;
    }

    private JsonObject deleteSuggestion(String me, JsonObject suggestion) {
        JsonObject trip = mTrips.get(str(suggestion, "trip"));
        if (!me.equals(str(suggestion, "user")) && (trip == null || !tagged(trip, me))) {
            throw new Refused(403, "Only the author or the trip's travellers can delete this suggestion");
        }
        mSuggestions.remove(str(suggestion, "id"));
        JsonObject reply = result(true);
        reply.add("id", suggestion.get("id"));
        return reply;
    }

    private JsonObject flagSuggestion(String me, JsonObject suggestion) {
        for (JsonObject report : mReports) {
            if ("suggestion".equals(str(report, "type")) && me.equals(str(report, "reporterId"))
                    && str(suggestion, "id").equals(str(report, "itemId"))) {
                throw new Refused(409, "You've already flagged this suggestion");
            }
        }
        return report(me, "suggestion", suggestion, str(suggestion, "trip"));
    }

    // ---- footprints ----

    private JsonObject footprintView(JsonObject footprint, boolean userObject) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "images", "start_date", "end_date"}) {
            view.add(key, footprint.get(key));
        }
        view.add("user", userObject ? shortUser(str(footprint, "user")) : footprint.get("user"));
        view.add("location", loc(footprint.get("location")));
        return view;
    }

    private JsonObject footprints(String user, Map<String, String> q) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject footprint : mFootprints.values()) {
            if (user.equals(str(footprint, "user"))) {
                mine.add(footprint);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject f) -> f.get("start_date").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject footprint : mine) {
            list.add(footprintView(footprint, true));
        }
        return page("footprints", list, q);
    }

    private JsonObject newFootprint(String me, JsonObject body) {
        require(body, "location", "start_date", "end_date");
        JsonObject footprint = new JsonObject();
        footprint.addProperty("id", newId("f"));
        footprint.addProperty("user", me);
        footprint.add("location", body.get("location"));
        footprint.add("images", body.has("images") ? body.get("images") : new JsonArray());
        footprint.add("start_date", body.get("start_date"));
        footprint.add("end_date", body.get("end_date"));
        mFootprints.put(str(footprint, "id"), footprint);
        return footprintView(footprint, false);
    }

    private JsonObject ownFootprint(String me, JsonObject footprint) {
        if (!me.equals(str(footprint, "user"))) {
            throw new Refused(403, "Not your footprint");
        }
        return footprint;
    }

    private JsonObject updateFootprint(String me, JsonObject footprint, JsonObject body) {
        ownFootprint(me, footprint);
        for (String key : new String[]{"start_date", "end_date", "images"}) {
            if (body.has(key)) {
                footprint.add(key, body.get(key));
            }
        }
        return footprintView(footprint, false);
    }

    private JsonObject deleteFootprint(String me, JsonObject footprint) {
        mFootprints.remove(str(ownFootprint(me, footprint), "id"));
        return footprintView(footprint, false);
    }

    // ---- Mingle ----

    /** The PubNub channel group holding the channels of a user's chat rooms. */
    private static String group(String user) {
        return "cg-" + user;
    }

    private void join(JsonObject channel, String user) {
        set(channel, "users", user, true);
        mPubNub.addToGroup(group(user), str(channel, "id"));
    }

    private JsonObject memberChannel(String me, String id) {
        JsonObject channel = find(mChannels, id);
        if (!has(channel, "users", me)) {
            throw new Refused(403, "Not a member of this chat room");
        }
        return channel;
    }

    /** One-to-one rooms are named after the other member. */
    private JsonObject channelView(JsonObject channel, String me) {
        JsonObject view = new JsonObject();
        view.add("id", channel.get("id"));
        String name = str(channel, "name");
        JsonArray users = new JsonArray();
        for (JsonElement id : channel.getAsJsonArray("users")) {
            JsonObject user = mUsers.get(id.getAsString());
            users.add(shortUser(id.getAsString()));
            if (channel.get("oneToOne").getAsBoolean() && !me.equals(id.getAsString()) && user != null) {
                name = str(user, "first_name") + " " + str(user, "last_name");
            }
        }
        view.addProperty("name", name);
        view.add("image", channel.get("image"));
        view.add("oneToOne", channel.get("oneToOne"));
        view.add("users", users);
        view.add("overlap", channel.has("overlap") ? channel.get("overlap") : new JsonArray());
        view.addProperty("muted", has(channel, "muted", me));
        view.add("lastMessage", channel.get("lastMessage"));
        return view;
    }

    private JsonObject chatRooms(String me) {
        JsonArray channels = new JsonArray();
        for (JsonObject channel : mChannels.values()) {
            if (has(channel, "users", me)) {
                channels.add(channelView(channel, me));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("channels", channels);
        JsonArray groups = new JsonArray();
        groups.add(group(me));
        reply.add("channelGroups", groups);
        return reply;
    }

    private JsonObject newChannel(String name, boolean oneToOne) {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", newId("ch"));
        channel.addProperty("name", name);
        channel.add("image", JsonNull.INSTANCE);
        channel.addProperty("oneToOne", oneToOne);
        channel.add("users", new JsonArray());
        channel.add("muted", new JsonArray());
        mChannels.put(str(channel, "id"), channel);
        return channel;
    }

    private JsonObject oneToOne(String me, String friend) {
        find(mUsers, friend);
        if (friend.equals(me)) {
            throw new Refused(400, "Cannot chat with yourself");
        }
        JsonObject room = null;
        for (JsonObject channel : mChannels.values()) {
            if (channel.get("oneToOne").getAsBoolean() && has(channel, "users", me) && has(channel, "users", friend)) {
                room = channel;
            }
        }
        if (room == null) {
            room = newChannel(null, true);
            join(room, me);
            join(room, friend);
        }
        JsonObject reply = result(true);
        reply.add("channelId", room.get("id"));
        return reply;
    }

    private JsonObject lastMessage(String me, JsonObject body) {
        require(body, "channel", "content");
        JsonObject channel = memberChannel(me, str(body, "channel"));
        JsonObject message = new JsonObject();
        message.addProperty("senderId", me);
        message.add("content", body.get("content"));
        message.addProperty("createdAt", System.currentTimeMillis());
        channel.add("lastMessage", message);
        return result(true);
    }

    private JsonObject updateChannel(String me, JsonObject channel, JsonObject body) {
        if (body.has("image")) {
            channel.add("image", body.get("image"));
        }
        if (body.has("muted")) {
            set(channel, "muted", me, body.get("muted").getAsBoolean());
        }
        return channelView(channel, me);
    }

    private JsonObject leaveChannel(String me, JsonObject channel) {
        set(channel, "users", me, false);
        set(channel, "muted", me, false);
        mPubNub.removeFromGroup(group(me), str(channel, "id"));
        return result(true);
    }

    private static long[] overlap(JsonObject a, JsonObject b) {
        long start = Math.max(a.get("start_date").getAsLong(), b.get("start_date").getAsLong());
        long end = Math.min(a.get("end_date").getAsLong(), b.get("end_date").getAsLong());
        return start <= end ? new long[]{start, end} : null;
    }

    private boolean sameCity(JsonObject a, JsonObject b) {
        JsonObject la = a.getAsJsonObject("location");
        JsonObject lb = b.getAsJsonObject("location");
        return str(la, "city").equalsIgnoreCase(str(lb, "city"))
                && str(la, "country").equalsIgnoreCase(str(lb, "country"));
    }

    private boolean current(JsonObject trip) {
        return "planning".equals(str(trip, "status")) && trip.get("end_date").getAsLong() >= System.currentTimeMillis();
    }

    /** For each current trip of the user: others' trips to the same city at overlapping dates, not yet answered. */
    private JsonArray recommendations(String me) {
        JsonArray reply = new JsonArray();
        for (JsonObject own : mTrips.values()) {
            if (!tagged(own, me) || !current(own)) {
                continue;
            }
            JsonArray recommended = new JsonArray();
            for (JsonObject other : mTrips.values()) {
                long[] overlap = overlap(own, other);
                if (!tagged(other, me) && visible(other, me) && current(other) && sameCity(own, other)
                        && overlap != null && !mMatchResponses.containsKey(str(own, "id") + "|" + str(other, "id"))) {
                    JsonObject view = tripView(other, me);
                    JsonArray range = new JsonArray();
                    range.add(overlap[0]);
                    range.add(overlap[1]);
                    view.add("overlap", range);
                    recommended.add(view);
                }
            }
            if (recommended.size() > 0) {
                JsonObject item = new JsonObject();
                item.add("ownTrip", tripView(own, me));
                item.add("recommendations", recommended);
                reply.add(item);
            }
        }
        return reply;
    }

    /**
     * Records the answer for the pair of trips; once both sides accepted, the travellers of both
     * trips get a group room named after the destination, for the overlapping dates.
     */
    private JsonObject respondRecommendation(String me, JsonObject body) {
        require(body, "ownTrip", "recommendedTrip", "response_state");
        JsonObject own = taggedTrip(me, str(body, "ownTrip"));
        JsonObject other = find(mTrips, str(body, "recommendedTrip"));
        String pair = str(own, "id") + "|" + str(other, "id");
        String reverse = str(other, "id") + "|" + str(own, "id");
        mMatchResponses.put(pair, body.get("response_state").getAsBoolean());
        JsonObject reply = result(true);
        if (body.get("response_state").getAsBoolean() && Boolean.TRUE.equals(mMatchResponses.get(reverse))) {
            JsonObject room = null;
            for (JsonObject channel : mChannels.values()) {
                if (pair.equals(str(channel, "pair")) || reverse.equals(str(channel, "pair"))) {
                    room = channel;
                }
            }
            if (room == null) {
                long[] overlap = overlap(own, other);
                room = newChannel(str(own.getAsJsonObject("location"), "city"), false);
                room.addProperty("pair", pair);
                JsonArray range = new JsonArray();
                range.add(overlap == null ? own.get("start_date").getAsLong() : overlap[0]);
                range.add(overlap == null ? own.get("end_date").getAsLong() : overlap[1]);
                room.add("overlap", range);
                for (JsonObject trip : new JsonObject[]{own, other}) {
                    trip.addProperty("dateEditable", false);
                    for (JsonElement user : trip.getAsJsonArray("tagged_friends")) {
                        join(room, user.getAsString());
                    }
                }
            }
            reply.add("channelId", room.get("id"));
        }
        return reply;
    }

    // ---- helpers ----

    private String newId(String prefix) {
        return prefix + (mNextId++);
    }

    private static String hex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject find(Map<String, JsonObject> map, String id) {
        JsonObject item = id == null ? null : map.get(id);
        if (item == null) {
            throw new Refused(404, "Not found: " + id);
        }
        return item;
    }

    private static void require(JsonObject body, String... keys) {
        for (String key : keys) {
            if (!body.has(key) || body.get(key).isJsonNull()) {
                throw new Refused(400, "Missing " + key);
            }
        }
    }

    private static boolean has(JsonObject item, String key, String value) {
        return item.has(key) && item.get(key).isJsonArray() && item.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    private static void set(JsonObject item, String key, String value, boolean on) {
        if (!item.has(key)) {
            item.add(key, new JsonArray());
        }
        JsonArray list = item.getAsJsonArray(key);
        list.remove(new JsonPrimitive(value));
        if (on) {
            list.add(value);
        }
    }

    private static List<JsonObject> newestFirst(Iterable<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>();
        items.forEach(list::add);
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("createdAt").getAsLong()).reversed());
        return list;
    }

    private static JsonObject result(boolean success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        return reply;
    }

    /** Page N (from 1) of the list under key, with meta.paginate; next_page is 0 on the last page. */
    private static JsonObject page(String key, JsonArray all, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(all.get(i));
        }
        JsonObject paginate = new JsonObject();
        paginate.addProperty("current_page", page);
        paginate.addProperty("next_page", page < total ? page + 1 : 0);
        paginate.addProperty("total_pages", total);
        JsonObject meta = new JsonObject();
        meta.add("paginate", paginate);
        JsonObject reply = new JsonObject();
        reply.add(key, list);
        reply.add("meta", meta);
        return reply;
    }

    /** A JSON object body, or the fields of a multipart/form-data body as strings. */
    private static JsonObject parseBody(HttpExchange ex) throws IOException {
        byte[] data = StubServer.body(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonObject();
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String raw = new String(data, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split > 0 && name.find() && name.start() < split) {
                    String value = part.substring(split + 4);
                    value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                    body.addProperty(name.group(1),
                            new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (data.length > 0) {
            JsonElement json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                body = json.getAsJsonObject();
            }
        }
        return body;
    }
}
