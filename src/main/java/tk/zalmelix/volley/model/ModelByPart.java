/*
 * Carries one file for VolleyMultipartRequest: the name written into the part's
 * Content-Disposition, the bytes written as its content, and the type turned into its
 * Content-Type.
 */
package tk.zalmelix.volley.model;

/**
 * One file part of a multipart request. type is a MIME type or a file extension.
 */
public class ModelByPart {
    private String fileName;
    private byte[] content;
    private String type;

    public ModelByPart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
