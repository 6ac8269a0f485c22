/*
 * Holds one choice-list entry and parcels it, including its selection flag, so a picked entry
 * stays picked after the list is passed on. There are four constructors. Java chooses between
 * (int, String) and (String, String) by argument types, so a number passed first always lands in
 * id, never in value.
 */
package ai.alleno.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a drop-down or choice list. Lists keyed by number use (id, title); lists keyed by
 * text use (title, value), so the argument order differs between the two constructors.
 */
public class ModelMyDropDown implements Parcelable {

    private int id;
    private String title;
    /**
     * There is no setter for value. Only the (String, String) constructor or a parcel sets it;
     * otherwise it stays null.
     */
    private String value;
    /**
     * Every constructor leaves this null; only setInfo or a parcel fills it.
     */
    private String info;
    private boolean selected;

    public ModelMyDropDown() {
    }

    public ModelMyDropDown(String title) {
        this.title = title;
    }

    public ModelMyDropDown(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public ModelMyDropDown(String title, String value) {
        this.title = title;
        this.value = value;
    }

    /**
     * Reads id, title, value, info, then the flag byte, matching writeToParcel. Any non-zero byte
     * restores selected as true.
     */
    protected ModelMyDropDown(Parcel in) {
        id = in.readInt();
        title = in.readString();
        value = in.readString();
        info = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<ModelMyDropDown> CREATOR = new Creator<ModelMyDropDown>() {
        @Override
        public ModelMyDropDown createFromParcel(Parcel in) {
            return new ModelMyDropDown(in);
        }

        @Override
        public ModelMyDropDown[] newArray(int size) {
            return new ModelMyDropDown[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(info);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
