/*
 * Holds an id, a name, an icon string and a float score, and flattens them into a Parcel so a list
 * of these can be passed in a Bundle and rebuilt.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelDirectChooser implements Parcelable {

    private long id;
    private String name;
    private String icon;
    private float score;

    /**
     * Sets all four fields at once; the no-argument constructor instead leaves id and score at 0
     * and both strings null.
     */
    public ModelDirectChooser(long id, String name, String icon, float score) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.score = score;
    }

    public ModelDirectChooser() {
    }

    /**
     * The read order long, string, string, float must match writeToParcel exactly. Parcel does not
     * check types, so a mismatched read yields a wrong value rather than an error.
     */
    protected ModelDirectChooser(Parcel in) {
        id = in.readLong();
        name = in.readString();
        icon = in.readString();
        score = in.readFloat();
    }

    public static final Creator<ModelDirectChooser> CREATOR = new Creator<ModelDirectChooser>() {
        @Override
        public ModelDirectChooser createFromParcel(Parcel in) {
            return new ModelDirectChooser(in);
        }

        @Override
        public ModelDirectChooser[] newArray(int size) {
            return new ModelDirectChooser[size];
        }
    };

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeFloat(score);
    }
}
