/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which is not served
 * here. The setters every kind of entry shares; each returns the concrete builder so calls
 * chain. Null values are skipped.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IndexableBuilder<T extends IndexableBuilder<?>> {

    private final String type;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private boolean worksOffline = true;

    protected IndexableBuilder(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    protected T put(String key, Object value) {
        if (value != null) {
            properties.put(key, value);
        }
        return (T) this;
    }

    public T setName(String name) {
        return put("name", name);
    }

    public T setUrl(String url) {
        return put("url", url);
    }

    public T setImage(String url) {
        return put("image", url);
    }

    public T setDescription(String description) {
        return put("description", description);
    }

    public T setKeywords(String... keywords) {
        return put("keywords", keywords == null ? null : keywords.clone());
    }

    @SuppressWarnings("unchecked")
    public T setMetadata(Indexable.Metadata.Builder metadata) {
        worksOffline = metadata.getWorksOffline();
        return (T) this;
    }

    public Indexable build() {
        return new Indexable(type, properties, worksOffline);
    }
}
