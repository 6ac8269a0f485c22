/*
 * Carries an id string and a title string through a Parcel, written and read in that order.
 */
package ai.alleno.models.ui.vitals;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelVitalTable implements Parcelable {
    /**
     * Only the Parcel constructor assigns these, so an instance from the no-argument constructor
     * writes two null strings.
     */
    private String id,title;

    public ModelVitalTable() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
    }
    protected ModelVitalTable(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();

    }
    public static final Creator<ModelVitalTable> CREATOR = new Creator<ModelVitalTable>() {
        @Override
        public ModelVitalTable createFromParcel(Parcel in) {
            return new ModelVitalTable(in);
        }

        @Override
        public ModelVitalTable[] newArray(int size) {
            return new ModelVitalTable[size];
        }
    };
}
