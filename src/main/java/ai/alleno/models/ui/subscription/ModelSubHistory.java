/*
 * Holds one subscription history entry as plain fields and lets Android pass it between components
 * as a Parcelable. writeToParcel and the Parcel constructor must stay in step: both handle
 * dateTime, type, typeSub, assessment, days, space and price in that exact order, which differs
 * from the public constructor's argument order. The CREATOR field is what Parcel uses to rebuild
 * entries, including when ModelSubscriptionParent rebuilds its history list.
 */
package ai.alleno.models.ui.subscription;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelSubHistory implements Parcelable{
    /**
     * Both strings stay null after the no-argument constructor; Parcel writes and reads null
     * strings without failing.
     */
    private String dateTime,typeSub;
    private int type,assessment,days;
    private long space,price;

    /**
     * Arguments come as type, typeSub, dateTime, which is not the parcel order, so reordering them
     * here does not affect marshalling.
     */
    public ModelSubHistory(int type,String typeSub,String dateTime,int assessment,int days,long space,long price) {
        this.type = type;
        this.typeSub = typeSub;
        this.dateTime = dateTime;
        this.assessment = assessment;
        this.days = days;
        this.space = space;
        this.price = price;
    }

    public int getAssessment() {
        return assessment;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDays() {
        return days;
    }

    public long getPrice() {
        return price;
    }

    public long getSpace() {
        return space;
    }

    public int getType() {
        return type;
    }

    public String getTypeSub() {
        return typeSub;
    }

    public void setAssessment(int assessment) {
        this.assessment = assessment;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setSpace(long space) {
        this.space = space;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeSub(String typeSub) {
        this.typeSub = typeSub;
    }

    public ModelSubHistory() {
    }

    @Override
    public int describeContents() {
        // Zero marks the object as holding no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each value written here must be read back below in the same position and with the same
        // type; a new field has to be added at the same spot on both sides.
        parcel.writeString(dateTime);
        parcel.writeInt(type);
        parcel.writeString(typeSub);
        parcel.writeInt(assessment);
        parcel.writeInt(days);
        parcel.writeLong(space);
        parcel.writeLong(price);
    }
    /**
     * Reads positionally in writeToParcel's order; a mismatch would hand later values to the wrong
     * fields.
     */
    protected ModelSubHistory(Parcel in) {
        this.dateTime = in.readString();
        this.type = in.readInt();
        this.typeSub =  in.readString();
        this.assessment = in.readInt();
        this.days = in.readInt();
        this.space = in.readLong();
        this.price = in.readLong();

    }
    /**
     * Android looks up this public static field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<ModelSubHistory> CREATOR = new Creator<ModelSubHistory>() {
        @Override
        public ModelSubHistory createFromParcel(Parcel in) {
            return new ModelSubHistory(in);
        }

        @Override
        public ModelSubHistory[] newArray(int size) {
            return new ModelSubHistory[size];
        }
    };
}
