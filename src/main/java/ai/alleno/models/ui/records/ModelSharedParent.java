/*
 * Holds a shared entry and moves it through a Parcel: ids, a ghid string, a name, a type, a doctor
 * flag, a profile picture string, timestamps, a from string and time-range strings, an age, a
 * shared-file count, a selection value and an attributes string. The two public constructors set
 * only part of these. userId, ghid, doctor, fromTime, toTime, isSelect and attributes come from
 * setters or from a parcel. The Parcel constructor reads fifteen values in exactly the order
 * writeToParcel writes them. ModelRecord carries lists of these through this class's CREATOR.
 */
package ai.alleno.models.ui.records;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelSharedParent implements Parcelable {

    public static final Creator<ModelSharedParent> CREATOR = new Creator<ModelSharedParent>() {
        @Override
        public ModelSharedParent createFromParcel(Parcel in) {
            return new ModelSharedParent(in);
        }

        @Override
        public ModelSharedParent[] newArray(int size) {
            return new ModelSharedParent[size];
        }
    };
    private long sharedId;
    private long userId;
    /**
     * Read and written by both getGhid/setGhid and getUhid/setUhid, which act on this one field.
     */
    private String ghid;
    private String name;
    private String type;
    private boolean doctor;
    private String profilePic;
    private String timeStamp;
    /**
     * from, fromTime and toTime are separate strings; the parcel writes from first and then the
     * two times.
     */
    private String from, fromTime, toTime;
    private int age;
    private int fileShared;
    private int isSelect;
    private String attributes;

    public ModelSharedParent() {
    }

    /**
     * The doctor flag sits between name and type in the layout as a single byte, so it must stay
     * there on both sides.
     */
    protected ModelSharedParent(Parcel in) {
        sharedId = in.readLong();
        userId = in.readLong();
        ghid = in.readString();
        name = in.readString();
        doctor = in.readByte() != 0;
        type = in.readString();
        timeStamp = in.readString();
        age = in.readInt();
        profilePic = in.readString();
        fileShared = in.readInt();
        isSelect = in.readInt();
        from = in.readString();
        fromTime = in.readString();
        toTime = in.readString();
        attributes = in.readString();
    }

    /**
     * Sets type and profilePic in addition to the fields that the shorter constructor below sets.
     */
    public ModelSharedParent(long sharedId, String name, int age, String timeStamp, String from, String type, String profilePic, int fileShared) {
        this.sharedId = sharedId;
        this.name = name;
        this.type = type;
        this.timeStamp = timeStamp;
        this.age = age;
        this.from = from;
        this.profilePic = profilePic;
        this.fileShared = fileShared;
    }

    /**
     * Leaves type and profilePic null.
     */
    public ModelSharedParent(long sharedId, String name, int age, String timeStamp, String from, int fileShared) {
        this.sharedId = sharedId;
        this.name = name;
        this.timeStamp = timeStamp;
        this.age = age;
        this.from = from;
        this.fileShared = fileShared;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public int getFileShared() {
        return fileShared;
    }

    public void setFileShared(int fileShared) {
        this.fileShared = fileShared;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGhid() {
        return ghid;
    }

    public void setGhid(String ghid) {
        this.ghid = ghid;
    }

    public long getId() {
        return sharedId;
    }

    public void setId(long sharedId) {
        this.sharedId = sharedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isDoctor() {
        return doctor;
    }

    public void setDoctor(boolean doctor) {
        this.doctor = doctor;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    /**
     * Alias of getGhid that returns the same ghid field.
     */
    public String getUhid() {
        return ghid;
    }

    /**
     * Alias of setGhid that overwrites the same field, so whichever setter runs last wins.
     */
    public void setUhid(String ghid) {
        this.ghid = ghid;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sharedId);
        dest.writeLong(userId);
        dest.writeString(ghid);
        dest.writeString(name);
        // Writes true as 1 and false as 0, matching the != 0 test on read.
        dest.writeByte((byte) (doctor ? 1 : 0));
        dest.writeString(type);
        dest.writeString(timeStamp);
        dest.writeInt(age);
        dest.writeString(profilePic);
        dest.writeInt(fileShared);
        dest.writeInt(isSelect);
        dest.writeString(from);
        dest.writeString(fromTime);
        dest.writeString(toTime);
        // attributes is the last value, so any new field goes after it here and is read after it
        // in the Parcel constructor.
        dest.writeString(attributes);
    }
}
