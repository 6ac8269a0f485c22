package server;

import java.time.LocalDateTime;
import java.util.*;

import static server.BackendServer.*;
import static server.Ctx.*;

/** Emergency profile, health records with files, record sharing and user search (spec D, E, F). */
final class Health {
    static final String API = Accounts.API;
    static final String[] LIST_KEYS = {null, "CMC", "BCD", "BRM", "GC", "surgeries", "allergies"};
    static final String[] GENDER = {"Male", "Male", "Female", "Other"};

    static void register(BackendServer s) {
        Store db = s.db;

        // ---- D: emergency profile --------------------------------------------------------------
        s.on("GET", API + "getemergencyprofile", ACTIVE, c -> emergency(db, c.user));

        s.on("POST", API + "getemergencyprofilebyuhid", ACTIVE, c -> {
            Store.User t = db.byUhid(c.s("data"));
            if (t == null) return no("No user has this GHID");
            if (t != c.user) {
                searched(db, c.user, t, 2);
                db.notify(t.id, 6, c.user.name + " viewed your emergency profile", String.valueOf(c.user.id));
            }
            return Json.obj("status", true, "data", emergency(db, t));
        });

        s.on("PUT", API + "putemergencyprofilebasic/*/*/*/*", ACTIVE, c -> {
            Store.Emergency e = c.user.em;
            e.bloodGroupId = c.pi(0); e.diabetic = c.pi(1); e.hyper = c.pi(2); e.tb = c.pi(3);
            return touched(e);
        });

        s.on("PUT", API + "putemergencyprofilemedicalinfo1/*", ACTIVE, c -> {
            int cat = c.pi(0);
            if (cat < 1 || cat > 6) throw new Fail(404, "Unknown list " + cat);
            List<String> l = new ArrayList<>();
            for (Object o : c.arr()) if (!str(o).isBlank()) l.add(str(o).trim());
            c.user.em.lists.put(cat, l);
            return touched(c.user.em);
        });

        s.on("PUT", API + "putemergencyprofilemedicalinfocm", ACTIVE, c -> {
            List<Object> l = new ArrayList<>();
            for (Object o : c.arr())
                if (o instanceof Map && !str(((Map<?, ?>) o).get("text")).isBlank()) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    l.add(Json.obj("text", str(m.get("text")), "value", str(m.get("value"))));
                }
            c.user.em.cm = l;
            return touched(c.user.em);
        });

        s.on("PUT", API + "putemergencyprofilemedicalinfonotes", ACTIVE, c -> { c.user.em.notes = c.s("note"); return touched(c.user.em); });
        s.on("POST", API + "refreshemergencyprofile", ACTIVE, c -> touched(c.user.em));

        s.on("POST", API + "postemergencyprofileaddress", ACTIVE, c -> {
            if (c.user.em.addresses.size() >= 2) return no("You can keep two addresses; edit or remove one first");
            Store.Address a = new Store.Address();
            a.id = db.id();
            fillAddress(a, c);
            c.user.em.addresses.add(a);
            touched(c.user.em);
            return Json.obj("status", true, "id", a.id);
        });
        s.on("PUT", API + "putemergencyprofileaddress", ACTIVE, c -> {
            long id = c.l("addressId");
            Store.Address a = c.user.em.addresses.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, "No such address"));
            fillAddress(a, c);
            return touched(c.user.em);
        });
        s.on("DELETE", API + "deleteemergencyprofileaddress/*", ACTIVE, c -> {
            long id = c.pl(0);
            if (!c.user.em.addresses.removeIf(a -> a.id == id)) throw new Fail(404, "No such address");
            return touched(c.user.em);
        });

        s.on("POST", API + "postemergencyprofilecontact/", ACTIVE, c -> {
            if (c.user.em.contacts.size() >= 3) return no("You can keep three contacts; edit or remove one first");
            Store.Contact k = new Store.Contact();
            k.id = db.id();
            k.countryCode = c.i("countryCode"); k.contact = c.s("contact"); k.name = c.s("type");
            c.user.em.contacts.add(k);
            touched(c.user.em);
            return Json.obj("status", true, "id", k.id);
        });
        s.on("PUT", API + "putemergencyprofilecontact/", ACTIVE, c -> {
            long id = c.l("contactId");
            Store.Contact k = c.user.em.contacts.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, "No such contact"));
            k.countryCode = c.i("countryCode"); k.contact = c.s("contact"); k.name = c.s("type");
            return touched(c.user.em);
        });
        s.on("DELETE", API + "deleteemergencyprofilecontact/*", ACTIVE, c -> {
            long id = c.pl(0);
            if (!c.user.em.contacts.removeIf(k -> k.id == id)) throw new Fail(404, "No such contact");
            return touched(c.user.em);
        });

        s.on("POST", API + "postbloodreport", ACTIVE, c -> {
            Media.Upload up = Media.upload(c, "file");
            if (!c.user.em.report.isEmpty()) db.blobs.remove("BloodReport/" + c.user.em.report);
            String name = Media.safeName(up.name, n -> db.blobs.containsKey("BloodReport/" + n));
            db.blobs.put("BloodReport/" + name, up.data);
            c.user.em.report = name;
            c.user.em.reportStatus = 2;
            touched(c.user.em);
            return Json.obj("status", true, "message", "Blood report uploaded", "filePath", name, "id", db.id());
        });

        // ---- E: records -------------------------------------------------------------------------
        s.on("POST", API + "getallhealthcareuserrecordsv2/*/*", ACTIVE, c -> {
            c.user.recordsFetched = LocalDateTime.now();
            String q = c.search();
            List<Object> rows = new ArrayList<>();
            own(db, c.user).stream().filter(r -> match(q, r.hospital.get("fullName"), r.doctorName, db.text("visitTypes", r.visitType), db.text("recordTypes", r.recordType)))
                    .forEach(r -> rows.add(Json.obj("recordId", r.id, "fullName", str(r.hospital.get("fullName")), "typeVisit", db.text("visitTypes", r.visitType),
                            "visitTimeStamp", Store.ts(r.visitDate), "doctorName", r.doctorName, "files", filesOf(db, r.id).size(),
                            "sharedBy", sharesOf(db, r.id).size(), "type", db.text("recordTypes", r.recordType))));
            return page(rows, c.pl(0), c.pl(1), "records");
        });

        s.on("GET", API + "getrecorddata/*", ACTIVE, c -> {
            Store.Record r = readable(db, c.user, c.pi(0));
            Store.User owner = db.users.get(r.ownerId);
            Map<String, Object> h = r.hospital;
            List<Object> files = new ArrayList<>(), to = new ArrayList<>();
            for (Store.RecFile f : filesOf(db, r.id))
                files.add(Json.obj("fileId", f.id, "fileType", f.type, "fileSize", f.size, "fileName", f.name, "uploadTimeStamp", Store.ts(f.at)));
            for (Store.RecShare sh : sharesOf(db, r.id)) {
                Store.User u = db.users.get(sh.recipientId);
                Map<String, Object> m = db.card(u);
                m.put("recordShareId", sh.id);
                m.put("recordSharedDate", Store.ts(sh.at));
                to.add(m);
            }
            return Json.obj("status", true, "visitType", db.text("visitTypes", r.visitType), "visitTypeId", r.visitType, "visitTimeStamp", Store.ts(r.visitDate),
                    "typeOfRecord", db.text("recordTypes", r.recordType), "typeOfRecordId", r.recordType, "hospitalName", str(h.get("fullName")),
                    "streetName", str(h.get("streetName")), "city", str(h.get("city")), "state", str(h.get("state")), "pincode", str(h.get("pincode")),
                    "country", str(h.get("country")), "createdOn", Store.ts(r.createdOn), "updateOn", Store.ts(r.updateOn), "name", owner.name,
                    "uhid", owner.uhid, "sharedCount", to.size(), "placeId", str(h.get("placeId")), "latitude", dbl(h.get("latitude")),
                    "longitude", dbl(h.get("longitude")), "path", "Records/" + owner.uhid + "/" + r.id, "note", r.note, "doctorName", r.doctorName,
                    "files", files, "sharedTo", to);
        });

        s.on("POST", API + "postnewhealthcarerecord", ACTIVE, c -> {
            Store.Record r = new Store.Record();
            r.id = (int) db.id(); r.ownerId = c.user.id;
            fillRecord(r, c);
            db.records.put(r.id, r);
            if (own(db, c.user).size() == 1) db.notify(c.user.id, 13, "You added your first health record", String.valueOf(r.id));
            return Json.obj("status", true, "id", r.id);
        });

        s.on("PUT", API + "puthealthcarerecord", ACTIVE, c -> {
            Store.Record r = owned(db, c.user, c.i("recordId"));
            fillRecord(r, c);
            r.updateOn = LocalDateTime.now();
            return ok();
        });

        s.on("PUT", API + "deletehealthcarerecord", ACTIVE, c -> {
            for (Object o : c.arr()) {
                Store.Record r = db.records.get((int) num(o));
                if (r == null || r.ownerId != c.user.id) continue;
                for (Store.RecFile f : filesOf(db, r.id)) deleteFile(db, f);
                db.shares.values().removeIf(sh -> sh.recordId == r.id);
                db.records.remove(r.id);
            }
            return ok();
        });

        s.on("POST", API + "postrecordfile/*/*", ACTIVE, c -> {
            Store.Record r = db.records.get(c.pi(0));
            if (r == null || r.ownerId != c.user.id) return no("This record is not yours");
            Media.Upload up = Media.upload(c, "fileToUpload");
            if (up.data.length > db.spaceKB(c.user) * 1024L)
                return no(c.user.hasSub() ? "Your storage is full. Please upgrade your subscription." : "Uploading files needs a subscription with storage space.");
            String dir = c.user.uhid + "/" + r.id + "/";
            String name = Media.safeName(up.name, n -> db.blobs.containsKey("Records/" + dir + n));
            Store.RecFile f = new Store.RecFile();
            f.id = db.id(); f.recordId = r.id; f.type = Math.max(1, Math.min(3, c.pi(1))); f.name = name; f.size = up.data.length; f.path = "Records/" + dir + name;
            db.files.put(f.id, f);
            db.blobs.put(f.path, up.data);
            if (f.type == 1 || Media.isImage(name)) db.blobs.put("Records/" + dir + "thumb-" + name, Media.thumbnail(up.data, name));
            r.updateOn = LocalDateTime.now();
            return Json.obj("status", true, "id", f.id, "filePath", dir + name, "message", "Uploaded");
        });

        s.on("DELETE", API + "deleterecordfile/*", ACTIVE, c -> {
            Store.RecFile f = db.files.get(c.pl(0));
            if (f == null || db.records.get(f.recordId).ownerId != c.user.id) throw new Fail(404, "No such file");
            deleteFile(db, f);
            return ok();
        });

        s.on("GET", API + "getdownloadrecordfile/*", ACTIVE, c -> {
            Store.RecFile f = db.files.get(c.pl(0));
            if (f == null) throw new Fail(404, "No such file");
            readable(db, c.user, f.recordId);
            return new Reply(200, Media.type(f.name), db.blobs.get(f.path));
        });

        // ---- F: sharing records, finding users ----------------------------------------------------
        s.on("POST", API + "postrecordsharesingleuser", ACTIVE, c -> {
            Store.User to = db.users.get(c.l("sharedUserId"));
            if (to == null || to.stage != 2 || to == c.user) return Json.obj("status", 0, "message", "Choose another user");
            int n = share(db, c.user, to, ids(db, c.user, c.b("isAllRecords"), c.arr("recordIds")), days(c));
            if (n == 0) return Json.obj("status", 2, "message", "Already shared");
            searched(db, c.user, to, 1);
            db.notify(to.id, 1, c.user.name + " shared " + n + " health record(s) with you", String.valueOf(c.user.id));
            return Json.obj("status", 1, "message", "Shared");
        });

        s.on("POST", API + "postrecordsharebylink", ACTIVE, c -> {
            Store.Link l = new Store.Link();
            l.id = db.id(); l.ownerId = c.user.id; l.token = Store.code(20, "abcdefghijklmnopqrstuvwxyz0123456789");
            l.all = c.b("isAllRecords"); l.recordIds = ids(db, c.user, l.all, c.arr("recordIds")); l.days = days(c);
            if (!l.all && l.recordIds.isEmpty()) return no("Choose records to share");
            db.links.put(l.id, l);
            return Json.obj("status", true, "link", "https://app.example/app/sharedrecord/" + l.id + "/" + l.token);
        });

        s.on("POST", API + "postaccessrecordbylink", ACTIVE, c -> {
            Store.Link l = db.links.get(num(c.s("shareId")));
            if (l == null || !l.token.equals(c.s("token"))) return no("This link is not valid");
            Store.User owner = db.users.get(l.ownerId);
            if (owner == c.user) return no("This is your own link");
            int n = share(db, owner, c.user, l.all ? ids(db, owner, true, null) : l.recordIds, l.days);
            if (n > 0) db.notify(owner.id, 2, c.user.name + " accepted your record invitation", String.valueOf(c.user.id));
            return Json.obj("status", true, "userId", owner.id, "message", n > 0 ? "Records added" : "You already have these records");
        });

        s.on("POST", API + "getsharerecordswithmev2/*/*", ACTIVE, c -> counterparts(db, c, false));
        s.on("POST", API + "getsharerecordswithotherv2/*/*", ACTIVE, c -> counterparts(db, c, true));
        s.on("POST", API + "getsharerecordsfromperticularuserv2/*/*/*", ACTIVE, c -> sharedRecords(db, c, c.pl(0), c.user.id));
        s.on("POST", API + "getsharerecordswithperticularuserv2/*/*/*", ACTIVE, c -> sharedRecords(db, c, c.user.id, c.pl(0)));

        s.on("DELETE", API + "deletesharerecordswithmebyusers", ACTIVE, c -> {
            Set<Long> owners = longs(c.arr());
            db.shares.values().removeIf(sh -> sh.recipientId == c.user.id && owners.contains(sh.ownerId));
            return ok();
        });
        s.on("DELETE", API + "deletesharerecordsusers", ACTIVE, c -> {
            Set<Long> to = longs(c.arr());
            for (long t : to)
                if (db.shares.values().removeIf(sh -> sh.ownerId == c.user.id && sh.recipientId == t))
                    db.notify(t, 4, c.user.name + " removed your access to their records", String.valueOf(c.user.id));
            return ok();
        });
        s.on("DELETE", API + "deleteremoveaccessfromuser", ACTIVE, c -> {
            for (long id : longs(c.arr())) {
                Store.RecShare sh = db.shares.get(id);
                if (sh == null || (sh.ownerId != c.user.id && sh.recipientId != c.user.id)) continue;
                db.shares.remove(id);
                if (sh.ownerId == c.user.id) db.notify(sh.recipientId, 4, c.user.name + " removed your access to a record", String.valueOf(c.user.id));
            }
            return ok();
        });

        s.on("GET", API + "getmostsearch/*/*/*", ACTIVE, c -> {
            String prefix = c.user.id + "/" + c.p(0) + "/";
            List<Map.Entry<String, Integer>> hits = new ArrayList<>();
            for (Map.Entry<String, Integer> e : db.searches.entrySet()) if (e.getKey().startsWith(prefix)) hits.add(e);
            hits.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> e : hits) {
                Store.User u = db.users.get(Long.parseLong(e.getKey().substring(prefix.length())));
                if (u != null && u.stage == 2) rows.add(db.card(u));
            }
            return page(rows, c.pl(1), c.pl(2), "data");
        });

        s.on("GET", API + "getuserbyuhid/*/*", ACTIVE, c -> {
            Store.User t = db.byUhid(c.p(0));
            if (t == null) return no("No user has this GHID");
            if (t != c.user) {
                searched(db, c.user, t, c.pi(1));
                db.notify(t.id, 6, c.user.name + " searched for you", String.valueOf(c.user.id));
            }
            Map<String, Object> m = db.card(t);
            m.put("status", true);
            m.put("id", t.id);
            return m;
        });
    }

    // ---- helpers ----------------------------------------------------------------------------------
    static Map<String, Object> emergency(Store db, Store.User u) {
        Store.Emergency e = u.em;
        List<Object> contacts = new ArrayList<>(), addresses = new ArrayList<>();
        for (Store.Contact k : e.contacts) contacts.add(Json.obj("id", k.id, "countryCode", k.countryCode, "contactNo", k.contact, "type", k.name));
        for (Store.Address a : e.addresses)
            addresses.add(Json.obj("id", a.id, "streetName", a.street, "house", a.house, "city", a.city, "state", a.state, "country", a.country,
                    "pincode", a.pincode, "typeint", a.type, "latitude", a.lat, "longitude", a.lng));
        Map<String, Object> p = Json.obj("status", true, "name", u.name, "age", Store.age(u), "gender", GENDER[Math.max(0, Math.min(3, u.gender))],
                "profilePic", u.profilePic, "uhid", u.uhid, "updateOn", Store.ts(e.updateOn), "diabetic", e.diabetic, "hyperTensive", e.hyper,
                "tuberCulosis", e.tb, "bloodGroupReport", e.report, "bloodGroupReportStatus", e.reportStatus, "notes", e.notes,
                "contacts", contacts, "addresses", addresses, "CM", e.cm);
        Store.lean(p, "profilePic");
        if (e.bloodGroupId > 0) { p.put("bloodGroupId", e.bloodGroupId); p.put("bloodGroup", db.text("bloodGroups", e.bloodGroupId)); }
        for (int k = 1; k <= 6; k++) p.put(LIST_KEYS[k], e.lists.getOrDefault(k, List.of()));
        List<String> bcd = e.lists.getOrDefault(2, List.of());
        p.put("disorder", bcd.isEmpty() ? "" : bcd.get(0));
        return p;
    }

    private static Map<String, Object> touched(Store.Emergency e) { e.updateOn = LocalDateTime.now(); return ok(); }

    @SuppressWarnings("unchecked")
    private static void fillAddress(Store.Address a, Ctx c) {
        Map<String, Object> m = c.obj().get("address") instanceof Map ? (Map<String, Object>) c.obj().get("address") : c.obj();
        a.type = c.i("addressType") == 1 ? 1 : 2;
        a.street = str(m.get("streetName")); a.house = str(m.get("house")); a.city = str(m.get("city")); a.state = str(m.get("state"));
        a.country = str(m.get("country")); a.pincode = str(m.get("pincode")); a.lat = dbl(m.get("latitude")); a.lng = dbl(m.get("longitude"));
    }

    @SuppressWarnings("unchecked")
    private static void fillRecord(Store.Record r, Ctx c) {
        Map<String, Object> h = c.obj().get("hospital") instanceof Map ? (Map<String, Object>) c.obj().get("hospital") : new HashMap<>();
        if (str(h.get("fullName")).isBlank()) throw new Fail(400, "The hospital name is missing");
        r.hospital = new LinkedHashMap<>(h);
        r.visitType = c.s("typeOfVisit"); r.recordType = c.s("typeOfReport");
        r.visitDate = Optional.ofNullable(Store.date(c.s("visitTimeStamp"))).orElse(r.visitDate);
        r.doctorName = c.s("doctorName"); r.note = c.s("note");
    }

    static List<Store.Record> own(Store db, Store.User u) {
        List<Store.Record> l = new ArrayList<>();
        for (Store.Record r : db.records.values()) if (r.ownerId == u.id) l.add(r);
        l.sort(Comparator.comparing((Store.Record r) -> r.visitDate).thenComparing(r -> r.createdOn).reversed());
        return l;
    }

    static List<Store.RecFile> filesOf(Store db, int recordId) {
        List<Store.RecFile> l = new ArrayList<>();
        for (Store.RecFile f : db.files.values()) if (f.recordId == recordId) l.add(f);
        return l;
    }

    static List<Store.RecShare> sharesOf(Store db, int recordId) {
        List<Store.RecShare> l = new ArrayList<>();
        for (Store.RecShare s : db.shares.values()) if (s.recordId == recordId && Store.active(s.expires)) l.add(s);
        return l;
    }

    private static Store.Record owned(Store db, Store.User u, int id) {
        Store.Record r = db.records.get(id);
        if (r == null || r.ownerId != u.id) throw new Fail(404, "No such record");
        return r;
    }

    /** The owner, or a user the record is shared with (not expired). */
    private static Store.Record readable(Store db, Store.User u, int id) {
        Store.Record r = db.records.get(id);
        if (r == null) throw new Fail(404, "No such record");
        if (r.ownerId != u.id && sharesOf(db, id).stream().noneMatch(s -> s.recipientId == u.id)) throw new Fail(403, "This record isn't shared with you");
        return r;
    }

    private static void deleteFile(Store db, Store.RecFile f) {
        db.files.remove(f.id);
        db.blobs.remove(f.path);
        int slash = f.path.lastIndexOf('/');
        db.blobs.remove(f.path.substring(0, slash + 1) + "thumb-" + f.name);
    }

    private static int days(Ctx c) { int d = c.i("expireDays"); return d <= 0 ? 7 : d; }

    private static List<Integer> ids(Store db, Store.User u, boolean all, List<Object> given) {
        List<Integer> l = new ArrayList<>();
        if (all) { for (Store.Record r : own(db, u)) l.add(r.id); return l; }
        for (Object o : given) { Store.Record r = db.records.get((int) num(o)); if (r != null && r.ownerId == u.id) l.add(r.id); }
        return l;
    }

    private static Set<Long> longs(List<Object> l) { Set<Long> s = new HashSet<>(); for (Object o : l) s.add(num(o)); return s; }

    /** Shares records; a record already shared (unexpired) with that user gets its expiry extended. Returns new shares. */
    private static int share(Store db, Store.User owner, Store.User to, List<Integer> recordIds, int days) {
        int n = 0;
        for (int id : recordIds) {
            Store.RecShare old = null;
            for (Store.RecShare s : db.shares.values()) if (s.recordId == id && s.recipientId == to.id && Store.active(s.expires)) old = s;
            if (old != null) continue;
            Store.RecShare s = new Store.RecShare();
            s.id = db.id(); s.ownerId = owner.id; s.recipientId = to.id; s.recordId = id; s.expires = LocalDateTime.now().plusDays(days);
            db.shares.put(s.id, s);
            n++;
        }
        if (n > 0 && db.shares.values().stream().filter(s -> s.ownerId == owner.id).count() == n)
            db.notify(owner.id, 16, "You shared your first record", "");
        return n;
    }

    static void searched(Store db, Store.User who, Store.User target, int context) {
        db.searches.merge(who.id + "/" + context + "/" + target.id, 1, Integer::sum);
    }

    /** F4/F5: one row per counterpart user. */
    private static Object counterparts(Store db, Ctx c, boolean mine) {
        Map<Long, List<Store.RecShare>> by = new LinkedHashMap<>();
        List<Store.RecShare> all = new ArrayList<>(db.shares.values());
        Collections.reverse(all);
        for (Store.RecShare s : all)
            if (Store.active(s.expires) && (mine ? s.ownerId : s.recipientId) == c.user.id)
                by.computeIfAbsent(mine ? s.recipientId : s.ownerId, k -> new ArrayList<>()).add(s);
        String q = c.search();
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, List<Store.RecShare>> e : by.entrySet()) {
            Store.User u = db.users.get(e.getKey());
            if (!match(q, u.name, u.uhid)) continue;
            Map<String, Object> m = db.card(u);
            m.put("recordsCount", e.getValue().size());
            m.put("shareTimeStamp", Store.ts(e.getValue().get(0).at));
            rows.add(m);
        }
        return page(rows, c.pl(0), c.pl(1), "records");
    }

    /** F6/F7: the records one owner shares with one recipient. */
    private static Object sharedRecords(Store db, Ctx c, long owner, long recipient) {
        String q = c.search();
        List<Object> rows = new ArrayList<>();
        for (Store.RecShare s : db.shares.values()) {
            if (s.ownerId != owner || s.recipientId != recipient || !Store.active(s.expires)) continue;
            Store.Record r = db.records.get(s.recordId);
            String hosp = str(r.hospital.get("fullName")), visit = db.text("visitTypes", r.visitType);
            if (!match(q, hosp, visit, r.doctorName)) continue;
            rows.add(Json.obj("recordId", r.id, "ShareId", s.id, "hospitalName", hosp, "visitType", visit, "fileCount", filesOf(db, r.id).size(),
                    "shareTimeStamp", Store.ts(s.at), "expireTimeStamp", Store.ts(s.expires), "doctorName", r.doctorName,
                    "visitTimeStamp", Store.ts(r.visitDate)));
        }
        int last = c.params.size();
        return page(rows, c.pl(last - 2), c.pl(last - 1), "records");
    }
}
