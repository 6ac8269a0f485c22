/*
 * Holds one graph data point made of an int tag, three value strings and three condition strings,
 * and lets Android pass it in a Parcel. Instances are built empty and filled through setters. The
 * parcel order is tag, value_one, value_two, the three conditions, then value_three, which matches
 * neither declaration nor getter order, so writeToParcel and the Parcel constructor must be edited
 * together.
 */
package ai.alleno.models.ui.vitals;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelVitalGraphChild implements Parcelable {
    private int tag;
    private String condition,condition_two,condition_three,value_one,value_two,value_three;

    public ModelVitalGraphChild() {
    }

    public String getCondition() {
        return condition;
    }

    public String getConditionThree() {
        return condition_three;
    }

    public String getConditionTwo() {
        return condition_two;
    }

    public int getTag() {
        return tag;
    }

    public String getValueOne() {
        return value_one;
    }

    public String getValueThree() {
        return value_three;
    }

    public String getValueTwo() {
        return value_two;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setConditionThree(String condition_three) {
        this.condition_three = condition_three;
    }

    public void setConditionTwo(String condition_two) {
        this.condition_two = condition_two;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setValueOne(String value_one) {
        this.value_one = value_one;
    }

    public void setValueThree(String value_three) {
        this.value_three = value_three;
    }

    public void setValueTwo(String value_two) {
        this.value_two = value_two;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // value_three goes last, after the conditions; the reader below follows this order
        // exactly.
        parcel.writeInt(tag);
        parcel.writeString(value_one);
        parcel.writeString(value_two);
        parcel.writeString(condition);
        parcel.writeString(condition_two);
        parcel.writeString(condition_three);
        parcel.writeString(value_three);
    }
    /**
     * All six strings are read by position, so reordering only one side would hand values to the
     * wrong fields with no error.
     */
    protected ModelVitalGraphChild(Parcel in) {
        this.tag = in.readInt();
        this.value_one = in.readString();
        this.value_two = in.readString();
        this.condition =in.readString();
        this.condition_two =in.readString();
        this.condition_three =in.readString();
        this.value_three =in.readString();

    }
    /**
     * ModelVitalGraphParent reaches this through readParcelable when it rebuilds its child.
     */
    public static final Creator<ModelVitalGraphChild> CREATOR = new Creator<ModelVitalGraphChild>() {
        @Override
        public ModelVitalGraphChild createFromParcel(Parcel in) {
            return new ModelVitalGraphChild(in);
        }

        @Override
        public ModelVitalGraphChild[] newArray(int size) {
            return new ModelVitalGraphChild[size];
        }
    };
}
