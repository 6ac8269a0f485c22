package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static server.BackendServer.*;
import static server.Ctx.*;

/** Daily vitals and sharing them (spec G, H). Group tags: 2 = tags 2+3, 9 = tags 9+10+11. */
final class Vitals {
    static final String API = Accounts.API;
    static final int[] GROUPS = {1, 2, 4, 5, 6, 7, 8, 9};

    /** What a caller may see: one user's vitals, limited to a share's window and groups when viewing a share. */
    private static final class View {
        final long userId; final Set<Integer> groups; final LocalDate from, to;
        View(long userId, Set<Integer> groups, LocalDate from, LocalDate to) { this.userId = userId; this.groups = groups; this.from = from; this.to = to; }
        boolean sees(Store.Vital v) {
            LocalDate d = v.ts.toLocalDate();
            return v.userId == userId && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        }
        boolean sees(Store.VAttr a) { return groups == null || groups.contains(Store.group(a.tag)); }
    }

    static void register(BackendServer s) {
        Store db = s.db;

        s.on("POST", API + "postnewvital", ACTIVE, c -> {
            Map<String, Object> out = null;
            boolean first = db.vitals.values().stream().noneMatch(v -> v.userId == c.user.id);
            for (Object o : c.arr()) {
                if (!(o instanceof Map)) continue;
                Map<?, ?> e = (Map<?, ?>) o;
                Store.Vital v = new Store.Vital();
                v.id = db.id(); v.userId = c.user.id; v.ts = Store.dateTime(str(e.get("dateTime")));
                setAttrs(db, v, e.get("attribute") instanceof List ? (List<?>) e.get("attribute") : List.of());
                if (v.attrs.isEmpty()) return no("No values given");
                db.vitals.put(v.id, v);
                if (out == null) out = Json.obj("status", true, "id", v.id, "condition", conditions(v.attrs));
            }
            if (out == null) return no("No vitals given");
            if (first) db.notify(c.user.id, 14, "You recorded your first vitals", "");
            return out;
        });

        s.on("PUT", API + "putvitaltimestamp", ACTIVE, c -> { own(db, c, c.l("id")).ts = Store.dateTime(c.s("timeStamp")); return ok(); });

        s.on("PUT", API + "putvitalattribute/*", ACTIVE, c -> {
            Store.Vital v = own(db, c, c.pl(0));
            List<Store.VAttr> before = new ArrayList<>(v.attrs);
            setAttrs(db, v, c.arr());
            List<Store.VAttr> changed = new ArrayList<>(v.attrs);
            changed.removeAll(before);
            return conditions(changed);
        });

        s.on("DELETE", API + "deletevital/*/*", ACTIVE, c -> { db.vitals.remove(own(db, c, c.pl(1)).id); return ok(); });

        s.on("GET", API + "getvitalentrydays/*/*", ACTIVE, c -> { c.user.vitalsFetched = LocalDateTime.now(); return days(db, new View(c.user.id, null, null, null), c.pi(0), c.pi(1)); });
        s.on("GET", API + "getvitalentrydata/*/*/*", ACTIVE, c -> entries(db, new View(c.user.id, null, null, null), c.pi(0), c.pi(1), c.pi(2)));
        s.on("POST", API + "getchartdata", ACTIVE, c -> chart(db, new View(c.user.id, null, null, null), c));

        s.on("GET", API + "getshareattributeofuser", ACTIVE, c -> {
            Set<Integer> groups = new TreeSet<>();
            LocalDate first = null, last = null;
            for (Store.Vital v : db.vitals.values()) {
                if (v.userId != c.user.id) continue;
                for (Store.VAttr a : v.attrs) groups.add(Store.group(a.tag));
                LocalDate d = v.ts.toLocalDate();
                if (first == null || d.isBefore(first)) first = d;
                if (last == null || d.isAfter(last)) last = d;
            }
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            LocalDate today = LocalDate.now();
            return Json.obj("status", true, "attributes", new ArrayList<>(groups), "firstDate", (first == null ? today : first).format(f),
                    "lastDate", (last == null ? today : last).format(f));
        });

        // ---- H: sharing ------------------------------------------------------------------------
        s.on("POST", API + "postvitalsharelimited", ACTIVE, c -> shareVitals(db, c, 2));
        s.on("POST", API + "postvitalsharepermanent", ACTIVE, c -> shareVitals(db, c, 1));
        s.on("POST", API + "getvitalsharedwithme/*/*", ACTIVE, c -> shareList(db, c, false));
        s.on("POST", API + "getvitalsharedwithother/*/*", ACTIVE, c -> shareList(db, c, true));
        s.on("DELETE", API + "deletesharevitalaccessself/*", ACTIVE, c -> {
            Store.VShare v = db.vshares.get(c.pl(0));
            if (v == null || v.recipientId != c.user.id) throw new Fail(404, "No such share");
            db.vshares.remove(v.id);
            return ok();
        });
        s.on("DELETE", API + "deletesharevital/*", ACTIVE, c -> {
            Store.VShare v = db.vshares.get(c.pl(0));
            if (v == null || v.ownerId != c.user.id) throw new Fail(404, "No such share");
            db.vshares.remove(v.id);
            return ok();
        });
        s.on("GET", API + "getsharevitalentrydays/*/*/*", ACTIVE, c -> days(db, shared(db, c, c.pl(0)), c.pi(1), c.pi(2)));
        s.on("GET", API + "getsharevitalentrydata/*/*/*/*", ACTIVE,
                c -> Json.obj("status", true, "data", entries(db, shared(db, c, c.pl(0)), c.pi(1), c.pi(2), c.pi(3))));
        s.on("POST", API + "getsharechartdata", ACTIVE, c -> chart(db, shared(db, c, c.l("shareId")), c));
    }

    private static Store.Vital own(Store db, Ctx c, long id) {
        Store.Vital v = db.vitals.get(id);
        if (v == null || v.userId != c.user.id) throw new Fail(404, "No such vital entry");
        return v;
    }

    /** Sets (adds or replaces by tag) the given {tag, value} attributes, each with its condition. */
    private static void setAttrs(Store db, Store.Vital v, List<?> attrs) {
        for (Object o : attrs) {
            if (!(o instanceof Map)) continue;
            Map<?, ?> m = (Map<?, ?>) o;
            int tag = (int) num(m.get("tag"));
            String value = str(m.get("value")).trim();
            if (tag < 1 || tag > 11 || value.isEmpty()) continue;
            v.attrs.removeIf(a -> a.tag == tag);
            Store.VAttr a = new Store.VAttr();
            a.id = db.id(); a.vitalId = v.id; a.tag = tag; a.value = value; a.condition = db.condition(tag, value);
            v.attrs.add(a);
        }
        v.attrs.sort(Comparator.comparingInt(a -> a.tag));
    }

    private static List<Object> conditions(List<Store.VAttr> attrs) {
        List<Object> l = new ArrayList<>();
        for (Store.VAttr a : attrs) l.add(Json.obj("value", a.tag, "text", a.condition));
        return l;
    }

    private static List<Store.Vital> visible(Store db, View view) {
        List<Store.Vital> l = new ArrayList<>();
        for (Store.Vital v : db.vitals.values()) if (view.sees(v) && v.attrs.stream().anyMatch(view::sees)) l.add(v);
        l.sort(Comparator.comparing(v -> v.ts));
        return l;
    }

    /** G5/H7: days of a month with entries; month 0 picks the latest month with data. */
    private static Object days(Store db, View view, int month, int year) {
        List<Store.Vital> all = visible(db, view);
        if (month < 1 || month > 12 || year < 1) {
            LocalDate d = all.isEmpty() ? LocalDate.now() : all.get(all.size() - 1).ts.toLocalDate();
            month = d.getMonthValue(); year = d.getYear();
        }
        Set<Integer> days = new TreeSet<>();
        for (Store.Vital v : all) if (v.ts.getMonthValue() == month && v.ts.getYear() == year) days.add(v.ts.getDayOfMonth());
        return Json.obj("status", true, "data", new ArrayList<>(days), "month", month, "year", year);
    }

    /** G6/H8: the entries of one day, attributes ordered by tag. */
    private static List<Object> entries(Store db, View view, int day, int month, int year) {
        List<Object> out = new ArrayList<>();
        for (Store.Vital v : visible(db, view)) {
            LocalDate d = v.ts.toLocalDate();
            if (d.getDayOfMonth() != day || d.getMonthValue() != month || d.getYear() != year) continue;
            List<Object> attrs = new ArrayList<>();
            for (Store.VAttr a : v.attrs)
                if (view.sees(a)) attrs.add(Json.obj("id", a.id, "vitalId", v.id, "tag", a.tag, "value", a.value, "condition", a.condition));
            out.add(Json.obj("id", v.id, "dailyVitalTimeStamp", Store.ts(v.ts), "attribute", attrs));
        }
        return out;
    }

    /** G7/H9: values of one group over a range; the server picks the group and range when not given. */
    private static Object chart(Store db, View view, Ctx c) {
        List<Store.Vital> all = visible(db, view);
        int g = c.i("tag");
        Set<Integer> have = new TreeSet<>();
        for (Store.Vital v : all) for (Store.VAttr a : v.attrs) if (view.sees(a)) have.add(Store.group(a.tag));
        boolean valid = view.groups != null ? view.groups.contains(g) : Arrays.stream(GROUPS).anyMatch(x -> x == c.i("tag"));
        if (!valid) g = !have.isEmpty() ? have.iterator().next() : view.groups != null && !view.groups.isEmpty() ? view.groups.iterator().next() : 1;
        final int group = g;
        LocalDate from = Store.date(c.s("from")), to = Store.date(c.s("to"));
        if (from == null || to == null) {
            to = all.stream().filter(v -> v.attrs.stream().anyMatch(a -> Store.group(a.tag) == group && view.sees(a)))
                    .map(v -> v.ts.toLocalDate()).max(Comparator.naturalOrder()).orElse(LocalDate.now());
            from = to.minusDays(6);
        }
        List<Object> data = new ArrayList<>();
        for (Store.Vital v : all) {
            LocalDate d = v.ts.toLocalDate();
            if (d.isBefore(from) || d.isAfter(to)) continue;
            List<Object> vals = new ArrayList<>();
            for (Store.VAttr a : v.attrs)
                if (Store.group(a.tag) == group && view.sees(a)) vals.add(Json.obj("tag", a.tag, "value", a.value, "condition", a.condition));
            if (!vals.isEmpty()) data.add(Json.obj("timeStamp", Store.ts(v.ts), "data", vals));
        }
        return Json.obj("status", true, "data", data, "from", Store.ts(from), "to", Store.ts(to), "tag", group);
    }

    private static Object shareVitals(Store db, Ctx c, int type) {
        Store.User to = db.users.get(c.l("shareTo"));
        if (to == null || to.stage != 2 || to == c.user) return no("Choose another user");
        for (Store.VShare v : db.vshares.values())
            if (v.ownerId == c.user.id && v.recipientId == to.id && Store.active(v.expires)) return no("Your vitals are already shared with " + to.name);
        Store.VShare v = new Store.VShare();
        v.id = db.id(); v.ownerId = c.user.id; v.recipientId = to.id; v.type = type;
        for (Object o : c.arr("attributes")) v.groups.add(Store.group((int) num(o)));
        if (v.groups.isEmpty()) return no("Choose the vitals to share");
        if (type == 2) {
            v.from = Store.date(c.s("from")); v.to = Store.date(c.s("to"));
            if (v.from == null || v.to == null) return no("Choose the dates to share");
        }
        int days = c.i("expireDays");
        v.expires = days > 0 ? LocalDateTime.now().plusDays(days) : null;
        db.vshares.put(v.id, v);
        Health.searched(db, c.user, to, 3);
        db.notify(to.id, type == 1 ? 10 : 11, c.user.name + " shared vitals with you", String.valueOf(v.id));
        return Json.obj("status", true, "message", "Shared", "id", v.id);
    }

    private static Object shareList(Store db, Ctx c, boolean mine) {
        String q = c.search();
        List<Object> rows = new ArrayList<>();
        List<Store.VShare> all = new ArrayList<>(db.vshares.values());
        Collections.reverse(all);
        for (Store.VShare v : all) {
            if ((mine ? v.ownerId : v.recipientId) != c.user.id || !Store.active(v.expires)) continue;
            Store.User u = db.users.get(mine ? v.recipientId : v.ownerId);
            if (!match(q, u.name, u.uhid)) continue;
            Map<String, Object> m = db.card(u);
            m.put("id", v.id);
            m.put("shareType", v.type);
            m.put("timeStamp", Store.ts(v.at));
            m.put("attributes", String.join(",", v.groups.stream().map(String::valueOf).toArray(String[]::new)));
            if (v.type == 2) { m.put("from", Store.ts(v.from)); m.put("to", Store.ts(v.to)); }
            if (v.expires != null) m.put("expireTimeStamp", Store.ts(v.expires));
            rows.add(m);
        }
        return page(rows, c.pl(0), c.pl(1), "data");
    }

    /** The view of a vitals share the caller received (not expired). */
    private static View shared(Store db, Ctx c, long shareId) {
        Store.VShare v = db.vshares.get(shareId);
        if (v == null || v.recipientId != c.user.id || !Store.active(v.expires)) throw new Fail(403, "These vitals aren't shared with you");
        return new View(v.ownerId, v.groups, v.from, v.to);
    }
}
