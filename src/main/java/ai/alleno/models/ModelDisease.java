/*
 * Holds a title, description and URL as strings, and flattens them into a Parcel in that order so
 * an instance can be passed between components.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelDisease implements Parcelable {

    private String title;
    private String description;
    private String url;

    /**
     * Leaves all three strings null until setters fill them.
     */
    public ModelDisease() {
    }

    /**
     * Reads the three strings in write order. Since all are strings, a swap would not fail but
     * would put text in the wrong field, for example the description into title.
     */
    protected ModelDisease(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
    }

    public static final Creator<ModelDisease> CREATOR = new Creator<ModelDisease>() {
        @Override
        public ModelDisease createFromParcel(Parcel in) {
            return new ModelDisease(in);
        }

        @Override
        public ModelDisease[] newArray(int size) {
            return new ModelDisease[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
    }
}
