/*
 * Converts text between its stored form and display HTML. Before saving, apostrophes become an @*
 * marker; on reading, implementThings turns @# separators into commas and restores apostrophes,
 * and implementThingsOptions rewrites star-and-bar markers into colored bold or italic font tags.
 * implementCleaning strips those markers instead, and implementThingsForSearch uses it to find a
 * term.
 */
package ai.alleno.utils.helpers;

public class HelperRemoveDust {

    //For saving into database
    public static String handleToSaveIntoDB(String string) {

        if (string == null) {
            return null;
        }

        // For example it's becomes it@*s.
        return string.replaceAll("'", "\\@\\*");
    }


    //For getting from Database
    public static String implementThings(String string) {

        if (string == null) {
            return null;
        }

        string = string.replaceAll("@#", ", ");
        string = string.replaceAll("\\@\\*", "'");


        return (implementThingsOptions(string));
    }


    public static String implementThingsOptions(String string) {

        if (string == null) {
            return null;
        }

        string = string.replaceAll("\\@\\*", "'");
        string = string.replaceAll("\\|\\*\\/\\*", "</i></b></font>");
        string = string.replaceAll("\\*\\|\\*\\/", "<font color='#420e58'><b><i>");
        string = string.replaceAll("\\|\\*", "</b></font>");
        string = string.replaceAll("\\*\\|", "<font color='#420e58'><b>");
        string = string.replaceAll("\\/\\*", "</i></font>");
        string = string.replaceAll("\\*\\/", "<font color='#420e58'><i>");
        // Matches a literal backslash followed by n, not a newline character.
        string = string.replaceAll("\\\\n", "<br>");

        return string;
    }

    public static String implementThingsForSearch(String searched, String type, String value) {

        if (value == null) {
            return null;
        }

        // searched must be non-null.
        if (searched.equals("")) {
            return value;
        }

        String cleaned = implementCleaning(value);
        cleaned = cleaned.replaceAll("@#", ", ");

        // matches are checked on the cleaned text but highlighted on the raw value
        if (!cleaned.contains(type)) {
            // Tries the term as typed, then lower case, then upper case, but the highlight always
            // shows it as typed. For value green tea, search Tea and a type absent from the text,
            // only the lower-case test matches, giving green followed by a bold Tea.
            if (!cleaned.contains(searched)) {
                if (!cleaned.contains(searched.toLowerCase())) {
                    if (!cleaned.contains(searched.toUpperCase())) {
                        //do insert nothing
                    } else {
                        // searched and type are matched and inserted as literal text, not as
                        // patterns.
                        cleaned = value.replace(searched.toUpperCase(), "<font color='#420e58'><b>" + searched + "</b></font>");
                    }

                } else {
                    cleaned = value.replace(searched.toLowerCase(), "<font color='#420e58'><b>" + searched + "</b></font>");
                }

            } else {
                cleaned = value.replace(searched, "<font color='#420e58'><b>" + searched + "</b></font>");
            }
        } else {
            cleaned = value.replace(type, "<font color='#420e58'><b>" + type + "</b></font>");
        }
        // With no match the cleaned text is returned, not the raw value.
        return cleaned;
    }

    //For getting from Database
    public static String implementCleaning(String string) {

        if (string != null && !string.equals("") && string.length() != 0) {
            string = string.trim();
            string = string.replaceAll("'", "'");
            string = string.replaceAll("\\@\\*", "'");
            string = string.replaceAll("\\|\\*\\/\\*", "");
            string = string.replaceAll("\\*\\|\\*\\/", "");
            string = string.replaceAll("\\|\\*", "");
            string = string.replaceAll("\\*\\|", "");
            string = string.replaceAll("\\/\\*", "");
            string = string.replaceAll("\\*\\/", "");
            string = string.replaceAll("\\\\n", "<br>");
            //removing commas
            string = string.replaceAll(",,,,", ",");
            string = string.replaceAll(",,,", ",");
            // Example: a,,,b becomes a,b, and a run of seven commas ends as one after the three
            // passes.
            string = string.replaceAll(",,", ",");
        }
        return string;
    }
}
