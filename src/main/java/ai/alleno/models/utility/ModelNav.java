/*
 * Holds one drawer entry's display data and its selection state, and flattens both into a Parcel
 * so an entry can pass between screens. The Parcel constructor reads the fields back in exactly
 * the order writeToParcel writes them, so the two methods must always change together.
 */
package ai.alleno.models.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the navigation drawer: icon and colour resources, name, and the badge text (flag),
 * which is null when no badge shows.
 */
public class ModelNav implements Parcelable {

    private int icon;
    private String name;
    private String flag;
    private int color;
    /**
     * Stays 0 unless the five-argument constructor sets it.
     */
    private int type;
    /**
     * Starts false from both public constructors; only setSelected and parcelling change it.
     */
    private boolean selected;

    /**
     * Leaves type at 0 and selected at false.
     */
    public ModelNav(int icon, String name, String flag, int color) {
        this.icon = icon;
        this.name = name;
        this.flag = flag;
        this.color = color;
    }

    public ModelNav(int icon, String name, String flag, int color, int type) {
        this.icon = icon;
        this.name = name;
        this.flag = flag;
        this.color = color;
        this.type = type;
    }

    /**
     * Reads icon, name, flag, colour, type and then the selection byte, the same order as
     * writeToParcel. Moving one read without moving the matching write puts values into the wrong
     * fields.
     */
    protected ModelNav(Parcel in) {
        icon = in.readInt();
        name = in.readString();
        flag = in.readString();
        color = in.readInt();
        type = in.readInt();
        // A non-zero byte reads back as true, matching the 1 or 0 written below.
        selected = in.readByte() != 0;
    }

    public static final Creator<ModelNav> CREATOR = new Creator<ModelNav>() {
        @Override
        public ModelNav createFromParcel(Parcel in) {
            return new ModelNav(in);
        }

        @Override
        public ModelNav[] newArray(int size) {
            return new ModelNav[size];
        }
    };

    public int getColor() {
        return color;
    }

    public String getFlag() {
        return flag;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(name);
        dest.writeString(flag);
        dest.writeInt(color);
        dest.writeInt(type);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
