/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which is not served
 * here. One built entry: its schema type and the properties its builder set (name, url,
 * description, keywords, author, ...), kept as plain values so a test can read them.
 */
package com.google.firebase.appindexing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Indexable is a final class holding readable values here, while the real Indexable is an
 * interface. getType, getUrl, get and getProperties exist only in this stub.
 */
public final class Indexable {

    private final String type;
    private final Map<String, Object> properties;
    private final boolean worksOffline;

    public Indexable(String type, Map<String, Object> properties, boolean worksOffline) {
        this.type = type;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        this.worksOffline = worksOffline;
    }

    /** The schema type, for example "Person" or "NoteDigitalDocument". */
    public String getType() {
        return type;
    }

    /** The url the entry is indexed under, or null. */
    public String getUrl() {
        return (String) properties.get("url");
    }

    /** A property by name ("name", "description", "keywords" as String[], "author" as Indexable[], ...). */
    public Object get(String key) {
        return properties.get(key);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public boolean worksOffline() {
        return worksOffline;
    }

    @Override
    public String toString() {
        return type + properties;
    }

    /** How the entry may be used. Only the offline flag is called for. */
    public interface Metadata {

        final class Builder {
            private boolean worksOffline = true;

            public Builder setWorksOffline(boolean worksOffline) {
                this.worksOffline = worksOffline;
                return this;
            }

            public boolean getWorksOffline() {
                return worksOffline;
            }
        }
    }
}
