/*
 * Holds one vital reading and parcels all twelve of its fields. Every field is set through setters
 * after the no-argument constructor. id and attributeConstant default to 0, editable to false, and
 * every string to null. The readings and balance are kept as strings, so no number parsing or
 * range check happens in this class. The parcel layout is a long, nine strings, an int and a flag
 * byte, read back in the same order.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vital reading as it is created, edited and listed: its values, unit, the conditions the
 * server reports for it, and whether it may still be edited.
 */
public class ModelVitalCreate implements Parcelable {

    private long id;
    private String tag;
    private String timeStamp;
    /**
     * valueOne, valueTwo and balance are stored as text exactly as given; nothing here checks that
     * they hold numbers.
     */
    private String valueOne;
    private String valueTwo;
    private String balance;
    private String unit;
    private String condition;
    private String conditionTwo;
    private String conditionThree;
    /**
     * Defaults to 0 until setAttributeConstant is called, and is parceled as a plain int.
     */
    private int attributeConstant;
    private boolean editable;

    public ModelVitalCreate() {
    }

    /**
     * The read order must mirror writeToParcel exactly: id, tag, timeStamp, valueOne, valueTwo,
     * balance, unit, the three conditions, attributeConstant, then editable. Because nine of these
     * fields are strings, swapping two would not fail. It would silently put, for example, the
     * unit into condition.
     */
    protected ModelVitalCreate(Parcel in) {
        id = in.readLong();
        tag = in.readString();
        timeStamp = in.readString();
        valueOne = in.readString();
        valueTwo = in.readString();
        balance = in.readString();
        unit = in.readString();
        condition = in.readString();
        conditionTwo = in.readString();
        conditionThree = in.readString();
        attributeConstant = in.readInt();
        // One byte carries the flag. writeToParcel stores 1 for true and 0 for false, and any
        // non-zero byte is read as true.
        editable = in.readByte() != 0;
    }

    public static final Creator<ModelVitalCreate> CREATOR = new Creator<ModelVitalCreate>() {
        @Override
        public ModelVitalCreate createFromParcel(Parcel in) {
            return new ModelVitalCreate(in);
        }

        @Override
        public ModelVitalCreate[] newArray(int size) {
            return new ModelVitalCreate[size];
        }
    };

    public int getAttributeConstant() {
        return attributeConstant;
    }

    public String getBalance() {
        return balance;
    }

    public String getCondition() {
        return condition;
    }

    public String getConditionThree() {
        return conditionThree;
    }

    public String getConditionTwo() {
        return conditionTwo;
    }

    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUnit() {
        return unit;
    }

    public String getValueOne() {
        return valueOne;
    }

    public String getValueTwo() {
        return valueTwo;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setAttributeConstant(int attributeConstant) {
        this.attributeConstant = attributeConstant;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setConditionThree(String conditionThree) {
        this.conditionThree = conditionThree;
    }

    public void setConditionTwo(String conditionTwo) {
        this.conditionTwo = conditionTwo;
    }

    /**
     * Defaults to false, so a reading becomes editable only after setEditable(true). The flag
     * survives parceling.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValueOne(String valueOne) {
        this.valueOne = valueOne;
    }

    public void setValueTwo(String valueTwo) {
        this.valueTwo = valueTwo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(tag);
        dest.writeString(timeStamp);
        dest.writeString(valueOne);
        dest.writeString(valueTwo);
        dest.writeString(balance);
        dest.writeString(unit);
        dest.writeString(condition);
        dest.writeString(conditionTwo);
        dest.writeString(conditionThree);
        dest.writeInt(attributeConstant);
        dest.writeByte((byte) (editable ? 1 : 0));
    }
}
