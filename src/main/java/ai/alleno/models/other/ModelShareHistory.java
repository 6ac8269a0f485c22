/*
 * Plain mutable holder for a title, user id, date and profile picture, all kept as strings;
 * nothing here parses the date or checks the id, so each getter returns exactly what its setter
 * last stored, or null.
 */
package ai.alleno.models.other;

public class ModelShareHistory {
    private String title;
    private String userId;
    private String date;
    private String profilePic;

    public String getDate() {
        return date;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
