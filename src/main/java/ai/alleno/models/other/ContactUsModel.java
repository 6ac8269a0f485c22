/*
 * Holds the name, contact, email and message of a contact form as a plain mutable bean; fields
 * start null and each getter returns whatever its setter last stored, with no validation or
 * formatting.
 */
package ai.alleno.models.other;

public class ContactUsModel {
    private String name;
    private String contact;
    private String email;
    private String message;

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }
}
