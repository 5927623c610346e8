// Stand-in for the app's backend (development and tests only): the endpoints the app calls.
package backend;

import backend.Store.Cart;
import backend.Store.Event;
import backend.Store.Line;
import backend.Store.Order;
import backend.Store.Participant;
import backend.Store.Promo;
import backend.Store.Review;
import backend.Store.Schedule;
import backend.Store.TicketType;
import backend.Store.User;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Each endpoint turns a request into the envelope's data object, or throws {@link Fail}. */
final class Api {

    interface Endpoint {
        JSONObject call(Request r) throws Exception;
    }

    interface Render<T> {
        JSONObject json(T item) throws JSONException;
    }

    /** A refusal: status 2 (failed, with a message to show) or 3 (invalid token). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        Fail(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    static Fail fail(String error, String message) {
        return new Fail(2, error, message);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    final Store db;
    final Map<String, Endpoint> routes = new LinkedHashMap<>();

    Api(Store db) {
        this.db = db;
        routes.put("user/register", this::register);
        routes.put("user/login", this::login);
        routes.put("user/forgot_password", this::forgotPassword);
        routes.put("user/change_password", this::changePassword);
        routes.put("user/sign_out", this::signOut);
        routes.put("user/edit_profile", this::editProfile);
        routes.put("user/child/add", this::addChild);
        routes.put("user/child/edit", this::editChild);
        routes.put("user/child/delete", this::deleteChild);
        routes.put("user/interest/save", this::saveInterests);
        routes.put("master/category", r -> list("category", db.categories.keySet(), db::category));
        routes.put("master/interest", r -> list("interest", db.interests.keySet(), db::interest));
        routes.put("master/country", r -> page(r, "country", new ArrayList<>(db.countries.values()), db::country));
        routes.put("master/province", this::provinces);
        routes.put("master/city", this::cities);
        routes.put("master/address", this::address);
        routes.put("event/featured", r -> events(r, filter(r, true, null)));
        routes.put("event/near", this::nearMe);
        routes.put("event/category", r -> events(r, filter(r, false, r.need("category"))));
        routes.put("event/search", this::search);
        routes.put("event/detail", r -> new JSONObject().put("event", db.event(event(r), viewer(r), r.dbl("lat"), r.dbl("lon"))));
        routes.put("event/schedule", this::schedules);
        routes.put("event/ticket", this::tickets);
        routes.put("wishlist/add", this::wish);
        routes.put("wishlist", this::wishlist);
        routes.put("order/create", this::createOrder);
        routes.put("order/voucher", this::voucher);
        routes.put("order/payment_token", this::paymentToken);
        routes.put("order/free", this::freeOrder);
        routes.put("activity/upcoming", r -> activities(r, "upcoming"));
        routes.put("activity/past", r -> activities(r, "past"));
        routes.put("activity/pending", r -> activities(r, "pending"));
        routes.put("activity/detail", r -> {
            User u = auth(r);
            return new JSONObject().put("summary", db.summary(order(u, r.need("activity_id")), u));
        });
        routes.put("activity/validate_ticket", this::validateTicket);
        routes.put("review", this::reviews);
        routes.put("review/submit", this::submitReview);
        routes.put("review/update", this::updateReview);
        routes.put("review/delete", this::deleteReview);
        routes.put("promotion", this::promotions);
    }

    JSONObject call(String path, Request r) throws Exception {
        Endpoint e = routes.get(path);
        if (e == null) {
            throw fail("unknown_path", "Unknown API path: " + path);
        }
        return e.call(r);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The signed-in caller; status 3 unless user_id and goo_token belong together. */
    User auth(Request r) {
        User u = viewer(r);
        if (u == null) {
            throw new Fail(3, "invalid_token", "Your session has ended. Please sign in again.");
        }
        return u;
    }

    /** The caller if user_id and goo_token are valid, else null (anonymous). */
    User viewer(Request r) {
        String id = r.str("user_id"), token = r.str("goo_token");
        return id != null && token != null && id.equals(db.tokens.get(token)) ? db.users.get(id) : null;
    }

    static JSONObject success(boolean ok) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("success", ok));
    }

    static String random(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            b.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return b.toString();
    }

    <T> JSONObject list(String key, Iterable<T> items, Render<T> render) throws JSONException {
        JSONArray a = new JSONArray();
        for (T t : items) {
            a.put(render.json(t));
        }
        return new JSONObject().put(key, a);
    }

    /** One page of a list: { key: [...], next: n or 0 at the end, page, total }. */
    <T> JSONObject page(Request r, String key, List<T> items, Render<T> render) throws JSONException {
        if ("desc".equalsIgnoreCase(r.str("sort"))) {
            items = new ArrayList<>(items);
            Collections.reverse(items);
        }
        int page = r.page(), from = (page - 1) * db.pageSize, to = Math.min(items.size(), from + db.pageSize);
        JSONObject o = list(key, from < to ? items.subList(from, to) : Collections.<T>emptyList(), render);
        return o.put("next", to < items.size() ? page + 1 : 0).put("page", page).put("total", items.size());
    }

    User byEmail(String email) {
        for (User u : db.users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    static String email(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail("bad_email", "Please enter a valid e-mail address.");
        }
        return email;
    }

    JSONObject interests(User u) throws JSONException {
        return list("interest", u.interests, db::interest);
    }

    // ---- account -----------------------------------------------------------------------------

    JSONObject signedIn(User u) throws JSONException {
        String token = random(16);
        db.tokens.put(token, u.id);
        return interests(u).put("user", db.user(u)).put("goo_token", token);
    }

    JSONObject register(Request r) throws Exception {
        String email = r.str("email"), password = r.str("password"), socmedId = r.str("socmed_id");
        if (email == null) {
            throw fail("missing_email", "Please fill in your e-mail address.");
        }
        if (password == null && socmedId == null) {
            throw fail("missing_password", "Please choose a password.");
        }
        if (byEmail(email(email)) != null) {
            throw fail("email_taken", "This e-mail address is already registered. Please sign in.");
        }
        for (User other : db.users.values()) {
            if (socmedId != null && socmedId.equals(other.socmedId)) {
                throw fail("socmed_taken", "This account is already registered. Please sign in.");
            }
        }
        User u = new User();
        u.id = "U-" + db.nextId();
        u.email = email;
        u.password = password;
        u.firstName = r.str("first_name") != null ? r.str("first_name") : email.substring(0, email.indexOf('@'));
        u.lastName = r.str("last_name");
        u.countryId = country(r.str("country_code_id"));
        u.phone = r.str("phone_number");
        u.picture = r.str("picture");
        u.socmedType = r.str("socmed_type");
        u.socmedId = socmedId;
        u.referral = db.referral(u);
        db.users.put(u.id, u);
        return signedIn(u);
    }

    JSONObject login(Request r) throws Exception {
        String socmedId = r.str("socmed_id"), type = r.str("socmed_type");
        if (socmedId != null) {
            for (User u : db.users.values()) {
                if (socmedId.equals(u.socmedId) && (type == null || type.equalsIgnoreCase(u.socmedType))) {
                    return signedIn(u);
                }
            }
            throw fail("unknown_account", "No account is linked to this login yet. Please sign up first.");
        }
        User u = byEmail(r.need("email"));
        String password = r.need("password");
        if (u == null || u.password == null || !u.password.equalsIgnoreCase(password)) {
            throw fail("wrong_credentials", "The e-mail address or password is incorrect.");
        }
        return signedIn(u);
    }

    JSONObject forgotPassword(Request r) throws Exception {
        User u = byEmail(r.need("email"));
        if (u == null) {
            return new JSONObject().put("exist", false).put("url", "");
        }
        u.resetToken = random(12);
        return new JSONObject().put("exist", true).put("url", db.baseUrl + "/user/reset_password?token=" + u.resetToken);
    }

    JSONObject changePassword(Request r) throws Exception {
        User u = auth(r);
        String current = r.need("current_password"), next = r.need("new_password");
        boolean ok = u.password != null && u.password.equalsIgnoreCase(current);
        if (ok) {
            u.password = next;
        }
        return new JSONObject().put("changed", ok);
    }

    JSONObject signOut(Request r) throws Exception {
        auth(r);
        db.tokens.remove(r.str("goo_token"));
        return success(true);
    }

    String country(String id) {
        if (id != null && !db.countries.containsKey(id)) {
            throw fail("unknown_country", "Unknown country code.");
        }
        return id;
    }

    /** Fields shared by the profile and child forms; only those sent are changed. */
    void applyProfile(User t, Request r) throws Exception {
        if (r.str("first_name") != null) {
            t.firstName = r.str("first_name");
        }
        if (r.str("last_name") != null) {
            t.lastName = r.str("last_name");
        }
        if (r.lng("birthdate") != null) {
            t.birthdate = r.lng("birthdate");
        }
        String gender = r.str("gender");
        if (gender != null) {
            if (!gender.equals("1") && !gender.equals("2")) {
                throw fail("bad_gender", "Please choose a gender.");
            }
            t.gender = gender.equals("1") ? "male" : "female";
        }
        Request.Upload file = r.files.containsKey("filename") ? r.files.get("filename") : r.files.get("picture");
        if (file != null && file.bytes.length > 0) {
            String type = file.contentType.toLowerCase(), name = db.nextId() + (type.contains("png") ? ".png" : ".jpg");
            db.uploads.put(name, file);
            t.picture = db.baseUrl + "/upload/" + name;
        }
    }

    JSONObject editProfile(Request r) throws Exception {
        User u = auth(r);
        String email = r.str("email");
        if (email != null && byEmail(email(email)) != null && byEmail(email) != u) {
            throw fail("email_taken", "This e-mail address is used by another account.");
        }
        String countryId = country(r.str("country_code_id"));
        applyProfile(u, r);
        if (email != null) {
            u.email = email;
        }
        if (countryId != null) {
            u.countryId = countryId;
        }
        if (r.str("phone_number") != null) {
            u.phone = r.str("phone_number");
        }
        return new JSONObject().put("user", db.user(u));
    }

    JSONObject addChild(Request r) throws Exception {
        User u = auth(r);
        User c = new User();
        c.id = "U-" + db.nextId();
        c.firstName = r.need("first_name");
        c.parentId = u.id;
        applyProfile(c, r);
        c.referral = db.referral(c);
        db.users.put(c.id, c);
        u.children.add(c.id);
        return new JSONObject().put("user", db.user(u));
    }

    User child(User u, Request r) {
        String id = r.need("id");
        if (!u.children.contains(id)) {
            throw fail("child_not_found", "Child not found.");
        }
        return db.users.get(id);
    }

    JSONObject editChild(Request r) throws Exception {
        User u = auth(r);
        applyProfile(child(u, r), r);
        return new JSONObject().put("user", db.user(u));
    }

    JSONObject deleteChild(Request r) throws Exception {
        User u = auth(r);
        User c = child(u, r);
        u.children.remove(c.id);
        db.users.remove(c.id);
        return new JSONObject().put("user", db.user(u));
    }

    JSONObject saveInterests(Request r) throws Exception {
        User u = auth(r);
        Set<String> ids = new LinkedHashSet<>(r.all("interest[]"));
        for (String id : ids) {
            if (!db.interests.containsKey(id)) {
                throw fail("unknown_interest", "Unknown interest: " + id);
            }
        }
        u.interests.clear();
        u.interests.addAll(ids);
        return interests(u);
    }

    JSONObject promotions(Request r) throws Exception {
        User u = auth(r);
        List<Promo> open = new ArrayList<>();
        for (Promo p : db.promos.values()) {
            if (p.expires >= Store.now() && !used(u).contains(p.code)) {
                open.add(p);
            }
        }
        return list("promotion", open, db::promotion);
    }

    Set<String> used(User u) {
        Set<String> s = db.usedPromos.get(u.id);
        if (s == null) {
            db.usedPromos.put(u.id, s = new HashSet<>());
        }
        return s;
    }

    // ---- master data ---------------------------------------------------------------------------

    JSONObject provinces(Request r) throws Exception {
        String code = r.str("country_code");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : db.provinces.values()) {
            if (code == null || code.equalsIgnoreCase(p.getString("country"))) {
                out.add(p);
            }
        }
        return page(r, "province", out, Store::idName);
    }

    JSONObject cities(Request r) throws Exception {
        String province = r.str("province_id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : db.cities.values()) {
            if (province == null || province.equals(c.getString("province"))) {
                out.add(c);
            }
        }
        return page(r, "city", out, Store::idName);
    }

    /** The province of the nearest known city or province centre. */
    JSONObject address(Request r) throws Exception {
        double lat = location(r, "lat"), lon = location(r, "lon");
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        List<JSONObject> places = new ArrayList<>(db.cities.values());
        places.addAll(db.provinces.values());
        for (JSONObject p : places) {
            double d = Store.distanceMetres(lat, lon, p.getDouble("lat"), p.getDouble("lon"));
            if (d < bestDistance) {
                bestDistance = d;
                best = p.has("province") ? p.getString("province") : p.getString("id");
            }
        }
        return new JSONObject().put("province", Store.idName(db.provinces.get(best)));
    }

    static double location(Request r, String key) {
        Double d = r.dbl(key);
        if (d == null) {
            throw fail("missing_location", "Your location is needed for this.");
        }
        return d;
    }

    // ---- events --------------------------------------------------------------------------------

    Event event(Request r) {
        Event e = db.events.get(r.need("event_id"));
        if (e == null) {
            throw fail("event_not_found", "Event not found.");
        }
        return e;
    }

    /** Events in the requested province and city, optionally only featured or of one category. */
    List<Event> filter(Request r, boolean featuredOnly, String category) throws JSONException {
        String province = r.str("province_id"), city = r.str("city_id");
        List<Event> out = new ArrayList<>();
        for (Event e : db.events.values()) {
            String p = db.cities.get(e.city).getString("province");
            if ((province == null || province.equals(p)) && (city == null || city.equals(e.city))
                    && (!featuredOnly || e.featured) && (category == null || category.equals(e.category))) {
                out.add(e);
            }
        }
        return out;
    }

    JSONObject events(Request r, List<Event> events) throws JSONException {
        User viewer = viewer(r);
        Double lat = r.dbl("lat"), lon = r.dbl("lon");
        return page(r, "event", events, e -> db.event(e, viewer, lat, lon));
    }

    JSONObject nearMe(Request r) throws Exception {
        final double lat = location(r, "lat"), lon = location(r, "lon");
        List<Event> list = filter(r, false, null);
        list.sort(Comparator.comparingDouble(e -> Store.distanceMetres(lat, lon, e.lat, e.lon)));
        return events(r, list);
    }

    JSONObject search(Request r) throws Exception {
        String keyword = r.str("keyword"), interest = r.str("interest");
        Long age = r.lng("age");
        List<Event> out = new ArrayList<>();
        for (Event e : filter(r, false, r.str("category"))) {
            String text = (e.name + " " + e.description).toLowerCase();
            boolean ageOk = age == null || age == 1 || e.ages.contains(1) || e.ages.contains(age.intValue());
            if ((keyword == null || text.contains(keyword.toLowerCase())) && ageOk
                    && (interest == null || e.interests.contains(interest))) {
                out.add(e);
            }
        }
        return events(r, out);
    }

    JSONObject schedules(Request r) throws Exception {
        auth(r);
        Event e = event(r);
        db.releaseExpiredCarts();
        List<Schedule> open = new ArrayList<>();
        for (Schedule s : db.openSchedules(e)) {
            for (TicketType t : e.tickets) {
                if (db.stockOf(Store.ticketKey(t, s)) > 0 && !open.contains(s)) {
                    open.add(s);
                }
            }
        }
        return list("available_schedule", open, Store::schedule);
    }

    JSONObject tickets(Request r) throws Exception {
        auth(r);
        Event e = event(r);
        Schedule s = null;
        if (!e.routine()) {
            s = Store.schedule(e, r.need("schedule"));
            if (s == null || s.start <= Store.now()) {
                throw fail("schedule_not_found", "This schedule is no longer available.");
            }
        }
        db.releaseExpiredCarts();
        JSONArray a = new JSONArray();
        for (TicketType t : e.tickets) {
            String key = Store.ticketKey(t, s);
            a.put(new JSONObject().put("id", key).put("ticket_type", t.name).put("price", t.price)
                    .put("special_price", t.unitPrice()).put("currency", db.currency)
                    .put("stock", db.stockOf(key)).put("ordered_ticket", 0));
        }
        return new JSONObject().put("tickets", a);
    }

    JSONObject wish(Request r) throws Exception {
        User u = auth(r);
        Event e = event(r);
        if ("false".equalsIgnoreCase(r.str("status"))) {
            db.wishlist(u.id).remove(e.id);
        } else {
            db.wishlist(u.id).add(e.id);
        }
        return new JSONObject().put("status", db.wishlist(u.id).contains(e.id));
    }

    JSONObject wishlist(Request r) throws Exception {
        User u = auth(r);
        List<Event> list = new ArrayList<>();
        for (String id : db.wishlist(u.id)) {
            list.add(0, db.events.get(id));
        }
        return events(r, list);
    }

    // ---- orders --------------------------------------------------------------------------------

    /** Reserves the tickets (one ticket[] per ticket) in a cart that lives cart_ttl_seconds. */
    JSONObject createOrder(Request r) throws Exception {
        User u = auth(r);
        db.releaseExpiredCarts();
        List<String> keys = r.all("ticket[]");
        if (keys.isEmpty()) {
            throw fail("no_ticket", "You must order at least 1 ticket.");
        }
        Cart c = new Cart();
        for (String key : keys) {
            String[] parts = key.split("@", 2);
            Event e = db.eventOfTicket(key);
            Schedule s = e == null || parts.length < 2 ? null : Store.schedule(e, parts[1]);
            if (e == null || e.routine() != (parts.length < 2) || (parts.length > 1 && s == null)) {
                throw fail("ticket_not_found", "This ticket is not available.");
            }
            if (s != null && s.start <= Store.now()) {
                throw fail("schedule_closed", "This schedule has already started.");
            }
            if (c.event != null && (c.event != e || c.schedule != s)) {
                throw fail("mixed_tickets", "All tickets of an order must be for the same event and schedule.");
            }
            c.event = e;
            c.schedule = s;
            c.counts.put(key, c.counts.containsKey(key) ? c.counts.get(key) + 1 : 1);
        }
        for (Map.Entry<String, Integer> k : c.counts.entrySet()) {
            int left = db.stockOf(k.getKey());
            String name = Store.ticketType(c.event, k.getKey().split("@")[0]).name;
            if (left < k.getValue()) {
                throw fail("out_of_stock", left == 0 ? "The " + name + " tickets are sold out."
                        : "Only " + left + " " + name + " ticket(s) left.");
            }
        }
        for (Map.Entry<String, Integer> k : c.counts.entrySet()) {
            db.stock.put(k.getKey(), db.stockOf(k.getKey()) - k.getValue());
            c.subTotal += Store.ticketType(c.event, k.getKey().split("@")[0]).unitPrice() * k.getValue();
        }
        c.token = random(16);
        c.userId = u.id;
        c.expires = Store.now() + db.cartTtl;
        db.carts.put(c.token, c);
        return new JSONObject().put("cart_token", c.token).put("expiry", db.cartTtl).put("expiry_date", c.expires)
                .put("cart", db.cart(c));
    }

    Cart cart(User u, Request r) {
        db.releaseExpiredCarts();
        Cart c = db.carts.get(r.need("cart_token"));
        if (c == null || !c.userId.equals(u.id)) {
            throw fail("cart_expired", "Cart is expired, please re-order again.");
        }
        return c;
    }

    Promo promo(User u, String code) {
        Promo p = db.promos.get(code.trim().toUpperCase());
        if (p == null) {
            throw fail("voucher_invalid", "Voucher not valid.");
        }
        if (p.expires < Store.now()) {
            throw fail("voucher_expired", "This voucher has expired.");
        }
        if (used(u).contains(p.code)) {
            throw fail("voucher_used", "You have already used this voucher.");
        }
        return p;
    }

    JSONObject voucher(Request r) throws Exception {
        User u = auth(r);
        Cart c = cart(u, r);
        c.promo = promo(u, r.need("voucher_code"));
        return new JSONObject().put("cart", db.cart(c));
    }

    /** Turns the cart into an order awaiting payment; the token is a placeholder (no gateway here). */
    JSONObject paymentToken(Request r) throws Exception {
        User u = auth(r);
        Cart c = cart(u, r);
        if (r.str("voucher_code") != null) {
            c.promo = promo(u, r.str("voucher_code"));
        }
        JSONObject contact;
        Map<String, List<String>> names = new HashMap<>();
        try {
            contact = r.str("contact") == null ? db.contactOf(u) : new JSONObject(r.str("contact"));
            JSONArray drafts = new JSONArray(r.str("ticket_summary") == null ? "[]" : r.str("ticket_summary"));
            for (int i = 0; i < drafts.length(); i++) {
                String key = drafts.getJSONObject(i).getString("ticket_type_id");
                if (!c.counts.containsKey(key)) {
                    throw fail("bad_participants", "The participants do not match the tickets.");
                }
                JSONArray people = drafts.getJSONObject(i).optJSONArray("participant");
                List<String> list = new ArrayList<>();
                for (int p = 0; people != null && p < people.length(); p++) {
                    list.add(people.getJSONObject(p).optString("name", ""));
                }
                names.put(key, list);
            }
        } catch (JSONException e) {
            throw fail("bad_order_form", "Please check the contact and participant details.");
        }
        Order o = new Order();
        o.id = db.nextId();
        o.userId = u.id;
        o.event = c.event;
        o.schedule = c.schedule;
        o.status = "pending";
        o.created = Store.now();
        o.contact = contact;
        o.voucher = c.promo == null ? null : c.promo.code;
        o.subTotal = c.subTotal;
        o.discount = db.discount(c.promo, c.subTotal);
        o.fee = db.fee(o.subTotal - o.discount);
        o.total = o.subTotal - o.discount + o.fee;
        for (Map.Entry<String, Integer> k : c.counts.entrySet()) {
            Line line = new Line();
            line.type = Store.ticketType(c.event, k.getKey().split("@")[0]);
            List<String> given = names.containsKey(k.getKey()) ? names.get(k.getKey()) : Collections.<String>emptyList();
            for (int i = 0; i < k.getValue(); i++) {
                Participant p = new Participant();
                p.id = "P-" + db.nextId();
                p.name = i < given.size() && !given.get(i).trim().isEmpty() ? given.get(i).trim() : contact.optString("name");
                line.people.add(p);
            }
            o.lines.add(line);
        }
        db.orders.put(o.id, o);
        db.carts.remove(c.token);
        if (o.voucher != null) {
            used(u).add(o.voucher);
        }
        return new JSONObject().put("token_id", "stub-" + random(12)).put("order_id", "O-" + o.id);
    }

    Order order(User u, String id) {
        Order o = db.orders.get(id.replaceFirst("^[AO]-", ""));
        if (o == null || !o.userId.equals(u.id)) {
            throw fail("order_not_found", "Order not found.");
        }
        return o;
    }

    JSONObject freeOrder(Request r) throws Exception {
        Order o = order(auth(r), r.need("order_id"));
        if (!"pending".equals(o.status)) {
            throw fail("order_not_pending", "This order has already been confirmed.");
        }
        if (o.total > 0) {
            throw fail("order_not_free", "This order has to be paid.");
        }
        o.status = "purchased";
        o.purchased = Store.now();
        return success(true);
    }

    // ---- activities ----------------------------------------------------------------------------

    /** upcoming: paid and still valid; past: paid and ended or fully used; pending: awaiting payment. */
    JSONObject activities(Request r, String which) throws Exception {
        final User u = auth(r);
        long now = Store.now();
        List<Order> out = new ArrayList<>();
        for (Order o : db.orders.values()) {
            boolean paid = "purchased".equals(o.status), over = o.end() <= now || o.allRedeemed();
            if (o.userId.equals(u.id) && (which.equals("pending") ? !paid : paid && which.equals("past") == over)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong(o -> o.schedule != null ? o.schedule.start : o.date()));
        return page(r, "summary", out, o -> db.summary(o, u));
    }

    JSONObject validateTicket(Request r) throws Exception {
        User u = auth(r);
        String id = r.need("participant_id");
        for (Order o : db.orders.values()) {
            for (Line l : o.lines) {
                for (Participant p : l.people) {
                    if (p.id.equals(id) && o.userId.equals(u.id)) {
                        if (!"purchased".equals(o.status)) {
                            throw fail("order_unpaid", "This order has not been paid yet.");
                        }
                        if (p.redeemed) {
                            throw fail("ticket_used", "This ticket has already been used.");
                        }
                        if (o.end() <= Store.now()) {
                            throw fail("ticket_expired", "This ticket has expired.");
                        }
                        p.redeemed = true;
                        return success(true);
                    }
                }
            }
        }
        throw fail("ticket_not_found", "Ticket not found.");
    }

    // ---- reviews -------------------------------------------------------------------------------

    JSONObject reviews(Request r) throws Exception {
        auth(r);
        Event e = event(r);
        String sortBy = r.str("sort_by");
        final int direction = "lower_rating".equals(sortBy) ? 1 : "higher_rating".equals(sortBy) ? -1 : 0;
        List<Review> out = new ArrayList<>();
        for (Review v : db.reviews.values()) {
            if (v.eventId.equals(e.id)) {
                out.add(v);
            }
        }
        out.sort((a, b) -> a.rating != b.rating && direction != 0 ? direction * (a.rating - b.rating)
                : Long.compare(b.created, a.created));
        return page(r, "review", out, db::rating);
    }

    static int stars(Request r) {
        Double d = r.dbl("rating");
        if (d == null || Math.round(d) < 1 || Math.round(d) > 5) {
            throw fail("bad_rating", "Please give a rating from 1 to 5 stars.");
        }
        return (int) Math.round(d);
    }

    JSONObject submitReview(Request r) throws Exception {
        User u = auth(r);
        Event e = event(r);
        int stars = stars(r);
        String text = r.need("review");
        if (db.reviewOf(u.id, e.id) != null) {
            throw fail("already_reviewed", "You have already reviewed this event.");
        }
        boolean visited = false;
        for (Order o : db.orders.values()) {
            visited |= o.userId.equals(u.id) && o.event == e && "purchased".equals(o.status);
        }
        if (!visited) {
            throw fail("not_visited", "You can review an event after you have visited it.");
        }
        return db.rating(db.addReview(u.id, e.id, stars, text, Store.now()));
    }

    Review ownReview(User u, Request r) {
        Review v = db.reviews.get(r.need("review_id"));
        if (v == null || !v.userId.equals(u.id)) {
            throw fail("review_not_found", "Review not found.");
        }
        return v;
    }

    JSONObject updateReview(Request r) throws Exception {
        User u = auth(r);
        Review v = ownReview(u, r);
        v.rating = stars(r);
        v.text = r.need("review");
        v.created = Store.now();
        return new JSONObject().put("review", db.rating(v));
    }

    JSONObject deleteReview(Request r) throws Exception {
        User u = auth(r);
        db.reviews.remove(ownReview(u, r).id);
        return success(true);
    }
}
