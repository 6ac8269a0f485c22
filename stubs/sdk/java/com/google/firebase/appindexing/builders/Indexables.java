/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which is not served
 * here. Factory for the two kinds of builders the app uses.
 */
package com.google.firebase.appindexing.builders;

public final class Indexables {

    private Indexables() {
    }

    public static PersonBuilder personBuilder() {
        return new PersonBuilder();
    }

    public static DigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new DigitalDocumentBuilder("NoteDigitalDocument");
    }
}
