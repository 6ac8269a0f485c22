/*
 * Pairs a date int and a selected flag with two lists, one of ModelVitalCreate and one of
 * ModelMyDropDown, and lets Android pass them in a Parcel. The two lists are marshalled
 * differently: the create list as a typed list through a CREATOR, the drop-down list with
 * writeList and readArrayList, which record each element's type in the parcel. The two-argument
 * constructor leaves both lists null.
 */
package ai.alleno.models.ui.vitals;

import ai.alleno.models.ModelVitalCreate;
import ai.alleno.models.utility.ModelMyDropDown;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelVitalDates implements Parcelable {

    private  int date;
    private boolean selected;
    private ArrayList<ModelMyDropDown> spinnerArrayList;
    private ArrayList<ModelVitalCreate> createArrayList;

    /**
     * Stores the given lists themselves, not copies.
     */
    public ModelVitalDates(int date, boolean selected, ArrayList<ModelVitalCreate> createArrayList,ArrayList<ModelMyDropDown> spinnerArrayList) {
        this.date = date;
        this.selected = selected;
        this.createArrayList=createArrayList;
        this.spinnerArrayList=spinnerArrayList;
    }

    public ArrayList<ModelVitalCreate> getCreateArrayList() {
        return createArrayList;
    }

    public int getDate() {
        return date;
    }
    public ArrayList<ModelMyDropDown> getSpinnerArrayList() {
        return spinnerArrayList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCreateArrayList(ArrayList<ModelVitalCreate> createArrayList) {
        this.createArrayList = createArrayList;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSpinnerArrayList(ArrayList<ModelMyDropDown> spinnerArrayList) {
        this.spinnerArrayList = spinnerArrayList;
    }

    /**
     * Both lists stay null here; writeTypedList and writeList each write a null marker for them
     * and the reads return null.
     */
    public ModelVitalDates(int date, boolean selected) {
        this.date = date;
        this.selected = selected;
    }

    public ModelVitalDates() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(date);
        // The flag is sent as a byte, 1 for true and 0 for false, and read back as true for any
        // nonzero byte.
        parcel.writeByte((byte) (selected?1:0));
        parcel.writeTypedList(createArrayList);
        // writeList stores each element together with its type, so every element must be a type
        // Parcel.writeValue can handle, otherwise writing throws.
        parcel.writeList(spinnerArrayList);
    }
    protected ModelVitalDates(Parcel in) {
        this.date = in.readInt();
        this.selected =in.readByte()!=0;
        // ModelVitalCreate.CREATOR rebuilds the elements, so that class's parcel layout governs
        // the typed list after the date and the flag.
        this.createArrayList =in.createTypedArrayList(ModelVitalCreate.CREATOR);
        // The class loader of ModelMyDropDown resolves the element classes named in the parcel;
        // this read must stay after the typed list to match the write order.
        this.spinnerArrayList =in.readArrayList(ModelMyDropDown.class.getClassLoader());

    }
    public static final Creator<ModelVitalDates> CREATOR = new Creator<ModelVitalDates>() {
        @Override
        public ModelVitalDates createFromParcel(Parcel in) {
            return new ModelVitalDates(in);
        }

        @Override
        public ModelVitalDates[] newArray(int size) {
            return new ModelVitalDates[size];
        }
    };
}
