/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which is not served
 * here. Builds a digital document entry (a note): author, creation date and text on top of the
 * shared name, url, image, description, keywords and metadata.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.Date;

public final class DigitalDocumentBuilder extends IndexableBuilder<DigitalDocumentBuilder> {

    DigitalDocumentBuilder(String type) {
        super(type);
    }

    /** The authors are built at this call, so later changes to their builders are not seen. */
    public DigitalDocumentBuilder setAuthor(PersonBuilder... authors) {
        Indexable[] built = new Indexable[authors.length];
        for (int i = 0; i < authors.length; i++) {
            built[i] = authors[i].build();
        }
        return put("author", built);
    }

    public DigitalDocumentBuilder setDateCreated(Date date) {
        return put("dateCreated", date == null ? null : new Date(date.getTime()));
    }

    public DigitalDocumentBuilder setText(String text) {
        return put("text", text);
    }
}
