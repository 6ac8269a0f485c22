/*
 * Holds one server notification and parcels it so it can move between components. id, title, type
 * and timeStamp are fixed at construction. clickable, displayed and commandId start as false,
 * false and null, and only their setters change them. The parcel carries all seven fields, so a
 * notification rebuilt from a parcel keeps its flags and its command id.
 */
package ai.alleno.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification from the server. The title is the server's "message" and the type its "tag".
 */
public class ModelNotification implements Parcelable {

    private long id;
    private String title;
    private int type;
    private String timeStamp;
    private boolean clickable;
    private boolean displayed;
    private String commandId;

    public ModelNotification(long id, String title, int type, String timeStamp) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    /**
     * Reads fields in the write order: a long, a string, an int, a string, two flag bytes, then a
     * string. Changing the type of one write without changing the matching read shifts every later
     * field.
     */
    protected ModelNotification(Parcel in) {
        id = in.readLong();
        title = in.readString();
        type = in.readInt();
        timeStamp = in.readString();
        // Each flag is one byte, 1 for true and 0 for false, so any non-zero byte restores true.
        clickable = in.readByte() != 0;
        displayed = in.readByte() != 0;
        commandId = in.readString();
    }

    public static final Creator<ModelNotification> CREATOR = new Creator<ModelNotification>() {
        @Override
        public ModelNotification createFromParcel(Parcel in) {
            return new ModelNotification(in);
        }

        @Override
        public ModelNotification[] newArray(int size) {
            return new ModelNotification[size];
        }
    };

    public String getCommandId() {
        return commandId;
    }

    public long getId() {
        return id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(timeStamp);
        dest.writeByte((byte) (clickable ? 1 : 0));
        dest.writeByte((byte) (displayed ? 1 : 0));
        dest.writeString(commandId);
    }
}
