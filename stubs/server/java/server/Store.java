package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * The stand-in backend's data: the in-memory tables behind every route, the seed lists read from
 * the data folder, and the small helpers the routes share (time formats, user cards, notifications).
 * All access happens under the server's single lock.
 */
final class Store {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final SecureRandom RND = new SecureRandom();

    static final class Address { long id; int type; String street = "", house = "", city = "", state = "", country = "", pincode = ""; double lat, lng; }
    static final class Contact { long id; int countryCode; String contact, name; }

    static final class Emergency {
        int bloodGroupId, diabetic, hyper, tb, reportStatus = 1;
        String notes = "", report = "";
        final Map<Integer, List<String>> lists = new HashMap<>();
        List<Object> cm = new ArrayList<>();
        LocalDateTime updateOn = LocalDateTime.now();
        final List<Address> addresses = new ArrayList<>();
        final List<Contact> contacts = new ArrayList<>();
    }

    static final class User {
        long id; int countryCode; String mobile, email = "", passHash, uhid, name = "", doctorType = "", profilePic = "";
        String referralCode, timeZone = "", emailToken; Long referredBy;
        boolean emailVerified, isDoctor; int gender = 1, stage; // stage 0 otp pending, 1 profile pending, 2 active
        LocalDate dob = LocalDate.of(1990, 1, 1);
        Address address;
        final boolean[] settings = {true, true, false}; // setting/1 e-mail, 2 message, 3 in-app: the app's defaults
        Double lat, lng;
        String otp;
        LocalDateTime createdAt = LocalDateTime.now(), subExpiry;
        long quotaKB; int assessments;
        LocalDateTime recordsFetched, vitalsFetched, hospitalsFetched; // when the user last fetched each list
        final Emergency em = new Emergency();
        boolean hasSub() { return subExpiry != null && subExpiry.isAfter(LocalDateTime.now()); }
    }

    static final class Record {
        int id; long ownerId; Map<String, Object> hospital = new LinkedHashMap<>();
        String visitType = "", recordType = "", doctorName = "", note = "";
        LocalDate visitDate = LocalDate.now(); LocalDateTime createdOn = LocalDateTime.now(), updateOn = createdOn;
    }
    static final class RecFile { long id; int recordId, type; String name, path; long size; LocalDateTime at = LocalDateTime.now(); }
    static final class RecShare { long id, ownerId, recipientId; int recordId; LocalDateTime at = LocalDateTime.now(), expires; }
    static final class Link { long id, ownerId; String token; List<Integer> recordIds; boolean all; int days; }
    static final class VAttr { long id, vitalId; int tag; String value, condition; }
    static final class Vital { long id, userId; LocalDateTime ts; final List<VAttr> attrs = new ArrayList<>(); }
    static final class VShare { long id, ownerId, recipientId; int type; Set<Integer> groups = new TreeSet<>(); LocalDate from, to; LocalDateTime at = LocalDateTime.now(), expires; }
    static final class Note { long id, userId; int tag; String message, title, data = ""; LocalDateTime at = LocalDateTime.now(); boolean displayed, clicked; }
    static final class Msg { long id, userId, assessmentId; int type, sendBy; String data, pdf; Integer review; LocalDateTime at = LocalDateTime.now(java.time.ZoneOffset.UTC); }
    static final class Assessment {
        int id; long userId; String name = "", pdf = ""; LocalDateTime at = LocalDateTime.now();
        int step, age, stars; String gender = "", symptom = "", others = "", duration = "", notes = ""; boolean done, closed;
        LocalDateTime expires; // UTC, like message times: an open assessment expires 30 minutes after its last answer
    }
    static final class Order { String id, token, paymentId; long userId, packId; boolean used; }
    static final class SubEvent { long price, space; int assessment, type, days; String label; LocalDateTime at = LocalDateTime.now(); }
    static final class Session { long id, userId; boolean revoked; Map<String, Object> device = new HashMap<>(); }
    static final class Ticket { String token, otp; long userId; boolean verified; }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<Integer, Record> records = new LinkedHashMap<>();
    final Map<Long, RecFile> files = new LinkedHashMap<>();
    final Map<Long, RecShare> shares = new LinkedHashMap<>();
    final Map<Long, Link> links = new HashMap<>();
    final Map<String, Integer> searches = new HashMap<>(); // "searcher/ctx/target" -> count
    final Map<Long, Vital> vitals = new LinkedHashMap<>();
    final Map<Long, VShare> vshares = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<Integer, Assessment> assessments = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<Long, List<SubEvent>> subEvents = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>(), hospitals = new ArrayList<>();
    final Map<String, byte[]> blobs = new HashMap<>(); // public files by path, e.g. "Records/.../a.jpg"
    private long nextId = 100;

    // seed data
    final Map<String, Object> lists;
    final List<Map<String, Object>> countries, packs, places;

    @SuppressWarnings("unchecked")
    Store(Path dataDir) {
        lists = (Map<String, Object>) Json.parse(read(dataDir.resolve("lists.json")));
        countries = (List<Map<String, Object>>) Json.parse(read(dataDir.resolve("countries.json")));
        Map<String, Object> sub = (Map<String, Object>) Json.parse(read(dataDir.resolve("subscription.json")));
        packs = (List<Map<String, Object>>) sub.get("packs");
        lists.put("taxPercent", sub.get("taxPercent"));
        places = (List<Map<String, Object>>) Json.parse(read(dataDir.resolve("places.json")));
    }

    private static String read(Path p) {
        try { return Files.readString(p, StandardCharsets.UTF_8); }
        catch (Exception e) { throw new IllegalStateException("stand-in server: cannot read seed file " + p.toAbsolutePath(), e); }
    }

    long id() { return ++nextId; }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) { return (List<Map<String, Object>>) lists.get(name); }

    /** The display text of a seed list entry, or the value itself when unknown. */
    String text(String list, Object value) {
        for (Map<String, Object> e : list(list)) if (String.valueOf(e.get("value")).equals(String.valueOf(value))) return (String) e.get("text");
        return value == null ? "" : String.valueOf(value);
    }

    // ---- users -------------------------------------------------------------------------------
    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stub-salt:" + s).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    User byMobile(int cc, String mobile) {
        String m = digits(mobile);
        for (User u : users.values()) if (u.mobile.equals(m) && (cc == 0 || u.countryCode == cc)) return u;
        return null;
    }

    User byEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    User byUhid(String uhid) {
        String q = uhid == null ? "" : uhid.replaceAll("[\\s-]", "");
        for (User u : users.values()) if (u.stage == 2 && q.equals(u.uhid)) return u;
        return null;
    }

    String newUhid() {
        while (true) {
            StringBuilder b = new StringBuilder().append(1 + RND.nextInt(9));
            for (int k = 1; k < 16; k++) b.append(RND.nextInt(10));
            String s = b.toString();
            if (users.values().stream().noneMatch(u -> s.equals(u.uhid))) return s;
        }
    }

    static String code(int len, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < len; k++) b.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return b.toString();
    }

    static int age(User u) { return u.dob == null ? 0 : Math.max(0, Period.between(u.dob, LocalDate.now()).getYears()); }
    static String city(User u) { return u.address == null ? "" : u.address.city; }
    static String state(User u) { return u.address == null ? "" : u.address.state; }

    /** Free storage in KB: the bought quota minus what the user's record files take. */
    long spaceKB(User u) {
        if (!u.hasSub()) return 0;
        long used = 0;
        for (RecFile f : files.values()) { Record r = records.get(f.recordId); if (r != null && r.ownerId == u.id) used += f.size; }
        return Math.max(0, u.quotaKB - (used + 1023) / 1024);
    }

    int assessmentsLeft(User u) { return u.hasSub() ? u.assessments : 0; }

    String expiry(User u) { return ts(u.subExpiry != null ? u.subExpiry : u.createdAt); }

    /** Drops keys whose value is "": the client treats any present key as set (e.g. a picture to load). */
    static Map<String, Object> lean(Map<String, Object> m, String... keys) {
        for (String k : keys) if ("".equals(m.get(k))) m.remove(k);
        return m;
    }

    /** The user summary most lists carry. */
    Map<String, Object> card(User u) {
        return lean(Json.obj("userId", u.id, "uhid", u.uhid, "name", u.name, "age", age(u), "isDoctor", u.isDoctor,
                "city", city(u), "state", state(u), "doctorType", u.isDoctor ? text("doctorTypes", u.doctorType) : "",
                "profilePic", u.profilePic), "profilePic", "doctorType");
    }

    void notify(long userId, int tag, String message, String data) {
        Note n = new Note();
        n.id = id(); n.userId = userId; n.tag = tag; n.message = message; n.title = message; n.data = data == null ? "" : data;
        notes.add(n);
        System.out.println("[stub-server] notification to user " + userId + " (tag " + tag + "): " + message);
    }

    static boolean active(LocalDateTime expires) { return expires == null || expires.isAfter(LocalDateTime.now()); }

    // ---- time formats ------------------------------------------------------------------------
    static String ts(LocalDateTime t) { return t == null ? "" : t.format(TS); }
    static String ts(LocalDate d) { return d == null ? "" : d.atStartOfDay().format(TS); }

    /** Dates the client sends: dd/MM/yyyy (also accepts yyyy-MM-dd). */
    static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        try {
            if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(s.substring(0, 10));
            String[] p = s.split("[/\\-]");
            return LocalDate.of(Integer.parseInt(p[2].substring(0, 4)), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (Exception e) { return null; }
    }

    /** Vital times: "dd/MM/yyyy HH:mm ss", "dd/MM/yyyy HH:mm:ss" or "dd/MM/yyyy HH:mm". */
    static LocalDateTime dateTime(String s) {
        if (s == null) return LocalDateTime.now();
        String[] p = s.trim().split("\\s+", 2);
        LocalDate d = date(p[0]);
        if (d == null) return LocalDateTime.now();
        if (p.length < 2) return d.atStartOfDay();
        String[] t = p[1].split("[:\\s]+");
        try {
            return d.atTime(Integer.parseInt(t[0]), t.length > 1 ? Integer.parseInt(t[1]) : 0, t.length > 2 ? Integer.parseInt(t[2]) : 0);
        } catch (Exception e) { return d.atStartOfDay(); }
    }

    // ---- vitals rules ------------------------------------------------------------------------
    /** Condition text for a vital value, from the "vitalRules" seed list. */
    @SuppressWarnings("unchecked")
    String condition(int tag, String value) {
        double v;
        try { v = Double.parseDouble(value.trim()); } catch (Exception e) { return "Normal"; }
        Map<String, Object> rules = (Map<String, Object>) lists.get("vitalRules");
        List<Object> r = (List<Object>) rules.get(String.valueOf(tag));
        if (r == null) return "Normal";
        // [label, limit, label, limit, ..., label]: the first label whose following limit exceeds v
        for (int k = 0; k + 1 < r.size(); k += 2) if (v < ((Number) r.get(k + 1)).doubleValue()) return (String) r.get(k);
        return (String) r.get(r.size() - 1);
    }

    static int group(int tag) { return tag == 3 ? 2 : (tag == 10 || tag == 11) ? 9 : tag; }
}
