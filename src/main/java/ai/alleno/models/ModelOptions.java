/*
 * Wraps a single option string and parcels it as one nullable string. The no-argument constructor
 * leaves title null until setTitle is called.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer option offered with a chat question.
 */
public class ModelOptions implements Parcelable {

    private String title;

    public ModelOptions() {
    }

    /**
     * Reads the one string that writeToParcel writes. A null title round-trips as null.
     */
    protected ModelOptions(Parcel in) {
        title = in.readString();
    }

    public static final Creator<ModelOptions> CREATOR = new Creator<ModelOptions>() {
        @Override
        public ModelOptions createFromParcel(Parcel in) {
            return new ModelOptions(in);
        }

        @Override
        public ModelOptions[] newArray(int size) {
            return new ModelOptions[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }
}
