// Stand-in for PubNub (pubsub*.pubnub.com), as the 3.7.10 Java client uses it: publish, long-poll
// subscribe by timetoken to channels and channel groups, channel-group registration, history, time.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class PubNubStub implements StubServer.Service {
    /**
     * PubNub holds an idle subscribe request for minutes before it answers with no messages, while
     * this stub gives up after ten seconds.
     */
    private static final long HOLD_MS = 10000;

    private static class Message {
        final String channel;
        final long timetoken;
        final JsonElement payload;
        final boolean stored;

        Message(String channel, long timetoken, JsonElement payload, boolean stored) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.payload = payload;
            this.stored = stored;
        }
    }

    private final List<Message> mMessages = new ArrayList<>();
    private final Map<String, Set<String>> mGroups = new TreeMap<>();
    private long mLastTimetoken;

    /** Current time in 100 ns units, strictly increasing. */
    private synchronized long nextTimetoken() {
        mLastTimetoken = Math.max(mLastTimetoken + 1, System.currentTimeMillis() * 10000);
        return mLastTimetoken;
    }

    synchronized void addToGroup(String group, String channel) {
        mGroups.computeIfAbsent(group, g -> new LinkedHashSet<>()).add(channel);
        notifyAll();
    }

    synchronized void removeFromGroup(String group, String channel) {
        Set<String> channels = mGroups.get(group);
        if (channels != null) {
            channels.remove(channel);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] p = StubServer.segments(ex);
        Map<String, String> q = StubServer.query(ex);
        if (p.length == 2 && p[0].equals("time")) {
            JsonArray reply = new JsonArray();
            reply.add(String.valueOf(nextTimetoken()));
            reply(ex, 200, reply);
        } else if (p.length == 7 && p[0].equals("publish")) {
            reply(ex, 200, publish(p[4], JsonParser.parseString(p[6]), !"0".equals(q.get("store"))));
        } else if (p.length == 5 && p[0].equals("subscribe")) {
            reply(ex, 200, subscribeV1(split(p[2]), split(q.get("channel-group")), Long.parseLong(p[4])));
        } else if (p.length == 5 && p[0].equals("v2") && p[1].equals("subscribe")) {
            reply(ex, 200, subscribeV2(p[2], split(p[3]), split(q.get("channel-group")),
                    Long.parseLong(q.getOrDefault("tt", "0"))));
        } else if (p.length == 6 && p[0].equals("v2") && p[1].equals("history") && p[4].equals("channel")) {
            reply(ex, 200, history(p[5], q));
        } else if (p.length >= 5 && p[0].equals("v1") && p[1].equals("channel-registration")) {
            channelRegistration(ex, Arrays.copyOfRange(p, 4, p.length), q);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("status", 400);
            error.addProperty("message", "Invalid request");
            error.addProperty("error", true);
            reply(ex, 400, error);
        }
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static void reply(HttpExchange ex, int status, JsonElement body) throws IOException {
        StubServer.send(ex, status, "text/javascript; charset=UTF-8", body.toString().getBytes("UTF-8"));
    }

    private synchronized JsonArray publish(String channel, JsonElement payload, boolean store) {
        long timetoken = nextTimetoken();
        mMessages.add(new Message(channel, timetoken, payload, store));
        notifyAll();
        JsonArray reply = new JsonArray();
        reply.add(1);
        reply.add("Sent");
        reply.add(String.valueOf(timetoken));
        return reply;
    }

    /**
     * Timetoken 0 answers at once with the current timetoken. Otherwise the request is held until a
     * message newer than the timetoken reaches one of the channels or groups, or HOLD_MS pass. Fills
     * found and, per message, sources: the group it came through, or its channel when subscribed to
     * directly. Returns the reply's timetoken.
     */
    private synchronized long collect(List<String> channels, List<String> groups, long timetoken,
                                      List<Message> found, List<String> sources) {
        if (timetoken == 0) {
            return nextTimetoken();
        }
        long deadline = System.currentTimeMillis() + HOLD_MS;
        long last = timetoken;
        // Every matching message newer than the timetoken goes into one reply, while PubNub sends
        // at most 100 messages per subscribe response and leaves the rest for the next request.
        while (found.isEmpty() && System.currentTimeMillis() < deadline) {
            for (Message m : mMessages) {
                String source = channels.contains(m.channel) ? m.channel : null;
                for (String group : groups) {
                    if (source == null && mGroups.getOrDefault(group, Set.of()).contains(m.channel)) {
                        source = group;
                    }
                }
                if (source != null && m.timetoken > timetoken) {
                    found.add(m);
                    sources.add(source);
                    last = m.timetoken;
                }
            }
            if (found.isEmpty()) {
                try {
                    wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return last;
    }

    /** v1 reply: [messages, timetoken] plus, with messages, [sources,] channels as comma lists. */
    private JsonArray subscribeV1(List<String> channels, List<String> groups, long timetoken) {
        List<Message> found = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        long last = collect(channels, groups, timetoken, found, sources);
        JsonArray messages = new JsonArray();
        List<String> matched = new ArrayList<>();
        for (Message m : found) {
            messages.add(m.payload);
            matched.add(m.channel);
        }
        JsonArray reply = new JsonArray();
        reply.add(messages);
        reply.add(String.valueOf(last));
        if (!found.isEmpty()) {
            if (!groups.isEmpty()) {
                reply.add(String.join(",", sources));
            }
            reply.add(String.join(",", matched));
        }
        return reply;
    }

    /** v2 reply: {"t":{"t","r"},"m":[{"c": channel, "b": source, "d": message, "p":{"t","r"}, ...}]}. */
    private JsonObject subscribeV2(String subscribeKey, List<String> channels, List<String> groups, long timetoken) {
        List<Message> found = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        long last = collect(channels, groups, timetoken, found, sources);
        JsonArray messages = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            JsonObject envelope = new JsonObject();
            // The flags and each timetoken's region are fixed values in this stub, while PubNub
            // sets the region from the data centre that handled the message.
            envelope.addProperty("a", "1");
            envelope.addProperty("f", 0);
            envelope.addProperty("k", subscribeKey);
            envelope.addProperty("c", found.get(i).channel);
            envelope.addProperty("b", sources.get(i));
            envelope.add("d", found.get(i).payload);
            envelope.add("p", timetoken(found.get(i).timetoken));
            messages.add(envelope);
        }
        JsonObject reply = new JsonObject();
        reply.add("t", timetoken(last));
        reply.add("m", messages);
        return reply;
    }

    private static JsonObject timetoken(long timetoken) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(timetoken));
        t.addProperty("r", 1);
        return t;
    }

    /**
     * start is exclusive, end inclusive; without reverse the newest count messages are given, with it
     * the oldest; each oldest first. Reply: [messages, first timetoken, last timetoken].
     */
    private synchronized JsonArray history(String channel, Map<String, String> q) {
        long start = q.containsKey("start") ? Long.parseLong(q.get("start")) : Long.MAX_VALUE;
        long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : 0;
        if (q.containsKey("start") && q.containsKey("end") && start < end) {
            long swap = start;
            start = end;
            end = swap;
        }
        // count has no upper bound here, while PubNub returns at most 100 messages per history
        // request.
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 100;
        List<Message> found = new ArrayList<>();
        for (Message m : mMessages) {
            if (m.stored && m.channel.equals(channel) && m.timetoken < start && m.timetoken >= end) {
                found.add(m);
            }
        }
        if (found.size() > count) {
            found = "true".equals(q.get("reverse")) ? found.subList(0, count)
                    : found.subList(found.size() - count, found.size());
        }
        JsonArray messages = new JsonArray();
        for (Message m : found) {
            if ("true".equals(q.get("include_token"))) {
                JsonObject item = new JsonObject();
                item.add("message", m.payload);
                item.addProperty("timetoken", m.timetoken);
                messages.add(item);
            } else {
                messages.add(m.payload);
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(messages);
        reply.add(found.isEmpty() ? 0 : found.get(0).timetoken);
        reply.add(found.isEmpty() ? 0 : found.get(found.size() - 1).timetoken);
        return reply;
    }

    /**
     * p after the sub key: [namespace, ns,] channel-group [, group [, remove]]; add / remove query
     * parameters change a group, otherwise the group's channels (or all groups) are listed.
     */
    private synchronized void channelRegistration(HttpExchange ex, String[] p, Map<String, String> q)
            throws IOException {
        String prefix = "";
        if (p.length >= 2 && p[0].equals("namespace")) {
            prefix = p[1] + ":";
            p = Arrays.copyOfRange(p, 2, p.length);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "OK");
        reply.addProperty("service", "channel-registry");
        reply.addProperty("error", false);
        JsonObject payload = new JsonObject();
        if (p.length == 1 && p[0].equals("channel-group")) {
            JsonArray groups = new JsonArray();
            for (String group : mGroups.keySet()) {
                if (prefix.isEmpty() ? !group.contains(":") : group.startsWith(prefix)) {
                    groups.add(group.substring(prefix.length()));
                }
            }
            payload.add("groups", groups);
            if (!prefix.isEmpty()) {
                payload.addProperty("namespace", prefix.substring(0, prefix.length() - 1));
            }
            reply.add("payload", payload);
        } else if (p.length == 3 && p[0].equals("channel-group") && p[2].equals("remove")) {
            mGroups.remove(prefix + p[1]);
        } else if (p.length == 2 && p[0].equals("channel-group")) {
            String group = prefix + p[1];
            if (q.containsKey("add")) {
                for (String channel : split(q.get("add"))) {
                    addToGroup(group, channel);
                }
            } else if (q.containsKey("remove")) {
                for (String channel : split(q.get("remove"))) {
                    removeFromGroup(group, channel);
                }
            } else {
                JsonArray channels = new JsonArray();
                for (String channel : mGroups.getOrDefault(group, Set.of())) {
                    channels.add(new JsonPrimitive(channel));
                }
                payload.add("channels", channels);
                payload.addProperty("group", p[1]);
                reply.add("payload", payload);
            }
        } else {
            reply.addProperty("status", 400);
            reply.addProperty("message", "Invalid request");
            reply.addProperty("error", true);
        }
        reply(ex, reply.get("status").getAsInt(), reply);
    }
}
