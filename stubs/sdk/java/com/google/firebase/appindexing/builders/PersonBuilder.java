/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which is not served
 * here. Builds a "Person" entry (used as a document's author).
 */
package com.google.firebase.appindexing.builders;

public final class PersonBuilder extends IndexableBuilder<PersonBuilder> {

    PersonBuilder() {
        super("Person");
    }

    public PersonBuilder setEmail(String email) {
        return put("email", email);
    }
}
