/*
 * Holds a header key and value pair behind read-only accessors; the private fields have no
 * setters.
 */
package tk.zalmelix.volley.model;

/**
 * One request header. The value may be null, and such a header is not sent.
 */
public class ModelHeader {
    private String key;
    private String value;

    public ModelHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
