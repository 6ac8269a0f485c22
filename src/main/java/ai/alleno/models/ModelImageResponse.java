/*
 * Holds three strings and carries them between Android components as a Parcelable. The parcel
 * constructor reads title, description and url in exactly the order writeToParcel writes them.
 * CREATOR is the entry point the framework calls to rebuild an instance or to make an array of
 * them.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of an image analysis reply: a title, its description and a link.
 */
public class ModelImageResponse implements Parcelable {

    private String title;
    private String description;
    private String url;

    public ModelImageResponse() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them, because all three are
     * strings. Swapping two lines would not fail; it would silently put one value into another
     * field. A null string that was written comes back as null.
     */
    protected ModelImageResponse(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
    }

    public static final Creator<ModelImageResponse> CREATOR = new Creator<ModelImageResponse>() {
        @Override
        public ModelImageResponse createFromParcel(Parcel in) {
            return new ModelImageResponse(in);
        }

        @Override
        public ModelImageResponse[] newArray(int size) {
            return new ModelImageResponse[size];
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
