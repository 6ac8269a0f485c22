/*
 * Two string keys, one for a contact date and one for a login check.
 */
package ai.alleno.keys;

public interface CredentialsKeys {

    String USER_CONTACT_DATE_DATA = "date";
    String USER_LOGIN_CHECK = "LChec";

}
