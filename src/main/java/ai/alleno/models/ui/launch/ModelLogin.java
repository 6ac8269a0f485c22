/*
 * Holds a username, a password and an int code as plain mutable fields. Unlike the other launch
 * models it is not Parcelable, so it cannot be put directly into a Bundle or Intent extra.
 */
package ai.alleno.models.ui.launch;

public class ModelLogin {
    private String password, username;
    private int code;

    public ModelLogin() {
    }

    public int getCode() {
        return code;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
