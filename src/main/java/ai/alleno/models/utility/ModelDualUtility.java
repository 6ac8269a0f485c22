/*
 * Holds one contact entry and parcels its four fields in the order id, code, value, name. The
 * empty constructor is for filling the fields through setters; the full constructor sets all four.
 */
package ai.alleno.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An emergency contact: country code and number (value), and its type label (name).
 */
public class ModelDualUtility implements Parcelable {

    private long id;
    /**
     * Kept as an int separate from value, so value holds the number without its code. For example,
     * code 1 with a ten-digit value together make the whole number.
     */
    private int code;
    private String value;
    private String name;

    public ModelDualUtility() {
    }

    public ModelDualUtility(long id, int code, String value, String name) {
        this.id = id;
        this.code = code;
        this.value = value;
        this.name = name;
    }

    /**
     * Reads in the same order writeToParcel writes. id is a long and code an int, so changing
     * either type on one side only would misalign value and name.
     */
    protected ModelDualUtility(Parcel in) {
        id = in.readLong();
        code = in.readInt();
        value = in.readString();
        name = in.readString();
    }

    public static final Creator<ModelDualUtility> CREATOR = new Creator<ModelDualUtility>() {
        @Override
        public ModelDualUtility createFromParcel(Parcel in) {
            return new ModelDualUtility(in);
        }

        @Override
        public ModelDualUtility[] newArray(int size) {
            return new ModelDualUtility[size];
        }
    };

    public int getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(code);
        dest.writeString(value);
        dest.writeString(name);
    }
}
