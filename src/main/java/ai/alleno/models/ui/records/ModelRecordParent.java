/*
 * Describes a parent entry with ids, hospital and doctor names, a type string, file and general
 * counts, timestamps and a selection value, and carries it through a Parcel. Two constructors fill
 * different subsets of these for ordinary use, the Parcel constructor rebuilds an instance in the
 * order writeToParcel uses, and setters adjust fields afterwards. swipeSetup is held only in
 * memory: it is not written, so an instance rebuilt from a parcel has it false.
 */
package ai.alleno.models.ui.records;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelRecordParent implements Parcelable {

    public static final Creator<ModelRecordParent> CREATOR = new Creator<ModelRecordParent>() {
        @Override
        public ModelRecordParent createFromParcel(Parcel in) {
            return new ModelRecordParent(in);
        }

        @Override
        public ModelRecordParent[] newArray(int size) {
            return new ModelRecordParent[size];
        }
    };
    private int fileCount;
    private int count;
    private long parentId;
    private long shareId;
    private String type;
    private String hospitalName;
    private String doctorName;
    private String expireTimeStamp;
    private String timeStamp;
    private int isSelect;
    /**
     * Not part of the parcel layout; see writeToParcel.
     */
    private boolean swipeSetup;

    /**
     * Leaves shareId, doctorName, fileCount, count, expireTimeStamp and isSelect at 0 or null.
     */
    public ModelRecordParent(long parentId, String hospitalName, String type, String timeStamp) {
        this.parentId = parentId;
        this.hospitalName = hospitalName;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    /**
     * Reads ten values in write order: two longs, three strings, two ints, two strings, then one
     * int.
     */
    protected ModelRecordParent(Parcel in) {
        parentId = in.readLong();
        shareId = in.readLong();
        hospitalName = in.readString();
        doctorName = in.readString();
        type = in.readString();
        fileCount = in.readInt();
        count = in.readInt();
        timeStamp = in.readString();
        expireTimeStamp = in.readString();
        // isSelect is an int, not a boolean, so it round trips unchanged through writeInt and
        // readInt, including values other than 0 and 1.
        isSelect = in.readInt();
    }

    public ModelRecordParent() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public void setExpireTimeStamp(String expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * getId and setId map to parentId, which is separate from shareId.
     */
    public long getId() {
        return parentId;
    }

    public void setId(long parentId) {
        this.parentId = parentId;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isSwipeSetup() {
        return swipeSetup;
    }

    public void setSwipeSetup(boolean swipeSetup) {
        this.swipeSetup = swipeSetup;
    }

    /**
     * Sets everything except doctorName, count, isSelect and swipeSetup, which keep their
     * defaults.
     */
    public ModelRecordParent(long parentId, long shareId, String hospitalName, String type, int fileCount, String timeStamp, String expireTimeStamp) {
        this.parentId = parentId;
        this.shareId = shareId;
        this.hospitalName = hospitalName;
        this.type = type;
        this.fileCount = fileCount;
        this.timeStamp = timeStamp;
        this.expireTimeStamp = expireTimeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(parentId);
        parcel.writeLong(shareId);
        parcel.writeString(hospitalName);
        parcel.writeString(doctorName);
        parcel.writeString(type);
        parcel.writeInt(fileCount);
        parcel.writeInt(count);
        parcel.writeString(timeStamp);
        parcel.writeString(expireTimeStamp);
        parcel.writeInt(isSelect);
    }
}
