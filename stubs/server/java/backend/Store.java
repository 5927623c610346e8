// Stand-in for the app's backend (development and tests only): its in-memory database, filled from
// seed.json at start, and the JSON shapes of its objects.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final long DAY = 86400;

    static final class User {
        String id, email, password, firstName, lastName, phone, countryId, gender, picture, referral;
        String socmedType, socmedId, parentId, resetToken;
        Long birthdate;
        final List<String> children = new ArrayList<>();
        final List<String> interests = new ArrayList<>();
    }

    static final class TicketType {
        String id, name;
        long price, special;
        int stock;

        long unitPrice() {
            return special > 0 ? special : price;
        }
    }

    static final class Schedule {
        String id;
        long start, end;
    }

    static final class Event {
        String id, name, type, description, category, merchant, city, address, kecamatan;
        boolean featured;
        double lat, lon;
        int open, close;
        long dueSeconds, created;
        final List<String> images = new ArrayList<>(), interests = new ArrayList<>();
        final List<Integer> ages = new ArrayList<>();
        final List<TicketType> tickets = new ArrayList<>();
        final List<Schedule> schedules = new ArrayList<>();

        boolean routine() {
            return "routine".equals(type);
        }
    }

    static final class Promo {
        String code, type;
        long discount, expires;
        JSONArray terms;
    }

    static final class Cart {
        String token, userId;
        Event event;
        Schedule schedule;
        final Map<String, Integer> counts = new LinkedHashMap<>();
        long subTotal, expires;
        Promo promo;
    }

    static final class Participant {
        String id, name;
        boolean redeemed;
    }

    static final class Line {
        TicketType type;
        final List<Participant> people = new ArrayList<>();
    }

    static final class Order {
        String id, userId, status, voucher;
        Event event;
        Schedule schedule;
        long created, purchased, subTotal, discount, fee, total;
        JSONObject contact;
        final List<Line> lines = new ArrayList<>();

        long date() {
            return purchased > 0 ? purchased : created;
        }

        /** When the tickets stop being valid: the schedule's end, or purchase + due_day for routine events. */
        long end() {
            return schedule != null ? schedule.end : date() + event.dueSeconds;
        }

        boolean allRedeemed() {
            for (Line l : lines) {
                for (Participant p : l.people) {
                    if (!p.redeemed) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    static final class Review {
        String id, userId, eventId, text;
        int rating;
        long created;
    }

    final String baseUrl;
    final long dayZero;
    final int pageSize, cartTtl;
    final long adminFee;
    final String currency;
    final Map<String, JSONObject> countries = new LinkedHashMap<>(), provinces = new LinkedHashMap<>();
    final Map<String, JSONObject> cities = new LinkedHashMap<>(), categories = new LinkedHashMap<>();
    final Map<String, JSONObject> interests = new LinkedHashMap<>(), merchants = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final Map<String, Promo> promos = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Set<String>> wishlists = new HashMap<>(), usedPromos = new HashMap<>();
    final Map<String, Integer> stock = new HashMap<>();
    final Map<String, Cart> carts = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Review> reviews = new LinkedHashMap<>();
    final Map<String, Request.Upload> uploads = new HashMap<>();
    private int seq = 1000;

    Store(String baseUrl, JSONObject seed) throws JSONException {
        this.baseUrl = baseUrl;
        this.dayZero = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        pageSize = seed.getInt("page_size");
        adminFee = seed.getLong("admin_fee");
        cartTtl = seed.getInt("cart_ttl_seconds");
        currency = seed.getString("currency");
        index(seed.getJSONArray("countries"), countries);
        index(seed.getJSONArray("provinces"), provinces);
        index(seed.getJSONArray("cities"), cities);
        index(seed.getJSONArray("categories"), categories);
        index(seed.getJSONArray("interests"), interests);
        index(seed.getJSONArray("merchants"), merchants);
        JSONArray a = seed.getJSONArray("events");
        for (int i = 0; i < a.length(); i++) {
            Event e = event(a.getJSONObject(i));
            e.created = dayZero - (60 - i) * DAY;
            events.put(e.id, e);
        }
        a = seed.getJSONArray("promotions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Promo p = new Promo();
            p.code = o.getString("code");
            p.type = o.getString("coupon_type");
            p.discount = o.getLong("discount");
            p.expires = dayZero + (o.getInt("expires_day") + 1) * DAY - 1;
            p.terms = o.getJSONArray("terms");
            promos.put(p.code.toUpperCase(), p);
        }
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            User u = user(a.getJSONObject(i), null);
            JSONArray kids = a.getJSONObject(i).optJSONArray("children");
            for (int k = 0; kids != null && k < kids.length(); k++) {
                u.children.add(user(kids.getJSONObject(k), u.id).id);
            }
        }
        a = seed.getJSONArray("orders");
        for (int i = 0; i < a.length(); i++) {
            seedOrder(a.getJSONObject(i));
        }
        a = seed.getJSONArray("reviews");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            addReview(o.getString("user"), o.getString("event"), o.getInt("rating"), o.getString("text"),
                    dayZero + o.getInt("day") * DAY + 15 * 3600);
        }
    }

    static JSONObject loadSeed() throws IOException, JSONException {
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/resources/backend/seed.json"));
        }
        try {
            return new JSONObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    // ---- ids, time, seed ---------------------------------------------------------------------

    String nextId() {
        return String.valueOf(++seq);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String imageUrl(String file) {
        return file == null || file.startsWith("http") ? file : baseUrl + "/img/" + file;
    }

    private static void index(JSONArray a, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
    }

    private Event event(JSONObject o) throws JSONException {
        Event e = new Event();
        e.id = o.getString("id");
        e.name = o.getString("name");
        e.type = o.getString("type");
        e.description = o.getString("description");
        e.category = o.getString("category");
        e.merchant = o.getString("merchant");
        e.city = o.getString("city");
        e.address = o.getString("address");
        e.kecamatan = o.getString("kecamatan");
        e.featured = o.getBoolean("featured");
        e.lat = o.getDouble("lat");
        e.lon = o.getDouble("lon");
        e.open = o.getInt("open_hour");
        e.close = o.getInt("close_hour");
        e.dueSeconds = o.getInt("due_days") * DAY;
        addAll(o.getJSONArray("images"), e.images);
        addAll(o.getJSONArray("interests"), e.interests);
        for (int i = 0; i < o.getJSONArray("ages").length(); i++) {
            e.ages.add(o.getJSONArray("ages").getInt(i));
        }
        JSONArray s = o.optJSONArray("schedules");
        for (int i = 0; s != null && i < s.length(); i++) {
            Schedule sc = new Schedule();
            sc.id = s.getJSONObject(i).getString("id");
            int day = s.getJSONObject(i).getInt("day");
            sc.start = dayZero + day * DAY + e.open * 3600L;
            sc.end = dayZero + (day + s.getJSONObject(i).optInt("days", 1) - 1) * DAY + e.close * 3600L;
            e.schedules.add(sc);
        }
        JSONArray t = o.getJSONArray("tickets");
        for (int i = 0; i < t.length(); i++) {
            TicketType tt = new TicketType();
            tt.id = t.getJSONObject(i).getString("id");
            tt.name = t.getJSONObject(i).getString("ticket_type");
            tt.price = t.getJSONObject(i).getLong("price");
            tt.special = t.getJSONObject(i).getLong("special_price");
            tt.stock = t.getJSONObject(i).getInt("stock");
            e.tickets.add(tt);
            if (e.routine()) {
                stock.put(tt.id, tt.stock);
            }
            for (Schedule sc : e.schedules) {
                stock.put(tt.id + "@" + sc.id, tt.stock);
            }
        }
        return e;
    }

    private static void addAll(JSONArray a, List<String> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            into.add(a.getString(i));
        }
    }

    private User user(JSONObject o, String parentId) throws JSONException {
        User u = new User();
        u.id = o.getString("id");
        u.email = o.optString("email", null);
        u.password = o.optString("password", null);
        u.firstName = o.getString("first_name");
        u.lastName = o.optString("last_name", null);
        u.countryId = o.optString("country_code_id", null);
        u.phone = o.optString("phone_number", null);
        u.gender = o.optString("gender", null);
        u.picture = o.optString("picture", null);
        u.parentId = parentId;
        if (o.has("birthdate_year")) {
            u.birthdate = LocalDate.of(o.getInt("birthdate_year"), 1, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        }
        addAll(o.optJSONArray("interests") == null ? new JSONArray() : o.getJSONArray("interests"), u.interests);
        u.referral = referral(u);
        users.put(u.id, u);
        return u;
    }

    String referral(User u) {
        String letters = u.firstName.toUpperCase().replaceAll("[^A-Z]", "");
        return (letters.length() > 5 ? letters.substring(0, 5) : letters)
                + String.format("%04d", Integer.parseInt(u.id.replaceAll("\\D", "")));
    }

    private void seedOrder(JSONObject o) throws JSONException {
        Order order = new Order();
        order.id = nextId();
        order.userId = o.getString("user");
        order.event = events.get(o.getString("event"));
        order.schedule = schedule(order.event, o.optString("schedule", null));
        order.status = o.getString("status");
        order.created = dayZero + o.getInt("day") * DAY + 10 * 3600;
        order.purchased = "purchased".equals(order.status) ? order.created : 0;
        User u = users.get(order.userId);
        order.contact = contactOf(u);
        JSONArray t = o.getJSONArray("tickets");
        for (int i = 0; i < t.length(); i++) {
            Line line = new Line();
            line.type = ticketType(order.event, t.getJSONObject(i).getString("ticket"));
            JSONArray names = t.getJSONObject(i).getJSONArray("names");
            for (int n = 0; n < names.length(); n++) {
                Participant p = new Participant();
                p.id = "P-" + nextId();
                p.name = names.getString(n);
                p.redeemed = o.optBoolean("redeemed");
                line.people.add(p);
                order.subTotal += line.type.unitPrice();
            }
            order.lines.add(line);
        }
        order.fee = order.subTotal > 0 ? adminFee : 0;
        order.total = order.subTotal + order.fee;
        orders.put(order.id, order);
    }

    // ---- lookups and rules -------------------------------------------------------------------

    static Schedule schedule(Event e, String id) {
        for (Schedule s : e.schedules) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    static TicketType ticketType(Event e, String id) {
        for (TicketType t : e.tickets) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The event that owns a ticket key ("typeId" or "typeId@scheduleId"). */
    Event eventOfTicket(String key) {
        String typeId = key.split("@")[0];
        for (Event e : events.values()) {
            if (ticketType(e, typeId) != null) {
                return e;
            }
        }
        return null;
    }

    static String ticketKey(TicketType t, Schedule s) {
        return s == null ? t.id : t.id + "@" + s.id;
    }

    int stockOf(String key) {
        Integer n = stock.get(key);
        return n == null ? 0 : n;
    }

    /** Carts that ran out of time give their tickets back. */
    void releaseExpiredCarts() {
        long now = now();
        for (java.util.Iterator<Cart> it = carts.values().iterator(); it.hasNext(); ) {
            Cart c = it.next();
            if (c.expires < now) {
                for (Map.Entry<String, Integer> e : c.counts.entrySet()) {
                    stock.put(e.getKey(), stockOf(e.getKey()) + e.getValue());
                }
                it.remove();
            }
        }
    }

    List<Schedule> openSchedules(Event e) {
        List<Schedule> out = new ArrayList<>();
        for (Schedule s : e.schedules) {
            if (s.start > now()) {
                out.add(s);
            }
        }
        return out;
    }

    boolean inStock(Event e) {
        for (TicketType t : e.tickets) {
            if (e.routine() && stockOf(t.id) > 0) {
                return true;
            }
            for (Schedule s : openSchedules(e)) {
                if (stockOf(ticketKey(t, s)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    long discount(Promo p, long subTotal) {
        if (p == null) {
            return 0;
        }
        return "value".equals(p.type) ? Math.min(subTotal, p.discount) : subTotal * Math.min(p.discount, 100) / 100;
    }

    long fee(long net) {
        return net > 0 ? adminFee : 0;
    }

    Review addReview(String userId, String eventId, int rating, String text, long created) {
        Review r = new Review();
        r.id = "R-" + nextId();
        r.userId = userId;
        r.eventId = eventId;
        r.rating = rating;
        r.text = text;
        r.created = created;
        reviews.put(r.id, r);
        return r;
    }

    Review reviewOf(String userId, String eventId) {
        for (Review r : reviews.values()) {
            if (r.userId.equals(userId) && r.eventId.equals(eventId)) {
                return r;
            }
        }
        return null;
    }

    double rating(Event e) {
        int n = 0, sum = 0;
        for (Review r : reviews.values()) {
            if (r.eventId.equals(e.id)) {
                n++;
                sum += r.rating;
            }
        }
        return n == 0 ? 0 : Math.round(10.0 * sum / n) / 10.0;
    }

    static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JSONObject contactOf(User u) throws JSONException {
        JSONObject c = new JSONObject().put("name", fullname(u)).put("email", u.email == null ? "" : u.email);
        JSONObject country = u.countryId == null ? null : countries.get(u.countryId);
        String prefix = country == null ? "" : country.getString("country_number");
        return c.put("phone_number", u.phone == null ? "" : prefix + u.phone);
    }

    static String fullname(User u) {
        return (u.firstName + (u.lastName == null ? "" : " " + u.lastName)).trim();
    }

    // ---- JSON shapes ---------------------------------------------------------------------------

    static JSONObject idName(JSONObject o) throws JSONException {
        return new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"));
    }

    JSONObject country(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getString("id")).put("country_code", c.getString("country_code"))
                .put("country_name", c.getString("country_name")).put("country_number", c.getString("country_number"))
                .put("country_image", imageUrl(c.getString("image")));
    }

    JSONObject category(String id) throws JSONException {
        JSONObject c = categories.get(id);
        return new JSONObject().put("id", id).put("category_name", c.getString("category_name"))
                .put("bg_color", c.getString("bg_color")).put("font_color", c.getString("font_color"))
                .put("icon", imageUrl(c.getString("icon")));
    }

    JSONObject interest(String id) throws JSONException {
        return new JSONObject(interests.get(id).toString());
    }

    /** The public face of a user (review authors). */
    JSONObject author(User u) throws JSONException {
        return new JSONObject().put("user_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("fullname", fullname(u)).put("picture", imageUrl(u.picture == null ? "grey.png" : u.picture));
    }

    JSONObject user(User u) throws JSONException {
        JSONObject o = author(u).put("email", u.email).put("phone_number", u.phone)
                .put("gender", u.gender).put("referral_code", u.referral)
                .put("user_type", u.parentId == null ? "adult" : "child");
        if (u.birthdate != null) {
            o.put("birthdate", (long) u.birthdate);
        }
        if (u.countryId != null && countries.containsKey(u.countryId)) {
            o.put("country_code", country(countries.get(u.countryId)));
        }
        if (u.parentId == null) {
            JSONArray kids = new JSONArray();
            for (String id : u.children) {
                kids.put(user(users.get(id)));
            }
            o.put("child", kids);
        }
        return o;
    }

    JSONObject rating(Review r) throws JSONException {
        return new JSONObject().put("id", r.id).put("text", r.text).put("rating", r.rating)
                .put("created_by", author(users.get(r.userId))).put("created_date", r.created);
    }

    /** An event as every list and the detail screen read it; lat/lon add location.distance. */
    JSONObject event(Event e, User viewer, Double lat, Double lon) throws JSONException {
        TicketType cheapest = null;
        boolean promo = false;
        for (TicketType t : e.tickets) {
            promo |= t.special > 0 && t.special < t.price;
            if (cheapest == null || t.unitPrice() < cheapest.unitPrice()) {
                cheapest = t;
            }
        }
        JSONObject city = cities.get(e.city), province = provinces.get(city.getString("province"));
        JSONObject location = new JSONObject().put("address", e.address).put("kecamatan", e.kecamatan)
                .put("country", countryName(province.getString("country")))
                .put("province", idName(province)).put("city", idName(city))
                .put("coordinate", new JSONObject().put("lat", e.lat).put("lon", e.lon));
        if (lat != null && lon != null) {
            location.put("distance", Math.round(distanceMetres(lat, lon, e.lat, e.lon)));
        }
        JSONArray images = new JSONArray();
        for (String i : e.images) {
            images.put(imageUrl(i));
        }
        JSONObject m = merchants.get(e.merchant);
        JSONObject o = new JSONObject().put("id", e.id).put("name", e.name).put("event_type", e.type)
                .put("description", e.description).put("stock", inStock(e) ? "in stock" : "sold out")
                .put("open_hour", e.open).put("close_hour", e.close).put("rating", rating(e))
                .put("start_from_price", cheapest.price).put("start_from_special_price", cheapest.unitPrice())
                .put("currency", currency).put("category", category(e.category))
                .put("my_wishlist", viewer != null && wishlist(viewer.id).contains(e.id))
                .put("created_date", e.created).put("modified_date", String.valueOf(e.created))
                .put("location", location).put("is_featured", e.featured).put("is_promotion", promo)
                .put("images", images)
                .put("merchant", new JSONObject().put("id", e.merchant).put("merchant_name", m.getString("merchant_name"))
                        .put("is_showing", m.getBoolean("is_showing")))
                .put("due_day", e.dueSeconds);
        if (!e.schedules.isEmpty()) {
            List<Schedule> open = openSchedules(e);
            Schedule first = open.isEmpty() ? e.schedules.get(e.schedules.size() - 1) : open.get(0);
            o.put("start_date", first.start).put("end_date", e.schedules.get(e.schedules.size() - 1).end);
        }
        Review mine = viewer == null ? null : reviewOf(viewer.id, e.id);
        if (mine != null) {
            o.put("my rating", rating(mine));
        }
        return o;
    }

    private String countryName(String code) throws JSONException {
        for (JSONObject c : countries.values()) {
            if (c.getString("country_code").equals(code)) {
                return c.getString("country_name");
            }
        }
        return code;
    }

    Set<String> wishlist(String userId) {
        Set<String> s = wishlists.get(userId);
        if (s == null) {
            wishlists.put(userId, s = new LinkedHashSet<>());
        }
        return s;
    }

    static JSONObject schedule(Schedule s) throws JSONException {
        return new JSONObject().put("id", s.id).put("start_date", s.start).put("end_date", s.end);
    }

    JSONObject cart(Cart c) throws JSONException {
        long discount = discount(c.promo, c.subTotal), fee = fee(c.subTotal - discount);
        return new JSONObject().put("sub_total", c.subTotal).put("total", c.subTotal - discount + fee)
                .put("additional", fee == 0 ? new JSONArray() // no fee line: the app adds its fee to any it finds
                        : new JSONArray().put(new JSONObject().put("title", "Admin Fee").put("value", fee)))
                .put("promotions", c.promo == null ? JSONObject.NULL : new JSONObject().put("code", c.promo.code)
                        .put("coupon_type", c.promo.type).put("discount", c.promo.discount));
    }

    JSONObject promotion(Promo p) throws JSONException {
        return new JSONObject().put("code", p.code).put("coupon_type", p.type).put("discount", p.discount)
                .put("expired", p.expires).put("terms", new JSONArray(p.terms.toString()));
    }

    /** One booked activity (an order) as the Activities tab reads it. */
    JSONObject summary(Order o, User viewer) throws JSONException {
        int count = 0;
        JSONArray lines = new JSONArray();
        for (Line l : o.lines) {
            JSONArray people = new JSONArray();
            for (Participant p : l.people) {
                people.put(new JSONObject().put("participant_id", p.id).put("name", p.name).put("is_redeemed", p.redeemed));
                count++;
            }
            lines.put(new JSONObject().put("type", l.type.name).put("expired_date", o.end()).put("participant", people));
        }
        JSONObject s = new JSONObject()
                .put("activity", new JSONObject().put("activity_id", "A-" + o.id).put("name", o.event.name)
                        .put("description", count + (count == 1 ? " ticket" : " tickets")))
                .put("order", new JSONObject().put("order_id", "O-" + o.id).put("purchased_date", o.date())
                        .put("status", o.status).put("total", o.total))
                .put("contact", o.contact)
                .put("event", event(o.event, viewer, null, null))
                .put("ticket_summary", lines);
        if (o.schedule != null) {
            s.put("schedule", new JSONArray().put(schedule(o.schedule)));
        }
        return s;
    }
}
