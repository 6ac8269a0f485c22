package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;

import static server.BackendServer.*;
import static server.Ctx.*;

/** Accounts, sessions, profile, settings and the seed lists (spec sections A, B, C). */
final class Accounts {
    static final String API = "/user/api/";

    static void register(BackendServer s) {
        Store db = s.db;

        // ---- A: registration, login, password -------------------------------------------------
        s.on("POST", API + "postregistration", PUBLIC, c -> {
            int cc = c.i("countryCode");
            String mobile = Store.digits(c.s("mobileNumber")), pass = c.s("password"), email = c.s("email").trim();
            if (mobile.length() < 6 || pass.isEmpty()) return Json.obj("status", 0, "message", "Enter a valid mobile number and password");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Json.obj("status", 0, "message", "Enter a valid e-mail address");
            Store.User u = db.byMobile(cc, mobile);
            if (u != null) {
                if (u.stage == 2 || !u.passHash.equals(Store.hash(pass))) return Json.obj("status", 2, "message", "This mobile number is already registered");
                if (u.stage == 0) {
                    u.otp = s.sendOtp(cc, mobile, "registration");
                    return Json.obj("status", 5, "message", "Verify your mobile number", "token", s.newSession(u, device(c)));
                }
                return Json.obj("status", 6, "message", "Complete your profile", "token", s.newSession(u, device(c)));
            }
            Store.User other = db.byEmail(email);
            if (other != null) return Json.obj("status", 3, "message", "This e-mail address is already registered");
            u = new Store.User();
            u.id = db.id(); u.countryCode = cc; u.mobile = mobile; u.email = email; u.passHash = Store.hash(pass);
            db.users.put(u.id, u);
            u.otp = s.sendOtp(cc, mobile, "registration");
            return Json.obj("status", 1, "message", "OTP sent", "token", s.newSession(u, device(c)));
        });

        s.on("POST", API + "postotpverification/*", TEMP, c -> {
            Store.User u = c.user;
            if (u.otp != null && u.otp.equals(c.p(0).trim())) {
                if (u.stage == 0) u.stage = 1;
                return Json.obj("status", 3, "message", "Mobile number verified");
            }
            return Json.obj("status", 0, "message", "Incorrect OTP");
        });

        s.on("POST", API + "postregistrationotpresend", TEMP, c -> {
            c.user.otp = s.sendOtp(c.user.countryCode, c.user.mobile, "registration");
            return ok();
        });

        s.on("POST", API + "postregistrationprofile", TEMP, c -> {
            Store.User u = c.user;
            if (u.stage == 2) return Json.obj("status", 2, "message", "Already registered");
            if (u.stage == 0) return Json.obj("status", 0, "message", "Verify your mobile number first");
            if (c.s("name").trim().isEmpty()) return Json.obj("status", 0, "message", "Enter your name");
            applyProfile(db, u, c);
            u.uhid = db.newUhid();
            u.referralCode = Store.code(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            u.stage = 2;
            String ref = c.s("referralCode").trim();
            for (Store.User r : db.users.values())
                if (r != u && ref.equalsIgnoreCase(r.referralCode)) {
                    u.referredBy = r.id;
                    db.notify(r.id, 7, u.name + " joined with your referral code", String.valueOf(u.id));
                }
            db.notify(u.id, 17, "Welcome, " + u.name + "! Your account is ready.", "");
            c.session.revoked = true;
            return Json.obj("status", 1, "message", "Registered", "token", s.newSession(u, c.session.device), "uhid", u.uhid);
        });

        s.on("POST", API + "postlogin", PUBLIC, c -> {
            String name = c.s("userName").trim();
            int cc = c.i("countryCode");
            Store.User u = name.contains("@") ? db.byEmail(name) : db.byMobile(cc, name);
            if (u == null && !name.contains("@")) u = db.byMobile(0, name);
            if (u == null || !u.passHash.equals(Store.hash(c.s("Password"))))
                return Json.obj("status", 0, "message", "Incorrect mobile number or password");
            Map<String, Object> token = s.newSession(u, device(c));
            if (u.stage == 0) {
                u.otp = s.sendOtp(u.countryCode, u.mobile, "registration");
                return Json.obj("status", 6, "message", "Verify your mobile number", "token", token, "countryCode", u.countryCode, "mobile", u.mobile);
            }
            if (u.stage == 1) return Json.obj("status", 7, "message", "Complete your profile", "token", token);
            return Json.obj("status", 8, "message", "Logged in", "token", token,
                    "data", Store.lean(Json.obj("profilePic", u.profilePic, "uhid", u.uhid, "name", u.name, "isDoctor", u.isDoctor,
                            "hasSubscription", u.hasSub(), "expireTimeStamp", db.expiry(u), "assessment", db.assessmentsLeft(u), "space", db.spaceKB(u)), "profilePic"));
        });

        s.on("POST", API + "postforgotpassword/*/*", PUBLIC, c -> {
            Store.User u = db.byMobile((int) Ctx.num(c.p(0)), c.p(1));
            if (u == null) return no("No account uses this mobile number");
            Store.Ticket t = new Store.Ticket();
            t.token = Store.code(32, "abcdefghijklmnopqrstuvwxyz0123456789");
            t.userId = u.id;
            t.otp = s.sendOtp(u.countryCode, u.mobile, "password reset");
            db.tickets.put(t.token, t);
            return Json.obj("status", true, "message", "OTP sent", "token", t.token);
        });

        s.on("POST", API + "postforgotpasswordotpverification", PUBLIC, c -> {
            Store.Ticket t = db.tickets.get(c.s("token"));
            if (t == null) return no("This request has expired, please start again");
            if (!String.format("%04d", c.l("otp")).equals(t.otp) && !c.s("otp").equals(t.otp)) return no("Incorrect OTP");
            db.tickets.remove(t.token);
            Store.Ticket v = new Store.Ticket();
            v.token = Store.code(32, "abcdefghijklmnopqrstuvwxyz0123456789");
            v.userId = t.userId; v.verified = true;
            db.tickets.put(v.token, v);
            return Json.obj("status", true, "message", "OTP verified", "token", v.token);
        });

        s.on("POST", API + "postforgotpasswordotpresent", PUBLIC, c -> {
            Store.Ticket t = db.tickets.get(c.s("token"));
            if (t == null || t.verified) return no("This request has expired, please start again");
            Store.User u = db.users.get(t.userId);
            t.otp = s.sendOtp(u.countryCode, u.mobile, "password reset");
            return ok();
        });

        s.on("POST", API + "postforgotpasswordchange", PUBLIC, c -> {
            Store.Ticket t = db.tickets.get(c.s("token"));
            if (t == null || !t.verified) return no("This request has expired, please start again");
            if (c.s("password").length() < 5) return no("The password is too short");
            db.users.get(t.userId).passHash = Store.hash(c.s("password"));
            db.tickets.remove(t.token);
            return Json.obj("status", true, "message", "Password changed");
        });

        s.on("PUT", API + "changepassword", ACTIVE, c -> {
            String old = c.obj().containsKey("oldPassword") ? c.s("oldPassword") : c.s("currentPassword");
            String now = c.obj().containsKey("password") ? c.s("password") : c.s("newPassword");
            if (!c.user.passHash.equals(Store.hash(old))) return no("The current password is wrong");
            if (now.length() < 5) return no("The password is too short");
            c.user.passHash = Store.hash(now);
            return Json.obj("status", true, "message", "Password changed");
        });

        s.on("POST", API + "logout", TEMP, c -> { c.session.revoked = true; return ok(); });
        s.on("GET", "/api/refreshtoken", PUBLIC, s::refresh);
        s.on("POST", API + "refreshfcmtoken", TEMP, c -> { c.session.device.put("fcm", c.q("token")); return ok(); });

        // ---- B: profile, settings, misc --------------------------------------------------------
        s.on("GET", API + "getuserprofile", TEMP, c -> profile(db, c.user));

        s.on("PUT", API + "putuserupdateprofile", ACTIVE, c -> { applyProfile(db, c.user, c); return ok(); });

        s.on("POST", API + "uploadprofilepic", TEMP, c -> {
            Media.Upload up = Media.upload(c, "image");
            if (!Media.isImage(up.name)) return Json.obj("status", 1, "message", "Please choose a JPEG or PNG image");
            if (up.data.length > 10 << 20) return Json.obj("status", 2, "message", "The image is too large");
            String name = Media.safeName(c.user.id + "-" + up.name, n -> db.blobs.containsKey("Images/ProfilePic/" + n));
            db.blobs.put("Images/ProfilePic/" + name, up.data);
            db.blobs.put("Images/ProfilePic/Thumbnail/" + name, Media.thumbnail(up.data, name));
            return Json.obj("status", 4, "message", "Uploaded", "filename", name);
        });

        s.on("PUT", API + "putuseremail", ACTIVE, c -> {
            String email = c.s("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return no("Enter a valid e-mail address");
            Store.User other = db.byEmail(email);
            if (other != null && other != c.user) return no("This e-mail address is already registered");
            if (!email.equalsIgnoreCase(c.user.email)) { c.user.email = email; c.user.emailVerified = false; }
            return Json.obj("status", true, "message", "E-mail updated");
        });

        s.on("PUT", API + "putuseremailverification", ACTIVE, c -> {
            Store.User u = c.user;
            if (u.email.isEmpty()) return no("Add an e-mail address first");
            if (u.emailVerified) return Json.obj("status", true, "message", "Your e-mail address is already verified");
            u.emailToken = Store.code(24, "abcdefghijklmnopqrstuvwxyz0123456789");
            // Nothing is mailed in this stub: the verification link is only printed to standard
            // output, even though the reply tells the app that a link was sent.
            System.out.println("[stub-server] verification mail to " + u.email + ": https://api.healthapp.example/user/verifyemail/" + u.emailToken);
            return Json.obj("status", true, "message", "A verification link was sent to " + u.email);
        });

        s.on("GET", "/user/verifyemail/*", PUBLIC, c -> {
            for (Store.User u : db.users.values())
                if (c.p(0).equals(u.emailToken)) { u.emailVerified = true; u.emailToken = null; return html("E-mail verified", "Your e-mail address is verified."); }
            return new Reply(404, "text/html; charset=utf-8", "<p>Unknown or used link</p>".getBytes(StandardCharsets.UTF_8));
        });

        s.on("POST", API + "setting/*", ACTIVE, c -> {
            int k = c.pi(0);
            if (k < 1 || k > 3) throw new Fail(404, "Unknown setting");
            c.user.settings[k - 1] = !c.user.settings[k - 1];
            return Json.obj("status", true, "value", c.user.settings[k - 1]);
        });

        s.on("POST", API + "postfeedback", PUBLIC, c -> {
            Map<String, Object> f = new LinkedHashMap<>(c.obj());
            f.put("at", Store.ts(LocalDateTime.now()));
            db.feedback.add(f);
            // The feedback is only appended to an in-memory list and printed. This stub forwards
            // it nowhere and answers ok.
            System.out.println("[stub-server] feedback: " + Json.write(f));
            return ok();
        });

        // This stub never reads the path segment after synclocation. The coordinates come only
        // from the body's latitude and longitude.
        s.on("POST", API + "synclocation/*", ACTIVE, c -> { c.user.lat = c.d("latitude"); c.user.lng = c.d("longitude"); return ok(); });
        // No hospital search runs in this stub. The posted body is stored as it is, and the reply
        // carries only ok, with no results.
        s.on("POST", API + "postsearchhostpital", ACTIVE, c -> { db.hospitals.add(c.obj()); c.user.hospitalsFetched = LocalDateTime.now(); return ok(); });
        s.on("PUT", API + "puttimezone", ACTIVE, c -> { c.user.timeZone = c.s("timeZone"); return ok(); });

        // This stub ignores any path segments after getusercommondata/. The answer depends only on
        // the session's user.
        s.on("GET", API + "getusercommondata/**", ACTIVE, c -> {
            Store.User u = c.user;
            long recs = db.records.values().stream().filter(r -> r.ownerId == u.id).count();
            long unseen = db.notes.stream().filter(n -> n.userId == u.id && !n.displayed).count();
            boolean vit = db.vitals.values().stream().anyMatch(v -> v.userId == u.id);
            java.util.function.Predicate<LocalDateTime> lastMonth = t -> t != null && t.isAfter(LocalDateTime.now().minusMonths(1));
            // Here appUpdate is fixed to false, so the app is never asked to update.
            // subscriptionType is only ever Paid or None.
            return Json.obj("status", true, "hasAddress", !u.em.addresses.isEmpty(), "hasProfile", !u.profilePic.isEmpty(),
                    "hasRecord", recs > 0, "recordsCount", recs, "hasVital", vit,
                    "hasRecordShare", db.shares.values().stream().anyMatch(r -> r.ownerId == u.id && Store.active(r.expires)),
                    "hasVitalShare", db.vshares.values().stream().anyMatch(v -> v.ownerId == u.id && Store.active(v.expires)),
                    "hasRecordOpenLastMonth", lastMonth.test(u.recordsFetched), "hasVitalOpenLastMonth", lastMonth.test(u.vitalsFetched),
                    "hasSearchHospitalOpenLastMonth", lastMonth.test(u.hospitalsFetched),
                    "hasEmergencyProfileNotificationForUpdate", u.em.updateOn.isBefore(LocalDateTime.now().minusDays(90)),
                    "hasAssessment", db.assessments.values().stream().anyMatch(a -> a.userId == u.id && a.done),
                    "notificationCount", unseen, "emailVerificationPending", !u.email.isEmpty() && !u.emailVerified,
                    "appUpdate", false, "hasSubscription", u.hasSub(), "subscriptionType", u.hasSub() ? "Paid" : "None",
                    "assessment", db.assessmentsLeft(u), "space", db.spaceKB(u), "expireTimeStamp", db.expiry(u),
                    "expiryTimeStamp", Assistant.openAssessmentExpiry(db, u), "assessmentId", Assistant.openAssessment(db, u));
        });

        // As with getusercommondata, this stub ignores the trailing path segments. Every referral
        // of the user comes back at once, unpaged.
        s.on("GET", API + "getuserreferral/**", ACTIVE, c -> {
            List<Object> rows = new ArrayList<>();
            for (Store.User r : db.users.values())
                if (Objects.equals(r.referredBy, c.user.id))
                    rows.add(Json.obj("userId", r.id, "name", r.name, "profilePic", r.profilePic, "timeStamp", Store.ts(r.createdAt), "status", r.stage == 2 ? 1 : 0));
            return Json.obj("status", true, "referralCode", c.user.referralCode, "total", rows.size(), "data", rows);
        });

        // ---- C: seed lists ------------------------------------------------------------------------
        s.on("GET", API + "getcountry", PUBLIC, c -> db.countries);
        s.on("GET", API + "getbloodgroup", TEMP, c -> db.list("bloodGroups"));
        s.on("GET", API + "getdoctortypes", TEMP, c -> db.list("doctorTypes"));
        s.on("GET", API + "gethealthrecordtype", TEMP, c -> db.list("recordTypes"));
        s.on("GET", API + "gethealthcarevisittype", TEMP, c -> db.list("visitTypes"));
        s.on("GET", API + "getemergencyprofiledropdowndata/*", TEMP, c -> dropdown(db, c.pi(0)));
        s.on("GET", API + "getemergencyprofiledropdowndata/", TEMP, c -> dropdown(db, 6));
        s.on("GET", API + "getemergencyprofiledropdowndata", TEMP, c -> dropdown(db, 5));
        s.on("GET", API + "getchronicmedicationdropdowndata", TEMP, c -> db.list("chronicMedications"));
        s.on("POST", API + "getchronicmedicationdropdowndata", TEMP, c -> {
            String q = c.s("data").trim().toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : db.list("chronicMedications"))
                if (match(q, m.get("text"), m.get("info"))) out.add(Json.obj("title", m.get("text"), "description", m.get("info")));
            return out;
        });
        s.on("POST", API + "searchsymptom", TEMP, c -> {
            String q = c.search();
            List<Object> out = new ArrayList<>();
            for (Object m : (List<?>) db.lists.get("symptoms")) if (match(q, m)) out.add(m);
            return Json.obj("status", true, "symptomList", out);
        });

        // ---- web pages the app opens ---------------------------------------------------------------
        s.on("GET", "/privacy-policy", PUBLIC, c -> html("Privacy policy", "This test server keeps all data in memory and shares nothing."));
        s.on("GET", "/terms-conditions", PUBLIC, c -> html("Terms and conditions", "This is a test server for development only."));
        s.on("GET", "/", PUBLIC, c -> html("Health records", "Test home page of the stand-in server."));
    }

    static Reply html(String title, String text) {
        return new Reply(200, "text/html; charset=utf-8",
                ("<!doctype html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> device(Ctx c) {
        Map<String, Object> d = new HashMap<>();
        for (String k : new String[]{"deviceName", "deviceId", "appVersion", "osVersion", "fcm"}) d.put(k, c.obj().get(k));
        return d;
    }

    private static Object dropdown(Store db, int category) {
        List<Map<String, Object>> l = db.list("dropdown" + category);
        if (l == null) throw new Fail(404, "Unknown list " + category);
        return l;
    }

    /** Profile fields shared by postregistrationprofile and putuserupdateprofile. */
    @SuppressWarnings("unchecked")
    private static void applyProfile(Store db, Store.User u, Ctx c) {
        Map<String, Object> b = c.obj();
        if (b.containsKey("name")) u.name = c.s("name").trim();
        if (b.containsKey("dob") && Store.date(c.s("dob")) != null) u.dob = Store.date(c.s("dob"));
        if (b.containsKey("gender")) u.gender = c.i("gender");
        if (b.containsKey("isDoctor")) u.isDoctor = c.b("isDoctor");
        u.doctorType = u.isDoctor ? c.s("doctorType") : "";
        if (b.containsKey("profilePic")) u.profilePic = c.s("profilePic");
        if (b.get("address") instanceof Map) {
            Map<String, Object> a = (Map<String, Object>) b.get("address");
            boolean any = a.values().stream().anyMatch(v -> !str(v).isBlank() && !str(v).equals("0") && !str(v).equals("0.0"));
            if (any) {
                if (u.address == null) { u.address = new Store.Address(); u.address.id = db.id(); }
                Store.Address ad = u.address;
                ad.street = str(a.get("streetName")); ad.house = str(a.get("house")); ad.city = str(a.get("city"));
                ad.state = str(a.get("state")); ad.country = str(a.get("country")); ad.pincode = str(a.get("pincode"));
                ad.lat = dbl(a.get("latitude")); ad.lng = dbl(a.get("longitude"));
            }
        }
    }

    static Map<String, Object> profile(Store db, Store.User u) {
        Map<String, Object> p = Json.obj("status", true, "mobile", u.mobile, "name", u.name, "countryCode", u.countryCode, "dob", Store.ts(u.dob),
                "gender", u.gender, "email", u.email, "emailActivationStatus", u.emailVerified, "uhid", u.uhid, "profilePic", u.profilePic,
                "isDoctor", u.isDoctor, "doctorType", u.doctorType, "doctorTypeName", u.isDoctor ? db.text("doctorTypes", u.doctorType) : "",
                "referralCode", u.referralCode);
        Store.lean(p, "profilePic");
        if (u.address != null) {
            Store.Address a = u.address;
            p.put("address", Json.obj("addressId", a.id, "streetName", a.street, "house", a.house, "city", a.city, "state", a.state,
                    "country", a.country, "pincode", a.pincode, "latitude", a.lat, "longitude", a.lng));
        } else {
            p.put("address", Json.obj("addressId", 0)); // no address given yet: the object holds only its id
        }
        return p;
    }
}
