// Stands in for the app's backend (REST + GraphQL), which cannot be reached here: a small HTTP
// server on localhost that keeps users, terms, follows, machines, live states, events and
// assessments from seed.json and computes each answer from that state and the request. It also
// stands in for the analytics service, keeping the events that the analytics client uploads.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.twilio.chat.ChatStore;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final String[] EVENT_TYPES = {null, "DAMAGE_REPORT", "PRE_CHECK", "SERVICE_HOUR", "SERVICE_HOUR2",
            "SERVICE_CALENDAR", "SERVICE_KM", "CAN_ERROR", "FLUCTUATING_CAN_ERROR", "ALERT", "MACHINE_FAULT"};

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject terms;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Set<Integer>> followed = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> machines = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> analyticsEvents = new ArrayList<>();

    /**
     * Starts on a free port of localhost and points the app's backend.url and analytics.url
     * settings at it.
     */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        System.setProperty("backend.url", backend.baseUrl());
        System.setProperty("analytics.url", backend.baseUrl() + "analytics");
        return backend;
    }

    private BackendServer() throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        terms = seed.getAsJsonObject("terms");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            users.put(user.get("username").getAsString(), user);
            Set<Integer> units = new LinkedHashSet<>();
            user.getAsJsonArray("followed").forEach(id -> units.add(id.getAsInt()));
            followed.put(user.get("userId").getAsString(), units);
        }
        seed.getAsJsonArray("machines").forEach(m -> machines.add(m.getAsJsonObject()));
        seed.getAsJsonArray("events").forEach(e -> events.add(e.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            if (path[0].equals("analytics") && method.equals("POST")) {
                analytics(exchange);
                return;
            }
            JsonObject body = "POST".equals(method) ? readBody(exchange) : new JsonObject();
            if (path[0].equals("auth") && method.equals("POST")) {
                login(exchange, body);
                return;
            }
            if (path[0].equals("images")) {
                image(exchange, path[1]);
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject user = auth != null ? sessions.get(auth.replace("Bearer ", "")) : null;
            if (user == null) {
                send(exchange, 401, error("not signed in"));
                return;
            }
            String userId = user.get("userId").getAsString();
            // Second path segments other than the fixed names are ids: "GET units/*/live".
            String route = method + " " + path[0]
                    + (path.length > 1 ? "/" + (path[1].matches("activity|token|live") ? path[1] : "*") : "")
                    + (path.length > 2 ? "/" + path[2] : "");
            switch (route) {
                case "GET terms":
                    send(exchange, 200, termsAnswer());
                    return;
                case "POST terms/*/accept":
                    boolean current = terms.get("id").getAsString().equals(path[1]);
                    if (current) {
                        user.addProperty("termsAccepted", true);
                    }
                    send(exchange, 200, object("success", current));
                    return;
                case "GET follow/*":
                    int unit = Integer.parseInt(path[1]);
                    send(exchange, 200, followed.get(userId).contains(unit) ? object("unitId", unit) : new JsonObject());
                    return;
                case "POST follow/*":
                case "DELETE follow/*":
                    send(exchange, 200, follow(userId, path[1], method.equals("POST")));
                    return;
                case "GET chat/activity":
                    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                    send(exchange, 200, chatActivity(user, Integer.parseInt(query.get("offset")), Integer.parseInt(query.get("count"))));
                    return;
                case "POST chat/token":
                    if (body.has("friendlyName")) {
                        ChatStore.setFriendlyName(userId, body.get("friendlyName").getAsString());
                    }
                    JsonObject token = object("identity", userId);
                    token.addProperty("token", "chat:" + userId);
                    send(exchange, 200, token);
                    return;
                case "GET units/live":
                    JsonArray live = new JsonArray();
                    machines.forEach(m -> live.add(liveUnit(m)));
                    send(exchange, 200, live);
                    return;
                case "GET units/*":
                    send(exchange, 200, unitDetails(machine("unitId", Integer.parseInt(path[1]))));
                    return;
                case "GET units/*/live":
                    send(exchange, 200, liveUnit(machine("unitId", Integer.parseInt(path[1]))));
                    return;
                case "GET machines":
                    machinesDownload(exchange);
                    return;
                case "GET machines/*/events":
                    int unitId = machine("machineId", Integer.parseInt(path[1])).get("unitId").getAsInt();
                    send(exchange, 200, eventList(unitId, Long.MAX_VALUE, false));
                    return;
                case "GET events/*":
                    for (JsonObject event : events) {
                        if (event.get("eventId").getAsString().equals(path[1])) {
                            send(exchange, 200, event(event, false));
                            return;
                        }
                    }
                    send(exchange, 404, error("no such event"));
                    return;
                case "GET groups":
                    send(exchange, 200, unitSets("groups"));
                    return;
                case "GET categories":
                    send(exchange, 200, unitSets("category"));
                    return;
                case "GET user":
                    JsonObject realmUser = object("realId", user.get("accountId"));
                    realmUser.add("customerId", user.get("customerId"));
                    realmUser.add("userId", user.get("userId"));
                    send(exchange, 200, realmUser);
                    return;
                case "POST graphql":
                    send(exchange, 200, graphql(user, body.get("operationName").getAsString(), body.getAsJsonObject("variables")));
                    return;
                default:
                    send(exchange, 404, error("no route " + route));
            }
        } catch (NoSuchElementException e) {
            send(exchange, 404, error(e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e)));
        }
    }

    /**
     * The events that the analytics service has received, in the order of their upload.
     */
    public synchronized List<JsonObject> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    /**
     * An upload is a form whose field e holds a JSON array of events; the service answers
     * "success" once it has kept them.
     */
    private synchronized void analytics(HttpExchange exchange) throws IOException {
        // Only the e field is read, and the client's other form fields, its API key among them,
        // are ignored. So any key gets "success" here, unlike the analytics service, which answers
        // invalid_api_key to a key it does not know.
        String events = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("e");
        if (events != null) {
            JsonParser.parseString(URLDecoder.decode(events, StandardCharsets.UTF_8))
                    .getAsJsonArray().forEach(e -> analyticsEvents.add(e.getAsJsonObject()));
        }
        byte[] answer = "success".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject user = users.get(body.get("username").getAsString());
        if (user == null || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
            send(exchange, 401, error("wrong user name or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        JsonObject answer = object("token", token);
        for (String key : new String[]{"userId", "accountId", "customerId", "customerName", "fleetId", "name", "termsAccepted"}) {
            answer.add(key, user.get(key));
        }
        send(exchange, 200, answer);
    }

    private JsonObject termsAnswer() {
        JsonObject answer = object("id", terms.get("id").getAsString());
        answer.add("version", terms.get("version"));
        answer.add("list", terms.get("licenses"));
        return answer;
    }

    /**
     * Changes the user's followed set and answers with whether the unit now has the asked state,
     * plus the whole set. An unknown unit is not changed.
     */
    private JsonObject follow(String userId, String unitId, boolean follow) {
        Set<Integer> units = followed.get(userId);
        int unit = Integer.parseInt(unitId);
        boolean known = machines.stream().anyMatch(m -> m.get("unitId").getAsInt() == unit);
        if (known && follow) {
            units.add(unit);
        } else if (known) {
            units.remove(unit);
        }
        JsonObject change = object("unitId", unitId);
        change.addProperty("success", known);
        JsonArray list = new JsonArray();
        list.add(change);
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.add("followed", gson.toJsonTree(units));
        return answer;
    }

    /**
     * The latest message of each of the account's machine chats ("<accountId>_<machineId>"),
     * newest first, from offset, at most count.
     */
    private JsonObject chatActivity(JsonObject user, int offset, int count) {
        String prefix = user.get("accountId").getAsString() + "_";
        List<ChatStore.LastMessage> messages = new ArrayList<>();
        for (ChatStore.LastMessage message : ChatStore.lastMessages()) {
            if (message.channelUniqueName.startsWith(prefix)) {
                messages.add(message);
            }
        }
        messages.sort(Comparator.comparing((ChatStore.LastMessage m) -> m.created).reversed());
        JsonArray list = new JsonArray();
        for (ChatStore.LastMessage message : messages.subList(Math.min(offset, messages.size()), Math.min(offset + count, messages.size()))) {
            JsonObject machine = machine("machineId", Integer.parseInt(message.channelUniqueName.substring(prefix.length())));
            int unitId = machine.get("unitId").getAsInt();
            JsonObject row = object("unitId", String.valueOf(unitId));
            row.addProperty("followState", followed.get(user.get("userId").getAsString()).contains(unitId) ? 1 : 0);
            String sender = message.author;
            for (JsonObject u : users.values()) {
                if (u.get("userId").getAsString().equals(message.author)) {
                    sender = u.get("name").getAsString();
                }
            }
            row.addProperty("senderFriendlyName", sender);
            row.addProperty("messageText", message.media ? "{\"type\":\"twilio_media\"}" : message.body);
            row.addProperty("created", message.created.toInstant().truncatedTo(ChronoUnit.SECONDS).toString());
            row.addProperty("channelId", message.channelSid);
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("channelMetadata", list);
        return answer;
    }

    /**
     * The machines for the store; answers 304 when the client's If-None-Match names the current
     * list.
     */
    private void machinesDownload(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject m : machines) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"machineId", "unitId", "name", "brand", "model", "category", "unitSerialNumber", "vin", "productionDate"}) {
                row.add(key, m.get(key));
            }
            row.addProperty("linkImage", baseUrl() + "images/" + m.get("unitId").getAsInt() + ".png");
            list.add(row);
        }
        String eTag = "\"" + Integer.toHexString(list.toString().hashCode()) + "\"";
        exchange.getResponseHeaders().set("ETag", eTag);
        if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, list);
    }

    private JsonObject liveUnit(JsonObject m) {
        JsonObject live = object("id", String.valueOf(m.get("unitId").getAsInt()));
        JsonObject location = new JsonObject();
        location.add("latitude", m.get("latitude"));
        location.add("longitude", m.get("longitude"));
        live.add("location", location);
        live.add("latitude", m.get("latitude"));
        live.add("longitude", m.get("longitude"));
        live.add("addressCity", m.get("city"));
        live.add("unitState", m.get("state"));
        live.add("heading", m.get("heading"));
        live.addProperty("lastUpdated", hoursAgo(m.get("state").getAsString().equals("GPS_FIX_OLD") ? 30 : 0.1));
        return live;
    }

    /**
     * Details of a unit: a machine counts engine seconds (total, and today's share of the day
     * from its usage percentage), a vehicle km (odometer, and km driven today).
     */
    private JsonObject unitDetails(JsonObject m) {
        JsonObject unit = object("id", m.get("unitId").getAsInt());
        for (String key : new String[]{"name", "unitType", "efficiency", "criticality"}) {
            unit.add(key, m.get(key));
        }
        boolean vehicle = m.get("unitType").getAsString().equals("VEHICLE");
        unit.addProperty("totalUsage", vehicle ? m.get("odometerKm").getAsDouble() : m.get("engineHours").getAsDouble() * 3600);
        unit.addProperty("usageToday", vehicle ? m.get("kmToday").getAsDouble() : m.get("usage").getAsDouble() * 864);
        return unit;
    }

    /**
     * The unit's events newer than maxHoursAgo, newest first: REST rows, or GraphQL rows
     * (status, type name).
     */
    private JsonArray eventList(int unitId, long maxHoursAgo, boolean graphql) {
        JsonArray list = new JsonArray();
        events.stream()
                .filter(e -> e.get("unitId").getAsInt() == unitId && e.get("hoursAgo").getAsDouble() <= maxHoursAgo)
                .sorted(Comparator.comparingDouble(e -> e.get("hoursAgo").getAsDouble()))
                .forEach(e -> list.add(event(e, graphql)));
        return list;
    }

    /**
     * An event with its time from now; a pre-check gets its failed and total counts from its
     * items, and a damage report or pre-check its creation time.
     */
    private JsonObject event(JsonObject e, boolean graphql) {
        JsonObject event = object("eventId", e.get("eventId").getAsString());
        String timeOn = hoursAgo(e.get("hoursAgo").getAsDouble());
        event.addProperty("timeOn", timeOn);
        event.add("criticality", e.get("criticality"));
        event.add("description", e.get("description"));
        int type = e.get("type").getAsInt();
        if (graphql) {
            event.add("status", object("dismissed", e.get("dismissed").getAsBoolean()));
            event.addProperty("type", EVENT_TYPES[type]);
            return event;
        }
        event.add("dismissed", e.get("dismissed"));
        event.addProperty("type", type);
        JsonObject data = e.getAsJsonObject("data").deepCopy();
        if (type == 1 || type == 2) {
            data.addProperty("created", timeOn);
        }
        if (type == 2) {
            int failed = 0;
            JsonArray items = data.getAsJsonObject("payload").getAsJsonArray("precheckItems");
            for (JsonElement item : items) {
                JsonObject i = item.getAsJsonObject();
                if (i.get("itemType").getAsInt() != 2 && !i.get("itemPositive").getAsBoolean()) {
                    failed++;
                }
            }
            data.addProperty("type", "precheck");
            JsonObject precheck = object("failedAmount", failed);
            precheck.addProperty("precheckItemsAmount", items.size());
            data.add("precheck", precheck);
        }
        event.add("data", data);
        return event;
    }

    /**
     * Groups or categories, named by the machines' own values, each with the ids of its units.
     */
    private JsonArray unitSets(String key) {
        Map<String, JsonArray> sets = new TreeMap<>();
        for (JsonObject m : machines) {
            JsonElement names = m.get(key);
            for (JsonElement name : names.isJsonArray() ? names.getAsJsonArray() : single(names)) {
                sets.computeIfAbsent(name.getAsString(), k -> new JsonArray())
                        .add(object("val", String.valueOf(m.get("unitId").getAsInt())));
            }
        }
        JsonArray list = new JsonArray();
        sets.forEach((name, units) -> {
            JsonObject set = object("id", name);
            set.addProperty("name", name);
            set.add("units", units);
            list.add(set);
        });
        return list;
    }

    private JsonObject graphql(JsonObject user, String operation, JsonObject variables) {
        JsonObject data = new JsonObject();
        Set<Integer> follows = followed.get(user.get("userId").getAsString());
        switch (operation) {
            case "FleetAttention": {
                JsonArray items = new JsonArray();
                for (JsonObject m : machines) {
                    if (m.get("assessment").isJsonObject()) {
                        JsonObject item = object("data", object("assessment", assessment(m.getAsJsonObject("assessment"))));
                        item.add("machine", machineListItem(m, user));
                        items.add(item);
                    }
                }
                data.add("assessments", items);
                break;
            }
            case "FollowedMachines": {
                JsonArray items = new JsonArray();
                machines.stream().filter(m -> follows.contains(m.get("unitId").getAsInt()))
                        .forEach(m -> items.add(machineListItem(m, user)));
                data.add("machines", items);
                break;
            }
            case "MachinesNearMe": {
                double lat = variables.get("latitude").getAsDouble();
                double lng = variables.get("longitude").getAsDouble();
                int range = variables.get("range").getAsInt();
                int page = variables.get("page").getAsInt();
                int pageSize = variables.get("pageSize").getAsInt();
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject m : machines) {
                    double km = distanceKm(lat, lng, m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble());
                    if (km <= range) {
                        JsonObject item = machineItem(m);
                        item.addProperty("distance", km);
                        near.add(item);
                    }
                }
                near.sort(Comparator.comparingDouble(i -> i.get("distance").getAsDouble()));
                JsonArray items = new JsonArray();
                near.subList(Math.min((page - 1) * pageSize, near.size()), Math.min(page * pageSize, near.size())).forEach(items::add);
                JsonObject nearMe = object("summary", object("total", near.size()));
                nearMe.add("items", items);
                data.add("nearMe", nearMe);
                break;
            }
            case "UnitEvents":
                data.add("events", eventList(variables.get("unitId").getAsInt(), 24 * 7, true));
                break;
            default:
                JsonArray errors = new JsonArray();
                errors.add(error("unknown operation " + operation));
                JsonObject answer = new JsonObject();
                answer.add("errors", errors);
                return answer;
        }
        return object("data", data);
    }

    private JsonObject assessment(JsonObject seed) {
        JsonObject assessment = new JsonObject();
        assessment.add("score", seed.get("score"));
        assessment.add("severity", seed.get("severity"));
        JsonArray entries = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("entries")) {
            JsonObject entry = object("time", hoursAgo(e.getAsJsonObject().get("hoursAgo").getAsDouble()));
            entry.add("text", e.getAsJsonObject().get("text"));
            entries.add(entry);
        }
        assessment.add("details", object("count", entries.size()));
        assessment.add("entries", entries);
        return assessment;
    }

    /**
     * A machine as the fleet lists show it; its acknowledgement is ME or OTHER as seen by the user.
     */
    private JsonObject machineListItem(JsonObject m, JsonObject user) {
        JsonObject info = machineDetails(m);
        info.add("unit", object("id", m.get("unitId").getAsInt()));
        info.add("criticality", m.get("criticality"));
        JsonElement ackBy = m.get("assessment").isJsonObject() ? m.getAsJsonObject("assessment").get("acknowledgedBy") : JsonNull.INSTANCE;
        String state = ackBy == null || ackBy.isJsonNull() ? null
                : ackBy.getAsString().equals(user.get("userId").getAsString()) ? "ME" : "OTHER";
        info.add("acknowledgement", object("state", state));
        info.add("addressCity", m.get("city"));
        info.add("unitState", m.get("state"));
        return object("fragments", object("machineInfo", info));
    }

    private JsonObject machineItem(JsonObject m) {
        JsonObject details = machineDetails(m);
        details.add("id", m.get("unitId"));
        JsonObject item = object("asset", object("machine", object("details", details)));
        item.add("addressCity", m.get("city"));
        item.add("unitState", m.get("state"));
        return item;
    }

    private JsonObject machineDetails(JsonObject m) {
        JsonObject details = new JsonObject();
        for (String key : new String[]{"machineId", "unitId", "name", "brand", "model", "category"}) {
            details.add(key, m.get(key));
        }
        details.addProperty("linkImage", baseUrl() + "images/" + m.get("unitId").getAsInt() + ".png");
        return details;
    }

    /**
     * A small PNG in one colour per name, the machine pictures' stand-in.
     */
    private void image(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out.toByteArray());
        }
    }

    private JsonObject machine(String key, int value) {
        for (JsonObject m : machines) {
            if (m.get(key).getAsInt() == value) {
                return m;
            }
        }
        throw new NoSuchElementException("no machine with " + key + " " + value);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String hoursAgo(double hours) {
        return Instant.now().minusSeconds((long) (hours * 3600)).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, gson.toJsonTree(value));
        return object;
    }

    private JsonObject error(String message) {
        return object("message", message);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /**
     * The fields of a query string or a form body ("a=1&b=2"), their values as sent; none for null.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
