/*
 * Makes byte content for the routes. It draws solid-colour PNGs seeded by a string's hash, and
 * makes ImageIO thumbnails that fall back to such a PNG. It builds a one-page PDF by hand,
 * recording each object's byte offset for the xref table, and finds uploads by scanning the raw
 * body for the multipart boundary bytes.
 */
package server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Files for the stand-in: placeholder PNGs, thumbnails, a tiny PDF writer, multipart uploads. */
final class Media {
    static { System.setProperty("java.awt.headless", "true"); }

    static final class Upload { String name; byte[] data; }

    /** A plain solid-colour PNG; the colour is derived from the seed text. */
    static byte[] png(int w, int h, String seed) {
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 1280)), Math.max(1, Math.min(h, 1280)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = seed.hashCode();
        g.setColor(new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return encode(img, "png");
    }

    private static byte[] encode(BufferedImage img, String fmt) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, fmt, out);
            return out.toByteArray();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** A thumbnail (at most 200 px) of an uploaded image, or a placeholder when it can't be decoded. */
    static byte[] thumbnail(byte[] data, String name) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src != null) {
                double f = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
                int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
                BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = t.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, w, h, null);
                g.dispose();
                return encode(t, name.toLowerCase(Locale.ROOT).endsWith(".png") ? "png" : "jpg");
            }
        } catch (Exception ignored) { }
        return png(200, 200, name);
    }

    static boolean isImage(String name) { return name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)$"); }

    static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".3gp")) return "audio/3gpp";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** Public files made on request: country flags named by the seed list. */
    static byte[] generated(Store db, String key) {
        if (key.startsWith("CountryFlag/")) {
            String f = key.substring("CountryFlag/".length());
            for (Map<String, Object> c : db.countries) if (f.equals(c.get("flag"))) return png(64, 42, f);
        }
        return null;
    }

    /** A one-page PDF with the given lines (Helvetica, built by hand with a correct xref table). */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 18 Tf 50 780 Td (" + esc(title) + ") Tj /F1 11 Tf 0 -28 Td 14 TL\n");
        for (String l : lines) content.append("(").append(esc(l)).append(") Tj T*\n");
        content.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int k = 0; k < objs.length; k++) {
            off[k] = b.length();
            b.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String esc(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /**
     * The uploaded file of a request: the first multipart part with a file name (or the part named
     * {@code preferred}); a body that isn't multipart is taken whole as the file.
     */
    static Upload upload(Ctx c, String preferred) {
        String ct = c.headers.getFirst("Content-Type");
        Upload u = new Upload();
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && ct.contains("boundary=")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] b = c.body;
            int pos = indexOf(b, delim, 0);
            Upload first = null;
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
                int next = indexOf(b, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) { pos = next; continue; }
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next;
                if (dataEnd >= 2 && b[dataEnd - 2] == '\r' && b[dataEnd - 1] == '\n') dataEnd -= 2;
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file != null) {
                    Upload p = new Upload();
                    p.name = file;
                    p.data = java.util.Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                    if (first == null) first = p;
                    if (name != null && name.equals(preferred)) return p;
                }
                pos = next;
            }
            if (first == null) throw new Ctx.Fail(400, "No file in the upload");
            return first;
        }
        if (c.body.length == 0) throw new Ctx.Fail(400, "No file in the upload");
        u.name = c.headers.getFirst("X-File-Name") != null ? c.headers.getFirst("X-File-Name") : c.q("name").isEmpty() ? "upload.bin" : c.q("name");
        u.data = c.body;
        return u;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int k = from; k <= b.length - pat.length; k++) {
            for (int j = 0; j < pat.length; j++) if (b[k + j] != pat[j]) continue outer;
            return k;
        }
        return -1;
    }

    /** A file name safe for a URL path segment, unique among the given existing keys. */
    static String safeName(String name, java.util.function.Predicate<String> taken) {
        String n = name == null ? "file" : name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (n.isEmpty() || n.startsWith(".")) n = "file" + n;
        String base = n, ext = "";
        int dot = n.lastIndexOf('.');
        if (dot > 0) { base = n.substring(0, dot); ext = n.substring(dot); }
        for (int k = 1; taken.test(n); k++) n = base + "-" + k + ext;
        return n;
    }
}
