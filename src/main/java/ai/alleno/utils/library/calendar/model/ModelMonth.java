/*
 * Holds one month as a list of day cells and carries it through an Android Parcel, writing the
 * cells as a typed list and rebuilding them with ModelDayCell's creator.
 */
package ai.alleno.utils.library.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable so that ModelYear can write its list of months.
 */
public class ModelMonth implements Parcelable {
    public static final Creator<ModelMonth> CREATOR = new Creator<ModelMonth>() {
        @Override
        public ModelMonth createFromParcel(Parcel in) {
            // Reads the cells back in the same typed-list form that writeToParcel writes, so both
            // sides must change together.
            return new ModelMonth(in.createTypedArrayList(ModelDayCell.CREATOR));
        }

        @Override
        public ModelMonth[] newArray(int size) {
            return new ModelMonth[size];
        }
    };
    private ArrayList<ModelDayCell> dayList;

    public ModelMonth(ArrayList<ModelDayCell> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<ModelDayCell> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<ModelDayCell> dayList) {
        this.dayList = dayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The day list is the only state written to the parcel.
        dest.writeTypedList(dayList);
    }
}
