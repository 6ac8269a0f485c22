/*
 * Holds an id string and a title string with getters and setters and lets Android pass the pair in
 * a Parcel.
 */
package ai.alleno.models.ui.vitals;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelVitalList implements Parcelable {
    private String id,title;

    public ModelVitalList() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // id goes before title and the Parcel constructor reads them in that order; since both are
        // strings, reversing only one side would swap them silently.
        parcel.writeString(id);
        parcel.writeString(title);
    }
    protected ModelVitalList(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();

    }
    public static final Creator<ModelVitalList> CREATOR = new Creator<ModelVitalList>() {
        @Override
        public ModelVitalList createFromParcel(Parcel in) {
            return new ModelVitalList(in);
        }

        @Override
        public ModelVitalList[] newArray(int size) {
            return new ModelVitalList[size];
        }
    };
}
