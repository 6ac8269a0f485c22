/*
 * Groups drawer entries under a title and parcels the title and the child list, with each child
 * rebuilt through ModelNav.CREATOR.
 */
package ai.alleno.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A titled group of navigation entries. forUpdate marks a group whose entries are already bound
 * to an adapter; it is not parcelled.
 */
public class ModelNavParent implements Parcelable {

    private String title;
    private ArrayList<ModelNav> arrayListChild;
    /**
     * A group rebuilt from a Parcel always starts with this false.
     */
    private boolean forUpdate;

    public ModelNavParent(String title, ArrayList<ModelNav> arrayListChild) {
        this.title = title;
        this.arrayListChild = arrayListChild;
    }

    /**
     * Reads the title, then the list, the order writeToParcel writes them; a null list written by
     * writeTypedList comes back as null.
     */
    protected ModelNavParent(Parcel in) {
        title = in.readString();
        arrayListChild = in.createTypedArrayList(ModelNav.CREATOR);
    }

    public static final Creator<ModelNavParent> CREATOR = new Creator<ModelNavParent>() {
        @Override
        public ModelNavParent createFromParcel(Parcel in) {
            return new ModelNavParent(in);
        }

        @Override
        public ModelNavParent[] newArray(int size) {
            return new ModelNavParent[size];
        }
    };

    public ArrayList<ModelNav> getArrayListChild() {
        return arrayListChild;
    }

    public String getTitle() {
        return title;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Each child is flattened by its own writeToParcel.
        dest.writeTypedList(arrayListChild);
    }
}
