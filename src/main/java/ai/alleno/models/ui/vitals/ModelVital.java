/*
 * Groups a list of ModelVitalChild readings with an id, a timestamp string and an hours string,
 * and lets Android pass the group in a Parcel. The child list is marshalled with writeTypedList
 * and rebuilt through ModelVitalChild.CREATOR, so each child's own parcel order applies inside
 * this one.
 */
package ai.alleno.models.ui.vitals;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelVital implements Parcelable {

    private long id;
    private String timeStamp;
    private String hours;
    private ArrayList<ModelVitalChild> arrayList;

    /**
     * Keeps the given list itself rather than copying it.
     */
    public ModelVital(long id, ArrayList<ModelVitalChild> arrayList, String timeStamp, String hours) {
        this.arrayList = arrayList;
        this.id = id;
        this.hours = hours;
        this.timeStamp = timeStamp;

    }
    /**
     * Leaves id at 0; a caller that needs a real id must call setId afterwards.
     */
    public ModelVital(ArrayList<ModelVitalChild> arrayList, String timeStamp, String hours) {
        this.arrayList = arrayList;
        this.timeStamp = timeStamp;
        this.hours = hours;

    }
    public ArrayList<ModelVitalChild> getArrayList() {
        return arrayList;
    }

    public String getHours() {
        return hours;
    }

    public long getId() {
        return id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setArrayList(ArrayList<ModelVitalChild> arrayList) {
        this.arrayList = arrayList;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public ModelVital() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order is id, list, timeStamp, hours, and the Parcel constructor reads in that order; a
        // null list is written as -1 and comes back as null.
        parcel.writeLong(id);
        parcel.writeTypedList(arrayList);
        parcel.writeString(timeStamp);
        parcel.writeString(hours);
    }
    protected ModelVital(Parcel in) {
        this.id = in.readLong();
        this.arrayList = in.createTypedArrayList(ModelVitalChild.CREATOR);
        this.timeStamp = in.readString();
        this.hours = in.readString();

    }
    public static final Creator<ModelVital> CREATOR = new Creator<ModelVital>() {
        @Override
        public ModelVital createFromParcel(Parcel in) {
            return new ModelVital(in);
        }

        @Override
        public ModelVital[] newArray(int size) {
            return new ModelVital[size];
        }
    };
}
