/*
 * Describes one year in a calendar picker: its number, whether it is selected or was last
 * selected, an integer selectionFor, and its months. Instances are passed between components as
 * Parcelables. writeToParcel and the Parcel constructor handle the fields in one fixed order, and
 * CREATOR is how Android rebuilds an instance from that order.
 */
package ai.alleno.utils.library.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Year entry. The public constructors leave arrayListParent null and lastSelected false until they
 * are set.
 */
public class ModelYear implements Parcelable {
    /**
     * Android looks up this static field by name to unparcel a ModelYear; createFromParcel defers
     * to the private Parcel constructor.
     */
    public static final Creator<ModelYear> CREATOR = new Creator<ModelYear>() {
        @Override
        public ModelYear createFromParcel(Parcel in) {
            return new ModelYear(in);
        }

        @Override
        public ModelYear[] newArray(int size) {
            return new ModelYear[size];
        }
    };
    private int year;
    private boolean selected;
    private boolean lastSelected;
    private int selectionFor;
    private ArrayList<ModelMonth> arrayListParent;

    public ModelYear(int year, boolean selected) {
        this.year = year;
        this.selected = selected;
    }

    /**
     * The two-argument form leaves selectionFor at 0.
     */
    public ModelYear(int year, boolean selected, int selectionFor) {
        this.year = year;
        this.selected = selected;
        this.selectionFor = selectionFor;
    }

    /**
     * Same order as writeToParcel. The list is created fresh here, so after unparcelling it is
     * never null and holds only what the parcel carried.
     */
    private ModelYear(Parcel in) {
        year = in.readInt();
        // Booleans travel as one byte each: any nonzero byte reads as true, matching the 1 or 0
        // written in writeToParcel.
        selected = in.readByte() != 0;
        lastSelected = in.readByte() != 0;
        selectionFor = in.readInt();
        arrayListParent = new ArrayList<>();
        // Fills the fresh list in place with the elements that writeList wrote.
        in.readList(arrayListParent, ModelMonth.class.getClassLoader());
    }

    public ArrayList<ModelMonth> getArrayListParent() {
        return arrayListParent;
    }

    public int getSelectionFor() {
        return selectionFor;
    }

    public int getYear() {
        return year;
    }

    public boolean isLastSelected() {
        return lastSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLastSelected(boolean lastSelected) {
        this.lastSelected = lastSelected;
    }

    public void setArrayListParent(ArrayList<ModelMonth> arrayListParent) {
        this.arrayListParent = arrayListParent;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectionFor(int selectionFor) {
        this.selectionFor = selectionFor;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (lastSelected ? 1 : 0));
        dest.writeInt(selectionFor);
        // Written last, matching the final read in the Parcel constructor; any new field must take
        // the same position on both sides.
        dest.writeList(arrayListParent);
    }
}
