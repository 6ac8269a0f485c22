package server;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.*;

import static server.BackendServer.*;
import static server.Ctx.*;

/**
 * Chat with a plain rule-based assistant (no AI) that runs symptom assessments, assessment history,
 * x-ray uploads (described from the image file, with no diagnosis), notifications and subscriptions (spec I, J, K).
 *
 * Assessment walk: age (type 11) → gender (2, single choice) → main symptom (9, searchable) →
 * other symptoms (8, none + multiple) → duration (13, none + single) → report (4, with a PDF the
 * server writes), advice (14) and specialists (15). Starting one needs an assessment left from a
 * subscription pack.
 */
final class Assistant {
    static final String API = Accounts.API;
    static final String HELP = "How can I help you today?$#Start a symptom assessment,Open my emergency profile,Find a hospital nearby,Show my vitals";

    static void register(BackendServer s) {
        Store db = s.db;

        // ---- J: chat -----------------------------------------------------------------------------
        s.on("POST", API + "postnewmessage", ACTIVE, c -> {
            String text = c.s("message").trim();
            if (text.isEmpty()) return no("Type a message");
            Store.Assessment a = open(db, c.user);
            Store.Msg mine = msg(db, c.user, a == null ? 0 : a.id, 1, 1, text);
            List<Store.Msg> replies = new ArrayList<>();
            boolean feedback = reply(db, c.user, a, text, replies);
            List<Object> list = new ArrayList<>();
            for (Store.Msg m : replies) list.add(view(m));
            Store.Assessment now = open(db, c.user);
            if (now != null) now.expires = LocalDateTime.now(java.time.ZoneOffset.UTC).plusMinutes(30);
            return Json.obj("status", true, "userMessageId", mine.id, "userMessageTimeStamp", Store.ts(mine.at), "messageList", list,
                    "haveToTakeFeedback", feedback, "assessmentId", now != null ? now.id : feedback ? replies.get(0).assessmentId : 0,
                    "assessment", db.assessmentsLeft(c.user));
        });

        s.on("GET", API + "getchatdata", ACTIVE, c -> {
            List<Object> list = new ArrayList<>();
            for (Store.Msg m : db.msgs) if (m.userId == c.user.id) list.add(view(m));
            return Json.obj("status", true, "messageList", list);
        });

        s.on("POST", API + "clearchat", ACTIVE, c -> {
            db.msgs.removeIf(m -> m.userId == c.user.id);
            Store.Assessment a = open(db, c.user);
            if (a != null) a.closed = true;
            return ok();
        });

        s.on("POST", API + "postmessagereview/*", ACTIVE, c -> {
            long id = c.pl(0);
            Store.Msg m = db.msgs.stream().filter(x -> x.id == id && x.userId == c.user.id).findFirst().orElseThrow(() -> new Fail(404, "No such message"));
            Object r = c.obj().containsKey("Review") ? c.obj().get("Review") : c.obj().get("review");
            m.review = r instanceof Boolean ? ((Boolean) r ? 1 : 2) : (int) num(r);
            return ok();
        });

        s.on("POST", API + "postsaveassessment", ACTIVE, c -> {
            Store.Assessment a = mine(db, c, (int) c.l("assessmentId"));
            String name = c.obj().containsKey("name") ? c.s("name") : c.s("title");
            if (!name.isBlank()) a.name = name.trim();
            return Json.obj("status", true, "id", a.id, "nameByAI", a.name);
        });

        s.on("POST", API + "assessmentclose", ACTIVE, c -> {
            Store.Assessment a = c.l("assessmentId") > 0 ? mine(db, c, (int) c.l("assessmentId")) : open(db, c.user);
            if (a != null) a.closed = true;
            return ok();
        });

        s.on("POST", API + "postassessmentreview", ACTIVE, c -> {
            Store.Assessment a = mine(db, c, (int) c.l("assessmentId"));
            a.stars = (int) Math.max(0, Math.min(5, c.l("reviewStar")));
            a.notes = c.obj().containsKey("notes") ? c.s("notes") : c.s("reviewMessage");
            return Json.obj("status", true, "message", "Thank you for your feedback");
        });

        s.on("GET", API + "getuserassessment/*/*", ACTIVE, c -> {
            List<Object> rows = new ArrayList<>();
            List<Store.Assessment> all = new ArrayList<>(db.assessments.values());
            Collections.reverse(all);
            for (Store.Assessment a : all)
                if (a.userId == c.user.id && a.done) rows.add(Json.obj("id", a.id, "nameByAI", a.name, "reportPdf", a.pdf, "timeStamp", Store.ts(a.at)));
            Map<String, Object> p = page(rows, c.pl(0), c.pl(1), "assessmentList");
            return p;
        });

        s.on("DELETE", API + "deleteassessment/*", ACTIVE, c -> {
            Store.Assessment a = mine(db, c, c.pi(0));
            db.assessments.remove(a.id);
            db.blobs.remove(a.pdf);
            return ok();
        });

        // x-ray images: upload on the second host (header "userid" only), then the chat message
        s.on("POST", "/upload_xray/", PUBLIC, c -> {
            Media.Upload up = Media.upload(c, "pp");
            String name = Media.safeName(up.name, n -> db.blobs.containsKey("media/xrayimages/" + n));
            db.blobs.put("media/xrayimages/" + name, up.data);
            db.blobs.put("media/xrayimages_thumbs/" + name, Media.thumbnail(up.data, name));
            return Json.obj("status", true, "fileName", name, "message", "Uploaded");
        });

        // Image "analysis" is a stand-in: no package here can read an x-ray, so no diagnosis is made. The answer, in the
        // app's result shape (a type-10 card and a PDF), only describes the uploaded image itself: its format, its size
        // in pixels and its mean brightness.
        s.on("POST", API + "postimagemessage", ACTIVE, c -> {
            String file = c.s("message");
            if (!db.blobs.containsKey("media/xrayimages/" + file)) return no("Upload the image first");
            Map<String, Object> answer = describe(db, file);
            Store.Msg mine = msg(db, c.user, c.l("assessmentId"), 12, 1, file);
            Store.Msg reply = msg(db, c.user, c.l("assessmentId"), 12, 2, Json.write(answer));
            answer.put("userMessageId", mine.id); // the ids the app stores the two rows under, as for a text
            answer.put("id", reply.id);
            return answer;
        });

        s.on("GET", "/conditions/*", PUBLIC, c -> {
            for (Map<String, Object> d : db.list("conditions"))
                if (slug((String) d.get("disease")).equals(c.p(0))) return Accounts.html((String) d.get("disease"), (String) d.get("about"));
            throw new Fail(404, "Unknown condition");
        });

        // ---- I: notifications ------------------------------------------------------------------------
        s.on("GET", API + "getnotification/*/*", ACTIVE, c -> {
            List<Object> rows = new ArrayList<>();
            for (int k = db.notes.size() - 1; k >= 0; k--) {
                Store.Note n = db.notes.get(k);
                if (n.userId == c.user.id)
                    rows.add(Json.obj("id", n.id, "tag", n.tag, "message", n.message, "title", n.title, "timeStamp", Store.ts(n.at),
                            "isClicked", n.clicked, "isDisplayed", n.displayed, "data", n.data));
            }
            return page(rows, c.pl(0), c.pl(1), "data");
        });
        s.on("PUT", API + "notificationseen", ACTIVE, c -> {
            for (Store.Note n : db.notes) if (n.userId == c.user.id) n.displayed = true;
            return ok();
        });
        s.on("PUT", API + "notificationclick/*", ACTIVE, c -> {
            for (Store.Note n : db.notes) if (n.userId == c.user.id && n.id == c.pl(0)) n.clicked = n.displayed = true;
            return ok();
        });

        // ---- K: subscriptions ----------------------------------------------------------------------
        s.on("GET", API + "getsubscriptionpackage", ACTIVE, c -> db.packs);

        s.on("GET", API + "getpackagetotalamount/*", ACTIVE, c -> {
            Map<String, Object> p = pack(db, c.pl(0));
            double tax = dbl(db.lists.get("taxPercent")), amount = dbl(p.get("price"));
            return Json.obj("status", true, "amount", String.format(Locale.ROOT, "%.2f", amount),
                    "totalAmount", String.format(Locale.ROOT, "%.2f", amount * (100 + tax) / 100), "taxPercent", tax);
        });

        // The access token and transaction id are random strings made locally. This stub contacts
        // no payment provider when it issues them.
        s.on("POST", API + "getpackagepaymenttoken/*", ACTIVE, c -> {
            Map<String, Object> p = pack(db, c.pl(0));
            Store.Order o = new Store.Order();
            o.id = "ORD" + Store.code(12, "0123456789ABCDEF");
            o.userId = c.user.id; o.packId = num(p.get("id"));
            o.token = Store.code(32, "abcdefghijklmnopqrstuvwxyz0123456789");
            db.orders.put(o.id, o);
            return Json.obj("status", true, "accessToken", o.token, "transactionId", o.id);
        });

        s.on("POST", API + "posttransactioncomplete", ACTIVE, c -> {
            Store.Order o = db.orders.get(c.s("transactionId"));
            String payment = c.s("paymentId").trim();
            if (o == null || o.userId != c.user.id) return no("Unknown order");
            if (o.used) return no("This order is already complete");
            if (!payment.equals(o.paymentId)) return no("The payment was not completed"); // only a payment the gateway recorded (Gateway)
            o.used = true;
            grant(db, c.user, pack(db, o.packId));
            return Json.obj("status", true, "message", "Your subscription is active", "assessment", db.assessmentsLeft(c.user),
                    "space", db.spaceKB(c.user), "hasSubscription", true, "expireTimeStamp", db.expiry(c.user));
        });

        s.on("GET", API + "getusersubscriptionhistory/*/*", ACTIVE, c -> {
            List<Object> rows = new ArrayList<>();
            List<Store.SubEvent> ev = new ArrayList<>(db.subEvents.getOrDefault(c.user.id, List.of()));
            Collections.reverse(ev);
            for (Store.SubEvent e : ev)
                rows.add(Json.obj("price", e.price, "space", e.space, "assessment", e.assessment, "timeStamp", Store.ts(e.at),
                        "subscriptionType", e.label, "type", e.type, "days", e.days));
            Map<String, Object> m = page(rows, c.pl(0), c.pl(1), "subscriptionList");
            m.put("assessment", db.assessmentsLeft(c.user));
            m.put("space", db.spaceKB(c.user));
            m.put("hasSubscription", c.user.hasSub());
            m.put("expiryTimeStamp", db.expiry(c.user));
            return m;
        });
    }

    /** The type-10 answer to an uploaded image: what the file itself shows, and that no diagnosis is made. */
    private static Map<String, Object> describe(Store db, String file) {
        String format;
        BufferedImage img;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(db.blobs.get("media/xrayimages/" + file)))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return no("This file is not an image that can be read");
            ImageReader r = readers.next();
            r.setInput(in);
            format = r.getFormatName().toUpperCase(Locale.ROOT);
            img = r.read(0);
        } catch (IOException e) {
            return no("This file is not an image that can be read");
        }
        long sum = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                sum += (299 * (p >> 16 & 255) + 587 * (p >> 8 & 255) + 114 * (p & 255)) / 1000;
            }
        long mean = Math.round((double) sum / ((long) img.getWidth() * img.getHeight()));
        String[][] facts = {{"Format", format}, {"Size", img.getWidth() + " x " + img.getHeight() + " pixels"},
                {"Mean brightness", mean + " of 255 (" + Math.round(mean * 100 / 255.0) + "%)"}};
        String message = "No diagnosis is made here: this server can't analyse x-rays. It only describes the image file. Please show the x-ray to a doctor.";
        List<Object> attributes = new ArrayList<>();
        List<String> lines = new ArrayList<>(List.of("File: " + file, ""));
        for (String[] f : facts) {
            attributes.add(Json.obj("title", f[0], "description", f[1]));
            lines.add(f[0] + ": " + f[1]);
        }
        lines.addAll(List.of("", message));
        String pdf = "media/xrayreports/" + file + ".pdf";
        db.blobs.put(pdf, Media.pdf("Image received", lines));
        return Json.obj("status", true, "data", Json.obj("title", "Image received", "message", message, "attribute", attributes),
                "pdfLink", pdf); // relative to the download host, as an assessment's reportPdf
    }

    static Map<String, Object> pack(Store db, long id) {
        for (Map<String, Object> p : db.packs) if (num(p.get("id")) == id) return p;
        throw new Fail(404, "No such pack");
    }

    /** Adds a paid pack: its assessments and storage, and its days on top of any time left. */
    static void grant(Store db, Store.User u, Map<String, Object> p) {
        LocalDateTime base = u.hasSub() ? u.subExpiry : LocalDateTime.now();
        if (!u.hasSub()) { u.quotaKB = 0; u.assessments = 0; }
        u.quotaKB += num(p.get("space"));
        u.assessments += (int) num(p.get("assessment"));
        u.subExpiry = base.plusDays(num(p.get("days")));
        Store.SubEvent e = new Store.SubEvent();
        e.price = num(p.get("price")); e.space = num(p.get("space")); e.assessment = (int) num(p.get("assessment"));
        // This stub records every purchase as type 1, the only event type it writes.
        e.days = (int) num(p.get("days")); e.label = str(p.get("title")); e.type = 1;
        db.subEvents.computeIfAbsent(u.id, k -> new ArrayList<>()).add(e);
        System.out.println("[stub-server] user " + u.id + " bought pack " + p.get("title"));
    }

    /** The id of the user's assessment in progress, or 0. */
    static int openAssessment(Store db, Store.User u) { Store.Assessment a = open(db, u); return a == null ? 0 : a.id; }

    /** When the user's assessment in progress expires, or null. */
    static String openAssessmentExpiry(Store db, Store.User u) { Store.Assessment a = open(db, u); return a == null ? null : Store.ts(a.expires); }

    private static Store.Assessment open(Store db, Store.User u) {
        for (Store.Assessment a : db.assessments.values()) if (a.userId == u.id && !a.done && !a.closed) return a;
        return null;
    }

    private static Store.Assessment mine(Store db, Ctx c, int id) {
        Store.Assessment a = db.assessments.get(id);
        if (a == null || a.userId != c.user.id) throw new Fail(404, "No such assessment");
        return a;
    }

    private static Store.Msg msg(Store db, Store.User u, long assessmentId, int type, int sendBy, String data) {
        Store.Msg m = new Store.Msg();
        m.id = db.id(); m.userId = u.id; m.assessmentId = assessmentId; m.type = type; m.sendBy = sendBy; m.data = data;
        db.msgs.add(m);
        return m;
    }

    private static Map<String, Object> view(Store.Msg m) {
        Map<String, Object> o = Json.obj("id", m.id, "type", m.type, "data", m.data, "sendBy", m.sendBy, "timeStamp", Store.ts(m.at));
        if (m.assessmentId > 0) o.put("assessmentId", m.assessmentId);
        if (m.review != null) o.put("Review", m.review);
        if (m.pdf != null) o.put("reportPdf", m.pdf);
        return o;
    }

    static String slug(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    /** Adds the bot's replies; returns true when an assessment just finished (ask for feedback). */
    private static boolean reply(Store db, Store.User u, Store.Assessment a, String text, List<Store.Msg> out) {
        String t = text.toLowerCase(Locale.ROOT);
        if (a == null) {
            if (t.matches(".*\\b(assess\\w*|symptom\\w*|sick|unwell|ill|pain|fever|cough|headache|check)\\b.*")) {
                if (db.assessmentsLeft(u) <= 0) {
                    out.add(msg(db, u, 0, 1, 2, "You have no assessments left. Choose a subscription pack to run a symptom assessment."));
                    return false;
                }
                a = new Store.Assessment();
                a.id = (int) db.id(); a.userId = u.id; a.step = 1;
                db.assessments.put(a.id, a);
                out.add(msg(db, u, a.id, 1, 2, "Let's check your symptoms. I'll ask a few short questions."));
                out.add(msg(db, u, a.id, 11, 2, "How old are you?"));
            } else if (t.contains("emergency")) {
                out.add(msg(db, u, 0, 1, 2, "Opening your emergency profile."));
                out.add(msg(db, u, 0, 3, 2, "11"));
            } else if (t.contains("hospital") || t.contains("clinic")) {
                out.add(msg(db, u, 0, 1, 2, "Here are hospitals and clinics near you."));
                out.add(msg(db, u, 0, 3, 2, "15"));
            } else if (t.contains("vital")) {
                out.add(msg(db, u, 0, 1, 2, "Opening your daily vitals."));
                out.add(msg(db, u, 0, 3, 2, "14"));
            } else {
                boolean hi = t.matches("^(hi|hello|hey|good (morning|afternoon|evening))\\b.*");
                out.add(msg(db, u, 0, 1, 2, hi ? "Hello " + u.name + "!" : "Sorry, I didn't understand that."));
                out.add(msg(db, u, 0, 2, 2, HELP));
            }
            return false;
        }
        switch (a.step) {
            case 1: {
                String n = t.replaceAll("\\D", "");
                int age = n.isEmpty() || n.length() > 3 ? -1 : Integer.parseInt(n);
                if (age < 1 || age > 120) { out.add(msg(db, u, a.id, 11, 2, "Please enter your age in years.")); return false; }
                a.age = age; a.step = 2;
                out.add(msg(db, u, a.id, 2, 2, "What is your gender?$#Male,Female,Other"));
                return false;
            }
            case 2:
                a.gender = text; a.step = 3;
                out.add(msg(db, u, a.id, 9, 2, "What is your main symptom? Start typing to search."));
                return false;
            case 3:
                a.symptom = text; a.step = 4;
                out.add(msg(db, u, a.id, 8, 2, "Do you also have any of these?$#None,Fever,Cough,Headache,Fatigue,Nausea,Body ache"));
                return false;
            case 4:
                a.others = t.startsWith("none") ? "" : text; a.step = 5;
                out.add(msg(db, u, a.id, 13, 2, "How long have you had these symptoms?$#Not sure,Less than a day,1 to 3 days,4 to 7 days,More than a week"));
                return false;
            default:
                a.duration = text;
                report(db, u, a, out);
                return true;
        }
    }

    /** Writes the report PDF and adds the report, advice and specialist messages. */
    private static void report(Store db, Store.User u, Store.Assessment a, List<Store.Msg> out) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String said : new String[]{a.symptom, a.symptom + " " + a.others}) // conditions of the main symptom first
            for (Map<String, Object> d : db.list("conditions"))
                for (Object k : (List<?>) d.get("keywords"))
                    if (said.toLowerCase(Locale.ROOT).contains(str(k)) && !found.contains(d) && found.size() < 3) found.add(d);
        if (found.isEmpty()) found.add(db.list("conditions").get(db.list("conditions").size() - 1));
        String specialist = str(found.get(0).get("specialist"));
        List<Object> diseases = new ArrayList<>();
        List<String> lines = new ArrayList<>(List.of("Name: " + u.name + "   GHID: " + u.uhid, "Age: " + a.age + "   Gender: " + a.gender,
                "Main symptom: " + a.symptom, "Other symptoms: " + (a.others.isEmpty() ? "none" : a.others), "Duration: " + a.duration, "",
                "Possible conditions:"));
        for (Map<String, Object> d : found) {
            diseases.add(Json.obj("disease", d.get("disease"), "about", d.get("about"), "url", "https://home.example/conditions/" + slug(str(d.get("disease")))));
            lines.add("- " + d.get("disease") + ": " + d.get("about"));
        }
        lines.addAll(List.of("", "Suggested specialist: " + specialist, "",
                "This is an automatic, rule-based summary, not a diagnosis. See a doctor if you feel worse."));
        a.pdf = "Reports/" + u.uhid + "/Assessment-" + a.id + ".pdf";
        a.name = a.symptom.isEmpty() ? "Assessment" : Character.toUpperCase(a.symptom.charAt(0)) + a.symptom.substring(1);
        a.at = LocalDateTime.now();
        a.done = true;
        db.blobs.put(a.pdf, Media.pdf("Symptom assessment report", lines));
        u.assessments = Math.max(0, u.assessments - 1);

        Store.Msg r = msg(db, u, a.id, 4, 2, a.pdf + "$&" + Json.write(diseases) + "$&" + Json.write(List.of(specialist)));
        r.pdf = a.pdf;
        out.add(r);
        // Every assessment gets the same fixed pair of advice questions and answers. Only the
        // symptom and the specialist name change.
        out.add(msg(db, u, a.id, 14, 2, Json.write(Json.obj("firstMessage", "Here is what may help with " + a.symptom.toLowerCase(Locale.ROOT) + ".",
                "specialistMessage", "A " + specialist + " can examine you.", "lastMessage", "If the symptoms get worse, see a doctor promptly.",
                "message", List.of(Json.obj("question", "When should I see a doctor?", "answer", "If symptoms last more than three days, or you have trouble breathing, chest pain or a high fever."),
                        Json.obj("question", "What can I do at home?", "answer", "Rest, drink enough fluids and note how your symptoms change."))))));
        out.add(msg(db, u, a.id, 15, 2, "You may consult:$#" + specialist + (specialist.equals("General Physician") ? "" : "$#General Physician")));
    }
}
