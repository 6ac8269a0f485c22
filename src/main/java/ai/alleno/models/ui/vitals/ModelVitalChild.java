/*
 * Holds one vital reading, with up to three string values, an alert int, an attribute int, a tag,
 * a unit, its own id and a parentId, and lets Android pass it in a Parcel. Each public constructor
 * fills a different subset: the five-argument one sets only valueOne among the values, and the
 * one-argument one sets only attribute, while every other field keeps its default of 0 or null.
 * parentId is never set by a public constructor, only by setParentId or when read from a Parcel.
 */
package ai.alleno.models.ui.vitals;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelVitalChild implements Parcelable{
    private long parentId,id;
    private int attribute,alert;
    private String valueOne,valueTwo,valueThree,tag,unit;

    /**
     * Sets all three values but no tag or unit, which stay null.
     */
    public ModelVitalChild(long id, String valueOne, String valueTwo, String valueThree, int alert, int attribute) {
        this.id = id;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.alert = alert;
        this.attribute = attribute;
    }
    /**
     * Sets two values and a tag; valueThree and unit stay null.
     */
    public ModelVitalChild(long id, String valueOne, String valueTwo, int alert, int attribute,String tag) {
        this.id = id;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.alert = alert;
        this.attribute = attribute;
        this.tag=tag;
    }
    public ModelVitalChild(long id, String valueOne, int alert, int attribute, String tag) {
        this.id = id;
        this.valueOne = valueOne;
        this.alert = alert;
        this.attribute = attribute;
        this.tag=tag;
    }
    /**
     * Carries only attribute, tag and unit, leaving id and alert at 0 and all three values null.
     */
    public ModelVitalChild(int attribute,String tag,String unit) {
        this.attribute=attribute;
        this.unit=unit;
        this.tag=tag;
    }
    public ModelVitalChild(int attribute) {
        this.attribute=attribute;
    }

    public int getAlert() {
        return alert;
    }

    public int getAttribute() {
        return attribute;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getTag() {
        return tag;
    }

    public String getUnit() {
        return unit;
    }

    public String getValueOne() {
        return valueOne;
    }

    public String getValueThree() {
        return valueThree;
    }

    public String getValueTwo() {
        return valueTwo;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValueOne(String valueOne) {
        this.valueOne = valueOne;
    }

    public void setValueThree(String valueThree) {
        this.valueThree = valueThree;
    }

    public void setValueTwo(String valueTwo) {
        this.valueTwo = valueTwo;
    }

    public ModelVitalChild() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order is parentId, id, the three values, alert, attribute, unit, tag; unit is written
        // before tag even though the constructors take tag first.
        parcel.writeLong(parentId);
        parcel.writeLong(id);
        parcel.writeString(valueOne);
        parcel.writeString(valueTwo);
        parcel.writeString(valueThree);
        parcel.writeInt(alert);
        parcel.writeInt(attribute);
        parcel.writeString(unit);
        parcel.writeString(tag);
    }
    /**
     * Reads in writeToParcel's order; tag and unit are both strings, so swapping their reads would
     * exchange them without any error.
     */
    protected ModelVitalChild(Parcel in) {
        this.parentId = in.readLong();
        this.id = in.readLong();
        this.valueOne = in.readString();
        this.valueTwo = in.readString();
        this.valueThree = in.readString();
        this.alert = in.readInt();
        this.attribute = in.readInt();
        this.unit = in.readString();
        this.tag = in.readString();

    }
    /**
     * ModelVital uses this to rebuild its typed child list.
     */
    public static final Creator<ModelVitalChild> CREATOR = new Creator<ModelVitalChild>() {
        @Override
        public ModelVitalChild createFromParcel(Parcel in) {
            return new ModelVitalChild(in);
        }

        @Override
        public ModelVitalChild[] newArray(int size) {
            return new ModelVitalChild[size];
        }
    };
}
